/*
 * Order record in three parts: nested CloudServiceProductsItem rows, one OrderBaseInfo header, and
 * a list of UbiaApiType_OrderProductInfo. Amounts are Strings kept beside a separate currency
 * field.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_OrderInfo implements Serializable {
    public List<CloudServiceProductsItem> cloud_service_products;
    public OrderBaseInfo order_base_info;
    public List<UbiaApiType_OrderProductInfo> products;

    /**
     * Per-device service row; days and is_subscription may be null, while the int months reads 0
     * when unset.
     */
    public static class CloudServiceProductsItem implements Serializable {
        public Integer days;
        public String device_uid;
        public Boolean is_subscription;
        public int months;
        public String service_ident;
    }

    /**
     * Order header; is_paid and is_refunded read false when unset, and create_utc is a primitive
     * long.
     */
    public static class OrderBaseInfo implements Serializable {
        public String coupon_discount_amount;
        public long create_utc;
        public boolean is_paid;
        public boolean is_refunded;
        public String order_amount;
        public String order_currency;
        public String order_id;
        public String state;
    }
}
