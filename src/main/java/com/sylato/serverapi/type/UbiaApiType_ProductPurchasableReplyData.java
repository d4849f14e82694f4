/*
 * Purchasable-products reply that binds Data as BaseResponse's type argument.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_ProductPurchasableReplyData extends BaseResponse<UbiaApiType_ProductPurchasableReplyData.Data> {

    /**
     * service_list and upgrade_service_list share the UbiaApiType_ServiceV3 type, in which each
     * service nests products and their price details; the lowest price is a String.
     */
    public static class Data implements Serializable {
        public List<UbiaApiType_ServiceV3> service_list;
        public String subscription_lowest_price;
        public List<UbiaApiType_SubscriptionDiscount> subscription_with_1stcycle_discount;
        public List<UbiaApiType_ServiceV3> upgrade_service_list;
    }
}
