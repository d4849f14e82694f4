/*
 * Reply type whose Data holds dynamic_states, a list of UbiaApiType_DeviceDynamicInfo entries,
 * through BaseResponse.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetDevicesDynamicInfoReplyData extends BaseResponse<UbiaApiType_GetDevicesDynamicInfoReplyData.Data> {

    public static class Data implements Serializable {
        public List<UbiaApiType_DeviceDynamicInfo> dynamic_states;
    }
}
