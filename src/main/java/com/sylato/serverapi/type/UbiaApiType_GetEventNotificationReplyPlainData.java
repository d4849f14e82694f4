package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetEventNotificationReplyPlainData implements Serializable {
    public String device_pir_off_events;
    public List<Object> esim_events;
    public String items;
    public String share_event_ids;
}
