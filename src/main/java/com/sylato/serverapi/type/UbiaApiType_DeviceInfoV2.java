/*
 * Full description of one device, the element type of the device list V2 reply's infos list.
 * Top-level fields cover identity, ownership, permissions, location, cloud and notice settings,
 * and work modes. Nested types group UI config flags, live state, a circular fence, coordinates
 * with a source, a pet avatar URL and router card statuses. Almost every field is boxed and so
 * null when unset; FenceInfo's is_enabled is the only primitive and reads false.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_DeviceInfoV2 implements Serializable {
    public Integer add_utc;
    public String address_id;
    /**
     * A String here, while UbiaApiType_DeviceListReplyV2Item holds alexa_status as an Integer and
     * the alexa status reply holds it as a long.
     */
    public String alexa_status;
    public String belong_uid;
    public String can_insert_sim_card;
    public List<String> capabilities;
    public UbiaApiType_DeviceCardInfo card_info;
    public CfgAppUi cfg_app_ui;
    public Integer cur_work_mode;
    public Long dev_func;
    public List<Long> dev_func_ex;
    public String device_pwd;
    public Integer device_type;
    public String device_uid;
    public String device_user;
    /**
     * This nested DynamicInfo differs from UbiaApiType_DeviceDynamicInfo: battery and signal are
     * Integers here, and it adds charging, PIR and low power fields.
     */
    public DynamicInfo dynamic_info;
    public FenceInfo fence_info;
    public GeoInfo geo_info;
    public List<UbiaApiType_GeoPointInfo> geo_points;
    public Boolean has_cloud_storage;
    public Boolean has_ticket_service;
    public Boolean hide_cloud_video_expire;
    public Boolean is_cloud_storage_opened;
    public Boolean is_dst_enabled;
    public Boolean is_included_in_4g_relay_flow_service;
    public Boolean is_lifetime_free_today_cloud;
    public Boolean is_notice_enabled;
    public Boolean is_owner;
    public Boolean is_panoramic_device;
    /**
     * Coordinates appear in three places: this top-level pair, geo_info with its source string,
     * and the geo_points list.
     */
    public String latitude;
    public String location;
    public String longitude;
    public Integer model_dev_type;
    public String model_num;
    public Long notice_pause_until_utc;
    public String permissions;
    public PetAvatar pet_avatar;
    public String pet_monitor_work_mode;
    public Integer product_id;
    public Integer time_diff;
    public Integer want_work_mode;
    public ZjRouterInfo zj_router_info;
    public String zone_id;

    public static class CfgAppUi implements Serializable {
        public String app_ctl_arming_setting;
        public String app_ctl_ivs_detect_car;
        public String app_ctl_live_ivs_box;
        public String app_ctl_usercard_first;
        public String app_ctrl_live_osd_logo;
        public Boolean is_sdcard_video_play_first;
    }

    public static class DynamicInfo implements Serializable {
        public Integer battery;
        public Boolean is_battery_charging;
        public Boolean is_freq_pir;
        public Boolean is_low_power;
        public Integer latest_active_utc;
        public String online_state;
        public List<String> pir_freq_types;
        public Integer signal;
    }

    public static class FenceInfo implements Serializable {
        public UbiaApiType_DeviceInfoCircleFence circle;
        public boolean is_enabled;
    }

    public static class GeoInfo implements Serializable {
        public String latitude;
        public String longitude;
        public String source;
    }

    public static class PetAvatar implements Serializable {
        public String get_url;
    }

    public static class ZjRouterInfo implements Serializable {
        public String card_pkg_expire_status;
        public String card_pkg_flow_status;
        public String device_uid;
        public String net_type;
    }
}
