package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetPurchaseExtraConditionReplyData extends BaseResponse<UbiaApiType_GetPurchaseExtraConditionReplyData.Data> {

    public static class Data implements Serializable {
        public String subscription_only_device_ids;
    }
}
