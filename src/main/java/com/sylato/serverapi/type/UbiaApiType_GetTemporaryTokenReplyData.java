package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetTemporaryTokenReplyData implements Serializable {

    public static class Data implements Serializable {
        public String token;
        public String token_secret;
    }
}
