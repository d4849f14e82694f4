/*
 * Serializable record of one card's service state that mixes boxed fields, which may be null, with
 * one primitive flag.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_CardService implements Serializable {
    public List<UbiaApiType_CardSubscriptionChannelProduct> auto_subscribe;
    public Boolean can_refill;
    public Long expired_utc;
    public Integer flow_bytes_left;
    public String iccid;
    public String inactive_status;
    public String is_active;
    /**
     * Primitive, so it reads false rather than null when unset, unlike the boxed flags around it.
     */
    public boolean is_flowsize_unlimited;
    public Boolean is_lifetime_plan;
    public Boolean is_ubia_card;
    public Boolean only_has_trial;
}
