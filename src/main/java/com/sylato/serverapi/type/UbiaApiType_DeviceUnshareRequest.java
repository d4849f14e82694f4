/*
 * Request body of three public string fields: account, device_uid and friend_uid.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_DeviceUnshareRequest implements Serializable {
    public String account;
    public String device_uid;
    public String friend_uid;
}
