/*
 * Request body holding event_ids as a list of untyped Object elements.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetNotificationDetailRequest implements Serializable {
    public List<Object> event_ids;
}
