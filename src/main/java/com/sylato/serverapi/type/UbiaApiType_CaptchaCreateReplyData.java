/*
 * Reply whose data holds one string, img, read from the JSON key of the same name.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_CaptchaCreateReplyData extends BaseResponse<UbiaApiType_CaptchaCreateReplyData.Data> {

    public static class Data implements Serializable {
        public String img;
    }
}
