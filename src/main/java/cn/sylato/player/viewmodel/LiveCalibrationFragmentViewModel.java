/*
 * Drives a live-video screen for one device by turning device-session events into visibility
 * LiveData and one-shot UI events. initData looks up the device and arms a 30-second offline
 * timer, and onResume starts the client and video at the user's stored quality. RxBus status and
 * login events are delivered on the main thread to DeviceStateCallbackToUiInterface and
 * DeviceLoginCallbackToUiInterface. Reconnecting and closed states become messages 6 and 7 on
 * uiHandler, which reconnect, or stop the client, show the reconnect button and fetch diagnosis
 * text. setLivePlayerManager must be called before onResume or reconnect runs with a device,
 * because livePlayerManager is used there without a null check.
 */
package cn.sylato.player.viewmodel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.UbiaApplication;
import cn.sylato.activity.feedback.IMUtil;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.PlayerEventClientLoginCB;
import cn.sylato.mv.data.busevent.PlayerEventClientStatusCB;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.player.R;
import cn.sylato.player.bean.DeviceLoginData;
import cn.sylato.player.bean.OfflineReason;
import cn.sylato.player.repository.PlayerRepository;
import cn.sylato.player.util.AutoSleepTimerManager;
import cn.sylato.util.QRcodeUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.cysatec.Device;
import com.cysatec.bean.AdvancedSettings;
import com.cysatec.deviceHandle.LivePlayerManager;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.http.ServerApiClient;
import com.sylato.p4p.UBICAPIs;
import com.sylato.serverapi.type.UbiaApiType_DiagHelpDoc;
import com.sylato.serverapi.type.UbiaApiType_GetAppUserGroupReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetAppUserGroupRequest;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceDiagnoseHelpDocReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceDiagnoseHelpDocRequest;
import com.sylato.util.IOTypeRespHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;

public class LiveCalibrationFragmentViewModel extends BaseAbViewModel<PlayerRepository> {
    /**
     * The hex identity hash is appended so that log lines from different instances can be told
     * apart.
     */
    private final String TAG = getClass().getSimpleName()+"@"+Integer.toHexString(hashCode());
    public DeviceInfo mDevice = null;
    /**
     * Set to true on the first login callback, even when that callback names another device, and
     * never reset here.
     */
    protected boolean isDeviceLoginCallbackToUiInterface = false;  //是否已登录，设备登录结果，true为可以操作
    /**
     * Milliseconds: 30 * 1000 = 30000, so the offline timeout fires 30 s after initData or
     * reconnect unless onBufferEnd cancels it first.
     */
    private int OFFLINE_TIME = 30 * 1000;
    public String mDevUID;
    private int viewTimeOutMs = 5000;
    /**
     * Overwritten in onResume with the stored default quality and reused by reconnect, so a
     * reconnect restarts video at the quality chosen at resume.
     */
    private int streamindex = 0;
    private boolean isFirstOnResume = true;
    /**
     * Cancelled in onBufferEnd and onDestroy and replaced in reconnect; a cancelled
     * java.util.Timer cannot schedule again, which is why reconnect builds a new one.
     */
    private Timer mOfflineTimer;

    /**
     * These hold View visibility constants and start with loading shown and the reconnect and
     * diagnosis views hidden; reconnect, uiHandler message 7 and OfflineTimeoutTask switch them as
     * a group.
     */
    public MutableLiveData<Integer> reconnectBtnVisibility = new MutableLiveData<>(View.GONE);
    public MutableLiveData<Integer> tvDiagnosisVisibility = new MutableLiveData<>(View.GONE);
    public MutableLiveData<Integer> playLoadingViewVisibility = new MutableLiveData<>(View.VISIBLE);
    public String uid;
    public Device device;
    private LivePlayerManager livePlayerManager;

    public UIChangeObservable uc = new UIChangeObservable();

    /**
     * LoginCallbackToUiLiveData is a plain MutableLiveData, so it keeps its last value for
     * observers that attach later; the other fields are SingleLiveEvent signals.
     */
    public class UIChangeObservable {
        public SingleLiveEvent showPlayLoadingViewLiveData = new SingleLiveEvent();
        public SingleLiveEvent showAutoSleepDialog = new SingleLiveEvent();
        public SingleLiveEvent hideAllLoadingViewLiveData = new SingleLiveEvent();
        public SingleLiveEvent<String> DeviceListCallbackInterfaceLiveData = new SingleLiveEvent<>();
        public MutableLiveData<DeviceLoginData> LoginCallbackToUiLiveData = new MutableLiveData<>();
        public SingleLiveEvent<OfflineReason> showOfflineReasonLiveData = new SingleLiveEvent<>();
    }

    public BindingCommand reconnectBtnClickCommand =new BindingCommand<>(() -> {
        reconnect();
    });
    /**
     * getDiagDoc reads device.deviceInfo without a null check, so this command relies on initData
     * having found a device.
     */
    public BindingCommand diagnosisBtnClickCommand =new BindingCommand<>(() -> {

        getDiagDoc(device);
    });

    public LiveCalibrationFragmentViewModel(@NonNull Application application) {
        super(application);
        LogUtils.dTag(TAG, "initViewObservableSubLiveData this=" + this);

    }

    public void setLivePlayerManager(LivePlayerManager livePlayerManager){
        this.livePlayerManager = livePlayerManager;
    }

    /**
     * If the lookup returns null, mDevUID and mDevice keep their previous values and onResume
     * starts nothing, but the offline timer is still armed, so the reconnect button appears after
     * 30 s.
     */
    public void initData(String uid){
        LogUtils.dTag(TAG, "initData("+uid+")");
        device = DeviceManagerment.getDevice(uid);
        if (device!=null){
            this.mDevUID = uid;
            mDevice = device.deviceInfo;
            
        }
        mOfflineTimer = new Timer();
        mOfflineTimer.schedule(new OfflineTimeoutTask(), OFFLINE_TIME);
    }

    private void initCallback() {
        Log.d(TAG, "initCallback()");

    }

    private void deInitCallback() {
    }

    @Override
    public void onCreate() {
        LogUtils.dTag(TAG, "onCreate()");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.dTag(TAG, "onResume()");
        initCallback();
        // The default quality is stored per user name and is used unchanged as the stream index
        // for startVideo.
        int defSDorHD = SharedPreferencesMaganger.getDefaultVideoQuality(UbiaApplication.getInstance().getApplicationContext(), getHelper().getConfig("USER_NAME"));
        streamindex = defSDorHD;
        // Both the device and its deviceInfo must be present before the client is started, and the
        // stream index is set on deviceInfo before startClient runs.
        if (device != null && mDevice != null) {
            mDevice.setStreamIndex(defSDorHD);
            device.startClient(true, true);
            livePlayerManager.startVideo(streamindex,"LiveCalibrationFragmentViewModel#onResume()");
        }
        isFirstOnResume = false;
    }

    @Override
    public void onPause() {
        LogUtils.dTag(TAG, "onPause()");
        // Exceptions from stopVideo are printed and swallowed so that the auto-sleep timer pause
        // and super.onPause below still run.
        try {
            if(livePlayerManager!=null){
                livePlayerManager.stopVideo("LiveCalibrationFragmentViewModel#onPause()");
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        // The auto-sleep timer is paused while the screen is away; onBufferEnd resumes it, and
        // only for live-control devices.
        AutoSleepTimerManager.getInstance().pauseTimer("onPause()");

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.dTag(TAG, "onDestroy()");
        deInitCallback();
        // Clears autoSleepTime on the shared Device object and detaches its settings handler;
        // dropping all uiHandler messages stops a queued reconnect or close from running after
        // destroy.
        if (device != null) {
            device.deviceInfo.autoSleepTime = 0;
            AdvancedSettings advancedSettings = device.advancedSettings;
            if (advancedSettings != null) {
                advancedSettings.removeHandler();
            }
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (mOfflineTimer != null) {
            mOfflineTimer.cancel();
        }
    }

    @SuppressLint({"CheckResult"})
    private void getDiagDoc(Device device) {
        LogUtils.dTag(TAG, "getDiagDoc()");
        UbiaApiType_GetDeviceDiagnoseHelpDocRequest request = new UbiaApiType_GetDeviceDiagnoseHelpDocRequest();
        request.model_num = String.valueOf(device.deviceInfo.modelNum);
        request.uid = device.getUid();

        com.http.ServerApiClient.getApiService().callGetDeviceDiagnoseHelpDoc(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())//在主线程回调
                .subscribe(response -> {
                    // Runs for every response that arrives, before the null check, so a pending
                    // dialog is closed even when the response is empty.
                    dismissDialog();
                    if (response != null) {
                        try {
                            response.getMsg();
                            LogUtils.dTag(TAG, "callGetDeviceDiagnoseHelpDoc() response:" + response);
                            if (response.getCode() == 0) {
                                StringBuffer sb = new StringBuffer();
                                UbiaApiType_GetDeviceDiagnoseHelpDocReplyData.Data data = (UbiaApiType_GetDeviceDiagnoseHelpDocReplyData.Data) response.getData();
                                String cell_data_out = "";
                                for (int i = 0; i < data.diag_help_docs.size(); i++) {
                                    UbiaApiType_DiagHelpDoc item = data.diag_help_docs.get(i);
                                    sb.append("*");
                                    sb.append(item.tip);
                                    // When several items match, the last one wins, though only the
                                    // contains test below reads the value.
                                    if (item.status.contains("cell_data_out")) {
                                        cell_data_out = item.status;
                                    }
                                    if (i != data.diag_help_docs.size() - 1) {
                                        sb.append("\n");
                                    }
                                }
                                // reason 3: cellular data used up, reason 1: offline
                                if (cell_data_out.contains("cell_data_out")) {
                                    uc.showOfflineReasonLiveData.setValue(new OfflineReason(3, sb.toString(), null, null, null));
                                } else {
                                    uc.showOfflineReasonLiveData.setValue(new OfflineReason(1, sb.toString(), null, null, null));
                                }

                            } else {
                                LogUtils.eTag(TAG, "callGetDeviceDiagnoseHelpDoc error msg=" + response.getMsg());
                            }
                        } catch (Exception e) {
                            LogUtils.eTag(TAG, "callGetDeviceDiagnoseHelpDoc Exception:"
                                    + e.getMessage()
                                    + e.getCause());
                            e.printStackTrace();
                        }
                    }
                }, e -> {
                    LogUtils.eTag(TAG, "callGetDeviceDiagnoseHelpDoc onFailure:"
                            + e.getMessage()
                            + e.getCause());
                });
    }

    /**
     * 进入IM聊天界面
     *
     * @param content
     * @param group_type
     */
    @SuppressLint({"CheckResult"})
    public void getIMGroup(Activity activity, String device_sn, String content, String group_type) {
        LogUtils.dTag(TAG, "getIMGroup()");
        // Values starting with "89" and longer than two characters stop here with a message and no
        // request, so "89123" is rejected while "89" alone goes on to the request.
        if (!TextUtils.isEmpty(device_sn) && device_sn.length() > 2 && "89".equals(device_sn.substring(0, 2))) {
            getHelper().showMessage(R.string.add_qrcode_scan_alarm_photo);
            return;
        }
        UbiaApiType_GetAppUserGroupRequest request = new UbiaApiType_GetAppUserGroupRequest();
        // The same input is sent as device_sn when QRcodeUtil.isSN accepts it, and as device_uid
        // otherwise.
        if (QRcodeUtil.isSN(device_sn)) {
            request.device_sn = device_sn;
        } else {
            request.device_uid = device_sn;
        }
        request.group_type = group_type;
        com.http.ServerApiClient.getApiService().callGetIMGroup(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())//在主线程回调
                .subscribe(response -> {
                    if (response != null) {
                        LogUtils.dTag(TAG, "getIMGroup() response:" + response);
                        // Opens the chat with the group's device_uid, its openim_group_id, the
                        // given content, the negation of is_submitted_issue, and whether
                        // group_type equals "InvitationComment".
                        IMUtil.goToChat(activity, ((UbiaApiType_GetAppUserGroupReplyData.Data) response.getData()).ubia_group_info.device_uid, ((UbiaApiType_GetAppUserGroupReplyData.Data) response.getData()).ubia_group_info.openim_group_id, content, !((UbiaApiType_GetAppUserGroupReplyData.Data) response.getData()).ubia_group_info.is_submitted_issue, "InvitationComment".equals(((UbiaApiType_GetAppUserGroupReplyData.Data) response.getData()).ubia_group_info.group_type));
                    }
                }, e -> {
                    LogUtils.eTag(TAG, "getIMGroup onFailure:"
                            + e.getMessage()
                            + e.getCause());
                    // dismissDialog is called only on this failure path, not after a successful
                    // response.
                    dismissDialog();
                });
    }


    /**
     * Events for other devices, or arriving before a device is set, are ignored. For the current
     * device, any pending message 7 is removed first, so a newer state cancels a queued close.
     * States 3, 4 and 5 reset the reconnection counter to 0.
     */
    public void DeviceStateCallbackToUiInterface(final String did, final int so_sid, final int state) {
        if (device == null || !did.equals(device.getUid())) {
            return;
        }
        // 7: session closed
        uiHandler.removeMessages(7);
        switch (state) {
            case 3: { // session online
                LogUtils.dTag(TAG, "Live.DeviceStateCallbackToUiInterface.CLI_SESSION_ONLINE");
                device.setReconnectionNumber(0);
            }
            break;
            case 4: { // session via P2P
                LogUtils.dTag(TAG, "Live.DeviceStateCallbackToUiInterface.CLI_SESSION_P2P");
                device.setReconnectionNumber(0);
            }
            break;
            case 5: { // session via LAN
                LogUtils.dTag(TAG, "Live.DeviceStateCallbackToUiInterface.CLI_SESSION_LAN");
                device.setReconnectionNumber(0);
            }
            break;
            // For -2010 and -2005 the only effect is the removal of a pending message 7 above.
            case -2010:
            case -2005: {
            }
            break;
            case -2013:
            case -2004: {
                LogUtils.dTag(TAG, " CLI -2004 -2013 ,isOnActive=" + isOnActive + ",did=" + did + ",so_sid=" + so_sid + ",now_sid=" + device.getSid());
                // Handled as a close only while active and when so_sid matches the device's
                // current sid, so errors from an older session do not close the current one.
                if (!isOnActive || device.getSid() != so_sid) {
                    return;
                }
                uiHandler.sendEmptyMessage(7);
                LogUtils.dTag(TAG, " CLI default ,isOnActive=" + isOnActive + ",did=" + did + ",so_sid=" + so_sid + ",now_sid=" + device.getSid());
            }
                break;
            case 6: { // session reconnecting
                // The loading-view event is posted only from the third attempt on; the reconnect
                // message is sent on every reconnecting state.
                if (device.getReconnectionNumber() >= 3) {
                    uc.showPlayLoadingViewLiveData.postCall();
                }
                uiHandler.sendEmptyMessage(6);
            }
            break;
            case 7: { // session closed
                LogUtils.dTag(TAG, " CLI SESSION CLOSE ,isOnActive=" + isOnActive + ",did=" + did + ",so_sid=" + so_sid + ",now_sid=" + device.getSid());
                if (!isOnActive) {
                    return;
                }
                uiHandler.sendEmptyMessage(7);
            }
            break;
            default:
                LogUtils.dTag(TAG, " CLI default ,isOnActive=" + isOnActive + ",did=" + did + ",so_sid=" + so_sid + ",now_sid=" + device.getSid());
                break;
        }
    }

    /**
     * A Handler built without a Looper binds to the Looper of the thread that constructs this view
     * model. Message 6 reconnects the device; message 7 chooses between the auto-sleep dialog and
     * stopping the client.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LogUtils.dTag(TAG, "uiHandler handleMessage() what = " + msg.what);
            switch (msg.what) {
                case 6: { // session reconnecting
                    if (device != null) {
                        device.reConnect(true, true);
                    }
                    break;
                }
                case 7: { // session closed
                    LogUtils.dTag(TAG, "uihandler CLI SESSION CLOSE 会话关闭 =========,isOnActive="
                            + isOnActive + ",sid=" + device.getSid());
                    // Checked again because the screen may have become inactive between sending
                    // message 7 and handling it.
                    if (!isOnActive) {
                        return false;
                    }
                    int currentSecond = AutoSleepTimerManager.getInstance().getCurrentSecond();
                    int targetSecond = AutoSleepTimerManager.getInstance().getTargetSecond();

                    LogUtils.dTag(TAG, "设备端给的断开连接  currentSecond=" + currentSecond + " targetSecond=" + targetSecond);

                    // The dialog shows only when a sleep target is set and has been reached:
                    // target 300 with current 300 shows it, while target 0 always falls through to
                    // stopping the client.
                    if (currentSecond >= targetSecond && targetSecond > 0) {
                        uc.showAutoSleepDialog.call();
                    } else {
                        if (device != null) {
                            device.stopClient(); //调用退出线程
                            // The diagnosis fetch and label appear only when the device status is
                            // 0 and the phone is not in AP mode.
                            if (device.deviceInfo.status == 0 && !UbiaUtil.isAPMode(UbiaApplication.getInstance().getApplicationContext())) {
                                getDiagDoc(device);
                                tvDiagnosisVisibility.setValue(View.VISIBLE);
                            }
                        }
                    }
                    // Both branches end with loading hidden and the reconnect button shown.
                    playLoadingViewVisibility.setValue(View.GONE);
                    reconnectBtnVisibility.setValue(View.VISIBLE);
                } break;
                default: {
                }
                break;
            }
            return false;
        }
    });

    /**
     * Login data is posted before the device check, so observers also see logins for other
     * devices. After that, a status of 0 is raised to 1. Devices with noAuth4G == 1 return early
     * and skip the presets and settings requests at the end.
     */
    public void DeviceLoginCallbackToUiInterface(String did, byte[] buff, byte[] ex_buff, String iccid) {
        LogUtils.dTag(TAG, "DeviceLoginCallbackToUiInterface()");
        isDeviceLoginCallbackToUiInterface = true;
        uc.LoginCallbackToUiLiveData.postValue(new DeviceLoginData(did, buff));
        if (device == null || !device.getUid().equals(did)) {
            return;
        }
        if (device.deviceInfo.status == 0) {
            device.deviceInfo.status = 1;
        }
        if (device.deviceInfo.noAuth4G == 1) {
            return;
        }
        if (device.getUid().equals(did)) {
            if (device.deviceInfo.is4GDevice || !StringUtils.isEmpty(device.deviceInfo.iccid)) {
                if (!StringUtils.isEmpty(device.deviceInfo.iccid)) {
                    // The first dot-separated part of the version string is parsed as an integer,
                    // so "3.1.2" gives 3 for the log line; a non-numeric first part makes
                    // Integer.valueOf throw NumberFormatException.
                    String version = device.advancedSettings.getFullVersion(UbiaApplication.getInstance().getApplicationContext(), device.deviceInfo.fwVer4G, false, null);
                    int majorVersion = Integer.valueOf(version.split("\\.")[0]);
                    LogUtils.dTag(TAG, "DeviceLoginCallbackToUiInterface() import=" + device.deviceInfo.isImport + ".modelNum4G=" + majorVersion);
                    if (device.deviceInfo.isImport) {
                        device.deviceInfo.iccid.equals(iccid);
                    }
                }
            }
            // Any device that passes the checks above gets these three requests, in this order:
            // preset list, advanced settings, then PTZ preset watch.
            IOTypeRespHelper.getPresetList(device);
            device.advancedSettings.getAdvancedSettings();
            device.advancedSettings.getPtzPresetWatch();
        }
    }

    /**
     * Both subscriptions observe on the main thread, so the two callbacks and their LiveData
     * setValue calls run there. addSubscribe registers them with the base class.
     */
    @Override
    public void registerRxBus() {
        super.registerRxBus();
        LogUtils.dTag(TAG, "registerRxBus()");

        addSubscribe(RxBus.getDefault().toObservable(PlayerEventClientStatusCB.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(clientStatusCB -> {
                    String devUid = clientStatusCB.getDid();
                    int clientSessionId = clientStatusCB.getSid();
                    int state = clientStatusCB.getState();
                    DeviceStateCallbackToUiInterface(devUid, clientSessionId, state);
                }));

        //观察设备登录回调情况
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventClientLoginCB.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(clientLoginCB -> DeviceLoginCallbackToUiInterface(
                        clientLoginCB.getDid(),
                        clientLoginCB.getFunction(),
                        clientLoginCB.getEx_function_1(),
                        clientLoginCB.getIccid())));

    }

    /**
     * Called when buffering ends. It cancels the offline timeout, which stays cancelled until
     * reconnect replaces the timer, and resumes the auto-sleep timer only when isLiveControl
     * equals 1.
     */
    public void onBufferEnd() {
        if (mOfflineTimer != null) {
            mOfflineTimer.cancel();
        }
        if (device != null && device.deviceInfo != null) {
            if (device.deviceInfo.isLiveControl == 1) {
                AutoSleepTimerManager.getInstance().resumeTimer("onBufferEnd()");
            }
        }
    }


    /**
     * 点击重连方法
     */
    public void reconnect() {
        // Puts the UI back into the loading state, re-arms the timeout, and reconnects at the
        // saved streamindex. With no device it restarts the LAN search instead.
        LogUtils.dTag(TAG, "reconnect()");
        reconnectBtnVisibility.setValue(View.GONE);
        tvDiagnosisVisibility.setValue(View.GONE);
        playLoadingViewVisibility.setValue(View.VISIBLE);
        uc.showPlayLoadingViewLiveData.call();
        // The old timer is cancelled before it is replaced so its pending task cannot fire as
        // well. A timer is re-armed only if one already exists, so a fresh timeout needs initData
        // to have run.
        if (mOfflineTimer != null) {
            mOfflineTimer.cancel();
            mOfflineTimer = new Timer();
            mOfflineTimer.schedule(new OfflineTimeoutTask(), OFFLINE_TIME);
        }
        if (device != null) {
            device.reConnect(true, true);
            livePlayerManager.startVideo(streamindex,"LiveCalibrationFragmentViewModel#reconnect()");
        } else {
            UBICAPIs.p4p_client_stoplansearch();
            UBICAPIs.p4p_client_startlansearch(1, 100, 1000);
        }
    }

    /**
     * run() is called on the Timer's own thread, so the visibility changes are posted to the main
     * thread, where setValue must be called.
     */
    public class OfflineTimeoutTask extends TimerTask {

        @Override
        public void run() {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reconnectBtnVisibility.setValue(View.VISIBLE);
                    if (!UbiaUtil.isAPMode(UbiaApplication.getInstance().getApplicationContext())) {
                        // Same status-0 and non-AP condition as in uiHandler message 7, but here
                        // only the diagnosis label is shown and no help doc is requested.
                        if (device != null && device.deviceInfo.status == 0) {
                            tvDiagnosisVisibility.setValue(View.VISIBLE);
                        }
                    }
                    playLoadingViewVisibility.setValue(View.GONE);
                }
            });
        }
    }
}
