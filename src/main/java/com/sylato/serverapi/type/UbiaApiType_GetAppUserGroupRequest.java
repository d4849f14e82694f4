/*
 * Request body naming a device by sn and uid, with a group_type string.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetAppUserGroupRequest implements Serializable {
    public String device_sn;
    public String device_uid;
    public String group_type;
}
