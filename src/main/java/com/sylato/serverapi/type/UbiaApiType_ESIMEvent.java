/*
 * Event record with eid, uid and a profile list; GetEventNotificationReplyData and its plain
 * variant list these.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_ESIMEvent implements Serializable {
    public String eid;
    public String event;
    public String event_id;
    public List<UbiaApiType_ESIMProfileItem> profiles;
    public String uid;
}
