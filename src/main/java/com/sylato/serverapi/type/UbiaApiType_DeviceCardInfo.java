package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_DeviceCardInfo implements Serializable {
    public List<Object> card_disable_reason;
    public String card_pkg_expire_status;
    public String card_pkg_flow_status;
    public String esim_eid;
    public Integer expire_utc;
    public String icc_id;
    public Boolean is_flag_import;
    public String is_lifetime_plan;
    public String is_lock;
    public String is_pkg_bound_on_user;
    public Boolean is_ubia_card;
    public String is_ubia_esim;
    public String policy_hint_use_ubia;
    public String policy_suggest_sync_traffic;
    public String traffic_remain_day;
    public String traffic_remain_mb;
    public Boolean using_card_is_esim;
}
