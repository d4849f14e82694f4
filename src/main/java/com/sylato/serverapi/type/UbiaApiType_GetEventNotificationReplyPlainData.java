/*
 * Same four lists as GetEventNotificationReplyData.Data, declared as a standalone Serializable
 * type that does not extend BaseResponse.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetEventNotificationReplyPlainData implements Serializable {
    public List<UbiaApiType_DevicePirOffEvent> device_pir_off_events;
    public List<UbiaApiType_ESIMEvent> esim_events;
    public List<String> items;
    public List<String> share_event_ids;
}
