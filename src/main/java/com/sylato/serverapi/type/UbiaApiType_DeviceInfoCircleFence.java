/*
 * Circular fence given by a latitude, a longitude and a radius_m, all as strings.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_DeviceInfoCircleFence implements Serializable {
    public String latitude;
    public String longitude;
    public String radius_m;
}
