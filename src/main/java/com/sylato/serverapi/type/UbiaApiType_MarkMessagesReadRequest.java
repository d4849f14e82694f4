/*
 * One inline message reference (category, device_uid, message_id), plus a list of
 * UbiaApiType_MessageReference items with the same three fields.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_MarkMessagesReadRequest implements Serializable {
    public Long category;
    public String device_uid;
    public List<UbiaApiType_MessageReference> items;
    public String message_id;
}
