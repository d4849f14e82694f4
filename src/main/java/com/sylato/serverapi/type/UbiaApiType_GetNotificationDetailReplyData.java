package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetNotificationDetailReplyData extends BaseResponse<UbiaApiType_GetNotificationDetailReplyData.Data> {

    public static class Data implements Serializable {
    }
}
