/*
 * Event record of strings plus a list of ESIMProfileItem; GetInfoForDeviceAddReplyData's FixInfo
 * holds a list of these.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_ESIMBindIssueEvent implements Serializable {
    public String description;
    public String eid;
    public String event_id;
    public String issue;
    public String key;
    public List<UbiaApiType_ESIMProfileItem> profiles;
    public String title;
}
