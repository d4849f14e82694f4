/*
 * Pairs one coupon_id with one device_id.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_OrderCouponSelection implements Serializable {
    public String coupon_id;
    public String device_id;
}
