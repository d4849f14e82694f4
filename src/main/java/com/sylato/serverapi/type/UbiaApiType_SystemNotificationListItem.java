/*
 * Notification list entry. action_type and display_type are nullable Longs, the same numeric type
 * as the getValue() codes of the action-type and display-type enums.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_SystemNotificationListItem implements Serializable {
    public Long action_type;
    public Announcement announcement;
    public String content;
    public Device device;
    public Long display_type;
    public Boolean is_read;
    public String message_id;
    public Share share;
    public String title;
    public Long utc_at;

    public static class Announcement implements Serializable {
        public String url;
    }

    public static class Device implements Serializable {
        public String device_name;
    }

    /**
     * status is a nullable Long of the same type as the UbiaApiType_ShareStatusEnum codes.
     */
    public static class Share implements Serializable {
        public Long status;
    }
}
