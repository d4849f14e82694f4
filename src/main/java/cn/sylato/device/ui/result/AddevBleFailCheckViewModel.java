/*
 * Runs the diagnosis page shown after a device fails to be added over Bluetooth. It picks the
 * device under test, loads its help video and images, and reads uid, ICCID and SIM state from the
 * device over BLE, by GATT or by advertising. It then walks a chain of server queries for bind
 * issues, 4G card service, small recharge and plan data, and posts each outcome to LiveData for
 * the page. A separate pull session started by checkEsimPull reads device info and the eSIM EID
 * over GATT and hands the server's answer to a callback; while that session runs, the normal BLE
 * event handlers stand aside, and a generation counter drops late results. The page must set isBle
 * and selectUidStr before calling initExtraData, and onCreate/onDestroy register and release the
 * EventBus subscriber, the IM listener and the handler timers. It also logs a guest into the IM
 * service and opens the feedback chat once the link is connected.
 */
package cn.sylato.device.ui.result;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.activity.feedback.Constant;
import cn.sylato.activity.feedback.FeedbackActivity;
import cn.sylato.activity.feedback.IMEvent;
import cn.sylato.bean.DeviceImageBean;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.result.ResultBase;
import cn.sylato.bean.result.ResultImGuestInfo;
import cn.sylato.device.R;
import cn.sylato.device.bean.StepItem;
import cn.sylato.device.ble.BleGattModel;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.ble.task.BleDeviceInfoTask;
import cn.sylato.device.data.AddevConfig;
import cn.sylato.device.repository.DeviceRepository;
import cn.sylato.device.util.AppLocationStore;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.BleDeviceInfoDataEvent;
import cn.sylato.mv.data.busevent.BleDeviceStateEvent;
import cn.sylato.mv.data.busevent.BleGattStateEvent;
import cn.sylato.mv.data.busevent.BleRedTeaFailReasonEvent;
import cn.sylato.mv.data.busevent.BleResultEvent;
import cn.sylato.mv.utils.UbiaAppUtils;

import com.cysatec.Device;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.http.GsonHttpResponseHandler;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_Card4gPackagesDevNoAddReplyData;
import com.sylato.serverapi.type.UbiaApiType_Card4gPackagesDevNoAddRequest;
import com.sylato.serverapi.type.UbiaApiType_CardFlowPackageItem;
import com.sylato.serverapi.type.UbiaApiType_CardService;
import com.sylato.serverapi.type.UbiaApiType_CardServicesReplyData;
import com.sylato.serverapi.type.UbiaApiType_CardServicesRequest;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddHelpDocItem;
import com.sylato.serverapi.type.UbiaApiType_GetCardFlowPackagesV3ReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetCardFlowPackagesV3Request;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceAddHelpDocReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceAddHelpDocRequest;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddRequest;
import com.sylato.serverapi.type.UbiaApiType_ImgUrlItem;
import com.sylato.serverapi.type.UbiaApiType_QueryDeviceBindIssueReplyData;
import com.sylato.serverapi.type.UbiaApiType_QueryDeviceBindIssueRequest;
import com.sylato.serverapi.type.UbiaApiType_TryFixForAdd4gDeviceReplyData;
import com.sylato.serverapi.type.UbiaApiType_TryFixForAdd4gDeviceRequest;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.listener.OnConnListener;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fields are public so the page can read and set diagnosis state directly. The LiveData fields
 * carry server and BLE outcomes back to the page, and several of them receive null or false on
 * failure so the page still gets an answer.
 */
public class AddevBleFailCheckViewModel extends BaseAbViewModel<DeviceRepository> {
    private static final String TAG = "AddevFailInfoVM";
    public DeviceInfo deviceInfo;
    public UbiaApiType_CardServicesReplyData.Data cardServices4G;
    public DeviceImageBean imageAppearance;
    /**
     * Receives the demo video URL from the help document, or null when the first item has none, so
     * the page can show its default instead.
     */
    public MutableLiveData<String> showHasVideoUrlData = new MutableLiveData<>();
    public String requestId;
    public int serverRspcode;
    public int pmn;
    public boolean hasVideoUrl = false;//默认false
    public boolean isRelayWifi = false;
    public boolean isRelay4G = false;
    public boolean isRelayCamera = false;
    public List<StepItem> stepItems = new ArrayList<>();
    public String mVideoUrl;
    public Device currDevice;
    public String ssid;
    public String wifiKey;
    public String tempToken;
    public String titleIM;
    public String titleName;
    public int deviceState;
    public int currShowDevState;
    public int reasonCode;
    public String selectUidStr;
    public String deviceShapeId;
    public boolean isLineConnectNoWifi;
    /**
     * 设备形状id（数值形式）
     */
    public long deviceShapeId_Long = 0;
    public String appverString;
    /**
     * Set to true once the help-document images and shape id have been written onto currDevice,
     * telling the page to redraw the device picture.
     */
    public MutableLiveData<Boolean> reflashImageData = new MutableLiveData<>();
    public boolean isBle;
    public boolean is4G;
    /**
     * Volatile because it is read from EventBus background-thread handlers. While it is true, GATT
     * state and device-info events are ignored and startGattGetDeviceInfo does nothing.
     */
    public volatile boolean regionDiagnosisPaused;
    private String mInstance;
    public int check4GPlanStep = 0;
    public int noPlanResutState_user = 0;//兼容老逻辑
    public final int NO_PLAN_PAY = 1; // 本月流量已售罄
    public final int NO_PLAN_5M = 2; // 您的设备已停机
    public final int NO_PLAN_UNLIMITE = 3;//无限量套餐
    public int noPlanResutState_esim = 0;
    public final int ESIM_NO_PLAN_HAS_ICC = 5;//绑定套餐和ICCID，有卡
    public final int ESIM_NO_PLAN_HAS_NO_ICC = 6;//没有卡
    public final int ESIM_NO_PLAN_HAS_NO_INSERT_ICC = 7;//没有插入卡
    public final int ESIM_NO_PLAN_NO_CARD_CAO = 8;//没卡套餐
    public final int ESIM_NO_PLAN_NEED_UPDATA_CARD = 9;//需要更新卡
    public int esimInsertState = -1;//插卡状态 0没有，1有其他
    public boolean canInsertCard = false;//可以插卡
    public boolean isLowPower = false;//低电量
    public final int HANDLER_WAITE_BLE_DEV_INFO = 119;//等等蓝牙广播返回uid  和iccid
    /**
     * After 30 s with no device-info event, handleUiMessage posts false to get4GCardServicesData.
     */
    private final int TIME_WAITE_BLE_DEV_INFO = 30 * 1000;//等等蓝牙广播返回uid  和iccid
    public boolean isNeedGattGetDeviceInfo = false;//是否是gatt蓝牙设备
    public boolean isNeedGetEid = false;//是否需要获取设备 esim 卡Eid标识码
    public boolean isNeedGet4GPlanInfo = false;//是否需要获取4G流量套餐信息
    public boolean isWaiteForShowApnDialog = false;//等等显示apn更新信息
    public boolean isWaiteForEsimCardIndex = false;//等等显示esim sim index状态
    public boolean isNeedCloseGattWhenGetInfo = false;//当获取到信息，关闭蓝牙
    public boolean isRechargeFinish = false;//是否已经小额充值
    public String recharge5MPlanUid = null;//已经充值的uid机器码
    public String rechargePlanIccid = null;//4G服务的制定查询ICCID号
    public boolean isEsimCard = false;//判断是esim卡
    public int indexOfSim = 0;//0无  1卡槽0卡   2卡槽1卡
    /**
     * Non-null only while a pull session from checkEsimPull is active. The GATT state and
     * device-info handlers return early during that time so the pull owns the BLE replies.
     * finishPullCheck clears it, so the callback runs at most once.
     */
    private Consumer<UbiaApiType_GetInfoForDeviceAddReplyData.Data> pullCallback;
    /**
     * The BLE read started by checkEsimPull. It is kept so cancelEsimPull can cancel it, and it is
     * cleared once its result arrives.
     */
    private BleDeviceInfoTask pullInfoTask;
    /**
     * Incremented each time cancelEsimPull() is invoked; used to detect
     * whether a response belongs to the current pull session.
     */
    private int pullGeneration;
    /**
     * Set to true after the uid/iccid response arrives and before the EID
     * query command is sent. Only while this flag is true does the EID
     * callback accept a {@link BleRedTeaFailReasonEvent}.
     */
    private boolean waitingPullEid;
    public String fromPage;
    /*根据状态判断下一步按钮*/
    public int btnNextState = 0;
    public final int NEXT_GOTO_ADD = 0;//重试重新添加
    public final int NEXT_RECHARGE = 1;//去充值
    public final int NEXT_BACK_DISCOVERY = 2;//返回扫描
    public final int NEXT_GOTO_APN = 3;//去修复apn流量
    public final int NEXT_BACK_HOME = 4;//返回首页
    public final int NEXT_UPDATA_ESIM = 5;//更新ESIM
    public MutableLiveData<UbiaApiType_GetCardFlowPackagesV3ReplyData.Data> checkDevicePlanServiceData = new MutableLiveData<>();//查看购买每日流量
    public MutableLiveData<UbiaApiType_Card4gPackagesDevNoAddReplyData.Data> checkDevicePlanICCIDData = new MutableLiveData<>();//查看ICCID日期
    public MutableLiveData<UbiaApiType_QueryDeviceBindIssueReplyData.Data> mInfoForBindIssueData = new MutableLiveData<>();//查看绑定问题数据
    public MutableLiveData<UbiaApiType_GetInfoForDeviceAddReplyData.Data> mInfoForAddData = new MutableLiveData<>();//查看设备部分添加信息
    public MutableLiveData<Boolean> get4GCardServicesData = new MutableLiveData<>();//4G卡可用服务成功结果
    public MutableLiveData<Boolean> getESimInfoFinishData = new MutableLiveData<>();//查询ESIM失败后 查看发现4G卡结果
    public MutableLiveData<Boolean> getSmallRechargeData = new MutableLiveData<>();//获取查看是否已经从的结果

    private boolean needRequestPermission = false;//首页是进入，蓝牙开启去检查是否有定位权限是否开启了 默认false
    public boolean isDenieLocationRequest =false;//是否拒绝定位权限申请
    public boolean isBlueOpen = true;//蓝牙是否开启
    public boolean isHasBluePermission = true;
    public boolean isOnStartSettingNet = false;//是否是在设置网络
    public int isOnFinishSettingNet = 0;//是否结束了设置网络 0是初始值  1是退出页面，2是成功，3是失败
    public final int FINISH_ENDING_OUT = 1;//是否结束了设置网络  fromPage类型静态
    public final int FINISH_ENDING_OK = 2;
    public final int FINISH_ENDING_FAIL = 3;

    /**
     * Built with the looper of the thread that creates the view model. All BLE timeouts, delayed
     * reconnects and pull-session steps run through it, and onDestroy clears every pending message
     * and runnable on it.
     */
    private final Handler uiHandler = new Handler(this::handleUiMessage);

    public AddevBleFailCheckViewModel(@NonNull Application application, DeviceRepository repository) {
        super(application, repository);
        mRepository = repository;
    }

    private DeviceRepository mRepository;

    /**
     * 等待蓝牙设备信息超时后，通知页面4G卡服务不可用
     */
    private boolean handleUiMessage(Message message) {
        // Only the BLE device-info timeout is handled here; posting false tells the page the 4G
        // card service check could not proceed. Returning false lets the handler's own
        // handleMessage run as well.
        if (message.what == HANDLER_WAITE_BLE_DEV_INFO) {
            get4GCardServicesData.postValue(false);
        }
        return false;
    }


    /**
     * Registered with IMEvent in onCreate and removed in onDestroy. Its only work is on connect
     * success, where it finishes a feedback request that toFeedback deferred because the IM
     * connection was not up yet.
     */
    public class ImConnListener implements OnConnListener {

        @Override
        public void onConnecting() {
        }

        @Override
        public void onConnectSuccess() {
            LogUtils.iTag(TAG, "onConnectSuccess " + OpenIMClient.getInstance().getLoginStatus());
            // isToFeedback was set by toFeedback when connectState was not 1. The flag is cleared
            // after the call so a later reconnect does not reopen the page.
            if (isToFeedback) {
                toFeedback();
                isToFeedback = false;
            }
        }

        @Override
        public void onConnectFailed(int errCode, String errMsg) {
            LogUtils.iTag(TAG, "onConnectFailed " + OpenIMClient.getInstance().getLoginStatus());
        }

        @Override
        public void onUserTokenExpired() {
        }

        @Override
        public void onKickedOffline() {
        }

    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Both registrations are undone in onDestroy. The EventBus registration is what lets the
        // @Subscribe methods below receive BLE events.
        IMEvent.getInstance().addConnListener(myOnConnListener);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
    }

    @Override
    public void onDestroy() {
        // Cancelled first so any pending pull callback, BLE task and timeout are dropped before
        // the base class tears down. The final removeCallbacksAndMessages clears the remaining
        // timers, such as the 30 s device-info wait and delayed reconnects.
        cancelEsimPull();
        super.onDestroy();
        IMEvent.getInstance().removeConnListener(myOnConnListener);

        EventBus.getDefault().unregister(this);
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onScanResultEvent(BleResultEvent event) {

    }

    /**
     * 蓝牙监听设备状态
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleDeviceStateEvent(BleDeviceStateEvent event) {
        if (!isActivityRunning)  {
            return;
        }
        event.getStatus();
    }

    /**
     * 蓝牙获取的设备gatt连接状态
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleGattStateEvent(BleGattStateEvent event) {
        // A pull session drives its own GATT flow through BleDeviceInfoTask, so state changes are
        // ignored here while one is active.
        if (pullCallback != null) {
            return;
        }
        if (regionDiagnosisPaused){
            return;
        }

        if (!isActivityRunning)  {
            return;
        }

        LogUtils.dTag(TAG, "onStatusEvent : " + event.toString());
        int gattConnectState = event.getGattConnectState();
        // State 2 schedules the device-info read 300 ms later on the handler, which also moves it
        // off this background thread. States 3 and 4 end the wait instead, and if a 4G plan lookup
        // was pending the page is told with false. Each branch clears isNeedGattGetDeviceInfo so
        // the request is handled once.
        if (gattConnectState == 2) {
            if (isNeedGattGetDeviceInfo) {//需要获取信息
                // Clearing the flag right after scheduling means a second state-2 event before the
                // delay fires schedules nothing more.
                uiHandler.postDelayed(this::startGattGetDeviceInfo, 300);
                isNeedGattGetDeviceInfo = false;
            }
        } else if (gattConnectState == 3) {
            if (isNeedGattGetDeviceInfo) {//需要获取信息
                if (isNeedGet4GPlanInfo) {
                    get4GCardServicesData.postValue(false);
                }
                isNeedGattGetDeviceInfo = false;
            }
        } else if (gattConnectState == 4) {
            if (isNeedGattGetDeviceInfo) {//需要获取信息
                if (isNeedGet4GPlanInfo) {
                    get4GCardServicesData.postValue(false);
                }
                isNeedGattGetDeviceInfo = false;
            }

        }
    }


    /**
     * 蓝牙返回没卡失败原因
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleRedTeaFailReasonEvent(BleRedTeaFailReasonEvent event) {
        if (!isActivityRunning)  {
            return;
        }
        // Accepted only during a pull session whose uid/iccid step is done (waitingPullEid), and
        // only for the exact uid of currDevice. Any other fail-reason event is ignored here.
        if (pullCallback != null && waitingPullEid
                && event != null && currDevice != null
                && currDevice.getUid().equals(event.getUid())) {
            // Clearing the flag and the 5 s timeout first makes the reply count once; a duplicate
            // event then fails the waitingPullEid check.
            waitingPullEid = false;
            uiHandler.removeCallbacks(pullEidTimeout);
            // A non-empty EID is stored on the device and sent with the uid to the server, whose
            // answer finishes the pull. An empty EID finishes the pull at once with null.
            if (!TextUtils.isEmpty(event.getEid())) {
                currDevice.deviceInfo.esim_eid = event.getEid();
                getUidAddIssueInfoForPull(event.getUid(), event.getEid());
            }else {
                finishPullCheck(null);
            }
        }
    }


    /**
     * 获取到uid 和iccid后，返回给页面显示
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetDeviceInfoEvent(BleDeviceInfoDataEvent event) {
        // The pull session reads device info from its own task result, so these events are left to
        // it.
        if (pullCallback != null) {
            return;
        }
        if (regionDiagnosisPaused){
            return;
        }
        if (!isActivityRunning)  {
            return;
        }
        if (event == null || event.getUid() == null || currDevice == null) return;
        // The event uid must contain the stored uid. For example, a stored uid "ABC" matches an
        // event uid "ABC123", which setFullUidToDevice then writes back as the full uid.
        if (!event.getUid().contains(currDevice.getUid())) return;
        setFullUidToDevice(event.getUid(), event.getIccid(), event.getUser_iccid());
        int sim_index = event.sim_index;
        // sim_index 1 maps to slot id 2, and every other value, such as 0 or 2, maps to 1. The SIM
        // error code is copied to both error fields.
        currDevice.deviceInfo.sim_slot_id = sim_index == 1 ? 2 : 1;
        int sim_error_code = event.sim_error_code;
        currDevice.deviceInfo.sim_error_code = sim_error_code;
        currDevice.deviceInfo.user_error_code = sim_error_code;
        LogUtils.iTag(TAG, "BleDeviceInfoDataEvent  得到完整uid: " + event.getUid() + ",iccid=" + event.getIccid() + ",User_iccid="
                + event.getUser_iccid() + ",isNeedGetEid=" + isNeedGetEid + "，isNeedGet4GPlan="
                + isNeedGet4GPlanInfo + ",CloseGatt=" + isNeedCloseGattWhenGetInfo);
        // The data has arrived, so the 30 s timeout started by checkGetBleInfoAdvOrGatt is
        // cancelled.
        removeBleGetInfoMsg();

        // Fetches server add info without an EID; the reply goes to mInfoForAddData.
        if (isWaiteForEsimCardIndex) {
            getServerDeviceInfo(event.getUid(), null);
        }

        // The flag is cleared before the request so a repeated event does not start a second
        // bind-issue chain.
        if (isNeedGet4GPlanInfo) {//是否需要获取4G服务器套餐信息
            isNeedGet4GPlanInfo = false;
            checkBindIssue(event.getUid(), event.getIccid());
        }

        // For BLE_TYPE_NUMOL devices the method ends here and isNeedCloseGattWhenGetInfo stays
        // set. For other devices the GATT link is released only when the advertising path asked
        // for it.
        if (currDevice.bleType == Device.BLE_TYPE_NUMOL) {//此类型设备获取到信息后不再处理连接
            LogUtils.dTag(TAG, "BleDeviceInfoDataEvent 停止连接并回复F1广播 ");
            return;
        } else if (isNeedCloseGattWhenGetInfo) {//需要主动关闭蓝牙连接
            releaseSelBleConnect();
            isNeedCloseGattWhenGetInfo = false;
        }

    }

    /**
     * Picks the device to diagnose in this order: the BLE manager's current device when isBle is
     * set; then the add-flow device whose uid contains selectUidStr; then a new Device built from
     * selectUidStr; otherwise an empty one. isBle and selectUidStr must be set beforehand. It then
     * resets the per-attempt flags and requests the help document.
     */
    public void initExtraData() {
        if (isBle && BleManager.currDevice != null && BleManager.currDevice.deviceInfo != null) {//如果是蓝牙配网的设备，
            currDevice = BleManager.currDevice;
            DeviceInfo deviceInfo = currDevice.deviceInfo;
            if (deviceInfo != null) {
                DeviceImageBean deviceImageBean = deviceInfo.imageAppearance;
                if (deviceImageBean != null) {
                    LogUtils.dTag(TAG, "initExtraData  Ble currDevice shape_id：" + currDevice.deviceInfo.shape_id + ", appearance_light ="+ deviceImageBean.appearance_light);
                }
            }
            // The numeric shape id is taken only when it parses to a positive value and none is
            // stored yet. "12" gives 12; a non-numeric value throws, is only logged, and leaves 0.
            if (!TextUtils.isEmpty(currDevice.deviceInfo.shape_id)) {
                deviceShapeId = currDevice.deviceInfo.shape_id;
                try {
                    long shape_id = Long.parseLong(deviceShapeId);
                    if (shape_id > 0 && deviceShapeId_Long == 0) {
                        deviceShapeId_Long = shape_id;
                        LogUtils.dTag(TAG, "initExtraData Ble  set deviceShapeId_Long：" + deviceShapeId_Long);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Only a positive reported level counts. A level of 20 or below is low power, 21 and
            // up is not, and 0 or a negative value is treated as not low.
            if (currDevice.deviceInfo.battery > 0) {
                // 如果是设备上报的电池电量 这边根据电量设置
                isLowPower = currDevice.deviceInfo.battery <= 20;
            } else {
                isLowPower = false;
            }
            isRelay4G = 101 == currDevice.deviceInfo.deviceType;// 101: 4G中继设备类型
        } else if (AddevConfig.get().currDevice != null && AddevConfig.get().currDevice.deviceInfo != null
                && !TextUtils.isEmpty(selectUidStr) && AddevConfig.get().currDevice.getUid() != null
                && AddevConfig.get().currDevice.getUid().contains(selectUidStr)) {
            currDevice = AddevConfig.get().currDevice;
            isRelay4G = 101 == currDevice.deviceInfo.deviceType;
        } else if (!TextUtils.isEmpty(selectUidStr)) {
            currDevice = new Device(selectUidStr, getApplication());
        } else {
            currDevice = new Device(getApplication());
        }
        // Puts the network-setting outcome back to its initial 0 before the new attempt.
        isOnFinishSettingNet = 0;
        initStartTask();
        getDeviceAddInfo();
    }


    @SuppressLint("all")
    public void getDeviceAddInfo() {
        UbiaApiType_GetDeviceAddHelpDocRequest request = new UbiaApiType_GetDeviceAddHelpDocRequest();
        request.device_id = selectUidStr;
        ServerApiClient.getApiService().callGetDeviceAddHelpDoc(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(apiResponse -> {
                    try {
                        if (apiResponse != null && apiResponse.getCode() == 0) {
                            UbiaApiType_GetDeviceAddHelpDocReplyData.Data data = apiResponse.getData();
                            if (data != null) {
                                List<UbiaApiType_DeviceAddHelpDocItem> items = data.items;
                                if (items != null && !items.isEmpty()) {
                                    String videoUrl = data.items.get(0).demo_video_url;
                                    if (TextUtils.isEmpty(videoUrl)) {//为空，显示默认
                                        LogUtils.dTag(TAG, "getVideoUrl videoUrl isEmpty");
                                        showHasVideoUrlData.postValue(null);
                                    } else {//显示视频
                                        mVideoUrl = videoUrl;
                                        showHasVideoUrlData.postValue(videoUrl);
                                    }
                                    imageAppearance = new DeviceImageBean();
                                    List<UbiaApiType_ImgUrlItem> img_urls = data.items.get(0).img_urls;
                                    if (img_urls != null && !img_urls.isEmpty()) {
                                        // Each URL is matched by its exact name. Unknown or null
                                        // names are skipped, and a name seen twice keeps the later
                                        // URL.
                                        for (UbiaApiType_ImgUrlItem item : img_urls) {
                                            if (item != null) {
                                                if (item.name != null) {
                                                    if (item.name.equals("device_appearance_light")) {
                                                        imageAppearance.appearance_light = item.url;
                                                    } else if (item.name.equals("device_appearance_dark")) {
                                                        imageAppearance.appearance_dard = item.url;
                                                    } else if (item.name.equals("device_status_demo_light")) {
                                                        imageAppearance.gif_light = item.url;
                                                    } else if (item.name.equals("device_status_demo_dark")) {
                                                        imageAppearance.gif_dark = item.url;
                                                    } else if (item.name.equals("device_reset_dark")) {
                                                        imageAppearance.device_reset_dark = item.url;
                                                    } else if (item.name.equals("device_reset_light")) {
                                                        imageAppearance.device_reset_light = item.url;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // currDevice must already be set, which initExtraData does
                                    // before it calls this method.
                                    currDevice.deviceInfo.videoUrl = data.items.get(0).demo_video_url;
                                    currDevice.deviceInfo.imgUrl = data.items.get(0).img_url;
                                    currDevice.deviceInfo.shape_id = data.items.get(0).device_shape_id;
                                    currDevice.deviceInfo.imageAppearance = imageAppearance;
                                    deviceShapeId = data.items.get(0).device_shape_id;
                                    reflashImageData.postValue(true);
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, "getVideoUrl get Exception:" + e.getMessage() + e.getCause());
                        e.printStackTrace();
                    }
                }, throwable -> {
                    LogUtils.eTag(TAG, "getVideoUrl onFailure throwable:" + throwable.getMessage() + throwable.getCause());
                });

    }

    public void checkReconnectBleDevice(String deviceUid) {
        // When btGattStep is 2, the current GATT link is released first and the reconnect waits
        // 2000 ms instead of 500 ms, giving the release time before connectGattDevice runs on the
        // handler.
        long delayTime = 500L;
        if (BleManager.btGattStep == 2) {
            BleManager.releaseGattDev();
            delayTime = 2000L;
        }
        uiHandler.postDelayed(() -> BleManager.connectGattDevice(deviceUid), delayTime);
    }

    /**
     * 获取蓝牙广播数据 或gatt获取设备信息
     */
    public void checkGetBleInfoAdvOrGatt(Device device) {
        if (device == null) return;
        // GATT devices reconnect; their info is read later by the GATT state handler when
        // isNeedGattGetDeviceInfo is set. Other devices are asked over advertising, with
        // isNeedCloseGattWhenGetInfo set so onGetDeviceInfoEvent releases any GATT link after the
        // reply.
        if (device.bleType == Device.BLE_TYPE_GATT) {//如果是gatt连接的话 连接成功后获取设备信息
            checkReconnectBleDevice(device.getUid());
        } else {//如果是广播的话 （手机配网）
            isNeedCloseGattWhenGetInfo = true;
            BleManager.getDeviceInfoAdvertising(0);
        }
        // Any older timeout is removed before a new 30 s one is queued, so only one is pending and
        // handleUiMessage fires at most once per request.
        removeBleGetInfoMsg();
        uiHandler.sendEmptyMessageDelayed(HANDLER_WAITE_BLE_DEV_INFO, TIME_WAITE_BLE_DEV_INFO);//开启30秒后超时
    }


    /**
     * 移除等等蓝牙uid和iccid信息的消息
     */
    public void removeBleGetInfoMsg() {
        if (uiHandler.hasMessages(HANDLER_WAITE_BLE_DEV_INFO)) {
            uiHandler.removeMessages(HANDLER_WAITE_BLE_DEV_INFO);
        }
    }

    /**
     * 释放当前选择设备的gatt连接
     */
    public void releaseSelBleConnect() {
        // Only a GATT device with btGattStep 2 is released; in every other case the BLE manager is
        // left untouched.
        if (currDevice != null && currDevice.bleType == Device.BLE_TYPE_GATT
                && BleManager.btGattStep == 2) {//蓝牙连接情况下，释放GATT

            BleManager.releaseGattDev();
        }
    }

    /**
     * 启动gatt蓝牙获取设备信息
     */
    public void startGattGetDeviceInfo() {
        // Also reached from the 300 ms delayed post in onBleGattStateEvent, so the pause flag is
        // checked again when the read actually runs.
        if (regionDiagnosisPaused){
            return;
        }
        LogUtils.iTag(TAG, "startGattGetDeviceInfo ");
        BleGattModel.getInstance().startGetDeviceInfo(is4G);
    }



    /**
     * 开始查看卡失败原因  通过蓝牙发送EID查询命令，等待设备返回
     */
    public void startGetRedTeaCardInfo() {
        // Part of the pull session, called after the uid/iccid step sets waitingPullEid. Non-GATT
        // devices end the pull with null.
        if (currDevice == null || currDevice.bleType != Device.BLE_TYPE_GATT) {//只处理gatt设备
            finishPullCheck(null);
            return;
        }
        // The generation is captured so that a pull cancelled or restarted during the delay is
        // detected when the runnable runs.
        int g = pullGeneration;
        // Keeps at least 200 ms after the last send recorded in sendDataTime. A send 50 ms ago
        // gives a 150 ms delay; one 300 ms ago gives 0.
        long delay = Math.max(0L, 200L - (System.currentTimeMillis() - BleGattModel.getInstance().sendDataTime));
        uiHandler.postDelayed(() -> {
            // Stops silently if the session changed, ended, or already got its EID reply.
            if (g != pullGeneration || pullCallback == null || !waitingPullEid) {
                return;
            }
            if (currDevice == null || currDevice.bleType != Device.BLE_TYPE_GATT) {
                finishPullCheck(null);
                return;
            }
            try {
                byte[] cmd = BleGattModel.getInstance().getRedcardFailReasonByte();
                LogUtils.dTag(TAG, "send EID query, wait at most 5s");
                // The 5 s timeout is queued before sending, so a failed send can end the pull at
                // once through finishPullCheck, which removes that timeout again.
                uiHandler.postDelayed(pullEidTimeout, 5000L);
                if (cmd == null || !BleGattModel.getInstance().sendDataToDevice(cmd)) {
                    finishPullCheck(null);
                }
            } catch (Exception e) {
                LogUtils.eTag(TAG, "EID query failed", e);
                finishPullCheck(null);
            }
        }, delay);
    }

    /**
     * Clears the flags and results that one diagnosis attempt sets, so a retry starts with them at
     * their initial values. Called from initExtraData before the help-document request.
     */
    public void initStartTask() {
        isNeedGattGetDeviceInfo = false;
        isNeedGetEid = false;
        isNeedGet4GPlanInfo = false;
        isWaiteForShowApnDialog = false;
        isNeedCloseGattWhenGetInfo = false;
        isEsimCard = false;
        check4GPlanStep = 0;
        noPlanResutState_user = 0;
        noPlanResutState_esim = 0;
        isRechargeFinish = false;
        recharge5MPlanUid = null;
        isOnStartSettingNet = false;
        isWaiteForEsimCardIndex = false;
        rechargePlanIccid = null;
        LogUtils.iTag(TAG, "initStartTask.... ");
    }

    /**
     * 去获取4g服务可用情况和是否有套餐等等问题
     */
    @SuppressLint("all")
    public void getCardService(String uid, String iccid) {
        // Checks the first card service item for the ICCID and picks the next step. A card whose
        // own-card flag is false posts false and stops. A metered card with no bytes left, or an
        // unlimited card that is past expired_utc and can_refill, tries a small recharge. Every
        // other case, including errors and empty replies, falls back to getServiceNoadd.
        UbiaApiType_CardServicesRequest request = new UbiaApiType_CardServicesRequest();
        request.iccids = new ArrayList<>();
        // An empty ICCID leaves the list empty, but the request is still sent.
        if (!TextUtils.isEmpty(iccid)) {
            request.iccids.add(iccid);
        }
        ServerApiClient.getApiService().callCardServices(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.getCode() == 0) {
                        cardServices4G = response.getData();
                        if (cardServices4G != null) {
                            if (cardServices4G.items != null && !cardServices4G.items.isEmpty()) {
                                UbiaApiType_CardService cardService = cardServices4G.items.get(0);
                                if (cardService != null) {
                                    if (cardService.is_ubia_card != null && !cardService.is_ubia_card) {//判断非自有卡
                                        get4GCardServicesData.postValue(false);
                                        return;
                                    }
                                    if (!cardService.is_flowsize_unlimited) {//按流量量付费计算
                                        // A null flow_bytes_left counts as not used up; 0 or less
                                        // means used up.
                                        if (cardService.flow_bytes_left != null && cardService.flow_bytes_left <= 0) {//判断流量是否已经用完
                                            //待充值
                                            do4GPlanSmallRecharge(uid, iccid);
                                        } else {
                                            getServiceNoadd(uid, iccid);
                                        }
                                    } else {//按时间计算，无限量套餐
                                        boolean isNeedRecharge = false;//判断是否待充值  过期且支持可充值
                                        // Seconds since the epoch, to compare with expired_utc.
                                        // With expired_utc 1000, a current value of 1001 counts as
                                        // expired and 1000 does not.
                                        int cardServiceTime = (int) (System.currentTimeMillis() / 1000);//时间戳返回的是当前时间的秒基数，需转
                                        if (cardService.expired_utc != null && cardServiceTime > cardService.expired_utc) {
                                            if (cardService.can_refill != null && cardService.can_refill) {
                                                isNeedRecharge = true;
                                            }
                                            if (isNeedRecharge) {
                                                //待充值
                                                do4GPlanSmallRecharge(uid, iccid);
                                            } else {
                                                getServiceNoadd(uid, iccid);
                                            }
                                        } else {
                                            getServiceNoadd(uid, iccid);
                                        }
                                    }
                                } else {
                                    getServiceNoadd(uid, iccid);
                                }
                            } else {
                                getServiceNoadd(uid, iccid);
                            }
                        } else {
                            getServiceNoadd(uid, iccid);
                        }
                    } else {
                        getServiceNoadd(uid, iccid);
                    }
                }, throwable -> {
                    LogUtils.eTag(TAG, "getCardServices throwable:" + throwable.getMessage() + throwable.getCause());
                    getServiceNoadd(uid, iccid);
                });

    }

    @SuppressLint("all")
    public void getServiceNoadd(String uid, String iccid) {
        // End point of the card checks: posts the plan data for the uid and ICCID to
        // checkDevicePlanICCIDData, or null on any failure, so the page gets one answer from this
        // step.
        UbiaApiType_Card4gPackagesDevNoAddRequest nodRequest = new UbiaApiType_Card4gPackagesDevNoAddRequest();
        nodRequest.uid = uid;
        nodRequest.iccid = iccid;
        ServerApiClient.getApiService().callCard4gPackagesDevNoAdd(nodRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.getCode() == 0) {
                        UbiaApiType_Card4gPackagesDevNoAddReplyData.Data data = response.getData();
                        // rechargePlanIccid is set only on a zero code. Errors post null so the
                        // page still gets a result.
                        rechargePlanIccid = iccid;
                        checkDevicePlanICCIDData.postValue(data);
                    } else {
                        LogUtils.eTag(TAG, "getServiceNoadd code:" + response.getCode());
                        checkDevicePlanICCIDData.postValue(null);
                    }
                }, throwable -> {
                    LogUtils.eTag(TAG, "getServiceNoadd throwable:" + throwable.getMessage() + throwable.getCause());
                    checkDevicePlanICCIDData.postValue(null);
                });
    }

    /**
     * 查询设备可购买的4G套餐，有套餐时再查询未添加设备的套餐信息
     */
    @SuppressLint("all")
    public void getDevicePayService(String uid, String iccid) {
        // Reads purchasable plans using the stored TOKEN config. Only a non-empty package list
        // moves on to getServiceNoadd; every other outcome is only logged, so the page receives
        // nothing from this call in that case.
        UbiaApiType_GetCardFlowPackagesV3Request request = new UbiaApiType_GetCardFlowPackagesV3Request();
        request.device_uid = uid;
        request.token = getHelper().getConfig("TOKEN");
        ServerApiClient.getApiService().callGet4GPackagesPurchasableV3(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    try {
                        if (response != null && response.getCode() == 0) {
                            UbiaApiType_GetCardFlowPackagesV3ReplyData.Data data = response.getData();
                            if (data != null) {
                                List<UbiaApiType_CardFlowPackageItem> packages = data.packages;
                                if (packages != null && !packages.isEmpty()) {
                                    getServiceNoadd(uid, iccid);
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, "getSnInfo onSuccess but Exception:" + e.getMessage() + e.getCause());
                        e.printStackTrace();
                    }
                }, throwable -> {
                    LogUtils.eTag(TAG, "getSnInfo throwable:" + throwable.getMessage() + throwable.getCause());
                });
    }

    /**
     * 去充值4G卡 小额 看是否已经充值过
     *
     */
    @SuppressLint("all")
    public void do4GPlanSmallRecharge(String uid, String iccid) {
        // Asks the server to fix the card with a small recharge. The two activated results record
        // the uid and post true. The two results for an unrecognised card or a missing ICCID clear
        // the state and stop without posting. Any other result, null field, non-zero code or
        // network error clears the state and falls back to getServiceNoadd.
        LogUtils.iTag(TAG,"do 4GPlan Small Recharge deviceid=" + uid + ",iccid=" + iccid);
        UbiaApiType_TryFixForAdd4gDeviceRequest request = new UbiaApiType_TryFixForAdd4gDeviceRequest();
        request.device_id = uid;
        request.iccid = iccid;
        ServerApiClient.getApiService().callTryFixForAdd4gDevice(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(apiResponse -> {
                    if (apiResponse != null && apiResponse.getCode() == 0) {
                        try {
                            UbiaApiType_TryFixForAdd4gDeviceReplyData.Data data = apiResponse.getData();
                            if (data != null) {
                                String result = data.result;
                                if (result != null) {
                                    LogUtils.iTag(TAG, "do 4GPlanS mall Recharge onSuccess,result=" + result);
                                    if ("1_activate_success".equals(result) || "7_already_activated".equals(result)) {//已经充值成功
                                        isRechargeFinish = true;
                                        recharge5MPlanUid = uid;
                                        getSmallRechargeData.postValue(true);//返回给页面提示
                                        return;
                                    } else if ("4_not_ubia".equals(result) || "3_iccid_not_exist".equals(result)) {//非自有卡或iccid不存在
                                        isRechargeFinish = false;
                                        recharge5MPlanUid = null;
                                        return;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.eTag(TAG, "callGetIMGroup onSuccess but Exception:" + e.getMessage() + e.getCause());
                            e.printStackTrace();
                        }
                    }
                    // Reached for every reply that did not return above.
                    isRechargeFinish = false;
                    recharge5MPlanUid = null;
                    getServiceNoadd(uid, iccid);
                }, throwable -> {
                    LogUtils.eTag(TAG, "do 4GPlan Small Recharge onFailure throwable:" + throwable.getMessage() + throwable.getCause());
                    isRechargeFinish = false;
                    recharge5MPlanUid = null;
                    getServiceNoadd(uid, iccid);
                });
    }


    /**
     * 获取设备信息
     *
     * @param uidString
     * @param esim_eid
     */

    @SuppressLint("all")
    public void getServerDeviceInfo(String uidString, String esim_eid) {
        // Looks up add info for the uid, with the region code from AppLocationStore and the EID
        // only when it is non-empty. Success posts the data to mInfoForAddData and copies a
        // positive shape_id onto currDevice. Every other outcome posts null, so the observer hears
        // back once.
        UbiaApiType_GetInfoForDeviceAddRequest request = new UbiaApiType_GetInfoForDeviceAddRequest();
        request.country_region_code = AppLocationStore.regionCountryForRequest(getApplication());
        request.uid = uidString;
        if (!TextUtils.isEmpty(esim_eid)) {
            request.esim_eid = esim_eid;
        }
        ServerApiClient.getApiService().callGetInfoForDeviceAdd(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    try {
                        if (response != null && response.getCode() == 0) {
                            UbiaApiType_GetInfoForDeviceAddReplyData.Data data = response.getData();
                            if (data != null) {
                                if (data.shape_id != null && data.shape_id > 0) {
                                    if (currDevice != null) {
                                        currDevice.deviceInfo.shape_id = String.valueOf(data.shape_id);
                                    }
                                }
                                mInfoForAddData.postValue(data);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, "get dev Info onSuccess but Exception:" + e.getMessage() + e.getCause());
                        e.printStackTrace();
                    }
                    mInfoForAddData.postValue(null);
                }, throwable -> {
                    LogUtils.eTag(TAG, "get dev Info throwable:" + throwable.getMessage() + throwable.getCause());
                    mInfoForAddData.postValue(null);
                });
    }

    /**
     * 查询设备绑定问题，非无限量卡时继续查询4G卡服务
     */
    @SuppressLint("all")
    public void checkBindIssue(String uid, String iccid){
        // Nothing is sent when both uid and ICCID are empty.
        if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(iccid)) {
            return;
        }
        // An unlimited-mode card posts its bind data and ends here. Any other reply, successful or
        // not, continues with getCardService. A network error only shows the network-error message
        // and goes no further.
        UbiaApiType_QueryDeviceBindIssueRequest request = new UbiaApiType_QueryDeviceBindIssueRequest();
        request.iccid = iccid;
        request.uid = uid;
        ServerApiClient.getApiService().callQueryDeviceBindIssue(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    try {
                        if (response != null && response.getCode() == 0) {
                            UbiaApiType_QueryDeviceBindIssueReplyData.Data data = response.getData();
                            if (data != null && data.is_unlimitmode_card != null && data.is_unlimitmode_card == true){
                                mInfoForBindIssueData.postValue(data);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, "checkBindIssue onSuccess but Exception:" + e.getMessage() + e.getCause());
                        e.printStackTrace();
                    }
                    getCardService(uid, iccid);
                }, throwable -> {
                    LogUtils.eTag(TAG, "checkBindIssue throwable:" + throwable.getMessage() + throwable.getCause());
                    getHelper().showMessage(getString(R.string.login_neterror), 3);
                });
    }

    /**
     * Reads the device info via BLE, then queries the EID, then queries the
     * server for device info. The callback receives the server data, or null
     * on failure or timeout.
     */
    public void checkEsimPull(Consumer<UbiaApiType_GetInfoForDeviceAddReplyData.Data> callback) {
        // Any earlier session is cancelled first, which bumps pullGeneration. The new generation
        // is captured right after so this session's callbacks can tell when they are stale.
        cancelEsimPull();
        pullCallback = callback;
        final int g = pullGeneration;

        // The 30 s limit covers the whole session. finishPullCheck removes it on any earlier end,
        // including the immediate non-GATT exit below.
        uiHandler.postDelayed(pullTimeout, 30_000L);

        if (currDevice == null || currDevice.bleType != Device.BLE_TYPE_GATT) {
            finishPullCheck(null);
            return;
        }

        // The result is used only if no cancel happened since the start. It copies uid, ICCID and
        // SIM state onto currDevice the same way onGetDeviceInfoEvent does. It then sets
        // waitingPullEid before the EID query so onBleRedTeaFailReasonEvent will accept the reply.
        pullInfoTask = new BleDeviceInfoTask(getApplication(), currDevice, false, result -> {
            if (g != pullGeneration) {
                return;
            }
            pullInfoTask = null;
            if (!result.isSuccess()) {
                finishPullCheck(null);
                return;
            }
            setFullUidToDevice(result.getData().getUid(),
                    result.getData().getIccid(), result.getData().getUser_iccid());
            currDevice.deviceInfo.sim_slot_id = result.getData().sim_index == 1 ? 2 : 1;
            currDevice.deviceInfo.sim_error_code = result.getData().sim_error_code;
            currDevice.deviceInfo.user_error_code = result.getData().sim_error_code;
            waitingPullEid = true;
            startGetRedTeaCardInfo();
        });
        // Starting only after pullInfoTask is assigned means the result's own clearing of
        // pullInfoTask cannot be followed by the assignment.
        pullInfoTask.start();
    }

    /**
     * Releases any in-flight pull-check state: cancels the BLE task, removes
     * the timeout runnables, and bumps the generation so stale results drop.
     */
    public void cancelEsimPull() {
        // Bumping the generation makes every pending runnable and server callback from the old
        // session return without acting.
        pullGeneration++;
        pullCallback = null;
        waitingPullEid = false;
        uiHandler.removeCallbacks(pullTimeout);
        uiHandler.removeCallbacks(pullEidTimeout);
        if (pullInfoTask != null) {
            pullInfoTask.cancel();
            pullInfoTask = null;
        }
    }

    /** Delivers the pull-check outcome to the registered callback at most once. */
    private void finishPullCheck(UbiaApiType_GetInfoForDeviceAddReplyData.Data data) {
        // The callback is read before cancelEsimPull clears it. Cancel runs before the callback,
        // so a callback that starts a new pull is not undone by this cleanup. A second finish
        // finds pullCallback null and does nothing.
        Consumer<UbiaApiType_GetInfoForDeviceAddReplyData.Data> cb = pullCallback;
        cancelEsimPull();
        if (cb != null) {
            cb.accept(data);
        }
    }

    /**
     * Fires 30 s after checkEsimPull unless the session ended first.
     */
    private final Runnable pullTimeout = () -> finishPullCheck(null);

    /**
     * Fires when {@code waitingPullEid} is still true 5s after the EID query
     * was sent; continues the original diagnosis with no pulled data.
     */
    private final Runnable pullEidTimeout = () -> {
        // The check covers a reply that arrived just as the timeout fired.
        if (waitingPullEid && pullCallback != null) {
            LogUtils.iTag(TAG, "EID query timed out after 5s, continue original diagnosis");
            finishPullCheck(null);
        }
    };

    /**
     * Queries the server for device info using a pulled (uid, eid) and hands
     * the result (null on error) to the pull callback.
     */
    @SuppressLint("all")
    private void getUidAddIssueInfoForPull(String uid, String esimEid) {
        // The captured generation drops the reply if the session was cancelled or replaced while
        // the request was in flight. Otherwise the data, or null on a non-zero code, ends the
        // pull.
        final int g = pullGeneration;
        UbiaApiType_GetInfoForDeviceAddRequest request = new UbiaApiType_GetInfoForDeviceAddRequest();
        request.uid = uid;
        request.esim_eid = esimEid;
        request.country_region_code = AppLocationStore.regionCountryForRequest(getApplication());
        ServerApiClient.getApiService().callGetInfoForDeviceAdd(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (g != pullGeneration) {
                        return;
                    }
                    UbiaApiType_GetInfoForDeviceAddReplyData.Data data = null;
                    if (response != null && response.getCode() == 0) {
                        data = response.getData();
                    }
                    finishPullCheck(data);
                }, throwable -> {
                    if (g == pullGeneration) {
                        finishPullCheck(null);
                    }
                });
    }

    /**
     * Fetches guest IM credentials for this phone's app device id and stores them in the shared
     * Constant fields, which loginIM and GuestSession read. With a login status other than 3, the
     * IM client is reinitialised for the returned instance and logs in. With status 3 but an
     * instance different from Constant.imInstance, it logs out first. Otherwise it opens feedback
     * directly.
     */
    public void getIMGuestInfo() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("guest_id", UbiaAppUtils.getDeviceIdByApp());
        Log.d(TAG, "guest_id :" + UbiaAppUtils.getDeviceIdByApp());
        NewApiHttpClient.getInstance().getIMGuestInfo(getApplication(), params, new GsonHttpResponseHandler<ResultImGuestInfo>(ResultImGuestInfo.class) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(String error, Throwable e) {
                Log.d(TAG, "getIMGuestInfo onFailure:" + e);
                dismissDialog();
            }

            @Override
            public void onSuccess(int statusCode, ResultBase<ResultImGuestInfo> response) {
                Log.d(TAG, "getIMGuestInfo response:" + response);


                // A reply without data ends the flow here.
                if (response.getData() != null) {
                    Constant.tokenIM = response.getData().getToken();
                    Constant.userID = response.getData().getOpenim_user_id();
                    mInstance = response.getData().getIm_instance();
                    Constant.openim_api_url = response.getData().getOpenim_api_url();
                    Constant.openim_ws_url = response.getData().getOpenim_ws_url();
                    if (response.getData().getUbia_group_info() != null) {
                        Constant.Guest_Groups_State = response.getData().getUbia_group_info().getState();
                        Constant.groupID = response.getData().getUbia_group_info().getOpenim_group_id();
                    }

                    if (OpenIMClient.getInstance().getLoginStatus() != 3) {
                        OpenIMClient.getInstance().unInit();
                        IMEvent.getInstance().initOpenIM(null, mInstance);
                        loginIM();
                    } else if (!mInstance.equals(Constant.imInstance)) {
                        retryLogoutIM();
                    } else {
                        toFeedback();
                    }

                }

            }
        });
    }

    /**
     * Set by toFeedback when the IM link is not connected. ImConnListener.onConnectSuccess reads
     * it to open the feedback page later.
     */
    private boolean isToFeedback = false;

    /**
     * Logs in with the user id and token stored by getIMGuestInfo. On success the user is marked
     * as a guest (isUser false); a group in the "created" state needs a guest session first, and
     * other states go straight to feedback. On error the dialog is dismissed and nothing else
     * happens.
     */
    private void loginIM() {
        OpenIMClient.getInstance().login(new OnBase<String>() {
            @Override
            public void onError(int code, String error) {

                Log.i(TAG, "Login code = " + code + " error " + error);
                dismissDialog();

            }

            @Override
            public void onSuccess(String data) {
                handleSuccess(data);
            }

            public void handleSuccess(String data) {
                Constant.isUser = false;
                if ("created".equals(Constant.Guest_Groups_State)) {
                    GuestSession();
                } else {
                    toFeedback();
                }
            }
        }, Constant.userID, Constant.tokenIM);
    }

    /**
     * Switching instances needs a logout, an uninit and a reinit with mInstance before loginIM. A
     * logout error is only logged, so no login follows.
     */
    private void retryLogoutIM() {
        OpenIMClient.getInstance().logout(new OnBase<String>() {
            @Override
            public void onError(int code, String error) {
                Log.i(TAG, "logoutIM logout");
            }

            @Override
            public void onSuccess(String data) {
                handleSuccess(data);
            }

            public void handleSuccess(String data) {
                Log.i(TAG, "logoutIM onSuccess");
                OpenIMClient.getInstance().unInit();
                IMEvent.getInstance().initOpenIM(null, mInstance);
                loginIM();
            }
        });
    }

    /**
     * A single listener object per view model, so the same instance is added in onCreate and
     * removed in onDestroy.
     */
    private ImConnListener myOnConnListener = new ImConnListener();

    /**
     * Opens a guest service session for the group with the country code, IM instance and phone
     * model. Success marks the group state "service_in_progress" and moves to feedback; a failure
     * only dismisses the dialog.
     */
    private void GuestSession() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("country_code", getHelper().getConfig("COUNTRYCODE"));
        params.put("group_id", Constant.groupID);
        params.put("im_instance", Constant.imInstance);
        params.put("mobile_model", DeviceUtils.getModel());
        NewApiHttpClient.getInstance().getIMGuestSession(getApplication(), params, new GsonHttpResponseHandler() {
            @Override
            public void onFailure(String error, Throwable e) {

                Log.d(TAG, "getIMGuestSession onFailure:" + e.toString());
                dismissDialog();
            }

            @Override
            public void onSuccess(int statusCode, ResultBase response) {


                Log.d(TAG, "getIMGuestSession response:" + response);

                Constant.Guest_Groups_State = "service_in_progress";
                toFeedback();


            }
        });
    }

    /**
     * Opens the feedback chat with the group id, the stored user name and kufu 1 only when
     * connectState is 1. Otherwise it defers by setting isToFeedback, which the connection
     * listener picks up.
     */
    private void toFeedback() {
        LogUtils.dTag(TAG, "toFeedback IM connectState=" + IMEvent.getInstance().connectState + ",selectUidStr=" + selectUidStr);

        if (IMEvent.getInstance().connectState == 1) {
            dismissDialog();
            Bundle bundle = new Bundle();
            bundle.putString("group_id", Constant.groupID);
            bundle.putString("send_email_phone", getHelper().getConfig("USER_NAME"));
            bundle.putInt("kufu", 1);
            startActivity(FeedbackActivity.class, bundle);
        } else {
            isToFeedback = true;
        }
    }

    /**
     * Replaces the stored uid with the full one only when the full uid contains the current one,
     * and keeps selectUidStr in step with it. The user ICCID is stored only together with a
     * non-empty ICCID; empty values leave the existing ones untouched.
     */
    private void setFullUidToDevice(String fullUid, String iccid, String user_iccid) {
        if (TextUtils.isEmpty(fullUid)) return;
        if (currDevice != null && fullUid.contains(currDevice.getUid())) {
            currDevice.setUid(fullUid);
            selectUidStr = currDevice.getUid();
            if (!TextUtils.isEmpty(iccid)) {
                currDevice.deviceInfo.iccid = iccid;
                if (!TextUtils.isEmpty(user_iccid)) {
                    currDevice.deviceInfo.user_iccid = user_iccid;
                }
            }
        }
    }


}
