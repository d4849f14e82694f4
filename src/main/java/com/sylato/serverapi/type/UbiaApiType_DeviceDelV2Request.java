/*
 * Request naming a device uid, with a clear_cloud flag that is false unless set.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_DeviceDelV2Request implements Serializable {
    public boolean clear_cloud;
    public String device_uid;
}
