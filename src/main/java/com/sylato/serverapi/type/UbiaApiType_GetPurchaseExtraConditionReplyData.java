package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetPurchaseExtraConditionReplyData implements Serializable {

    public static class Data implements Serializable {
        public String subscription_only_device_ids;
    }
}
