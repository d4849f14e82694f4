/*
 * Coupon details: a long claim_expire_at_utc_sec, an is_claimed flag, a list of Long pids and a
 * product category string.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_CouponDetailInfo implements Serializable {
    public long claim_expire_at_utc_sec;
    public boolean is_claimed;
    public List<Long> pids;
    public String product_category;
}
