/*
 * Reply wrapper that fills BaseResponse's type parameter with a nested Data. Data holds four lists
 * of packages and suits, split into single-purchase and subscription groups. It also carries a
 * short and a long tip string, a purchase flag and a list of ICCID info items.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_CardPackageServicesV3ReplyData extends BaseResponse<UbiaApiType_CardPackageServicesV3ReplyData.Data> {

    public static class Data implements Serializable {
        public List<UbiaApiType_GlobalCardAggregatedPackageItemV3> card_sgl_purchase_global_packages;
        public List<UbiaApiType_CardSuitItemV3> card_sgl_purchase_suits;
        public List<UbiaApiType_GlobalCardAggregatedPackageItemV3> card_subscription_global_packages;
        public List<UbiaApiType_CardSuitItemV3> card_subscription_suits;
        public String short_tip;
        public String long_tip;
        /**
         * Boxed Boolean, so it stays null when unset, and unboxing it in a condition then throws a
         * NullPointerException.
         */
        public Boolean is_direct_purchase;
        public List<UbiaApiType_IccidInfoItem> subscription_with_1_st_cycle_discount;
    }
}
