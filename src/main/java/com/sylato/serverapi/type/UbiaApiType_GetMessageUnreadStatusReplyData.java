/*
 * Reply type whose Data holds has_unread, a Boolean that can be null.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetMessageUnreadStatusReplyData extends BaseResponse<UbiaApiType_GetMessageUnreadStatusReplyData.Data> {

    public static class Data implements Serializable {
        public Boolean has_unread;
    }
}
