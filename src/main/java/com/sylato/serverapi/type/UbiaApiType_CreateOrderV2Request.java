/*
 * Order request that combines the order devices and coupon selections with a separate coupon_id
 * string, country, currency and the appId, partnerId, prepayId, nonceStr, sign and timeStamp
 * fields.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_CreateOrderV2Request implements Serializable {
    public String appId;
    public String country_region_code;
    public String coupon_id;
    public List<UbiaApiType_OrderCouponSelection> coupons;
    public List<UbiaApiType_CreateOrderDevice> create_order_devices;
    public String currency;
    public String nonceStr;
    /**
     * An int here, whereas UbiaApiType_CardServicesRequest declares packageValue as a String.
     */
    public int packageValue;
    public String partnerId;
    public String prepayId;
    public String sign;
    public long timeStamp;
}
