/*
 * Key of one message: category, device_uid and message_id; category is a Long that may be null.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_MessageReference implements Serializable {
    public Long category;
    public String device_uid;
    public String message_id;
}
