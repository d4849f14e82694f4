/*
 * Reply type whose Data holds two strings, usage_region_error_code and usage_region_error_tip;
 * GetInfoForDeviceAddReplyData.Data carries the same pair.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetDeviceAddUsageRegionTipReplyData extends BaseResponse<UbiaApiType_GetDeviceAddUsageRegionTipReplyData.Data> {

    public static class Data implements Serializable {
        public String usage_region_error_code;
        public String usage_region_error_tip;
    }
}
