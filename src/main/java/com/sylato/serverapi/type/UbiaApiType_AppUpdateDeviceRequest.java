/*
 * Request body that names a device by its uid and nests geo and SIM info objects.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_AppUpdateDeviceRequest implements Serializable {
    public String device_uid;
    public UbiaApiType_GeoInfo geo_info;
    public UbiaApiType_AppUpdateDeviceSimInfo sim_info;
}
