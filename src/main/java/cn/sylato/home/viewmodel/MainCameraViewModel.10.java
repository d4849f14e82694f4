package cn.sylato.home.viewmodel;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import androidx.databinding.ObservableInt;
import androidx.lifecycle.MutableLiveData;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.json.DeviceListJsonBean.DeviceList.Result.DData.DList;
import cn.sylato.bean.result.ResultAccount;
import cn.sylato.bean.result.ResultBase;
import cn.sylato.bean.result.ResultNotificationDetail;
import cn.sylato.callback.ServerResultCallback;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.util.AppLocationStore;
import cn.sylato.home.R;
import cn.sylato.home.repository.HomeRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.BleDeviceInfoDataEvent;
import cn.sylato.mv.data.busevent.BleRedTeaFailReasonEvent;
import cn.sylato.mv.data.busevent.BleResultEvent;
import cn.sylato.mv.data.busevent.BleSendEsimUpdataCmdEvent;
import cn.sylato.mv.data.busevent.DoErrorDataUploadEvent;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.http.GsonHttpResponseHandler;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_Card4gPackagesDevNoAddRequest;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddRequest;
import com.sylato.util.MobileInfoUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainCameraViewModel extends BaseAbViewModel<HomeRepository> {
    /**
     * The identity hash keeps log lines from separate instances apart.
     */
    private final String TAG = getClass().getSimpleName()+"@"+Integer.toHexString(hashCode());
    public MutableLiveData<Boolean> showNoticeTipData = new MutableLiveData<>(); // 弹窗
    public MutableLiveData<Boolean> initTopHintData = new MutableLiveData<>(); // 顶部提示
    public MutableLiveData<List<ResultNotificationDetail.NotificationItem>> notificationDetailListData = new MutableLiveData<>();
    public MutableLiveData<Boolean> dissmissAndShowWaitDialogData =  new MutableLiveData<>();
    public ObservableInt llNoticeVisibility = new ObservableInt(View.GONE); //是否显示消息提示
    public ResultAccount.NoticesDTO noticesData;
    public ResultAccount resultAccount;
    public List<DList> devices = new ArrayList<>();
    public ArrayList<Device> bleAddDeviceList = new ArrayList<>();
    public ArrayList<Device> bleRepareDeviceList = new ArrayList<>();
    public boolean isRechargeFinish = false;
    public String recharge5MPlanUid = null;
    private HandlerThread handlerThread;
    public Handler backgroundHandler;
    public List<BleDeviceInfoDataEvent> bleUidLists = new ArrayList<>();
    public boolean isNeedGotoRelayPage = false;
    public boolean isNeedSmallRecharge = false;
    public boolean isNeedGetInfoFromListRepair = false; // 是否需要从列表继续补卡
    public boolean isNeedGet4GCardInfo = false; // 是否需要获取最新卡信息
    public int is4GCardNoFromUbia = -1;
    public boolean isCheck4GRepairPlan = false;
    private int bleDeviceInfoGeneration;
    private final long deviceListSession;
    private volatile boolean deviceListDestroyed = false;

    public void getNotice() {
        NewApiHttpClient.getInstance().getCurrentUser(new GsonHttpResponseHandler<ResultAccount>(ResultAccount.class) {
            @Override
            public void onFailure(String error_msg, Throwable error) {}
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onSuccess(int statusCode, ResultBase<ResultAccount> response) {
                resultAccount = response.getData();
                // Only the first notice not yet marked read is shown; the read flag is stored per
                // account and notice id.
                for (ResultAccount.NoticesDTO d : resultAccount.getNotices()) {
                    boolean noticesIsRead = getHelper().getBooleanConfig("notice_by_user_" + resultAccount.getAccount() + "_" + d.getId(), false);
                    if(noticesIsRead){
                        continue;
                    }
                    noticesData = d;
                    if ("top_hint".equals(d.getShow_type())) {
                        llNoticeVisibility.b(View.VISIBLE);
                        initTopHintData.postValue(true);
                        // Hides the top hint after 60 000 ms (1000 * 60); initTopHintData is not
                        // reset here.
                        new Handler().postDelayed(() -> llNoticeVisibility.b(View.GONE), 1000 * 60);
                    } else if("popup".equals(d.getShow_type())) {
                        showNoticeTipData.postValue(true);
                    }
                    break;
                }
            }
        });
    }

    public void loadMyCameraListFromWebServer() {
        getDeviceList();
    }


    // 手机通告管理器文本需要提示用户的文本定制
    public String getNotifyManagerText() {
        String notifyTip = "";
        // The match is exact and case-sensitive; any other type falls back to the default text.
        if (MobileInfoUtils.getMobileType().equals("samsung")) {
            notifyTip = getString(R.string.comm_notify_tip_push_samsung);
        } else if (MobileInfoUtils.getMobileType().equals("Xiaomi")) {
            notifyTip = getString(R.string.comm_notify_tip_push_xiaomi);
        } else if (MobileInfoUtils.getMobileType().equals("huawei")) {
            notifyTip = getString(R.string.comm_notify_tip_push_huawei);
        } else if (MobileInfoUtils.getMobileType().equals("vivo")) {
            notifyTip = getString(R.string.comm_notify_tip_push_vivo);
        } else if (MobileInfoUtils.getMobileType().equals("oppo")) {
            notifyTip = getString(R.string.comm_notify_tip_push_oppo);
        } else {
            notifyTip = getString(R.string.comm_notify_tip_push_default);
        }
        return notifyTip;
    }

    public void notificationDetail(List<String> event_ids) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("event_ids", event_ids);
        // An empty id list returns before any request, so notificationDetailListData keeps its
        // previous value.
        if(event_ids.size() == 0) {
            return;
        }
        NewApiHttpClient.getInstance().notificationDetail(params, new GsonHttpResponseHandler<ResultNotificationDetail>(ResultNotificationDetail.class) {
            @Override
            public void onFailure(String error_msg, Throwable error) {}
            @Override
            public void onSuccess(int statusCode, ResultBase<ResultNotificationDetail> response) {
                if(response.getData() != null) {
                    notificationDetailListData.postValue(response.getData().getItems());
                }
            }
        });
    }

    @SuppressLint({"CheckResult","all"})
    public void getServiceNoadd(String uid, String iccid){
        UbiaApiType_Card4gPackagesDevNoAddRequest t = new UbiaApiType_Card4gPackagesDevNoAddRequest();
        t.uid = uid;
        t.iccid = iccid;
        ServerApiClient.getApiService().callCard4gPackagesDevNoAdd(t)
                .j0(Schedulers.b())
                .U(AndroidSchedulers.a())
                .g0(rsp -> handleServiceNoaddResponse(iccid, rsp), throwable -> handleServiceNoaddError(throwable));
    }

    @SuppressLint({"CheckResult","all"})
    public void getUidAddIssueInfo(String uid, String esim_eid, ServerResultCallback callback) {
        LogUtils.dTag(TAG, "get UidAddIssueInfo  uid：" + uid + ",esim_eid=" + esim_eid);
        UbiaApiType_GetInfoForDeviceAddRequest request = new UbiaApiType_GetInfoForDeviceAddRequest();
        request.country_region_code = AppLocationStore.regionCountryForRequest(getApplication());
        request.query_esim_regions = false;
        // An empty uid sends nothing and never invokes the callback; the region code set above is
        // then unused.
        if(TextUtils.isEmpty(uid)) {
            return;
        }else {
            request.uid = uid;
        }
        // Captured when the request is built, so both handlers get the generation that was current
        // at send time, not the one current when the reply arrives.
        int currentGeneration = bleDeviceInfoGeneration;
        // An empty EID is left unset on the request instead of being sent as an empty string.
        if(!TextUtils.isEmpty(esim_eid)) {
            request.esim_eid = esim_eid;
        }
        ServerApiClient.getApiService().callGetInfoForDeviceAdd(request)
                .j0(Schedulers.b())
                .U(AndroidSchedulers.a())
                .g0(rsp -> handleUidAddIssueResponse(callback, currentGeneration, esim_eid, rsp), throwable -> handleUidAddIssueError(callback, currentGeneration, esim_eid, throwable));
    }



    @Override
    public void onCreate() {
        super.onCreate();
        // Cleared here so that a reused instance reports its device list session as active again
        // after an earlier onDestroy.
        deviceListDestroyed = false;
        initBackgroundTaskManager();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.d().q(this);
        // Each start resets the recharge and 4G repair flags and drops the BLE uid list, so
        // nothing carries over from the last visible period.
        this.isRechargeFinish = false;
        this.recharge5MPlanUid = null;
        // The field is public and may have been replaced with null, so it is rebuilt before
        // clearing.
        if (this.bleUidLists == null) {
            this.bleUidLists = new ArrayList<>();
        }
        this.bleUidLists.clear();
        this.isNeedGotoRelayPage = false;
        this.isNeedSmallRecharge = false;
        this.isNeedGet4GCardInfo = false;
        this.is4GCardNoFromUbia = -1;
        this.isNeedGetInfoFromListRepair = false;
        this.isCheck4GRepairPlan = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Set first so isDeviceListSessionActive already returns false while the rest of teardown
        // runs.
        deviceListDestroyed = true;
        removeBleGetInfoMsg();
        super.onDestroy();
        if(backgroundHandler != null){
            backgroundHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onStop() {
        removeBleGetInfoMsg();
        super.onStop();
        EventBus.d().s(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onScanResultEvent(BleResultEvent event) {
    }


    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDoErrorDataUploadEvent(DoErrorDataUploadEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleRedTeaFailReasonEvent(BleRedTeaFailReasonEvent event) {
        // Events that arrive while the activity is not running are dropped, not queued.
        if (!isActivityRunning) {
            return;
        }
        if (event != null) {
            LogUtils.iTag(TAG, "onBleRedTeaFailReasonEvent event: " + event.toString());
            // No callback is passed, so only the response handlers react to this request.
            getUidAddIssueInfo(event.getUid(), event.getEid(), null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleSendEsimUpdataCmdEvent(BleSendEsimUpdataCmdEvent event) {
        if (!isActivityRunning) {
            return;
        }
        if (event != null) {
            LogUtils.iTag(TAG, "BleSendEsimUpdataCmdEvent event: " + event.toString());
            dissmissAndShowWaitDialogData.postValue(false);
        }
    }

    /**
     * 初始化后台任务管理
     */
    public void initBackgroundTaskManager(){
        handlerThread = new HandlerThread("MyBackgroundThread");
        handlerThread.start();
        // Message codes: 1 removes msg.obj's uid from the repair ignore list, 2 clears the add
        // ignore list, 3 clears the repair ignore list, any other code removes the uid from the
        // add ignore list. All of them run one at a time on this single thread.
        backgroundHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Object obj = msg.obj;
                String uid = null;
                switch (msg.what) {
                    case 1:
                        uid = (String) obj;
                        if(uid != null) {
                            BleManager.removeUidFromIgnoreBleList_Repair(uid);
                            // The isRepair field in this log shows the raw message code, not a
                            // boolean.
                            LogUtils.iTag(MainCameraViewModel.getTag(MainCameraViewModel.this ), "removeUidFromIgnoreBleList uid=" + uid + ",isRepair=" + msg.what);
                        }
                        break;
                    case 2:
                        if(BleManager.mAddIgnoreBleUidList != null) {
                            BleManager.mAddIgnoreBleUidList.clear();
                        }
                        break;
                    case 3:
                        if(BleManager.mRepairIgnoreBleUidList != null) {
                            BleManager.mRepairIgnoreBleUidList.clear();
                        }
                        break;
                    default:
                        uid = (String) obj;
                        if(uid != null) {
                            BleManager.removeUidFromIgnoreBleList_Add(uid);
                            LogUtils.iTag(MainCameraViewModel.getTag(MainCameraViewModel.this ), "removeUidFromIgnoreBleList uid=" + uid + ",isRepair=" + msg.what);
                        }
                        break;
                }
            }
        };
    }


    /**
     * 用于判断是否云平台有此设备
     */
    public boolean isCacheListHasTheDevice(String uid) {
        // Uids are compared exactly here, unlike the prefix match used for the BLE lists.
        if (TextUtils.isEmpty(uid) || devices == null || devices.isEmpty()) {
            return false;
        }
        for (DList d : devices) {
            if (d.getDevice_uid().equals(uid)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 判断是否需要查询SIM卡信息
     */
    public boolean isDeviceNeedQuerySimCard(DeviceInfo deviceInfo) {
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.iccid)) {
            LogUtils.dTag(TAG, "is Device NeedQuerySimCard  return, deviceInfo ==null or.iccid=" + (deviceInfo == null ? null : deviceInfo.iccid));
            return false;
        }
        LogUtils.dTag(TAG, "is Device NeedQuerySimCard  iccid=" + deviceInfo.iccid + ",using_card_is_esim=" + deviceInfo.using_card_is_esim + ",isImport=" + deviceInfo.isImport + ",eid=" + deviceInfo.esim_eid + ",isExpire=" + deviceInfo.isExpire + ",simDisableReason=" + deviceInfo.simDisableReason + ",t_emain=" + deviceInfo.traffic_remain + ",t_end=" + deviceInfo.traffic_end);
        // Without an EID, or with an imported non-eSIM card, the expiry fields decide; every other
        // card with an EID always needs a query.
        if ((deviceInfo.using_card_is_esim != true && deviceInfo.isImport == true ) || TextUtils.isEmpty(deviceInfo.esim_eid)) {
            if (deviceInfo.isExpire == true)
                return true;
            // A non-empty disable reason other than "expired" or "overflow" gives false without
            // looking at the traffic values.
            if (!StringUtils.isEmpty(deviceInfo.simDisableReason)) {
                if (deviceInfo.simDisableReason.equals("expired")) {
                    return true;
                }
                if (deviceInfo.simDisableReason.equals("overflow")) {
                    return true;
                }
            }else {
                if(isValidTrafficValue(deviceInfo.traffic_remain)) {
                    return true;
                }
                if(isValidTrafficValue(deviceInfo.traffic_end)) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * 判断路由器摄像头的套餐是否过期或流量用尽
     */
    public boolean isCameraRouterExpired(Device device) {
        if (device == null) {
            return false;
        }
        // Only this device type with router info is checked; every other device returns false.
        if (device.deviceInfo.deviceType == 35 && device.deviceInfo.zj_router_info != null) {
            if (device.deviceInfo.zj_router_info.card_pkg_expire_status != null && device.deviceInfo.zj_router_info.card_pkg_expire_status.equals("expired")) {
                return true;
            }
            if (device.deviceInfo.zj_router_info.card_pkg_flow_status != null && device.deviceInfo.zj_router_info.card_pkg_flow_status.equals("run_out")) {
                return true;
            }
        }
        return false;
    }


    /**
     * 检测卡是否过期
     */
    public boolean isDeviceCardExpired(Device device) {
        if (device == null) {
            return false;
        }
        // Looked up before the ourSim check, so the EID lookup runs even for devices that return
        // false right after.
        boolean isInEsimHttpTime = DeviceManagerment.isEsimHavePullEventFromEid(device.deviceInfo.esim_eid);
        LogUtils.dTag(TAG, "check GotoPayOrShowPlan  is_ubia_esim=" + device.deviceInfo.is_ubia_esim + ",owner=" + device.deviceInfo.owner + ",esim_eid=" + device.deviceInfo.esim_eid);
        // Only devices with ourSim == 1 or an eSIM flagged is_ubia_esim are checked; all others
        // are never expired.
        if (device.deviceInfo.ourSim != 1 && !device.deviceInfo.is_ubia_esim) {
            return false;
        }
        // Any device that can get a lifetime plan is never reported expired, whatever its expire
        // or flow status says.
        if (device.deviceInfo.isCanGetLiftTimePlan == true) {
            if (device.deviceInfo.is_ubia_esim == true && device.deviceInfo.esim_eid != null && device.deviceInfo.owner == 1 && isInEsimHttpTime == true) {
                return false;
            }
            if (device.deviceInfo.is_LeftTime_Plan || UbiaUtil.isUbiaCard(device)) {
            } else {
            }
            return false;
        }
        try {
            if (device.deviceInfo.simDisableReason != null && device.deviceInfo.simDisableReason.equals("expired")) {
                return true;
            }

            // && binds tighter than ||, so this reads (expire status "expired") or (flow status
            // "run_out"); either one alone marks the card expired.
            if (device.deviceInfo.card_pkg_expire_status != null && device.deviceInfo.card_pkg_expire_status.equals("expired") || device.deviceInfo.card_pkg_flow_status != null && device.deviceInfo.card_pkg_flow_status.equals("run_out")) {
                return true;
            } else if (device.deviceInfo.is_ubia_esim == true && device.deviceInfo.esim_eid != null && device.deviceInfo.owner == 1 && isInEsimHttpTime == true) {
                return false;
            } else {
                if (device.deviceInfo.card_pkg_expire_status != null && device.deviceInfo.card_pkg_expire_status.equals("soon_to_expire") || device.deviceInfo.card_pkg_flow_status != null && device.deviceInfo.card_pkg_flow_status.equals("low")) {
                    return false;
                }
                if (device.deviceInfo.is_LeftTime_Plan || UbiaUtil.isUbiaCard(device)) {
                } else {
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 中继路由器是否在线（在线状态为1或2）
     */
    public boolean isRelayRouterOnline(Device device) {
        boolean isOnline = false;
        if (device != null && device.isZjDevice == true) {
            if (device.zjInfo != null && device.zjInfo.getDynamic_info() != null) {
                String online_state = device.zjInfo.getDynamic_info().getOnline_state();
                int on_state = 0;
                try {
                    // A null or non-numeric state is caught and leaves the router offline; only 1
                    // and 2 count as online.
                    on_state = Integer.parseInt(online_state);
                    if (on_state == 1 || on_state == 2) {
                        isOnline = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isOnline;
    }


    // 判断设备uid是否存在于ble添加任务工作列表
    public boolean isDeviceHasInBleAddList(Device device) {
        if (device == null || device.getUid() == null) {
            return false;
        }
        String uid = device.getUid();
        // Matching is by prefix: a uid longer than 6 characters is cut to its first 6, and any
        // list entry containing them counts. "ABCDEF1234" becomes "ABCDEF" and matches
        // "XABCDEF99". A shorter uid is matched whole.
        int length = device.getUid().length();
        if (length > 6) {
            uid = device.getUid().substring(0, 6);
        }
        for (int i = 0; i < bleAddDeviceList.size(); i++) {
            Device temp = bleAddDeviceList.get(i);
            if (temp != null && temp.getUid() != null) {
                if (temp.getUid().contains(uid)) {
                    return true;
                }
            }
        }
        return false;
    }


    // 判断设备uid是否存在于ble补卡工作列表
    public boolean isDeviceHasInBleRepairList(Device device) {
        if (device == null || device.getUid() == null) {
            return false;
        }
        String uid = device.getUid();
        // Same 6-character prefix rule as the add list, applied to the repair list.
        int length = device.getUid().length();
        if (length > 6) {
            uid = device.getUid().substring(0, 6);
        }
        for (int i = 0; i < bleRepareDeviceList.size(); i++) {
            Device temp = bleRepareDeviceList.get(i);
            if (temp != null && temp.getUid() != null) {
                if (temp.getUid().contains(uid)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isDeviceListSessionActive() {
        // Active only while this instance is alive and the account session it holds is still the
        // current one.
        return !deviceListDestroyed && DeviceManagerment.accountSession.isCurrent(deviceListSession);
    }

    public boolean isUtcExpired(long utcTimestamp) {
        // A timestamp equal to the current second also counts as expired.
        if (utcTimestamp <= 0) {
            // 0 / -1 表示无效/默认值，视为过期
            return true;
        }
        // Timestamps are in seconds: now 1 700 000 000 000 ms gives 1 700 000 000. A millisecond
        // value passed in would look far in the future and never expire.
        long nowUtc = System.currentTimeMillis() / 1000;  // 当前UTC时间
        return utcTimestamp <= nowUtc;
    }
}
