/*
 * Reply whose data holds one int, email_auth, which is 0 when its key is absent.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_AuthInfoReplyData extends BaseResponse<UbiaApiType_AuthInfoReplyData.Data> {

    public static class Data implements Serializable {
        public int email_auth;
    }
}
