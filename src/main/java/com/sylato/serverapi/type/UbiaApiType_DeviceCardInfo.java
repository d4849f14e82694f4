/*
 * Card status for one device: ICCID and eSIM id, disable reason, expiry and flow status strings,
 * remaining traffic as strings, and boxed flags that stay null when absent.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_DeviceCardInfo implements Serializable {
    public String card_disable_reason;
    public String card_pkg_expire_status;
    public String card_pkg_flow_status;
    public String esim_eid;
    /**
     * An Integer here, while UbiaApiType_DeviceListReplyZJItem.CardInfo declares expire_utc as a
     * Long.
     */
    public Integer expire_utc;
    public String icc_id;
    public Boolean is_flag_import;
    public Boolean is_lifetime_plan;
    public Boolean is_lock;
    public Boolean is_pkg_bound_on_user;
    public Boolean is_ubia_card;
    public Boolean is_ubia_esim;
    public Boolean policy_hint_use_ubia;
    public Boolean policy_suggest_sync_traffic;
    public String traffic_remain_day;
    public String traffic_remain_mb;
    public Boolean using_card_is_esim;
}
