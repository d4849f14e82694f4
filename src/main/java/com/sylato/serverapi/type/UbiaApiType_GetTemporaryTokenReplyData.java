/*
 * Reply type whose Data holds two strings, token and token_secret.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetTemporaryTokenReplyData extends BaseResponse<UbiaApiType_GetTemporaryTokenReplyData.Data> {

    public static class Data implements Serializable {
        public String token;
        public String token_secret;
    }
}
