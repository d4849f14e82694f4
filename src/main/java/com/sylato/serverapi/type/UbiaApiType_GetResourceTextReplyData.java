/*
 * Reply type whose Data holds a single string, text.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetResourceTextReplyData extends BaseResponse<UbiaApiType_GetResourceTextReplyData.Data> {

    public static class Data implements Serializable {
        public String text;
    }
}
