/*
 * One activity message: device name and uid, message id, title, a boxed read flag and a boxed Long
 * utc_at, either of which may be null.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_DeviceActivityListItem implements Serializable {
    public String device_name;
    public String device_uid;
    public Boolean is_read;
    public String message_id;
    public String title;
    public Long utc_at;
}
