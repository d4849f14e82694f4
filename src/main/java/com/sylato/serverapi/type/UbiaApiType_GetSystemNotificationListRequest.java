/*
 * Request body of begin and end, both longs that default to 0.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetSystemNotificationListRequest implements Serializable {
    public long begin;
    public long end;
}
