/*
 * One child device on an access point, with a pairing type, a uid and a boxed slot number.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_DeviceListApChildDevice implements Serializable {
    public String ap_pairing_type;
    public String device_uid;
    public Integer slot;
}
