package cn.sylato.home.viewmodel;

import android.text.TextUtils;
import androidx.lifecycle.MutableLiveData;
import cn.sylato.bean.DeviceListJsonV2Bean;
import cn.sylato.bean.ZjBelongRouterInfo;
import cn.sylato.home.repository.HomeRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.util.StringUtils;

import com.cysatec.Device;
import com.cysatec.database.DeviceDB;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.sylato.serverapi.type.BaseResponse;
import com.sylato.serverapi.type.UbiaApiType_DeviceInfoV2;
import com.sylato.serverapi.type.UbiaApiType_GeoPointInfo;
import com.sylato.serverapi.type.UbiaApiType_GetDevicesInfoReplyData;
import java.util.ArrayList;
import java.util.List;

/**
 * Merges the server's device-info reply into the matching entries of DeviceManagerment.DeviceList
 * and saves each merged entry through deviceDB. initCameraListData only ever receives false from
 * this class.
 */
public class MainCameraViewModel extends BaseAbViewModel<HomeRepository> {
    public DeviceDB deviceDB;
    /**
     * The identity hash in the tag lets log lines from separate instances of this view model be
     * told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    public MutableLiveData<Boolean> initCameraListData = new MutableLiveData<>();


    //将服务器返回的设备信息更新到本地设备列表,并保存到数据库
    private void handleDeviceInfoResponse(BaseResponse o, boolean isForcePost) {
        // A null reply or a non-zero code leaves every device unchanged. A value is posted only
        // when isForcePost is set, so callers waiting on initCameraListData are still released.
        if (o == null || o.getCode() != 0) {
            if (isForcePost) {
                initCameraListData.postValue(false);
            }
            return;
        }

        // The reply data must be this Data type. This cast sits outside the per-device try, so a
        // mismatch throws out of the method and nothing is posted.
        UbiaApiType_GetDevicesInfoReplyData.Data data = (UbiaApiType_GetDevicesInfoReplyData.Data) o.getData();
        if (data == null || data.items == null || data.items.isEmpty()) {
            if (isForcePost) {
                initCameraListData.postValue(false);
            }
            return;
        }

        for (UbiaApiType_DeviceInfoV2 info : data.items) {
            // Each reply item is matched against local devices by uid. Items with no local device
            // are ignored, and local devices missing from the reply keep their old data.
            for (Device device : DeviceManagerment.DeviceList) {
                if (device.getUid().equals(info.device_uid)) {
                    // Any exception in this block skips the rest of this device, including the
                    // database write. Fields already assigned above the failing line keep their
                    // new values. The next reply item is still processed.
                    try {
                        //增补数据
                        device.deviceInfo.addTime = info.add_utc;
                        // 电池
                        device.deviceInfo.battery = info.dynamic_info != null ? info.dynamic_info.battery.intValue() : 0;

                        device.deviceInfo.belong = info.belong_uid;
                        device.deviceInfo.notiCountdown = info.notice_pause_until_utc != null ? toNoticeCountdown(info.notice_pause_until_utc) : 0L;
                        device.deviceInfo.battery_flag = info.dynamic_info != null && info.dynamic_info.is_battery_charging;
                        device.deviceInfo.viewPassword = info.device_pwd;
                        device.deviceInfo.viewAccount = "admin";
                        device.deviceInfo.cloud = (info.is_cloud_storage_opened != null && info.is_cloud_storage_opened) ? 1 : 0;

                        device.deviceInfo.has_cloud_storage = info.has_cloud_storage != null && info.has_cloud_storage;

                        device.deviceInfo.hide_cloud_video_expire = info.hide_cloud_video_expire != null && info.hide_cloud_video_expire;
                        device.deviceInfo.is_lifetime_free_today_cloud = info.is_lifetime_free_today_cloud != null ? info.is_lifetime_free_today_cloud : false;
                        device.deviceInfo.is_included_in_4g_relay_flow_service = info.is_included_in_4g_relay_flow_service != null ? info.is_included_in_4g_relay_flow_service : false;
                        device.deviceInfo.dev_func = info.dev_func != null ? info.dev_func : 0L;

                        //解析dev_func字段内容
                        device.getFunction(device.deviceInfo.dev_func);

                        //解析dev_func_ex字段内容
                        if (info.dev_func_ex != null && !info.dev_func_ex.isEmpty()) {
                            List<Integer> list_dev_func_ex = new ArrayList<>();
                            for (Long ex : info.dev_func_ex) {
                                list_dev_func_ex.add(ex.intValue());
                            }
                            device.deviceInfo.dev_func_ex = list_dev_func_ex;
                            if (!list_dev_func_ex.isEmpty()) {
                                device.getExFunction1(list_dev_func_ex.get(0));
                            }
                        }

                        // This call runs even when dev_func_ex is absent, using whatever
                        // dev_ex_func_1 already holds.
                        device.getExFunction1(device.deviceInfo.dev_ex_func_1);

                        device.deviceInfo.enableDST = info.is_dst_enabled != null && info.is_dst_enabled ? 1 : 0;
                        if (info.card_info != null) {
                            // intValue keeps only the low 32 bits. Expiry values above 2147483647
                            // would become wrong, possibly negative.
                            device.deviceInfo.expire_utc = info.card_info.expire_utc != null ? info.card_info.expire_utc.intValue() : 0;
                            device.deviceInfo.iccid = info.card_info.icc_id;
                            // A device counts as imported if the card has a non-empty disable
                            // reason or the import flag is set.
                            device.deviceInfo.isImport = (info.card_info.card_disable_reason != null && !info.card_info.card_disable_reason.isEmpty()) || (info.card_info.is_flag_import != null && info.card_info.is_flag_import);
                            device.deviceInfo.ourSim = info.card_info.is_ubia_card != null && info.card_info.is_ubia_card ? 1 : 0;
                            device.deviceInfo.isLock = info.card_info.is_lock != null && info.card_info.is_lock;
                            device.deviceInfo.simDisableReason = info.card_info.card_disable_reason;
                            device.deviceInfo.card_pkg_flow_status = info.card_info.card_pkg_flow_status; //卡流量正常/卡流量不足商品状态
                            device.deviceInfo.card_pkg_expire_status = info.card_info.card_pkg_expire_status;//套餐是否已经过期
                            // A missing value stays null instead of becoming the text "null". The
                            // same applies to traffic_remain below.
                            device.deviceInfo.traffic_end = info.card_info.traffic_remain_day == null ? null : String.valueOf(info.card_info.traffic_remain_day);//结余流量天数
                            device.deviceInfo.traffic_remain = info.card_info.traffic_remain_mb == null ? null : String.valueOf(info.card_info.traffic_remain_mb); //流量剩余
                            device.deviceInfo.is_LeftTime_Plan = info.card_info.is_lifetime_plan != null && info.card_info.is_lifetime_plan; //终身套餐
                            device.deviceInfo.is_pkg_bound_on_user = info.card_info.is_pkg_bound_on_user != null && info.card_info.is_pkg_bound_on_user; //该用户是否已绑定套餐


                            device.deviceInfo.esim_eid = info.card_info.esim_eid;
                            device.deviceInfo.using_card_is_esim = info.card_info.using_card_is_esim != null && info.card_info.using_card_is_esim;
                            device.deviceInfo.is_ubia_esim = info.card_info.is_ubia_esim != null && info.card_info.is_ubia_esim;
                            device.deviceInfo.policy_hint_use_ubia = info.card_info.policy_hint_use_ubia != null && info.card_info.policy_hint_use_ubia;
                            device.deviceInfo.policy_suggest_sync_traffic = info.card_info.policy_suggest_sync_traffic != null && info.card_info.policy_suggest_sync_traffic;
                        }

                        // Integer.parseInt throws on a null or non-numeric address_id. That aborts
                        // this device through the catch below. The same applies to model_num and
                        // online_state.
                        device.deviceInfo.familyId = Integer.parseInt(info.address_id);
                        device.deviceInfo.location = info.location;
                        device.deviceInfo.vrexttype = info.device_type == null ? 0 : info.device_type.intValue();

                        device.deviceInfo.modelNum = Integer.parseInt(info.model_num);
                        device.deviceInfo.notice = info.is_notice_enabled != null && info.is_notice_enabled ? 1 : 0;
                        device.deviceInfo.permissions = info.permissions;
                        device.deviceInfo.productId = String.valueOf(info.product_id);
                        device.deviceInfo.owner = info.is_owner != null && info.is_owner ? 1 : 0;
                        device.deviceInfo.timeDiff = info.time_diff;


                        //判断是否为全景摄像机
                        device.deviceInfo.type = (info.is_panoramic_device != null && info.is_panoramic_device) ? 2 : 0;//0:普通摄像机 2:全景摄像机
                        LogUtils.dTag(TAG, "get DeviceInfo() from server nickName=" + device.deviceInfo.nickName + " vrexttype=" + device.deviceInfo.vrexttype + " deviceType=" + device.deviceInfo.deviceType);
                        if (info.dynamic_info != null) {
                            device.deviceInfo.signal = info.dynamic_info.signal;
                            device.deviceInfo.status = Integer.parseInt(info.dynamic_info.online_state);
                            device.deviceInfo.is_freq_pir = info.dynamic_info.is_freq_pir != null && info.dynamic_info.is_freq_pir;
                            device.deviceInfo.is_low_power = info.dynamic_info.is_low_power != null && info.dynamic_info.is_low_power;
                            if (info.dynamic_info.pir_freq_types != null && !info.dynamic_info.pir_freq_types.isEmpty()) {
                                device.deviceInfo.pir_freq_types = info.dynamic_info.pir_freq_types.get(0);
                            }
                        }

                        if (info.cfg_app_ui != null) {
                            device.deviceInfo.is_sdcard_video_play_first = info.cfg_app_ui.is_sdcard_video_play_first;
                            // This is three-valued: null when the setting is empty, and true only
                            // for the exact, case-sensitive text "ON". osdLogoDisplay and
                            // firstUseUsercard are two-valued instead, so empty gives false.
                            device.deviceInfo.ivsBoxDisplay = StringUtils.isEmpty(info.cfg_app_ui.app_ctl_live_ivs_box) ? null : info.cfg_app_ui.app_ctl_live_ivs_box.equals("ON");
                            device.deviceInfo.osdLogoDisplay = (!StringUtils.isEmpty(info.cfg_app_ui.app_ctrl_live_osd_logo) && info.cfg_app_ui.app_ctrl_live_osd_logo.equals("ON"));
                            device.deviceInfo.ivCarDet = StringUtils.isEmpty(info.cfg_app_ui.app_ctl_ivs_detect_car) ? null : info.cfg_app_ui.app_ctl_ivs_detect_car.equals("ON");
                            device.deviceInfo.zoneArmingSetting = info.cfg_app_ui.app_ctl_arming_setting;
                            device.deviceInfo.firstUseUsercard = (!StringUtils.isEmpty(info.cfg_app_ui.app_ctl_usercard_first)) && info.cfg_app_ui.app_ctl_usercard_first.equals("ON");
                        }

                        if (info.pet_avatar != null && !TextUtils.isEmpty(info.pet_avatar.get_url)) {
                            downloadPetAvatar(info.pet_avatar.get_url, "pet_avatar_" + device.getUid());
                        }

                        //设备工作模式 ivs或非ivs
                        if (info.cur_work_mode != null && info.cur_work_mode > 1) {
                            device.deviceInfo.uConWorkModeCur = info.cur_work_mode.intValue() == 129 ? 1 : 0;
                        } else if (info.cur_work_mode != null) {
                            device.deviceInfo.uConWorkModeCur = info.cur_work_mode;
                        }
                        if (info.want_work_mode != null && info.want_work_mode > 1) {
                            device.deviceInfo.uConWorkModeNew = info.want_work_mode.intValue() == 129 ? 1 : 0;
                        } else if (info.want_work_mode != null) {
                            device.deviceInfo.uConWorkModeNew = info.want_work_mode;
                        }

                        device.deviceInfo.hasTicketService = info.has_ticket_service != null && info.has_ticket_service;
                        device.deviceInfo.needDynamicInfoStatus = 2;
                        device.deviceInfo.deviceType = info.model_dev_type != null ? info.model_dev_type.intValue() : 0;

                        device.deviceInfo.pet_monitor_work_mode = info.pet_monitor_work_mode;
                        device.deviceInfo.can_insert_sim_card = Boolean.TRUE.equals(info.can_insert_sim_card);

                        // Each coordinate falls back to 0 on its own. For example, latitude "22.5"
                        // with longitude "abc" stores 22.5 and 0, because latitude is assigned
                        // before the failing parse.
                        if (info.geo_info != null) {
                            double latitude = 0;
                            double longitude = 0;
                            try {
                                latitude = info.geo_info.latitude != null ? Double.parseDouble(info.geo_info.latitude) : 0;
                                longitude = info.geo_info.longitude != null ? Double.parseDouble(info.geo_info.longitude) : 0;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            device.deviceInfo.latitude = latitude;
                            device.deviceInfo.longitude = longitude;
                        }

                        // A null or empty list keeps the previously stored points rather than
                        // clearing them.
                        if (info.geo_points != null && !info.geo_points.isEmpty()) {
                            List<DeviceListJsonV2Bean.DataBean.GeoPoint> geo_points = new ArrayList<>();
                            for (UbiaApiType_GeoPointInfo point : info.geo_points) {
                                DeviceListJsonV2Bean.DataBean.GeoPoint geoPoint = new DeviceListJsonV2Bean.DataBean.GeoPoint();
                                geoPoint.setAccuracy_m(point.accuracy_m);
                                geoPoint.setAt(point.at);
                                geoPoint.setCoord_system(point.coord_system);
                                geoPoint.setLat(point.lat);
                                geoPoint.setLon(point.lon);
                                geoPoint.setSource(point.source);
                                geo_points.add(geoPoint);
                            }
                            device.deviceInfo.geo_points = geo_points;
                        }

                        // Capabilities only ever switch flags on, never off. bird and animal are
                        // written only while still 0, so an existing non-zero value is kept.
                        if (info.capabilities != null) {
                            for (String capability : info.capabilities) {
                                if ("1_geo_pos".equals(capability)) {
                                    device.deviceInfo.geo_pos = 1;
                                }
                                if ("3_bird".equals(capability) && device.deviceInfo.bird == 0) {
                                    device.deviceInfo.bird = 1;
                                }
                                if (capability.equals("4_animal") && device.deviceInfo.animal == 0) {
                                    device.deviceInfo.animal = 1;
                                }
                            }
                        }
                        if (info.zj_router_info != null) {
                            ZjBelongRouterInfo zjBelongRouterInfo = new ZjBelongRouterInfo();
                            zjBelongRouterInfo.setCard_pkg_expire_status(info.zj_router_info.card_pkg_expire_status);
                            zjBelongRouterInfo.setCard_pkg_flow_status(info.zj_router_info.card_pkg_flow_status);
                            zjBelongRouterInfo.setNet_type(info.zj_router_info.net_type);
                            zjBelongRouterInfo.setDevice_uid(info.zj_router_info.device_uid);
                            device.deviceInfo.zj_router_info = zjBelongRouterInfo;
                        }

                        // The database row is written from the values merged above. The row is
                        // reached only when no step in this block threw.
                        deviceDB.updateDeviceInfo(
                                device.deviceInfo.nickName,         //昵称
                                device.getUid(),                    //设备id
                                device.deviceInfo.belong,           //设备所有者
                                "admin",                            //观看用户名
                                device.deviceInfo.viewPassword,     //观看密码
                                2,
                                3,
                                19,
                                device.deviceInfo.owner,
                                device.deviceInfo.permissions,
                                "",
                                device.deviceInfo.status,
                                info.zone_id,
                                device.deviceInfo.iccid,
                                device.deviceInfo.modelNum,
                                device.deviceInfo.familyId,
                                1,
                                device.deviceInfo.dev_func,
                                device.deviceInfo.isImport,
                                device.deviceInfo.uConWorkModeCur,
                                device.deviceInfo.uConWorkModeNew,
                                info.alexa_status,
                                device.deviceInfo.ourSim,
                                device.deviceInfo.notice,
                                device.deviceInfo.timeDiff,
                                device.deviceInfo.enableDST,
                                device.deviceInfo.cloud,
                                device.deviceInfo.vrexttype,
                                device.deviceInfo.latitude,
                                device.deviceInfo.longitude,
                                device.deviceInfo.deviceType,
                                device.deviceInfo.geo_pos
                        );

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        LogUtils.dTag(TAG, "get DeviceInfo() Exception:" + ex.getCause() + ex.getMessage());
                    }
                    // Only the first local device with this uid is updated. Any later duplicate in
                    // DeviceList keeps its old data.
                    break; // 每个返回info都匹配到device 就结束循环
                }
            }
        }
        // The value posted here is the same false as on the failure paths, so observers can tell
        // that processing ended but not whether it succeeded. postValue may be called off the main
        // thread, and several posts made before delivery collapse into one.
        if (isForcePost) {
            initCameraListData.postValue(false);
        }
    }
}
