/*
 * Mark-read reply whose Data reuses the nested Data type of
 * UbiaApiType_GetMessageUnreadStatusReplyData, bound as BaseResponse's type argument.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_MarkMessagesReadReplyData extends BaseResponse<UbiaApiType_MarkMessagesReadReplyData.Data> {

    public static class Data implements Serializable {
        public UbiaApiType_GetMessageUnreadStatusReplyData.Data unread_status;
    }
}
