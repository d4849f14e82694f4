/*
 * Reply type whose Data holds two lists of device id strings: lite_cloud_disabled_device_ids and
 * subscription_only_device_ids.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetPurchaseExtraConditionReplyData extends BaseResponse<UbiaApiType_GetPurchaseExtraConditionReplyData.Data> {

    public static class Data implements Serializable {
        public List<String> lite_cloud_disabled_device_ids;
        public List<String> subscription_only_device_ids;
    }
}
