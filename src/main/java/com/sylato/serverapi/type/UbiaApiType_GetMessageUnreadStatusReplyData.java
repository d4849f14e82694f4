package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetMessageUnreadStatusReplyData extends BaseResponse<UbiaApiType_GetMessageUnreadStatusReplyData.Data> {

    public static class Data implements Serializable {
        public String has_unread;
        public String unread_status;
    }
}
