/*
 * Subscription record with per-device details. cancel_time_utc_ms is a String while
 * next_pay_time_utc_ms is a nullable Long, so the two times need different handling.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_OrderSubscription implements Serializable {
    public String cancel_time_utc_ms;
    public List<UbiaApiType_OrderSubscriptionDetail> details;
    public List<String> device_ids;
    public Boolean is_owner;
    public Long next_pay_time_utc_ms;
    public String order_id;
    public String pay_id;
    public String product_category;
    public String state;
    public String subscribe_channel;
    public Long subscribe_cycle_month;
}
