/*
 * Reply type whose Data holds items, a list of UbiaApiType_DeviceInfoV2.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetDevicesInfoReplyData extends BaseResponse<UbiaApiType_GetDevicesInfoReplyData.Data> {

    public static class Data implements Serializable {
        public List<UbiaApiType_DeviceInfoV2> items;
    }
}
