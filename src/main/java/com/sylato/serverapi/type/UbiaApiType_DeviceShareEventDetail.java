/*
 * Share event detail: device name, from account and from name strings, and a share_id.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_DeviceShareEventDetail implements Serializable {
    public String device_name;
    public String from_account;
    public String from_name;
    public String share_id;
}
