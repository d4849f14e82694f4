package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_PutPetAvatarReplyData extends BaseResponse<UbiaApiType_PutPetAvatarReplyData.Data> {

    public static class Data implements Serializable {
    }
}
