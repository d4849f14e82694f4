/*
 * Request body listing order devices and coupons, with a currency and store region; iap is false
 * unless set.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_GetFirstChargeRequest implements Serializable {
    public List<UbiaApiType_CardFlowOrderDevice> card_flow_order_devices;
    public String coupon_id;
    public List<UbiaApiType_OrderCouponSelection> coupons;
    public List<UbiaApiType_CreateOrderDevice> create_order_devices;
    public String currency;
    public boolean iap;
    public String store_country_region_code;
}
