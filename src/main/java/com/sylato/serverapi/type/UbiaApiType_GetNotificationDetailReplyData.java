/*
 * Reply type whose Data holds items, a list of UbiaApiType_GetNotificationDetailItem, each a
 * validity flag and share detail.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetNotificationDetailReplyData extends BaseResponse<UbiaApiType_GetNotificationDetailReplyData.Data> {

    public static class Data implements Serializable {
        public List<UbiaApiType_GetNotificationDetailItem> items;
    }
}
