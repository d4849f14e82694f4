/*
 * Reply type whose Data holds owner_kuid, a long that reads 0 when absent, and server_context, a
 * list of integers.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetDeviceBindingInfoReplyData extends BaseResponse<UbiaApiType_GetDeviceBindingInfoReplyData.Data> {

    public static class Data implements Serializable {
        public long owner_kuid;
        public List<Integer> server_context;
    }
}
