/*
 * Request body with one field, the coupon_id string to look up.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;

public class UbiaApiType_GetCouponDetailRequest implements Serializable {
    public String coupon_id;
}
