/*
 * Holds the device-list exchange as plain data. The outer class and DeviceList carry the token and
 * page number that go out; the chain Result, DData, DList holds the reply, with each DList being
 * one device. Every nested class is a non-static inner class of the class around it, so an
 * instance can only be made through an enclosing instance (outer.new Inner()), and it keeps a
 * reference to that instance. No method does more than read or write its own field, so unset
 * fields keep the Java defaults: 0, false or null.
 */
package cn.sylato.bean.json;

import java.util.List;

import cn.sylato.bean.DeviceListJsonV2Bean;
import cn.sylato.bean.GeoInfo;
import cn.sylato.bean.ZjBelongRouterInfo;

/**
 * The device list: the request for a page of the account's devices, and each device as the
 * app keeps it (the list item merged with its detailed info: state, SIM card and plan, cloud
 * service, owner and permissions, work mode ...).
 */
public class DeviceListJsonBean {
    /**
     * This token is separate from the one in DeviceList; setting this one leaves that one null,
     * and the reverse.
     */
    private String token;

    public void setToken(String token) {
        this.token = token;
    }

    /** Body of a device-list page request. */
    public class DeviceList {
        /**
         * Stays null until setToken runs, because the class has no constructor that fills it.
         */
        private String token;
        /**
         * The page number is sent exactly as given. Nothing here checks its range, so 0 or a
         * negative value passes through unchanged; it reads 0 until setPage is called.
         */
        private int page;

        public void setToken(String token) {
            this.token = token;
        }

        public void setPage(int page) {
            this.page = page;
        }

        /**
         * This wraps the reply; the devices sit at getData().getList(). Each step returns null
         * while its field is unset, so callers check both steps before walking the list.
         */
        public class Result {
            private DData data;

            public DData getData() {
                return data;
            }

            /**
             * An inner class of Result, so creating one needs a Result instance (result.new
             * DData()).
             */
            public class DData {
                /**
                 * Order and duplicates are kept exactly as stored; nothing here sorts or
                 * de-duplicates the devices.
                 */
                private List<DList> list;

                /**
                 * Returns the stored list itself, not a copy, so adding or removing items through
                 * it changes this bean.
                 */
                public List<DList> getList() {
                    return list;
                }

                /** A firmware version entry of the device list. */
                public class FirmwareVer {
                }

                /** One device of the list. */
                public class DList {
                /**
                 * This is the value that tells devices apart in the list, yet no check here
                 * rejects a null, an empty string or two items with the same value.
                 */
                private String device_uid;
                /**
                 * A plain int with no unit or range check; it reads 0 until set.
                 */
                private int add_time;
                private int alexa_status;
                private String name;
                private int zone_id;
                /**
                 * Held as a long and named in camelCase, unlike the int and snake_case fields
                 * around it; the accessors keep that spelling.
                 */
                private long notiCountdown;
                /**
                 * A reference to a separate GeoInfo object. The getter and setter pass that object
                 * on as is, so changes made through one holder are seen by the others.
                 */
                private GeoInfo geo_info;
                private boolean is_low_power;
                private int active_utc;
                /**
                 * Stored with no range check, so any int, including negatives or values above 100,
                 * is kept as given.
                 */
                private int battery;
                /**
                 * Separate from battery above; setting one never changes the other.
                 */
                private boolean battery_flag;
                private int signal;
                /**
                 * Kept as free text, and nothing here checks it against a fixed set of values.
                 */
                private String status;
                private boolean is_freq_pir;
                /**
                 * Null until set; the getter hands out the stored list itself.
                 */
                private List<String> pir_freq_types;
                private String belong;
                /**
                 * Stored and returned as plain text with no encoding or masking in this class.
                 */
                private String cam_pwd;
                private String cam_user;
                /**
                 * Kept apart from has_cloud_storage and is_lifetime_free_today_cloud below. None
                 * of the three is derived from the others, so code that sets one must keep the
                 * others in step itself.
                 */
                private int cloud;
                private boolean has_cloud_storage;
                private boolean is_lifetime_free_today_cloud;
                private boolean is_included_in_4g_relay_flow_service;
                /**
                 * A 64-bit value kept separately from dev_func_ex, a list that neither feeds nor
                 * is fed by it.
                 */
                private long dev_func;
                private int enable_dst;
                /**
                 * Stored as a plain int with no conversion here, and it reads 0 until set.
                 */
                private int expire_utc;
                /**
                 * Separate from esim_eid below; both can be set at once, and nothing here ties
                 * them together.
                 */
                private String icc_id;
                private boolean isimport;
                private int our_sim;
                /**
                 * A distinct flag from canLeftTimePlan further down. Setting either leaves the
                 * other unchanged.
                 */
                private boolean is_LeftTime_Plan;
                private String sim_disable_reason;
                /**
                 * Kept as text, like traffic_remain, so any parsing to numbers or dates happens in
                 * the callers.
                 */
                private String traffic_end;
                private String traffic_remain;
                /**
                 * Has a setter but no getter in this class. Because the field is private, its
                 * value can be read back only inside DList or by reflection.
                 */
                private boolean policy_suggest_sync_traffic;
                private boolean lock;
                private boolean policy_hint_use_ubia;
                /**
                 * Public, unlike the other fields, so code can read or write it directly as well
                 * as through the accessors at the end of the class.
                 */
                public String card_pkg_expire_status;
                /**
                 * Public for the same reason as the field above. A direct write skips the setter,
                 * which only assigns anyway, so both routes give the same result.
                 */
                public String card_pkg_flow_status;
                private String esim_eid;
                private boolean using_card_is_esim;
                private boolean is_pkg_bound_on_user;
                private boolean is_ubia_esim;
                private boolean can_insert_sim_card;
                private int family;
                private String location;
                private String model_num;
                private int notice;
                /**
                 * Kept as a single string, with no splitting or checking here.
                 */
                private String permissions;
                private String pet_monitor_work_mode;
                private int product_id;
                /**
                 * An int, not a boolean, so any value can be stored; it reads 0 until set.
                 */
                private int owner;
                private int type;
                private int ticket_service;
                private int time_diff;
                private boolean hide_cloud_video_expire;
                private int work_mode_cur;
                private int work_mode_new;
                /**
                 * The elements are boxed Integer, so a null element throws NullPointerException
                 * when it is unboxed to int.
                 */
                private List<Integer> dev_func_ex;
                /**
                 * Null until set, and the getter returns this same list with no copy made.
                 */
                private List<String> capabilities;
                private int model_dev_type;
                /**
                 * Has a getter but no setter, so, being private, it can be given a value only
                 * inside DList or by reflection.
                 */
                private String role_name;
                private String app_ctl_arming_setting;
                private String app_ctl_ivs_detect_car;
                private String app_ctl_live_ivs_box;
                private String app_ctl_usercard_first;
                /**
                 * Spelled app_ctrl_ where the four fields above use app_ctl_. Its getter and
                 * setter use the same spelling, so search for both forms.
                 */
                private String app_ctrl_live_osd_logo;
                private boolean is_sdcard_video_play_first;
                private boolean canLeftTimePlan;
                /**
                 * Its element type is nested in DeviceListJsonV2Bean, so a change to that class
                 * changes what this list holds.
                 */
                private List<DeviceListJsonV2Bean.DataBean.GeoPoint> geo_points;
                /**
                 * Shared by reference; the getter and setter make no copy.
                 */
                private ZjBelongRouterInfo zj_router_info;

                /**
                 * Returns null until setDevice_uid runs.
                 */
                public String getDevice_uid() {
                    return device_uid;
                }

                public void setDevice_uid(String device_uid) {
                    this.device_uid = device_uid;
                }

                public int getAdd_time() {
                    return add_time;
                }

                public void setAdd_time(int add_time) {
                    this.add_time = add_time;
                }

                public int getAlexa_status() {
                    return alexa_status;
                }

                public void setAlexa_status(int alexa_status) {
                    this.alexa_status = alexa_status;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public int getZone_id() {
                    return zone_id;
                }

                public void setZone_id(int zone_id) {
                    this.zone_id = zone_id;
                }

                public long getNotiCountdown() {
                    return notiCountdown;
                }

                public void setNotiCountdown(long notiCountdown) {
                    this.notiCountdown = notiCountdown;
                }

                public GeoInfo getGeo_info() {
                    return geo_info;
                }

                public void setGeo_info(GeoInfo geo_info) {
                    this.geo_info = geo_info;
                }

                /**
                 * Boolean accessors in this class use both the get prefix (as here and on
                 * battery_flag and is_freq_pir) and the is prefix (as on has_cloud_storage).
                 * Callers must use each name exactly as written.
                 */
                public boolean getIs_low_power() {
                    return is_low_power;
                }

                public void setIs_low_power(boolean is_low_power) {
                    this.is_low_power = is_low_power;
                }

                public int getActive_utc() {
                    return active_utc;
                }

                public void setActive_utc(int active_utc) {
                    this.active_utc = active_utc;
                }

                public int getBattery() {
                    return battery;
                }

                public void setBattery(int battery) {
                    this.battery = battery;
                }

                public boolean getBattery_flag() {
                    return battery_flag;
                }

                public void setBattery_flag(boolean battery_flag) {
                    this.battery_flag = battery_flag;
                }

                public int getSignal() {
                    return signal;
                }

                public void setSignal(int signal) {
                    this.signal = signal;
                }

                public String getStatus() {
                    return status;
                }

                public void setStatus(String status) {
                    this.status = status;
                }

                public boolean getIs_freq_pir() {
                    return is_freq_pir;
                }

                public void setIs_freq_pir(boolean is_freq_pir) {
                    this.is_freq_pir = is_freq_pir;
                }

                /**
                 * Returns the stored list, not a copy, so callers that change it change the bean.
                 */
                public List<String> getPir_freq_types() {
                    return pir_freq_types;
                }

                public void setPir_freq_types(List<String> pir_freq_types) {
                    this.pir_freq_types = pir_freq_types;
                }

                public String getBelong() {
                    return belong;
                }

                public void setBelong(String belong) {
                    this.belong = belong;
                }

                /**
                 * Returns the stored string as is, with no transformation.
                 */
                public String getCam_pwd() {
                    return cam_pwd;
                }

                public void setCam_pwd(String cam_pwd) {
                    this.cam_pwd = cam_pwd;
                }

                public String getCam_user() {
                    return cam_user;
                }

                public void setCam_user(String cam_user) {
                    this.cam_user = cam_user;
                }

                public int getCloud() {
                    return cloud;
                }

                public void setCloud(int cloud) {
                    this.cloud = cloud;
                }

                /**
                 * Reads false until the setter runs, since that is the boolean default.
                 */
                public boolean isHas_cloud_storage() {
                    return has_cloud_storage;
                }

                public void setHas_cloud_storage(boolean has_cloud_storage) {
                    this.has_cloud_storage = has_cloud_storage;
                }

                public boolean isIs_lifetime_free_today_cloud() {
                    return is_lifetime_free_today_cloud;
                }

                public void setIs_lifetime_free_today_cloud(boolean is_lifetime_free_today_cloud) {
                    this.is_lifetime_free_today_cloud = is_lifetime_free_today_cloud;
                }

                public boolean isIs_included_in_4g_relay_flow_service() {
                    return is_included_in_4g_relay_flow_service;
                }

                public void setIs_included_in_4g_relay_flow_service(boolean is_included_in_4g_relay_flow_service) {
                    this.is_included_in_4g_relay_flow_service = is_included_in_4g_relay_flow_service;
                }

                /**
                 * Returns the whole 64-bit value; any meaning of its individual bits is left to
                 * the callers.
                 */
                public long getDev_func() {
                    return dev_func;
                }

                public void setDev_func(long dev_func) {
                    this.dev_func = dev_func;
                }

                public int getEnable_dst() {
                    return enable_dst;
                }

                public void setEnable_dst(int enable_dst) {
                    this.enable_dst = enable_dst;
                }

                public int getExpire_utc() {
                    return expire_utc;
                }

                public void setExpire_utc(int expire_utc) {
                    this.expire_utc = expire_utc;
                }

                public String getIcc_id() {
                    return icc_id;
                }

                public void setIcc_id(String icc_id) {
                    this.icc_id = icc_id;
                }

                public boolean isIsimport() {
                    return isimport;
                }

                public void setIsimport(boolean isimport) {
                    this.isimport = isimport;
                }

                /**
                 * An int, not a boolean, so callers compare it to specific values rather than
                 * testing truth.
                 */
                public int getOur_sim() {
                    return our_sim;
                }

                public void setOur_sim(int our_sim) {
                    this.our_sim = our_sim;
                }

                public boolean isIs_LeftTime_Plan() {
                    return is_LeftTime_Plan;
                }

                public void setIs_LeftTime_Plan(boolean is_LeftTime_Plan) {
                    this.is_LeftTime_Plan = is_LeftTime_Plan;
                }

                public String getSim_disable_reason() {
                    return sim_disable_reason;
                }

                public void setSim_disable_reason(String sim_disable_reason) {
                    this.sim_disable_reason = sim_disable_reason;
                }

                public String getTraffic_end() {
                    return traffic_end;
                }

                public void setTraffic_end(String traffic_end) {
                    this.traffic_end = traffic_end;
                }

                public String getTraffic_remain() {
                    return traffic_remain;
                }

                public void setTraffic_remain(String traffic_remain) {
                    this.traffic_remain = traffic_remain;
                }

                /**
                 * The only accessor for this field; no matching getter exists in this class.
                 */
                public void setPolicy_suggest_sync_traffic(boolean policy_suggest_sync_traffic) {
                    this.policy_suggest_sync_traffic = policy_suggest_sync_traffic;
                }

                public boolean isLock() {
                    return lock;
                }

                public void setLock(boolean lock) {
                    this.lock = lock;
                }

                public boolean isPolicy_hint_use_ubia() {
                    return policy_hint_use_ubia;
                }

                public void setPolicy_hint_use_ubia(boolean policy_hint_use_ubia) {
                    this.policy_hint_use_ubia = policy_hint_use_ubia;
                }

                /**
                 * Assigns the public field directly, the same as writing card_pkg_expire_status
                 * from outside.
                 */
                public void setCard_pkg_expire_status(String card_pkg_expire_status) {
                    this.card_pkg_expire_status = card_pkg_expire_status;
                }

                public void setCard_pkg_flow_status(String card_pkg_flow_status) {
                    this.card_pkg_flow_status = card_pkg_flow_status;
                }

                public String getEsim_eid() {
                    return esim_eid;
                }

                public void setEsim_eid(String esim_eid) {
                    this.esim_eid = esim_eid;
                }

                public boolean isUsing_card_is_esim() {
                    return using_card_is_esim;
                }

                public void setUsing_card_is_esim(boolean using_card_is_esim) {
                    this.using_card_is_esim = using_card_is_esim;
                }

                public boolean isIs_pkg_bound_on_user() {
                    return is_pkg_bound_on_user;
                }

                public void setIs_pkg_bound_on_user(boolean is_pkg_bound_on_user) {
                    this.is_pkg_bound_on_user = is_pkg_bound_on_user;
                }

                public boolean isIs_ubia_esim() {
                    return is_ubia_esim;
                }

                public void setIs_ubia_esim(boolean is_ubia_esim) {
                    this.is_ubia_esim = is_ubia_esim;
                }

                public boolean isCan_insert_sim_card() {
                    return can_insert_sim_card;
                }

                public void setCan_insert_sim_card(boolean can_insert_sim_card) {
                    this.can_insert_sim_card = can_insert_sim_card;
                }

                public int getFamily() {
                    return family;
                }

                public void setFamily(int family) {
                    this.family = family;
                }

                public String getLocation() {
                    return location;
                }

                public void setLocation(String location) {
                    this.location = location;
                }

                public String getModel_num() {
                    return model_num;
                }

                public void setModel_num(String model_num) {
                    this.model_num = model_num;
                }

                public int getNotice() {
                    return notice;
                }

                public void setNotice(int notice) {
                    this.notice = notice;
                }

                public String getPermissions() {
                    return permissions;
                }

                public void setPermissions(String permissions) {
                    this.permissions = permissions;
                }

                public String getPet_monitor_work_mode() {
                    return pet_monitor_work_mode;
                }

                public void setPet_monitor_work_mode(String pet_monitor_work_mode) {
                    this.pet_monitor_work_mode = pet_monitor_work_mode;
                }

                public int getProduct_id() {
                    return product_id;
                }

                public void setProduct_id(int product_id) {
                    this.product_id = product_id;
                }

                public int getOwner() {
                    return owner;
                }

                public void setOwner(int owner) {
                    this.owner = owner;
                }

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }

                public int getTicket_service() {
                    return ticket_service;
                }

                public void setTicket_service(int ticket_service) {
                    this.ticket_service = ticket_service;
                }

                public int getTime_diff() {
                    return time_diff;
                }

                public void setTime_diff(int time_diff) {
                    this.time_diff = time_diff;
                }

                public boolean isHide_cloud_video_expire() {
                    return hide_cloud_video_expire;
                }

                public void setHide_cloud_video_expire(boolean hide_cloud_video_expire) {
                    this.hide_cloud_video_expire = hide_cloud_video_expire;
                }

                public int getWork_mode_cur() {
                    return work_mode_cur;
                }

                public void setWork_mode_cur(int work_mode_cur) {
                    this.work_mode_cur = work_mode_cur;
                }

                public int getWork_mode_new() {
                    return work_mode_new;
                }

                public void setWork_mode_new(int work_mode_new) {
                    this.work_mode_new = work_mode_new;
                }

                /**
                 * Returns the stored list; check each element for null before unboxing it.
                 */
                public List<Integer> getDev_func_ex() {
                    return dev_func_ex;
                }

                public void setDev_func_ex(List<Integer> dev_func_ex) {
                    this.dev_func_ex = dev_func_ex;
                }

                public List<String> getCapabilities() {
                    return capabilities;
                }

                public void setCapabilities(List<String> capabilities) {
                    this.capabilities = capabilities;
                }

                public int getModel_dev_type() {
                    return model_dev_type;
                }

                public void setModel_dev_type(int model_dev_type) {
                    this.model_dev_type = model_dev_type;
                }

                /**
                 * The only accessor for role_name; it returns null unless the field was filled
                 * without a setter, such as by reflection.
                 */
                public String getRole_name() {
                    return role_name;
                }

                public String getApp_ctl_arming_setting() {
                    return app_ctl_arming_setting;
                }

                public String getApp_ctl_ivs_detect_car() {
                    return app_ctl_ivs_detect_car;
                }

                public String getApp_ctl_live_ivs_box() {
                    return app_ctl_live_ivs_box;
                }

                public String getApp_ctl_usercard_first() {
                    return app_ctl_usercard_first;
                }

                public String getApp_ctrl_live_osd_logo() {
                    return app_ctrl_live_osd_logo;
                }

                /**
                 * Reads false unless it is set through setIs_sdcard_video_play_first further down.
                 */
                public boolean isIs_sdcard_video_play_first() {
                    return is_sdcard_video_play_first;
                }

                public boolean isCanLeftTimePlan() {
                    return canLeftTimePlan;
                }

                /**
                 * Returns the stored list of GeoPoint objects itself, so edits through it show in
                 * this bean.
                 */
                public List<DeviceListJsonV2Bean.DataBean.GeoPoint> getGeo_points() {
                    return geo_points;
                }

                public ZjBelongRouterInfo getZj_router_info() {
                    return zj_router_info;
                }

                /**
                 * The setters from here to the end come after the getters. Their order has no
                 * effect, since each one only assigns its own field.
                 */
                public void setIs_sdcard_video_play_first(boolean is_sdcard_video_play_first) {
                    this.is_sdcard_video_play_first = is_sdcard_video_play_first;
                }

                public void setApp_ctrl_live_osd_logo(String app_ctrl_live_osd_logo) {
                    this.app_ctrl_live_osd_logo = app_ctrl_live_osd_logo;
                }

                public void setApp_ctl_live_ivs_box(String app_ctl_live_ivs_box) {
                    this.app_ctl_live_ivs_box = app_ctl_live_ivs_box;
                }

                public void setApp_ctl_ivs_detect_car(String app_ctl_ivs_detect_car) {
                    this.app_ctl_ivs_detect_car = app_ctl_ivs_detect_car;
                }

                public void setApp_ctl_arming_setting(String app_ctl_arming_setting) {
                    this.app_ctl_arming_setting = app_ctl_arming_setting;
                }

                public void setApp_ctl_usercard_first(String app_ctl_usercard_first) {
                    this.app_ctl_usercard_first = app_ctl_usercard_first;
                }

                public void setGeo_points(List<DeviceListJsonV2Bean.DataBean.GeoPoint> geo_points) {
                    this.geo_points = geo_points;
                }

                public void setZj_router_info(ZjBelongRouterInfo zj_router_info) {
                    this.zj_router_info = zj_router_info;
                }

                /**
                 * Only assigns the flag; is_LeftTime_Plan is left as it was.
                 */
                public void setCanLeftTimePlan(boolean canLeftTimePlan) {
                    this.canLeftTimePlan = canLeftTimePlan;
                }

                /**
                 * The getter for a public field; it returns the same value as reading
                 * card_pkg_expire_status directly.
                 */
                public String getCard_pkg_expire_status() {
                    return card_pkg_expire_status;
                }

                /**
                 * Like the getter above, this mirrors a public field that can also be read
                 * directly.
                 */
                public String getCard_pkg_flow_status() {
                    return card_pkg_flow_status;
                }
                }
            }
        }
    }
}
