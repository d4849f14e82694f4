package cn.sylato.home.viewmodel;
import android.text.TextUtils;
import android.util.Log;
import androidx.lifecycle.MutableLiveData;
import cn.sylato.base.Constants;
import cn.sylato.bean.GeoInfo;
import cn.sylato.bean.ZjBelongRouterInfo;
import cn.sylato.bean.ZjDynamicInfo;
import cn.sylato.bean.ZjInfoBean;
import cn.sylato.bean.json.DeviceListJsonBean;
import cn.sylato.home.repository.HomeRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.utils.ThreadUtil;
import cn.sylato.util.StringUtils;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.sylato.serverapi.type.BaseResponse;
import com.sylato.serverapi.type.UbiaApiType_DeviceInfoV2;
import com.sylato.serverapi.type.UbiaApiType_DeviceListReplyV2Item;
import com.sylato.serverapi.type.UbiaApiType_DeviceListReplyZJItem;
import com.sylato.serverapi.type.UbiaApiType_DeviceListV2ReplyData;
import com.sylato.serverapi.type.UbiaApiType_LifetimePlanItem;
import java.util.ArrayList;
import java.util.List;

public class MainCameraViewModel extends BaseAbViewModel<HomeRepository> {

    /**
     * The identity hash in the tag tells the log lines of separate view-model instances apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    public MutableLiveData<Boolean> showTokenTimeoutData = new MutableLiveData<>();
    public MutableLiveData<Boolean> initCameraListData = new MutableLiveData<>();

    //服务器设备列表
    public List<DeviceListJsonBean.DeviceList.Result.DData.DList> devices = new ArrayList<>();
    public List<Device> relayDeviceLists = new ArrayList<>(); //设备中继列表
    /**
     * Paging starts at 0; the follow-up load after a large first page begins at 1.
     */
    public int currGetPage = 0; //设备分页当前页
    public List<String> sortUidLists = new ArrayList<>();

    private void handleDeviceListResponse(BaseResponse baseResponse) {
        if (baseResponse != null && baseResponse.getCode() == 0) {
            try {
                // The cached list and the product, ticket and group state are reset before the
                // payload is checked. A success reply with null data therefore still leaves them
                // empty.
                if (devices != null) {
                    devices.clear();
                    getHelper().saveConfig("PRODUCTID", 0);
                    getHelper().saveConfig("TICKETSERVICE", 0);
                    Constants.GROUPID = null;
                    Constants.TICKETID = null;
                }
                UbiaApiType_DeviceListV2ReplyData.Data data = (UbiaApiType_DeviceListV2ReplyData.Data) baseResponse.getData();
                if (data != null) {

                    List<DeviceListJsonBean.DeviceList.Result.DData.DList> listDevice = new ArrayList<>();
                    if (data.items != null) {
                        for (UbiaApiType_DeviceListReplyV2Item item : data.items) {
                            // Each item is converted inside its own try, so a malformed item is
                            // dropped and the rest are still listed.
                            try {
                                DeviceListJsonBean deviceListJsonBean = new DeviceListJsonBean();
                                // DList is an inner class of an inner class, so each enclosing
                                // instance must exist before a DList can be created.
                                DeviceListJsonBean.DeviceList deviceList = deviceListJsonBean.new DeviceList();
                                DeviceListJsonBean.DeviceList.Result result = deviceList.new Result();
                                DeviceListJsonBean.DeviceList.Result.DData dData = result.new DData();
                                DeviceListJsonBean.DeviceList.Result.DData.DList dList = dData.new DList();
                                dList.setDevice_uid(item.device_uid);
                                dList.setAdd_time(item.add_utc != null ? item.add_utc : 0);
                                dList.setAlexa_status(item.alexa_status != null ? item.alexa_status : 0);
                                dList.setName(item.device_name);
                                dList.setZone_id(item.zone_id != null ? item.zone_id : 0);
                                // This is the fallback from the list item. A matching entry in
                                // data.infos overwrites it.
                                dList.setNotiCountdown(toNoticeCountdown(item.notice_pause_until_utc != null ? item.notice_pause_until_utc : 0));
                                if (item.geo_info != null) {
                                    GeoInfo geoInfo = new GeoInfo();

                                    geoInfo.setLatitude(toDouble(item.geo_info.latitude));
                                    geoInfo.setLongitude(toDouble(item.geo_info.longitude));

                                    dList.setGeo_info(geoInfo);
                                }
                                listDevice.add(dList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (data.infos != null) {
                        for (UbiaApiType_DeviceInfoV2 infos : data.infos) {
                            for (DeviceListJsonBean.DeviceList.Result.DData.DList d : listDevice) {
                                try {
                                    // Infos without a device_uid never match. Devices without a
                                    // matching info keep only the fields set from the item.
                                    if (infos.device_uid != null && infos.device_uid.equals(d.getDevice_uid())) {
                                        if (infos.dynamic_info != null) {
                                            // Boolean.TRUE.equals treats a missing flag as false,
                                            // and the numeric fields below default to 0 the same
                                            // way.
                                            d.setIs_low_power(Boolean.TRUE.equals(infos.dynamic_info.is_low_power));
                                            d.setActive_utc(infos.dynamic_info.latest_active_utc != null ? infos.dynamic_info.latest_active_utc.intValue() : 0);
                                            d.setBattery(infos.dynamic_info.battery != null ? infos.dynamic_info.battery : 0);
                                            d.setBattery_flag(Boolean.TRUE.equals(infos.dynamic_info.is_battery_charging));
                                            d.setSignal(infos.dynamic_info.signal != null ? infos.dynamic_info.signal.intValue() : 0);
                                            d.setStatus(infos.dynamic_info.online_state);
                                            d.setIs_freq_pir(Boolean.TRUE.equals(infos.dynamic_info.is_freq_pir));
                                            d.setPir_freq_types(infos.dynamic_info.pir_freq_types);
                                        }
                                        d.setBelong(infos.belong_uid);
                                        d.setCam_pwd(infos.device_pwd);
                                        d.setCam_user(infos.device_user);
                                        d.setCloud(Boolean.TRUE.equals(infos.is_cloud_storage_opened) ? 1 : 0);
                                        d.setHas_cloud_storage(Boolean.TRUE.equals(infos.has_cloud_storage));
                                        d.setIs_lifetime_free_today_cloud(Boolean.TRUE.equals(infos.is_lifetime_free_today_cloud));
                                        d.setIs_included_in_4g_relay_flow_service(Boolean.TRUE.equals(infos.is_included_in_4g_relay_flow_service));
                                        d.setDev_func(infos.dev_func != null ? infos.dev_func : 0);
                                        d.setEnable_dst(Boolean.TRUE.equals(infos.is_dst_enabled) ? 1 : 0);
                                        if (infos.card_info != null) {
                                            d.setExpire_utc(infos.card_info.expire_utc != null ? infos.card_info.expire_utc.intValue() : 0);
                                            d.setIcc_id(infos.card_info.icc_id);
                                            // Here any non-null disable reason marks the card as
                                            // imported, even an empty one. The relay mapping below
                                            // also requires the reason to be non-empty.
                                            d.setIsimport(infos.card_info.card_disable_reason != null || Boolean.TRUE.equals(infos.card_info.is_flag_import));
                                            d.setOur_sim(Boolean.TRUE.equals(infos.card_info.is_ubia_card) ? 1 : 0);
                                            d.setIs_LeftTime_Plan(Boolean.TRUE.equals(infos.card_info.is_lifetime_plan));
                                            d.setSim_disable_reason(infos.card_info.card_disable_reason);
                                            // Remaining days and megabytes are kept as strings.
                                            // They are null, not "0", when the server omits them.
                                            d.setTraffic_end(infos.card_info.traffic_remain_day != null ? String.valueOf(infos.card_info.traffic_remain_day) : null);
                                            d.setTraffic_remain(infos.card_info.traffic_remain_mb != null ? String.valueOf(infos.card_info.traffic_remain_mb) : null);
                                            d.setPolicy_suggest_sync_traffic(Boolean.TRUE.equals(infos.card_info.policy_suggest_sync_traffic));
                                            d.setLock(Boolean.TRUE.equals(infos.card_info.is_lock));
                                            d.setPolicy_hint_use_ubia(Boolean.TRUE.equals(infos.card_info.policy_hint_use_ubia));
                                            d.setCard_pkg_expire_status(infos.card_info.card_pkg_expire_status);
                                            d.setCard_pkg_flow_status(infos.card_info.card_pkg_flow_status);
                                            d.setEsim_eid(infos.card_info.esim_eid);
                                            d.setUsing_card_is_esim(Boolean.TRUE.equals(infos.card_info.using_card_is_esim));
                                            d.setIs_pkg_bound_on_user(Boolean.TRUE.equals(infos.card_info.is_pkg_bound_on_user));
                                            d.setIs_ubia_esim(Boolean.TRUE.equals(infos.card_info.is_ubia_esim));
                                            d.setCan_insert_sim_card(Boolean.TRUE.equals(infos.can_insert_sim_card));
                                        }
                                        d.setFamily(Integer.valueOf(infos.address_id));
                                        d.setLocation(infos.location);
                                        d.setModel_num(infos.model_num);
                                        d.setNotice(Boolean.TRUE.equals(infos.is_notice_enabled) ? 1 : 0);
                                        d.setNotiCountdown(toNoticeCountdown(infos.notice_pause_until_utc != null ? infos.notice_pause_until_utc : 0));
                                        d.setPermissions(infos.permissions);
                                        d.setPet_monitor_work_mode(infos.pet_monitor_work_mode);
                                        d.setProduct_id(infos.product_id != null ? infos.product_id : 0);
                                        d.setOwner(Boolean.TRUE.equals(infos.is_owner) ? 1 : 0);
                                        d.setType(infos.device_type != null ? infos.device_type.intValue() : 0);
                                        d.setTicket_service(Boolean.TRUE.equals(infos.has_ticket_service) ? 1 : 0);
                                        d.setTime_diff(infos.time_diff != null ? infos.time_diff.intValue() : 0);
                                        d.setHide_cloud_video_expire(Boolean.TRUE.equals(infos.hide_cloud_video_expire));
                                        int now_work_mode = infos.cur_work_mode != null ? infos.cur_work_mode : 0;
                                        int want_work_mode = infos.want_work_mode != null ? infos.want_work_mode : 0;
                                        // A current mode above 1 is reduced to a flag: 129 gives 1
                                        // and any other value gives 0, so 129 becomes 1 and 5
                                        // becomes 0. Modes 0 and 1 pass through unchanged.
                                        if (now_work_mode > 1) {
                                            d.setWork_mode_cur(now_work_mode == 129 ? 1 : 0);
                                        } else {
                                            d.setWork_mode_cur(now_work_mode);
                                        }
                                        if (now_work_mode > 1) {
                                            d.setWork_mode_new(want_work_mode == 129 ? 1 : 0);
                                        } else {
                                            d.setWork_mode_new(want_work_mode);
                                        }
                                        Log.d(TAG, "infos.dev_func_ex=" + infos.dev_func_ex);
                                        d.setDev_func_ex(toIntegerList(infos.dev_func_ex));

                                        d.setCapabilities(infos.capabilities);
                                        d.setModel_dev_type(infos.model_dev_type != null ? infos.model_dev_type.intValue() : 0);

                                        if (infos.dynamic_info != null) {
                                            Log.d(TAG, "getDynamic_info Is_freq_pir " + d.getDevice_uid());
                                        }

                                        if (infos.cfg_app_ui != null) {
                                            d.setIs_sdcard_video_play_first(Boolean.TRUE.equals(infos.cfg_app_ui.is_sdcard_video_play_first));
                                            d.setApp_ctrl_live_osd_logo(infos.cfg_app_ui.app_ctrl_live_osd_logo);
                                            d.setApp_ctl_live_ivs_box(infos.cfg_app_ui.app_ctl_live_ivs_box);
                                            d.setApp_ctl_ivs_detect_car(infos.cfg_app_ui.app_ctl_ivs_detect_car);
                                            d.setApp_ctl_arming_setting(infos.cfg_app_ui.app_ctl_arming_setting);
                                            d.setApp_ctl_usercard_first(infos.cfg_app_ui.app_ctl_usercard_first);
                                        }
                                        // An absent or empty geo_points list leaves the device's
                                        // existing points unchanged.
                                        if (infos.geo_points != null && !infos.geo_points.isEmpty()) {
                                            d.setGeo_points(toLegacyGeoPoints(infos.geo_points));
                                        }
                                        // The avatar is stored under a name derived from the
                                        // device uid, "pet_avatar_" followed by the uid.
                                        if (infos.pet_avatar != null && !TextUtils.isEmpty(infos.pet_avatar.get_url)) {
                                            downloadPetAvatar(infos.pet_avatar.get_url, "pet_avatar_" + d.getDevice_uid());
                                        }
                                        if (infos.zj_router_info != null) {
                                            ZjBelongRouterInfo zjBelongRouterInfo = new ZjBelongRouterInfo();
                                            zjBelongRouterInfo.setCard_pkg_expire_status(infos.zj_router_info.card_pkg_expire_status);
                                            zjBelongRouterInfo.setCard_pkg_flow_status(infos.zj_router_info.card_pkg_flow_status);
                                            zjBelongRouterInfo.setNet_type(infos.zj_router_info.net_type);
                                            zjBelongRouterInfo.setDevice_uid(infos.zj_router_info.device_uid);
                                            d.setZj_router_info(zjBelongRouterInfo);
                                        }
                                        // Only the first device with this uid gets the server
                                        // info, because the break ends the inner scan. If an
                                        // exception is thrown before this break, scanning goes on
                                        // and a later device with the same uid can still be
                                        // filled.
                                        break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogUtils.dTag(TAG, "getDeviceList() Exception:" + e.getCause() + e.getMessage());
                                }
                            }
                        }
                    }
                    boolean is_ads_target = Boolean.TRUE.equals(data.is_ads_target);
                    // The ads flag is stored on every successful reply. The page URL is stored
                    // only when the flag is true and the URL is non-empty, so otherwise an earlier
                    // stored URL is kept.
                    getHelper().saveConfig("is_ads_target", is_ads_target);
                    if (is_ads_target) {
                        if (!TextUtils.isEmpty(data.ads_page_url)) {
                            String ads_url = data.ads_page_url;
                            getHelper().saveConfig("ads_page_url", ads_url);
                        }
                    }
                    if (data.claim_lifetime_plan_items != null) {
                        for (UbiaApiType_LifetimePlanItem planItem : data.claim_lifetime_plan_items) {
                            for (DeviceListJsonBean.DeviceList.Result.DData.DList d : listDevice) {
                                // There is no break here, so every listed device with a matching
                                // uid is flagged, including duplicates.
                                if (planItem.device_uid != null && planItem.device_uid.equals(d.getDevice_uid())) {
                                    d.setCanLeftTimePlan(true);
                                }
                            }
                        }
                    }

                    // These checks run before devices is filled, so they see the list as it is at
                    // this point.
                    checkShareNotificationEvent(data.reply_get_notification);
                    checkEsimNotificationEvent(data.reply_get_notification);
                    // Devices are gathered in a local list and published only here, after merging,
                    // plan flags and notification checks. If an exception is thrown earlier,
                    // devices is left empty, since it was already cleared above.
                    this.devices.addAll(listDevice);

                    // The relay list and the shared BoxDeviceList are rebuilt only when zj_items
                    // is present. A null keeps the previous relays, while an empty list clears
                    // both.
                    if (data.zj_items != null) {  //中继列表数据
                        relayDeviceLists.clear();
                        for (UbiaApiType_DeviceListReplyZJItem replyZJItem : data.zj_items) {
                            if (replyZJItem != null) {
                                Device device = new Device(getApplication());
                                device.isZjDevice = true;
                                device.zjType = Device.ZJ_TYPE_LY;
                                device.zjInfo = new ZjInfoBean();
                                device.zjInfo.setRouter_device_id(replyZJItem.router_device_id);
                                device.zjInfo.setZone_id(replyZJItem.zone_id != null ? replyZJItem.zone_id : 0);
                                device.zjInfo.setDeviceIds(replyZJItem.device_ids);
                                device.zjInfo.setRouter_device_name(replyZJItem.router_device_name);

                                int type = replyZJItem.model_dev_type != null ? replyZJItem.model_dev_type.intValue() : 0;
                                // When model_dev_type is missing, the relay type is inferred from
                                // its card. With no card, or neither an ICCID nor an EID, it is
                                // 100; with either one it is 101.
                                if (type == 0) {  //model_dev_type没返回时，通过是否有esim参数，判断是流量中继还是普通中继
                                    if (replyZJItem.card_info == null ||
                                            (TextUtils.isEmpty(replyZJItem.card_info.icc_id) && TextUtils.isEmpty(replyZJItem.card_info.esim_eid))) {

                                        device.deviceInfo.deviceType = 100;  //中继，无sim卡
                                    } else {
                                        device.deviceInfo.deviceType = 101;  //中继，流量卡
                                    }
                                } else  {
                                    device.deviceInfo.deviceType = type;
                                }

                                device.deviceInfo.nickName = replyZJItem.router_device_name;
                                device.setUid(replyZJItem.router_device_id);
                                device.deviceInfo.viewPassword = replyZJItem.device_pwd;
                                device.deviceInfo.owner = Boolean.TRUE.equals(replyZJItem.is_owner) ? 1 : 0;
                                // The relay account name is fixed as "admin"; only the password
                                // comes from the reply.
                                device.deviceInfo.viewAccount = "admin";
                                device.deviceInfo.permissions = replyZJItem.permissions;
                                device.deviceInfo.can_insert_sim_card = Boolean.TRUE.equals(replyZJItem.can_insert_sim_card);
                                if (replyZJItem.cfg_app_ui != null) {
                                    // Only the exact, case-sensitive value "ON" enables this; null
                                    // or any other value gives false.
                                    device.deviceInfo.firstUseUsercard = !StringUtils.isEmpty(replyZJItem.cfg_app_ui.app_ctl_usercard_first) &&  replyZJItem.cfg_app_ui.app_ctl_usercard_first.equals("ON");
                                }
                                if (replyZJItem.dynamic_info != null) {
                                    try {
                                        ZjDynamicInfo zjDynamicInfo = new ZjDynamicInfo();
                                        zjDynamicInfo.setBattery(replyZJItem.dynamic_info.battery != null ? replyZJItem.dynamic_info.battery : 0);
                                        zjDynamicInfo.setDevice_uid(replyZJItem.dynamic_info.device_uid);
                                        zjDynamicInfo.setSignal(replyZJItem.dynamic_info.signal != null ? replyZJItem.dynamic_info.signal.intValue() : 0);
                                        zjDynamicInfo.setOnline_state(replyZJItem.dynamic_info.online_state);
                                        zjDynamicInfo.setIs_freq_pir(Boolean.TRUE.equals(replyZJItem.dynamic_info.is_freq_pir));
                                        zjDynamicInfo.setIs_battery_charging(Boolean.TRUE.equals(replyZJItem.dynamic_info.is_battery_charging));
                                        device.zjInfo.setDynamic_info(zjDynamicInfo);

                                        // Throws if online_state is null or not numeric. The catch
                                        // below then leaves deviceInfo.status at its prior value,
                                        // but the dynamic info set just above stays attached.
                                        int status = Integer.parseInt(replyZJItem.dynamic_info.online_state);
                                        device.deviceInfo.status = status;
                                        LogUtils.dTag(TAG, "中继:" + replyZJItem.router_device_id + " ,online_state =" + replyZJItem.dynamic_info.online_state);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                device.zjInfo.setChild_devices(toLegacyZjChildDevices(replyZJItem.child_devices));
                                device.zjInfo.setAllowed_upload_device_ids(replyZJItem.allowed_upload_device_ids);
                                device.deviceInfo.dev_func = replyZJItem.dev_func != null ? replyZJItem.dev_func : 0;
                                // An empty net_type leaves is4GDevice unchanged, and any value
                                // other than "4g" sets it to false.
                                if (!TextUtils.isEmpty(replyZJItem.net_type)) {
                                    device.deviceInfo.is4GDevice = "4g".equals(replyZJItem.net_type);
                                }
                                if (replyZJItem.card_info != null) {  //流量卡设备
                                    device.deviceInfo.expire_utc = replyZJItem.card_info.expire_utc == null ? 0 : replyZJItem.card_info.expire_utc.intValue();
                                    device.deviceInfo.iccid = replyZJItem.card_info.icc_id;
                                    // The card counts as imported if the disable reason is
                                    // non-empty or the import flag is true. An empty reason with
                                    // no flag gives false.
                                    device.deviceInfo.isImport = !(replyZJItem.card_info.card_disable_reason == null || replyZJItem.card_info.card_disable_reason.isEmpty())
                                            || replyZJItem.card_info.is_flag_import != null && replyZJItem.card_info.is_flag_import;
                                    device.deviceInfo.ourSim = replyZJItem.card_info.is_ubia_card != null && replyZJItem.card_info.is_ubia_card ? 1 : 0;
                                    device.deviceInfo.isLock = replyZJItem.card_info.is_lock != null && replyZJItem.card_info.is_lock;
                                    device.deviceInfo.simDisableReason = replyZJItem.card_info.card_disable_reason;
                                    device.deviceInfo.card_pkg_flow_status = replyZJItem.card_info.card_pkg_flow_status;
                                    device.deviceInfo.card_pkg_expire_status = replyZJItem.card_info.card_pkg_expire_status;
                                    device.deviceInfo.traffic_end = replyZJItem.card_info.traffic_remain_day != null ? String.valueOf(replyZJItem.card_info.traffic_remain_day) : null;
                                    device.deviceInfo.traffic_remain = replyZJItem.card_info.traffic_remain_mb != null ? String.valueOf(replyZJItem.card_info.traffic_remain_mb) : null;
                                    device.deviceInfo.is_LeftTime_Plan = replyZJItem.card_info.is_lifetime_plan != null && replyZJItem.card_info.is_lifetime_plan;
                                    device.deviceInfo.is_pkg_bound_on_user = replyZJItem.card_info.is_pkg_bound_on_user != null && replyZJItem.card_info.is_pkg_bound_on_user;
                                    device.deviceInfo.esim_eid = replyZJItem.card_info.esim_eid;
                                    device.deviceInfo.using_card_is_esim = replyZJItem.card_info.using_card_is_esim != null && replyZJItem.card_info.using_card_is_esim;
                                    device.deviceInfo.is_ubia_esim = replyZJItem.card_info.is_ubia_esim != null && replyZJItem.card_info.is_ubia_esim;
                                    device.deviceInfo.policy_hint_use_ubia = replyZJItem.card_info.policy_hint_use_ubia != null && replyZJItem.card_info.policy_hint_use_ubia;
                                    device.deviceInfo.policy_suggest_sync_traffic = replyZJItem.card_info.policy_suggest_sync_traffic != null && replyZJItem.card_info.policy_suggest_sync_traffic;
                                }
                                relayDeviceLists.add(device);
                            }
                        }
                        // The static list is replaced with the same Device objects held in
                        // relayDeviceLists, so both lists share those instances.
                        DeviceManagerment.BoxDeviceList.clear();
                        DeviceManagerment.BoxDeviceList.addAll(relayDeviceLists);
                    }

                    // The local sort list and the static one in DeviceManagerment are replaced
                    // together. A null uids_sorting keeps both unchanged.
                    if (data.uids_sorting != null) { //后台排序列表
                        sortUidLists.clear();
                        sortUidLists.addAll(data.uids_sorting);
                        DeviceManagerment.sortUidLists.clear();
                        DeviceManagerment.sortUidLists.addAll(data.uids_sorting);
                    }

                    // This runs after devices, the relay lists and the sort lists have all been
                    // updated from this reply.
                    parseMyUidList(0);
                    getDeviceFormDatabase();
                    // more than 20 devices: load the remaining pages in the background
                    if (this.devices.size() > 20) {
                        currGetPage = 1;
                        ThreadUtil.startInPool(this::loadRemainingDevicePages);
                    } else {
                        initCameraListData.postValue(false);
                    }
                    // Returning here skips the final initCameraListData post, which is meant only
                    // for failure paths.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (baseResponse != null && baseResponse.getCode() == 10004) {
            showTokenTimeoutData.postValue(true);
            return;
        }
        // Reached for a null response, a code other than 0 or 10004, a null payload, or an
        // exception during parsing.
        initCameraListData.postValue(false);
    }
}
