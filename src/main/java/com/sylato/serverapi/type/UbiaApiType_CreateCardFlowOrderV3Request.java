/*
 * Card flow order request listing the order devices, a country or region code and the coupon
 * selections.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_CreateCardFlowOrderV3Request implements Serializable {
    public List<UbiaApiType_CardFlowOrderDevice> card_flow_order_devices;
    public String country_region_code;
    public List<UbiaApiType_OrderCouponSelection> coupons;
}
