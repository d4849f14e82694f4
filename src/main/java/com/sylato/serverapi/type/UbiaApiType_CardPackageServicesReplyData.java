package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_CardPackageServicesReplyData extends BaseResponse<UbiaApiType_CardPackageServicesReplyData.Data> {

    public static class Data implements Serializable {
        public String card_sgl_purchase_suits;
        public String card_subscription_suits;
    }
}
