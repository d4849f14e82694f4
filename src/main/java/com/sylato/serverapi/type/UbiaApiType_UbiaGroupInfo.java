/*
 * Group entry: device_uid, group_type, openim_group_id, and an is_submitted_issue flag that reads
 * false unless set.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_UbiaGroupInfo implements Serializable {
    public String device_uid;
    public String group_type;
    public boolean is_submitted_issue;
    public String openim_group_id;
}
