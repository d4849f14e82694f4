/*
 * Fix-attempt request by device_id and iccid.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_TryFixForAdd4gDeviceRequest implements Serializable {
    public String device_id;
    public String iccid;
}
