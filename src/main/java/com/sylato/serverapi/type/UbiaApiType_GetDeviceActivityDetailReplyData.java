/*
 * Reply type whose Data holds a single UbiaApiType_CloudListV2Item, passed through BaseResponse,
 * in cloud_item.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetDeviceActivityDetailReplyData extends BaseResponse<UbiaApiType_GetDeviceActivityDetailReplyData.Data> {

    public static class Data implements Serializable {
        public UbiaApiType_CloudListV2Item cloud_item;
    }
}
