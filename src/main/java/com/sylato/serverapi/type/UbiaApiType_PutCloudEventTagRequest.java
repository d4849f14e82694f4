/*
 * Tags a cloud event: device_uid, event_id, category and a list of UbiaApiType_EventBirdTag.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_PutCloudEventTagRequest implements Serializable {
    public List<UbiaApiType_EventBirdTag> bird_tags;
    public String category;
    public String device_uid;
    public String event_id;
}
