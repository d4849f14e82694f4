package cn.sylato.home.viewmodel;

import android.text.TextUtils;
import cn.sylato.bean.ZjBelongRouterInfo;
import cn.sylato.bean.json.DeviceListJsonBean;
import cn.sylato.device.ble.BleGattModel;
import cn.sylato.home.R;
import cn.sylato.home.repository.HomeRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.util.StringUtils;

import com.cysatec.Device;
import com.cysatec.database.DeviceDB;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.sylato.serverapi.type.BaseResponse;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Home-screen view model that merges the device rows stored in the database and the server's
 * device list into the shared in-memory list DeviceManagerment.DeviceList.
 */
public class MainCameraViewModel extends BaseAbViewModel<HomeRepository> {
    /**
     * The identity hash is part of the tag so log lines from different instances of this view
     * model can be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    public DeviceDB deviceDB;


    /**
     * The server's device list. Entries are matched to database devices by device uid. If it is
     * null or has no matching uid, only the database values are used.
     */
    public List<DeviceListJsonBean.DeviceList.Result.DData.DList> devices = new ArrayList<>();


    
    /**
     * Two passes run in this order. First, in-memory devices that are missing from the cache list
     * are dropped. Then every database device is either added as a new entry or merged into the
     * in-memory entry with the same uid.
     */
    private void readDeviceFormDatabase() {
        Iterator<Device> it = DeviceManagerment.DeviceList.iterator();
        if (deviceDB == null) {
            deviceDB = new DeviceDB(getApplication());
        }
        if (it != null) {
            while (it.hasNext()) {
                Device d = it.next();
                // Null entries are skipped and stay in the list.
                if (d == null) continue;
                 if (!isCacheListHasTheDevice(d.getUid())){
                     // The removal goes through the iterator so the list can change during the
                     // walk without a ConcurrentModificationException.
                     it.remove();
                 }
            }
        }
        // One exception stops the rest of the pass. Devices already added or merged keep their
        // changes.
        try {
            List<Device> dbDeviceList = deviceDB.getDeviceFormDatabase();
            LogUtils.dTag(TAG, "deviceList DB size=" + dbDeviceList.size());
            Iterator<Device> dit = dbDeviceList.iterator();
            while (dit.hasNext()) {
                Device dbDevice = dit.next();
                dbDevice.deviceInfo.snapshot = getLastSnap(dbDevice.deviceInfo);
                int support_function = dbDevice.deviceInfo.dev_func;
                int ex_support_function1 = dbDevice.deviceInfo.dev_ex_func_1;
                // The function bitmasks stored in the database are decoded first. Later, a
                // non-null dev_func_ex from the server decodes the extended mask again, so the
                // server value wins.
                dbDevice.getFunction(support_function);
                dbDevice.getExFunction1(ex_support_function1);
                LogUtils.dTag(TAG, "dbDevice.deviceInfo.nickName=" + dbDevice.deviceInfo.nickName + " dbDevice.deviceInfo.dev_func=" + dbDevice.deviceInfo.dev_func);
                //处理是否过期情况 begin
                LogUtils.dTag(TAG, "hasExistDevice(dbDevice.getUid())=" + hasExistDevice(dbDevice.getUid()));
                // A device not yet in memory gets the database object itself, filled with server
                // data. A device already in memory keeps its existing object, which keeps its live
                // state, and only selected fields are copied onto it.
                if (!hasExistDevice(dbDevice.getUid())) {//当前内存链表中没有找到该设备 需要处理该设备*******************************************
                    if (devices != null) {//更新新增设备信息区域 begin
                        for (DeviceListJsonBean.DeviceList.Result.DData.DList dList : devices) {
                            // The server uid is the receiver of equals, so a server entry with a
                            // null uid throws and ends the pass.
                            if (dList.getDevice_uid().equals(dbDevice.getUid())) {//如果在设备配置列表中找到这个设备**************
                                //用最新的后台数据设置到dbDevice.deviceInfo
                                dbDevice.deviceInfo.signal = dList.getSignal();
                                dbDevice.deviceInfo.battery = dList.getBattery();
                                dbDevice.deviceInfo.battery_flag = dList.getBattery_flag();

                                dbDevice.deviceInfo.traffic_remain = dList.getTraffic_remain();
                                dbDevice.deviceInfo.traffic_end = dList.getTraffic_end();
                                dbDevice.deviceInfo.addTime = dList.getAdd_time();
                                dbDevice.deviceInfo.isVRDevice = dList.getType() == 2;
                                dbDevice.deviceInfo.productId = String.valueOf(dList.getProduct_id());
                                dbDevice.deviceInfo.simDisableReason = dList.getSim_disable_reason();
                                dbDevice.deviceInfo.card_pkg_expire_status = dList.getCard_pkg_expire_status();
                                dbDevice.deviceInfo.card_pkg_flow_status = dList.getCard_pkg_flow_status();
                                dbDevice.deviceInfo.expire_utc = dList.getExpire_utc();
                                // A device counts as expired if the card package status is exactly
                                // "expired", or if expire_utc is above 160943040 and earlier than
                                // the current time in seconds. For example, an expire_utc of 0
                                // never counts as expired by time.
                                dbDevice.deviceInfo.isExpire = (dList.card_pkg_expire_status != null && dList.card_pkg_expire_status.equals("expired")) || (dList.getExpire_utc() > 160943040 && dList.getExpire_utc() < System.currentTimeMillis() / 1000);
                                dbDevice.deviceInfo.familyId = dList.getFamily();
                                dbDevice.deviceInfo.modelNum = Integer.valueOf(dList.getModel_num());
                                dbDevice.deviceInfo.hasTicketService = dList.getTicket_service() == 1;
                                dbDevice.deviceInfo.vrexttype = dList.getType();
                                dbDevice.deviceInfo.deviceType = dList.getModel_dev_type();
                                LogUtils.dTag(TAG, "getDeviceFormDatabase() 1 nickName=" + dbDevice.deviceInfo.nickName + " vrexttype=" + dbDevice.deviceInfo.vrexttype + " deviceType=" + dbDevice.deviceInfo.deviceType);
                                dbDevice.deviceInfo.isLock = dList.isLock();
                                dbDevice.deviceInfo.cloud = dList.getCloud();
                                dbDevice.deviceInfo.has_cloud_storage = dList.isHas_cloud_storage();
                                dbDevice.deviceInfo.is_lifetime_free_today_cloud = dList.isIs_lifetime_free_today_cloud();
                                dbDevice.deviceInfo.is_included_in_4g_relay_flow_service = dList.isIs_included_in_4g_relay_flow_service();
                                dbDevice.deviceInfo.is_freq_pir = dList.getIs_freq_pir();
                                dbDevice.deviceInfo.setIs_low_power(dList.getIs_low_power());
                                dbDevice.deviceInfo.setPet_monitor_work_mode(dList.getPet_monitor_work_mode());
                                dbDevice.deviceInfo.policy_hint_use_ubia = dList.isPolicy_hint_use_ubia();
                                dbDevice.deviceInfo.active_utc = dList.getActive_utc();
                                dbDevice.deviceInfo.isCanGetLiftTimePlan = dList.isCanLeftTimePlan();
                                dbDevice.deviceInfo.is_LeftTime_Plan = dList.isIs_LeftTime_Plan();
                                dbDevice.deviceInfo.is_pkg_bound_on_user = dList.isIs_pkg_bound_on_user();
                                dbDevice.deviceInfo.is_sdcard_video_play_first = dList.isIs_sdcard_video_play_first();
                                // This is tri-state. It is null when the server sends no value,
                                // true only for exactly "ON", and false for any other text.
                                dbDevice.deviceInfo.ivsBoxDisplay = StringUtils.isEmpty(dList.getApp_ctl_live_ivs_box()) ? null : Boolean.valueOf(dList.getApp_ctl_live_ivs_box().equals("ON"));
                                // Unlike ivsBoxDisplay, a missing value here means false.
                                dbDevice.deviceInfo.osdLogoDisplay = !StringUtils.isEmpty(dList.getApp_ctrl_live_osd_logo()) && dList.getApp_ctrl_live_osd_logo().equals("ON");
                                dbDevice.deviceInfo.ivCarDet = StringUtils.isEmpty(dList.getApp_ctl_ivs_detect_car()) ? null : Boolean.valueOf(dList.getApp_ctl_ivs_detect_car().equals("ON"));
                                dbDevice.deviceInfo.zoneArmingSetting = dList.getApp_ctl_arming_setting();
                                dbDevice.deviceInfo.firstUseUsercard = !StringUtils.isEmpty(dList.getApp_ctl_usercard_first()) && dList.getApp_ctl_usercard_first().equals("ON");
                                dbDevice.deviceInfo.hide_cloud_video_expire = dList.isHide_cloud_video_expire();
                                // The view account is always set to "admin", whatever is stored in
                                // the database.
                                dbDevice.deviceInfo.viewAccount = "admin";

                                dbDevice.deviceInfo.is4GDevice = DeviceUtil.is4GDevice(dList.getModel_dev_type());//用于判断是否为4G设备



                                // Coordinates are replaced only when the server sends geo info.
                                // The last-known pair is kept equal to the new pair.
                                if (dList.getGeo_info() != null) {
                                    dbDevice.deviceInfo.latitude = dList.getGeo_info().getLatitude();
                                    dbDevice.deviceInfo.longitude = dList.getGeo_info().getLongitude();
                                    dbDevice.deviceInfo.lastLatitude = dbDevice.deviceInfo.latitude;
                                    dbDevice.deviceInfo.lastLongitude = dbDevice.deviceInfo.longitude;
                                }
                                // A null or empty point list leaves the previous value. Otherwise
                                // the points go into a fresh list owned by deviceInfo.
                                if (dList.getGeo_points() != null && !dList.getGeo_points().isEmpty()) {
                                    dbDevice.deviceInfo.geo_points = new ArrayList<>();
                                    dbDevice.deviceInfo.geo_points.addAll(dList.getGeo_points());
                                }
                                if (dList.getZj_router_info() != null) {
                                    ZjBelongRouterInfo zjBelongRouterInfo = new ZjBelongRouterInfo();
                                    zjBelongRouterInfo.setCard_pkg_expire_status(dList.getZj_router_info().getCard_pkg_expire_status());
                                    zjBelongRouterInfo.setCard_pkg_flow_status(dList.getZj_router_info().getCard_pkg_flow_status());
                                    zjBelongRouterInfo.setNet_type(dList.getZj_router_info().getNet_type());
                                    zjBelongRouterInfo.setDevice_uid(dList.getZj_router_info().getDevice_uid());
                                    dbDevice.deviceInfo.zj_router_info = zjBelongRouterInfo;
                                }
                                if (dList.getDev_func_ex() != null) {
                                    dbDevice.deviceInfo.dev_func_ex = dList.getDev_func_ex();
                                    dbDevice.getExFunction1(dbDevice.deviceInfo.dev_func_ex);
                                }
                                if(dList.getCapabilities()!=null){
                                    for (String id : dList.getCapabilities()) {
                                        // Capability ids are the receiver of equals here, so a
                                        // null id in the list throws.
                                        if (id.equals("1_geo_pos")) {
                                            dbDevice.deviceInfo.geo_pos=1;
                                        }
                                        //3: 鸟类信息AI上报
                                        if (id.equals("3_bird") && dbDevice.deviceInfo.bird == 0) dbDevice.deviceInfo.bird = 1;
                                        //4: 动物信息AI上报
                                        if (id.equals("4_animal") && dbDevice.deviceInfo.animal == 0)
                                            dbDevice.deviceInfo.animal = 1;
                                    }

                                }
                                if (dList.getPir_freq_types() != null && dList.getPir_freq_types().size() > 0) {
                                    // Only the first entry of the frequency type list is kept, and
                                    // it must be a String or the cast throws.
                                    dbDevice.deviceInfo.pir_freq_types = (String) dList.getPir_freq_types().get(0);
                                }
                                dbDevice.deviceInfo.esim_eid = dList.getEsim_eid();
                                dbDevice.deviceInfo.using_card_is_esim = dList.isUsing_card_is_esim();
                                dbDevice.deviceInfo.is_ubia_esim = dList.isIs_ubia_esim();
                                dbDevice.deviceInfo.can_insert_sim_card = dList.isCan_insert_sim_card();
                                dbDevice.deviceInfo.notice = dList.getNotice();
                                dbDevice.deviceInfo.notiCountdown = dList.getNotiCountdown();
                            }
                        }
                    }//更新新增设备信息区域 end

                    // Each new device is inserted at the front. Devices added in one pass
                    // therefore end up in reverse database order, ahead of the existing entries.
                    DeviceManagerment.DeviceList.add(0, dbDevice);

                } else {//当前内存链表中找到该设备 需要处理该设备*************************************
                    //用数据库Device对象中的信息 更新到/更新内存链表中的信息中去（主要保留了设备状态）
                    Device realDevice = DeviceManagerment.getDevice(dbDevice.getUid());
                    // The flow alert is reset on every merge.
                    realDevice.deviceInfo.flowAlert = 0;//默认初始化流量提醒为0
                    realDevice.deviceInfo.status = dbDevice.deviceInfo.status;
                    realDevice.deviceInfo.nickName = dbDevice.deviceInfo.nickName;
                    realDevice.deviceInfo.permissions = dbDevice.deviceInfo.permissions;
                    realDevice.deviceInfo.viewPassword = dbDevice.deviceInfo.viewPassword;
                    realDevice.deviceInfo.viewAccount = "admin";
                    realDevice.deviceInfo.isImport = dbDevice.deviceInfo.isImport;
                    realDevice.deviceInfo.iccid = dbDevice.deviceInfo.iccid;
                    realDevice.deviceInfo.zoneid = dbDevice.deviceInfo.zoneid;

                    realDevice.deviceInfo.owner = dbDevice.deviceInfo.owner;
                    realDevice.deviceInfo.belong = dbDevice.deviceInfo.belong;
                    realDevice.deviceInfo.noAI = dbDevice.deviceInfo.noAI;
                    realDevice.deviceInfo.ourSim = dbDevice.deviceInfo.ourSim;
                    realDevice.deviceInfo.timeDiff = dbDevice.deviceInfo.timeDiff;

                    realDevice.deviceInfo.enableDST = dbDevice.deviceInfo.enableDST;
                    // In this branch isLock comes from the database copy. The server value is not
                    // applied here.
                    realDevice.deviceInfo.isLock = dbDevice.deviceInfo.isLock;

                    realDevice.deviceInfo.policy_suggest_sync_traffic = dbDevice.deviceInfo.policy_suggest_sync_traffic;
                    realDevice.deviceInfo.vrexttype = dbDevice.deviceInfo.vrexttype;
                    LogUtils.dTag(TAG, "getDeviceFormDatabase() 2 nickName=" + dbDevice.deviceInfo.nickName + " vrexttype=" + dbDevice.deviceInfo.vrexttype + " deviceType=" + dbDevice.deviceInfo.deviceType);
                    realDevice.deviceInfo.uConWorkModeCur = dbDevice.deviceInfo.uConWorkModeCur;
                    realDevice.deviceInfo.uConWorkModeNew = dbDevice.deviceInfo.uConWorkModeNew;
                    realDevice.deviceInfo.cloud = dbDevice.deviceInfo.cloud;
                    // This value can be replaced again by the server value further down when the
                    // uid matches.
                    realDevice.deviceInfo.has_cloud_storage = dbDevice.deviceInfo.has_cloud_storage;


                    if (devices != null) {//更新设备信息区域 begin
                        for (DeviceListJsonBean.DeviceList.Result.DData.DList dList : devices) {
                            if (dList.getDevice_uid().equals(dbDevice.getUid())) {//如果在设备配置列表中找到这个设备**************
                                //用最新的后台数据设置到realDevice.deviceInfo
                                realDevice.deviceInfo.signal = dList.getSignal();
                                // The server battery value is used only while the in-memory
                                // reading is 0, so a non-zero live reading is not overwritten.
                                if (realDevice.deviceInfo.battery == 0) {
                                    realDevice.deviceInfo.battery = dList.getBattery();
                                }
                                // The server flag is applied only while the in-memory flag is
                                // false. Once it is true, it stays true here.
                                if (!realDevice.deviceInfo.battery_flag) {
                                    realDevice.deviceInfo.battery_flag = dList.getBattery_flag();
                                }
                                if (dList.getCapabilities() != null && !dList.getCapabilities().isEmpty()) {
                                    for (String id : dList.getCapabilities()) {
                                        if (("1_geo_pos").equals(id)) {
                                            realDevice.deviceInfo.geo_pos=1;
                                        }
                                    }

                            }
                            // From here on, server values overwrite the in-memory fields on every
                            // refresh, unlike battery and battery_flag above.
                            realDevice.deviceInfo.card_pkg_expire_status = dList.getCard_pkg_expire_status();
                            realDevice.deviceInfo.card_pkg_flow_status = dList.getCard_pkg_flow_status();
                            realDevice.deviceInfo.policy_hint_use_ubia = dList.isPolicy_hint_use_ubia();

                            realDevice.deviceInfo.traffic_remain = dList.getTraffic_remain();
                            realDevice.deviceInfo.traffic_end = dList.getTraffic_end();
                            realDevice.deviceInfo.isVRDevice = dList.getType() == 2;
                            realDevice.deviceInfo.addTime = dList.getAdd_time();
                            realDevice.deviceInfo.productId = String.valueOf(dList.getProduct_id());
                            realDevice.deviceInfo.simDisableReason = dList.getSim_disable_reason();
                            realDevice.deviceInfo.expire_utc = dList.getExpire_utc();
                            realDevice.deviceInfo.isExpire = (dList.card_pkg_expire_status != null && dList.card_pkg_expire_status.equals("expired")) || (dList.getExpire_utc() > 160943040 && dList.getExpire_utc() < System.currentTimeMillis() / 1000);
                            realDevice.deviceInfo.familyId = dList.getFamily();
                            realDevice.deviceInfo.modelNum = Integer.valueOf(dList.getModel_num());
                            realDevice.deviceInfo.hasTicketService = dList.getTicket_service() == 1;
                            realDevice.deviceInfo.deviceType = dList.getModel_dev_type();
                            realDevice.deviceInfo.isCanGetLiftTimePlan = dList.isCanLeftTimePlan();
                            realDevice.deviceInfo.is_LeftTime_Plan = dList.isIs_LeftTime_Plan();
                            realDevice.deviceInfo.active_utc = dList.getActive_utc();
                            realDevice.deviceInfo.hide_cloud_video_expire = dList.isHide_cloud_video_expire();
                            realDevice.deviceInfo.is4GDevice = DeviceUtil.is4GDevice(dList.getModel_dev_type());//用于判断是否为4G设备
                            LogUtils.dTag(TAG,"deviceType = " + realDevice.deviceInfo.deviceType + " nickName=" + realDevice.deviceInfo.nickName);
                            if (dList.getGeo_info() != null) {
                                realDevice.deviceInfo.latitude = dList.getGeo_info().getLatitude();
                                realDevice.deviceInfo.longitude = dList.getGeo_info().getLongitude();
                                realDevice.deviceInfo.lastLatitude = realDevice.deviceInfo.latitude;
                                realDevice.deviceInfo.lastLongitude = realDevice.deviceInfo.longitude;
                            }
                            if (dList.getGeo_points() != null && !dList.getGeo_points().isEmpty()) {
                                realDevice.deviceInfo.geo_points = new ArrayList<>();
                                realDevice.deviceInfo.geo_points.addAll(dList.getGeo_points());
                            }
                            if (dList.getZj_router_info() != null) {
                                ZjBelongRouterInfo zjBelongRouterInfo = new ZjBelongRouterInfo();
                                zjBelongRouterInfo.setCard_pkg_expire_status(dList.getZj_router_info().getCard_pkg_expire_status());
                                zjBelongRouterInfo.setCard_pkg_flow_status(dList.getZj_router_info().getCard_pkg_flow_status());
                                zjBelongRouterInfo.setNet_type(dList.getZj_router_info().getNet_type());
                                zjBelongRouterInfo.setDevice_uid(dList.getZj_router_info().getDevice_uid());
                                realDevice.deviceInfo.zj_router_info = zjBelongRouterInfo;
                            }
                            if (dList.getDev_func_ex() != null) {
                                realDevice.deviceInfo.dev_func_ex = dList.getDev_func_ex();
                                realDevice.getExFunction1(realDevice.deviceInfo.dev_func_ex);
                            }
                            if(dList.getCapabilities()!=null){
                                for (String id : dList.getCapabilities()) {
                                    if (("1_geo_pos").equals(id)) {
                                        realDevice.deviceInfo.geo_pos=1;
                                    }
                                    //3: 鸟类信息AI上报
                                    if ("3_bird".equals(id) && dbDevice.deviceInfo.bird == 0)
                                        realDevice.deviceInfo.bird = 1;
                                    //4: 动物信息AI上报
                                    if ("4_animal".equals(id) && dbDevice.deviceInfo.animal == 0)
                                        realDevice.deviceInfo.animal = 1;
                                }
                            }
                            realDevice.deviceInfo.is_freq_pir = dList.getIs_freq_pir();
                            realDevice.deviceInfo.setIs_low_power(dList.getIs_low_power());
                            realDevice.deviceInfo.setPet_monitor_work_mode(dList.getPet_monitor_work_mode());
                            if (dList.getPir_freq_types() != null && dList.getPir_freq_types().size() > 0) {
                                realDevice.deviceInfo.pir_freq_types = (String) dList.getPir_freq_types().get(0);
                            }
                            realDevice.deviceInfo.esim_eid = dList.getEsim_eid();
                            realDevice.deviceInfo.using_card_is_esim = dList.isUsing_card_is_esim();
                            realDevice.deviceInfo.is_ubia_esim = dList.isIs_ubia_esim();
                            realDevice.deviceInfo.can_insert_sim_card = dList.isCan_insert_sim_card();
                            realDevice.deviceInfo.is_pkg_bound_on_user = dList.isIs_pkg_bound_on_user();
                            realDevice.deviceInfo.is_sdcard_video_play_first = dList.isIs_sdcard_video_play_first();
                            realDevice.deviceInfo.ivsBoxDisplay = StringUtils.isEmpty(dList.getApp_ctl_live_ivs_box()) ? null : Boolean.valueOf(dList.getApp_ctl_live_ivs_box().equals("ON"));
                            realDevice.deviceInfo.osdLogoDisplay = !StringUtils.isEmpty(dList.getApp_ctrl_live_osd_logo()) && dList.getApp_ctrl_live_osd_logo().equals("ON");
                            realDevice.deviceInfo.ivCarDet =  StringUtils.isEmpty(dList.getApp_ctl_ivs_detect_car()) ? null : Boolean.valueOf(dList.getApp_ctl_ivs_detect_car().equals("ON"));
                            realDevice.deviceInfo.zoneArmingSetting = dList.getApp_ctl_arming_setting();
                            realDevice.deviceInfo.firstUseUsercard = !StringUtils.isEmpty(dList.getApp_ctl_usercard_first()) && dList.getApp_ctl_usercard_first().equals("ON");
                            realDevice.deviceInfo.has_cloud_storage = dList.isHas_cloud_storage();
                            realDevice.deviceInfo.is_lifetime_free_today_cloud = dList.isIs_lifetime_free_today_cloud();
                            realDevice.deviceInfo.is_included_in_4g_relay_flow_service = dList.isIs_included_in_4g_relay_flow_service();
                            realDevice.deviceInfo.notice = dList.getNotice();
                            realDevice.deviceInfo.notiCountdown = dList.getNotiCountdown();
                            }
                        }
                    }//更新设备信息区域 end
                }//当前内存链表中找到该设备 end
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Requests the data from the device over BLE after a short pause if another write went out
     * recently.
     */
    private void sendRedTeaImeiRequest() {
        try {
            long curTime = System.currentTimeMillis();
            // If the last BLE write was under 200 ms ago, this sleeps a full 200 ms, not just the
            // remainder. For example, a write 50 ms ago gives a 250 ms gap. The sleep blocks the
            // calling thread.
            if (curTime - BleGattModel.getInstance().sendDataTime < 200) {
                Thread.sleep(200);
            }
            LogUtils.dTag(TAG, "发给设备 startGetRedTeaImei");
            byte[] startRedAwardSnBytes = BleGattModel.getInstance().getRedcardFailReasonByte();
            // When no payload can be built (null), nothing is sent.
            if (startRedAwardSnBytes != null) BleGattModel.getInstance().sendDataToDevice(startRedAwardSnBytes);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Handles the result of the share verification. The dialog is always dismissed first. Code 0
     * reloads the camera list and shows the success text. In every other case, including a null
     * response or an exception, the generic failure text is shown unless the server message can be
     * used.
     */
    private void handleVerifyShareResponse(BaseResponse response) {
        dismissDialog();
        if (response != null) {
            try {
                if (response.getCode() == 0) {//成功
                    //请求列表
                    loadMyCameraListFromWebServer();
                    getHelper().showMessage(getString(R.string.main_share_permission_success), 2);
                    return;
                }
                //失败
                String serverMsg = response.getMsg();
                // The server's own message is shown only when it is non-empty and its detected
                // language matches the device language.
                if (!TextUtils.isEmpty(serverMsg)) {
                    String curAppLanguageFromServerMsg = StringUtils.detectLanguageByCharRange(serverMsg); //检测消息字符串的语言种类 zh en, ja, ko
                    // This is the language code only, without the region, so for example zh_CN and
                    // zh_TW both give "zh".
                    String curAppLanguage = Locale.getDefault().getLanguage();//获取当前应用的语言种类
                    if (curAppLanguage.equals(curAppLanguageFromServerMsg)) {//服务器消息与当前APP语言一致，展示后台消息给用户看
                        getHelper().showMessage(serverMsg, 3);
                        return;
                    }
                }
            } catch (Exception exp) {
                LogUtils.eTag(TAG, "verifyShareDevice onSuccess but Exception:" + exp.getMessage() + exp.getCause());
                exp.printStackTrace();
            }
        }
        // Reached for a null response, a non-zero code with an empty or mismatched-language
        // message, or an exception while handling the response.
        getHelper().showMessage(getString(R.string.comm_fail), 3);
    }

    /**
     * Every failure gets the same no-network message, whatever the throwable is. The cause is
     * written only to the log.
     */
    private void handleVerifyShareError(Throwable throwable) {
        LogUtils.eTag(TAG, "verifyShareDevice throwable:" + throwable.getMessage() + throwable.getCause());
        dismissDialog();
        getHelper().showMessage(R.string.comm_no_network, 3);
    }

}
