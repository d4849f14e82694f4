/*
 * Reply wrapper whose Data gives an alexa_id string and a long timestamp_end, which reads 0 when
 * absent.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_DeviceAlexaReplyData extends BaseResponse<UbiaApiType_DeviceAlexaReplyData.Data> {

    public static class Data implements Serializable {
        public String alexa_id;
        public long timestamp_end;
    }
}
