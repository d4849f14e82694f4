/*
 * Device list entry that carries a router device id and name, a net type, device id lists, and
 * child devices with their slots. Nested types hold card info, a UI config flag and live state.
 * The nested CardInfo repeats the fields of UbiaApiType_DeviceCardInfo but declares expire_utc as
 * a Long. All fields are boxed or objects, so any may be null.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_DeviceListReplyZJItem implements Serializable {
    public List<String> allowed_upload_device_ids;
    public String can_insert_sim_card;
    public CardInfo card_info;
    public CfgAppUi cfg_app_ui;
    public List<UbiaApiType_DeviceListApChildDevice> child_devices;
    /**
     * dev_func is an Integer here but a Long in UbiaApiType_DeviceInfoV2.
     */
    public Integer dev_func;
    public List<String> device_ids;
    public String device_pwd;
    public DynamicInfo dynamic_info;
    public Boolean is_owner;
    public Integer model_dev_type;
    public String net_type;
    public String permissions;
    public String router_device_id;
    public String router_device_name;
    public Integer zone_id;

    public static class CardInfo implements Serializable {
        public String card_disable_reason;
        public String card_pkg_expire_status;
        public String card_pkg_flow_status;
        public String esim_eid;
        public Long expire_utc;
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

    public static class CfgAppUi implements Serializable {
        public String app_ctl_usercard_first;
    }

    public static class DynamicInfo implements Serializable {
        public Integer battery;
        public String device_uid;
        /**
         * The charging and PIR flags are Strings here, whereas
         * UbiaApiType_DeviceInfoV2.DynamicInfo holds them as Booleans.
         */
        public String is_battery_charging;
        public String is_freq_pir;
        public String online_state;
        public Integer signal;
    }
}
