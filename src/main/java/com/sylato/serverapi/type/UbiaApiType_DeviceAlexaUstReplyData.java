/*
 * Reply wrapper whose Data holds one long alexa_status, which reads 0 when unset.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_DeviceAlexaUstReplyData extends BaseResponse<UbiaApiType_DeviceAlexaUstReplyData.Data> {

    public static class Data implements Serializable {
        public long alexa_status;
    }
}
