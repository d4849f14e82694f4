package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_DeviceActivityListItem implements Serializable {
    public List<Object> device_name;
    public DeviceUid device_uid;
    public boolean is_read;
    public MessageId message_id;
    public List<Object> title;
    public String utc_at;

    public static class DeviceUid implements Serializable {
        public String takeIf;
    }

    public static class MessageId implements Serializable {
        public String takeIf;
    }
}
