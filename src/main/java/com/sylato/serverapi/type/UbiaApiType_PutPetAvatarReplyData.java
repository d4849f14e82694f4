package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_PutPetAvatarReplyData implements Serializable {

    public static class Data implements Serializable {
    }
}
