/*
 * Coupon record in which every numeric field is a nullable Long, months is a list of strings and
 * pids is a list of Longs.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_UserCouponInfo implements Serializable {
    public String coupon_id;
    public String coupon_source;
    public Long discount_percent;
    public String end_reason;
    public List<String> months;
    public String name;
    public List<Long> pids;
    public String product_category;
    public String state;
    public String usage_rules;
    /**
     * Of the four time fields, only the two valid_*_utc_sec names state a unit.
     */
    public Long use_expire_at_utc;
    public Long valid_end_at_utc_sec;
    public Long valid_minutes;
    public Long valid_start_at_utc_sec;
}
