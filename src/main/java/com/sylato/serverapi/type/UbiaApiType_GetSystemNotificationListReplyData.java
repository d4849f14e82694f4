/*
 * Reply type whose Data holds notification list items and is_all, a Boolean that may be null, not
 * just false.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetSystemNotificationListReplyData extends BaseResponse<UbiaApiType_GetSystemNotificationListReplyData.Data> {

    public static class Data implements Serializable {
        public Boolean is_all;
        public List<UbiaApiType_SystemNotificationListItem> items;
    }
}
