package cn.sylato.player.viewmodel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.UbiaApplication;
import cn.sylato.activity.feedback.IMUtil;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.DeviceListJsonV2Bean;
import cn.sylato.bean.EventResult;
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.ZjInfoBean;
import cn.sylato.device.ble.BleGattModel;
import cn.sylato.device.ble.BleManager;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.AppOnBackgroundEvent;
import cn.sylato.mv.data.busevent.BleDialogEventBus;
import cn.sylato.mv.data.busevent.BleGattStateEvent;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mv.data.busevent.PlayerEventAutoSleep;
import cn.sylato.mv.data.busevent.PlayerEventChangeCH;
import cn.sylato.mv.data.busevent.PlayerEventClientLoginCB;
import cn.sylato.mv.data.busevent.PlayerEventClientSessionClose;
import cn.sylato.mv.data.busevent.PlayerEventClientStatusCB;
import cn.sylato.mv.data.busevent.PlayerEventJumpToTFActivity;
import cn.sylato.mv.data.busevent.PlayerEventOnGetPetLaserList;
import cn.sylato.mv.data.busevent.PlayerEventOnGetPetLedList;
import cn.sylato.mv.data.busevent.PlayerEventOnGetPetSkillList;
import cn.sylato.mv.data.busevent.PlayerEventShowPermissionEvent;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.player.R;
import cn.sylato.player.bean.DeviceLoginData;
import cn.sylato.player.bean.OfflineReason;
import cn.sylato.player.repository.PlayerRepository;
import cn.sylato.player.util.AutoSleepTimerManager;
import cn.sylato.player.util.PlayerUtils;
import cn.sylato.player.util.ReportUtils;
import cn.sylato.util.ActivityHelper;
import cn.sylato.util.MD5Util;
import cn.sylato.util.PermissionUtil;
import cn.sylato.util.QRcodeUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.util.WifiAdmin;
import cn.sylato.widget.CommToastUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.bean.AdvancedSettings;
import com.cysatec.database.DeviceDB;
import com.cysatec.database.LocalDB;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.deviceHandle.LivePlayerManager;
import com.cysatec.deviceHandle.SplitMp4Manager;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.guide.lib.GuideViewFragment;
import com.http.ServerApiClient;
import com.sylato.p4p.UBICAPIs;
import com.sylato.serverapi.type.UbiaApiType_Card4gInfoReplyData;
import com.sylato.serverapi.type.UbiaApiType_Card4gInfoReq;
import com.sylato.serverapi.type.UbiaApiType_CardService;
import com.sylato.serverapi.type.UbiaApiType_CardServicesReplyData;
import com.sylato.serverapi.type.UbiaApiType_CardServicesRequest;
import com.sylato.serverapi.type.UbiaApiType_ClaimLifetimePlanItem;
import com.sylato.serverapi.type.UbiaApiType_ClaimLifetimePlanRequest;
import com.sylato.serverapi.type.UbiaApiType_DeviceAlexaReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceAlexaRequest;
import com.sylato.serverapi.type.UbiaApiType_DeviceAlexaUstReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceAlexaUstRequest;
import com.sylato.serverapi.type.UbiaApiType_DeviceDynamicInfo;
import com.sylato.serverapi.type.UbiaApiType_DeviceUpdateReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceUpdateRequest;
import com.sylato.serverapi.type.UbiaApiType_DiagHelpDoc;
import com.sylato.serverapi.type.UbiaApiType_GetAppUserGroupReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetAppUserGroupRequest;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceBindingInfoReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceBindingInfoRequest;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceDiagnoseHelpDocReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceDiagnoseHelpDocRequest;
import com.sylato.serverapi.type.UbiaApiType_GetDevicesDynamicInfoReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDevicesDynamicInfoRequest;
import com.sylato.util.IOTypeRespHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The view model holds one current device at a time: device, mDevice and mDevUID are set together
 * in initData and are read by nearly every method below.
 */
public class LiveSingleFragmentViewModel extends BaseAbViewModel<PlayerRepository> {

    /**
     * Appending the identity hash lets log lines from two live view instances that exist at the
     * same time be told apart.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    /**
     * Starts at 0. onBufferEnd sets it to 1 on its first run for a 4G device, so the auto-sleep
     * settings are requested from the server at most once per view model; later buffer ends only
     * resume the timer.
     */
    private int isLiveControl;

    /**
     * Looked up first in the in-memory DeviceManagerment list and then in the local DeviceDB. It
     * can still be null, so most callers guard it, but several paths (onBufferEnd, changeSound,
     * checkPassword, the uiHandler cases) dereference it directly and need initData to have found
     * a device.
     */
    public Device device;
    private boolean defaultMute;
    private boolean defaultPlaybackMute;
    /**
     * The same object as device.deviceInfo. switchCamera, changeCH and onResume write the chosen
     * stream index into it.
     */
    public DeviceInfo mDevice = null;
    public String mDevUID;
    /**
     * Injected through setLivePlayerManager. Most talk, record and video methods call it without a
     * null check, so it must be set before onResume or any command runs.
     */
    private LivePlayerManager livePlayerManager;
    /**
     * Held weakly so the view model does not keep the activity alive. Only the talk start methods
     * read it.
     */
    private WeakReference<Activity> mActivity;

    private GuideViewFragment.Builder builder;

    /**
     * Becomes true once a login callback for the current device has been handled, and stays true
     * for the life of the view model.
     */
    protected boolean isDeviceLoginCallbackToUiInterface = false;

    /**
     * A java.util.Timer cannot be scheduled again after cancel(), so reconnect replaces it with a
     * new Timer instead of reusing it. reconnect only re-arms it when initData has already created
     * one.
     */
    private Timer mOfflineTimer;
    public Timer mOnlineTimer;

    public String uid;

    public boolean isSettingBack;
    /**
     * 0 means no first frame yet. onPause uses it to force the live-end report and to compute
     * watching time, for example 1090 minus 1000 gives 90 seconds.
     */
    public int mFirstFrameTimestamp;    //首帧时间的秒时间戳
    public String birdImg;
    public int onlineNum;
    /**
     * jumpToTFActivity shows the SD-mounting dialog instead of navigating while this is 1.
     */
    public int sdStatus;
    public int battery;
    public boolean isRelay; //是否中继
    /**
     * setAPMode acts only while this is false. Only the direct command path sets it true, not the
     * GATT path.
     */
    public boolean isOpenAp;   //是否打开AP
    public boolean isCharging = false;//是否充电
    public int tempture = Integer.MIN_VALUE;

    /**
     * Delay in milliseconds before OfflineTimerTask runs, used by both initData and reconnect.
     */
    private int OFFLINE_TIME = 30000;
    private int viewTimeOutMs = 10000 / 2;
    /**
     * The stream index passed to every startVideo call. Besides 0 (SD) and 1 (HD), onResume can
     * set 2 or 255 for devices that support super-HD or automatic quality.
     */
    public int streamindex = 0;

    /**
     * These three fields describe a relay-authorization recovery that is waiting for the relay to
     * log in. The two pending fields are set together and cleared together.
     */
    private List<String> pendingRelayAuthorizationUids;
    private String pendingRelayAuthorizationUid;
    /**
     * Set once and never reset, so the recovery runs at most once per view model, whatever failure
     * started it.
     */
    private boolean relayAuthorizationRecoveryAttempted;

    /**
     * Reason code sent with the relay's authorization list in sendRelayAuthorizationAndRetry.
     */
    private static final int SEND_REASON_PREVIEW_RECOVERY = 2;
    /**
     * Same bound that handleReconnectFailure uses, written there as the literal 3, for silent
     * reconnects while the view is not active.
     */
    private static final int MAX_RECONNECTION_NUMBER = 3;
    private static final int CHECK_SIM = 225;

    /**
     * Empty until the first wrong-password retry or a password change. The -2005 handler moves it
     * from empty to defaultPwdA and then to defaultPwdB, and checkPassword treats any non-empty
     * value as a password that has to be replaced through getBindInfo.
     */
    public String defaultPwd = "";
    public String defaultPwdA = "<DEFAULT_VIEW_PASSWORD>";
    public String defaultPwdB = "admin";

    /**
     * Only the first onResume loads the stored mute and quality defaults, so a value the user
     * changes during the session is not overwritten when returning from another screen.
     */
    public boolean isFirstResume = true;
    /**
     * True while a runtime-permission request is pending. onPause then keeps the stream running
     * and onResume skips restarting it. onResume clears it at the end.
     */
    public boolean isShowPermission;

    /**
     * Set by the screen when the back button is pressed. onPause then stops the device client and
     * clears the flag.
     */
    public boolean isBackPressed = false;

    public boolean isBlueOpen = true;
    public boolean isHasBluePermission = true;

    //是否跳转到频率页面
    public static boolean isToFrequncyViewActivity;
    /**
     * Static, so it is shared by every instance. When set, onPause stops the device client.
     * onResume clears it together with isToFrequncyViewActivity.
     */
    public static boolean isToCloudActivity;

    /**
     * The message code for uiHandler. The message's obj carries the ICCID that checkICCID
     * compares.
     */
    public static final int CHECK_ICCID = 224;

    //蓝牙连接消息
    public static final int BLE_HANDLER_CONNECTING = 8;

    //显示重连按钮
    public MutableLiveData<Integer> reconnectBtnVisibility = new MutableLiveData<>(View.GONE);

    //显示诊断
    public MutableLiveData<Integer> tvDiagnosisVisibility = new MutableLiveData<>(View.GONE);

    //显示新加载布局
    public MutableLiveData<Integer> playLoadingViewVisibility = new MutableLiveData<>(View.VISIBLE);

    /**
     * Visibility of the cover shown when an expired device's flow has run out. The text below is
     * built once, when the view model is created, from two localized strings joined by a period.
     */
    public MutableLiveData<Integer> showAPModeIsExpireCoverVisibility = new MutableLiveData<>(View.GONE);
    public MutableLiveData<String> showAPModeIsExpireCoverText = new MutableLiveData<>(getString(R.string.pay_flow_has_expired) + "." + getString(R.string.main_if_your_device_is_nearby));

    //声音调节,是否显示
    public MutableLiveData<Integer> soundtouchRlVisibility = new MutableLiveData<>(View.GONE);

    //语音是否正在录音
    public MutableLiveData<Integer> micGifVisibility = new MutableLiveData<>(View.GONE);

    //直播画质
    public ObservableField<Integer> streamTypeBtn = new ObservableField<>(0);
    /**
     * Refreshed by refreshLiveQuality4K after each login callback, from the device's support for a
     * 4K option in the quality dialog.
     */
    public ObservableBoolean isLiveQuality4K = new ObservableBoolean(false);
    public ObservableField<Integer> btn3EyeMode = new ObservableField<>(3);

    //是否开启静音
    public ObservableField<Boolean> isMute = new ObservableField<>(false);

    //是否开启对讲
    public ObservableField<Boolean> isTalk = new ObservableField<>(false);

    //是否是前置摄像头
    public ObservableField<Boolean> isCameraFront= new ObservableField<>(true);
    //是否开启隐私模式
    public ObservableField<Boolean> isPrivateMode = new ObservableField<>(false);
    /**
     * These four flags are not written anywhere in this class, so they hold whatever the layout or
     * the fragment sets.
     */
    public ObservableField<Boolean> isMapOpen = new ObservableField<>(false);
    public ObservableField<Boolean> isPtzOpen = new ObservableField<>(false);
    public ObservableField<Boolean> isMonitorOpen = new ObservableField<>(false);
    public ObservableField<Boolean> isPetRecorderOpen = new ObservableField<>(false);

    //音效类型
    public ObservableInt soundTouchType = new ObservableInt(0);

    //------------ 横屏 ------------------
    public ObservableBoolean isLand = new ObservableBoolean(false);     //是否横屏
    //横屏的云台开关
    public ObservableBoolean isLandPtzOn = new ObservableBoolean(false);
    //横屏监控开关
    public ObservableBoolean isLandMonitorOn = new ObservableBoolean(false);

    //横屏2目显示模式
    public ObservableInt showMode2Eye = new ObservableInt(6);

    // 界面事件
    public LiveSingleFragmentViewModel.UIChangeObservable uc = new LiveSingleFragmentViewModel.UIChangeObservable();

    /**
     * Receives the hotspot instructions that getOpenAPSsidAfterDelay builds. It uses postValue
     * because that text is built in a delayed handler task.
     */
    public MutableLiveData<String> showSwitchWifiTipData = new MutableLiveData<>();

    /**
     * Holds the events the fragment observes. SingleLiveEvent fields carry one-shot actions such
     * as dialogs, toasts and clicks, with call() for events without data and postCall() where the
     * code may be off the main thread. The MutableLiveData fields keep their last value for
     * observers that subscribe later.
     */
    public class UIChangeObservable {

        // 过期遮罩
        public SingleLiveEvent showExpireExpireCover = new SingleLiveEvent<Void>();
        /**
         * Receives 1 when a LAN session comes up while the phone is in AP hotspot mode.
         */
        public SingleLiveEvent<Integer> changeEventListLiveData = new SingleLiveEvent<>();

        /**
         * Both are set with a null value. Only the emission matters to the observer.
         */
        public MutableLiveData startRecordLiveData = new MutableLiveData<>();
        public MutableLiveData stopRecordLiveData = new MutableLiveData<>();

        public SingleLiveEvent showMaxLimitDialogLiveData = new SingleLiveEvent<>();

        public SingleLiveEvent showPetLowPowerDialogLiveData = new SingleLiveEvent<>();

        public SingleLiveEvent showWrongViewAccPwdDialogLiveData = new SingleLiveEvent<>();

        public SingleLiveEvent showAutoSleepDialog = new SingleLiveEvent<>();
        public SingleLiveEvent showClaimLifeSuccessDialog = new SingleLiveEvent<>();
        public SingleLiveEvent showSdMountingDialog = new SingleLiveEvent<>();
        public SingleLiveEvent<String> showIccidInvalidDialog = new SingleLiveEvent<>();
        public SingleLiveEvent<String> showIccidInvalidDialogContactUs = new SingleLiveEvent<>();
        public SingleLiveEvent<String> showFlowExpireDialog = new SingleLiveEvent<>();
        public SingleLiveEvent<String> showFlowAlertDialog = new SingleLiveEvent<>();
        public SingleLiveEvent<String> showT32AovFlowExpireDialog = new SingleLiveEvent<>();

        //播放加载动画弹框
        public SingleLiveEvent showPlayLoadingViewLiveData = new SingleLiveEvent<>();
        public SingleLiveEvent hideAllLoadingViewLiveData = new SingleLiveEvent<>();
        public SingleLiveEvent toastVideoRecordFailLiveData = new SingleLiveEvent<>(); //Toast 弹框录像失败
        public SingleLiveEvent toastVideoRecordSuccessLiveData = new SingleLiveEvent<>(); //Toast 弹框录像成功

        /**
         * Not posted anywhere in this class.
         */
        public SingleLiveEvent<String> DeviceListCallbackInterfaceLiveData = new SingleLiveEvent<String>();
        //LiveView 登录回调
        public MutableLiveData<DeviceLoginData> LoginCallbackToUiLiveData = new MutableLiveData<DeviceLoginData>();
        //显示离线原因的弹框
        public SingleLiveEvent<OfflineReason> showOfflineReasonLiveData = new SingleLiveEvent<>();
        /**
         * Not fired in this class. onBufferEnd is called directly by the fragment instead.
         */
        public SingleLiveEvent onBufferEndLiveData = new SingleLiveEvent<Void>();
        //请求录音权限
        public SingleLiveEvent requestPermissionAudioLiveData = new SingleLiveEvent();
        //请求写入SD权限
        public SingleLiveEvent requestPermissionWriteStorageLiveData = new SingleLiveEvent();
        //显示对讲提示
        public SingleLiveEvent<Boolean> showMicTipLiveData = new SingleLiveEvent<>();
        //点击保存图片
        public SingleLiveEvent savePhotoClickLiveData = new SingleLiveEvent<>();
        //点击画质按钮
        public SingleLiveEvent qualityClickLiveData = new SingleLiveEvent<>();
        //点击地图按钮
        public SingleLiveEvent mapClickLiveData = new SingleLiveEvent<>();
        //点击3目按钮
        public SingleLiveEvent btn3EyeClickLiveData = new SingleLiveEvent<>();

        // 点击全屏按钮
        public SingleLiveEvent fullBtnClickLiveData = new SingleLiveEvent<>();
        //横屏切换PTZ按钮
        public SingleLiveEvent landPtzBtnClickLiveData = new SingleLiveEvent<>();
        //横屏切换2 Eye Show Mode
        public SingleLiveEvent landSetShowModeClickLiveData = new SingleLiveEvent<>();

        //是否显示领取终身套餐弹框
        public SingleLiveEvent showClaimLifeTimeDialogData = new SingleLiveEvent<>();
    }

    /**
     * Callbacks and bus subscriptions are not registered here. They are set up in onCreate and
     * registerRxBus.
     */
    public LiveSingleFragmentViewModel(@NonNull Application application) {
        super(application);
        LogUtils.dTag(TAG, "initViewObservableSubLiveData this=" + this);
    }

    /**
     * Asks the server for the device's Alexa binding. On code 0 it passes alexa_id and
     * timestamp_end to advancedSettings. Math.toIntExact throws ArithmeticException for a
     * timestamp outside the int range, which is caught and logged, so setAlexId is skipped. A
     * network error also closes any progress dialog.
     */
    @SuppressLint("CheckResult")
    private void getAlexaStatus(){
        LogUtils.dTag(TAG, "getAlexaStatus()");
        UbiaApiType_DeviceAlexaRequest request = new UbiaApiType_DeviceAlexaRequest();
        request.device_uid = mDevUID;
        ServerApiClient.getApiService().callDeviceAlexa(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if(response!= null ) {
                        LogUtils.dTag(TAG, "getAlexaStatus() response:" + response);
                        if(response.getCode() == 0){
                            long libstartTime = 0;
                            try {
                                libstartTime =((UbiaApiType_DeviceAlexaReplyData.Data)response.getData()).timestamp_end;
                                device.advancedSettings.setAlexId(((UbiaApiType_DeviceAlexaReplyData.Data)response.getData()).alexa_id,Math.toIntExact(libstartTime));
                            }catch (ArithmeticException e){
                                LogUtils.e(TAG,"getAlexaStatus exception e="+e.getMessage());
                            }
                        } else {
                            LogUtils.e(TAG,"getAlexaStatus error msg=" + response.getMsg());
                        }
                    }
                }, throwable -> {

                    LogUtils.eTag(TAG, "getAlexaStatus onFailure:" + throwable.getMessage() + throwable.getCause());
                    dismissDialog();
                });
    }

    /**
     * Cycles the sound effect 0, 1, 2 and back to 0, for example 2 becomes 3 and then resets to 0,
     * and pushes the new type to the device. It needs a non-null device.
     */
    public void changeSound(){
        LogUtils.dTag(TAG,"changeSound()  before soundTouchType=" + soundTouchType.get());
        int nextType = 0;
        nextType = soundTouchType.get()+1; //0 1 2
        if(nextType > 2){
            nextType = 0;
        }
        soundTouchType.set(nextType);

        device.changeSound(soundTouchType.get());
        LogUtils.dTag(TAG,"changeSound()  after soundTouchType=" + nextType);
    }

    /**
     * Press-and-hold talk: holding the button for 500 ms starts simplex talk, and lifting or
     * cancelling stops it. A release before 500 ms only cancels the pending start.
     */
    public class TalkSimplexTouchListener implements View.OnTouchListener{

        private static final int DELAY_MILLIS = 500;
        private boolean isRunnablePosted = false;
        /**
         * Created with no arguments, so it uses the looper of the thread that builds the listener.
         * micBtnTouch builds it while handling a UI command.
         */
        private final Handler handler = new Handler();

        /**
         * Clears the posted flag before starting talk, so the flag is true only while a start is
         * pending.
         */
        private final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                isRunnablePosted = false;
                startTalkSimplex();
            }
        };

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Checked on every event, so if the talk mode changes to duplex while a press is
            // pending, the pending start is dropped.
            if (shouldUseTalkDuplex()) {
                // 双向对讲时不使用按住说话
                handler.removeCallbacks(runnable);
                isRunnablePosted = false;
                // Returning false leaves the event unconsumed, so in duplex mode the view's normal
                // click handling still runs.
                return false;
            }
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    LogUtils.dTag("TalkSimplexTouchListener", "ACTION_DOWN hasRunnable = " + isRunnablePosted);
                    // The tip shows at once on press, before the delayed talk start.
                    uc.showMicTipLiveData.setValue(true);
                    isRunnablePosted = true;
                    handler.postDelayed(runnable, DELAY_MILLIS);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    LogUtils.dTag("TalkSimplexTouchListener", "ACTION_UP hasRunnable = " + isRunnablePosted);
                    // Removing the callback first prevents a start that is still pending from
                    // firing after release.
                    handler.removeCallbacks(runnable);
                    isRunnablePosted = false;
                    // stopTalkSimplex does nothing unless isTalk is true, so a short tap that
                    // never started talk passes through harmlessly.
                    stopTalkSimplex();
                    break;
            }
            // Consuming every event stops the view from also treating a press-and-hold as a click.
            return true;
        }
    }


    //是否开启蓝牙功能
    public boolean checkBlePermission(){
        // Both results are stored in the public fields so the UI can tell whether permission or
        // adapter state is missing. The method returns true only when both hold.
        isHasBluePermission = isHasBluetoothPermission();
        isBlueOpen = BleManager.isEnableBle();
        if(isHasBluePermission && isBlueOpen){
            return true;
        }
        return false;
    }

    /**
     * Returns false at the first permission that is not granted. An empty array returns true.
     */
    public boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(getApplication(), permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    //蓝牙权限
    public boolean isHasBluetoothPermission()
    {
        // On Android 12 and later the three runtime Bluetooth permissions are required. On earlier
        // versions fine location is what Bluetooth scanning needs.
        boolean hasBasicBluetoothPermission = true;
        String[] requiredPermissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {//android 12
            requiredPermissions = new String[]{
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.BLUETOOTH_CONNECT
            };
            hasBasicBluetoothPermission = hasPermissions(requiredPermissions);
            if(hasBasicBluetoothPermission){
                return true;
            }else{
                return false;
            }

        } else {
            requiredPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            hasBasicBluetoothPermission = hasPermissions(requiredPermissions);

            if(hasBasicBluetoothPermission){
                return true;
            }else{
                return false;
            }
        }
    }

    /**
     * Devices without a loaded Device object report no PTZ support.
     */
    public boolean isSupportPtz() {
        if(device != null){
            return DeviceUtil.isSupportPtz(device.deviceInfo);
        }
        return false;
    }

    /**
     * Only index 0 counts as SD. Values 1, 2 and 255 all return false.
     */
    public boolean isQualitySd() {
        return streamindex == 0;
    }

    // 点击静音按钮
    public BindingCommand audioBtnClickCommand = new BindingCommand<>(() ->
            onClickMute()
    );
    /**
     * Ignored until the device is connected and has shown its first frame. While simplex talk is
     * active the mute button is locked, because the press-and-hold path controls the mute state.
     * The toggle reads the player's actual audio state rather than the isMute field.
     */
    private void onClickMute() {
        LogUtils.dTag(TAG, "setMute()");
        if(device != null) {
            if (!device.isConnectSuccess()) {
                return;
            }
        }
        if(device != null) {
            if (!device.isOnFirstFrame()) {
                return;
            }
        }
        Boolean is_talk=isTalk.get();
        if (is_talk && !shouldUseTalkDuplex()) {
            return;
        }
        boolean audioMute = livePlayerManager.isAudioMute();
        if (!audioMute) {
            refreshMuteStatus(true);//直播的声音关闭
        } else {
            refreshMuteStatus(false);//直播的声音开启
        }
    }

    // 点击拍照按钮
    public BindingCommand photoBtnClickCommand = new BindingCommand<>(() ->
            uc.savePhotoClickLiveData.call()
    );


    // 点击对讲按钮
    public BindingCommand micBtnClickCommand = new BindingCommand<>(() ->
            micBtnClick()
    );
    /**
     * Works only in duplex talk mode, where a click toggles talk. In AP hotspot mode the sharing
     * permission check is skipped. Otherwise a user without talk permission gets no feedback.
     */
    private void micBtnClick() {
        LogUtils.dTag(TAG, "micBtnClickCommand()");
        if (!shouldUseTalkDuplex()) {
            return;
        }
        // The phone is connected straight to the device's hotspot here, so cloud sharing
        // permissions are not checked.
        if (UbiaUtil.isAPMode(UbiaApplication.getInstance().getApplicationContext())) {//返回ture ap模式
            switchTalkDuplex();
        } else {
            boolean talk = PermissionUtil.checkUbiaPermission(device.deviceInfo, PermissionUtil.permission_talk);//判断是否有对讲权限。
            if (talk) {
                switchTalkDuplex();
            }
        }
    }

    /**
     * Receives the touched view so that a press-and-hold listener can be attached to it.
     */
    public BindingCommand<View> micBtnTouchCommand = new BindingCommand<>((view) ->
            micBtnTouch(view)
    );
    /**
     * In simplex mode it installs a fresh TalkSimplexTouchListener on the view, so later touches
     * on that view drive press-and-hold talk. Each call replaces the previous listener.
     */
    private void micBtnTouch(View v) {
        LogUtils.dTag(TAG, "micBtnTouchCommand()");
        if (shouldUseTalkDuplex()) {
            // 不进入按住说话
            return;
        }
        if(device != null) {
            if (!device.isConnectSuccess()) {
                return;
            }
        }
        if(device != null) {
            if (!device.isOnFirstFrame()) {
                return;
            }
        }
        uc.showMicTipLiveData.setValue(true);
        v.setOnTouchListener(new TalkSimplexTouchListener());
    }

    // 点击录像按钮，加载中或显示重连按钮时不处理
    public BindingCommand recBtnClickCommand = new BindingCommand<>(() -> {
        // Record clicks are ignored while the loading view or the reconnect button is visible,
        // because no stream is playing then.
        if (playLoadingViewVisibility.getValue() != View.VISIBLE
                && reconnectBtnVisibility.getValue() != View.VISIBLE) {
            recordBtnClick();
        }
    });

    //直播画质
    public BindingCommand qualityBtnClickCommand = new BindingCommand<>(() ->
            uc.qualityClickLiveData.call()
    );


    //3d 音频
    public BindingCommand soundBtnClickCommand = new BindingCommand<>(() ->
            changeSound()
    );
    //sd卡录像文件
    public BindingCommand sdBtnClickCommand = new BindingCommand<>(() ->
            sdBtnCLick()
    );
    /**
     * Opens SD-card playback once the session is ready and the user has playback permission.
     */
    private void sdBtnCLick(){
        if(device != null) {
            if (!device.isConnectSuccess()) {
                return;
            }
        }
        if(device != null) {
            if (!device.isOnFirstFrame()) {
                return;
            }
        }
        if (!PermissionUtil.hasUbiaPermission(device.deviceInfo, PermissionUtil.permission_playback)) {//没有权限
            CommToastUtil.showToast(R.string.setting_share_permission_tip);     //提示分享权限
            return;
        }

        // Timeline devices enter playback at position -1, the others at position 0. The value is
        // passed as the "position" extra.
        int entry = 0;
        if(DeviceUtil.isTimeline(device.deviceInfo)){
            entry = -1;
        }
        jumpToTFActivity(entry, 0, 0, null);
    }

    //本地文件
    public BindingCommand localFileBtnClickCommand = new BindingCommand<>(() ->

            localFileBtnClick()
    );
    /**
     * Local recordings need both playback permission and storage write permission. Without the
     * second, it asks for it and sets isShowPermission so the pause and resume caused by the
     * dialog keep the stream running.
     */
    private void localFileBtnClick(){
        if (!PermissionUtil.hasUbiaPermission(device.deviceInfo, PermissionUtil.permission_playback)) {//没有权限
            CommToastUtil.showToast(R.string.setting_share_permission_tip);     //提示分享权限
            return;
        }
        if (PermissionUtil.hasSystemPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            isShowPermission = false;
            ARouter.getInstance()
                    .build("/player/playback/activity/local")
                    .withString("device_uid", mDevUID)
                    .navigation();
        } else {
            isShowPermission = true;
            uc.requestPermissionWriteStorageLiveData.call();
        }
    }

    /**
     * Manual reconnect. It passes through the same isOnActive gate as reconnects triggered by the
     * network.
     */
    public BindingCommand reconnectBtnClickCommand = new BindingCommand<>(() ->
            reconnect("reconnectBtnClickCommand")
    );

    /**
     * Shows the server's diagnosis tips for the current device in the offline-reason dialog.
     */
    public BindingCommand diagnosisBtnClickCommand = new BindingCommand<>(() ->

            getDiagDoc(device)
    );

    // 点击全屏按钮
    public BindingCommand fullBtnClickCommand = new BindingCommand<>(() ->
            uc.fullBtnClickLiveData.call()
    );


    // 点击横屏 切换PTZ
    public BindingCommand btnLandPtzClickCommand = new BindingCommand<>(() ->
            isLandPtzOn.set(!isLandPtzOn.get())
    );

    // 点击横屏 切换2 Eye Show Mode
    public BindingCommand btnLand2EyeShowModeClickCommand = new BindingCommand<>(() ->
            uc.landSetShowModeClickLiveData.call()
    );

    // 点击横屏 切换Monitor
    public BindingCommand btnLandMonitorClickCommand = new BindingCommand<>(() ->
            isLandMonitorOn.set(!isLandMonitorOn.get())
    );

    // 点击切换摄像头
    public BindingCommand btnSwitchCameraClickCommand = new BindingCommand<>(() ->
            switchCamera()
    );

    // 点击地图按钮
    public BindingCommand btnSwitchMapClickCommand = new BindingCommand<>(() ->
            uc.mapClickLiveData.call()
    );

    // 点击切换3Eye模式
    public BindingCommand btn3EyeClickCommand = new BindingCommand<>(() ->
            uc.btn3EyeClickLiveData.call()
    );

    // 点击切换Monitor
    public BindingCommand btnSwitchMonitorClickCommand = new BindingCommand<>(() ->
    {
    }
    );

    /**
     * Stored weakly, so the talk methods receive null if the activity has already been collected.
     */
    public void setActivity(FragmentActivity activity) {
        this.mActivity = new WeakReference<>(activity);
    }

    public void setLivePlayerManager(LivePlayerManager livePlayerManager) {
        this.livePlayerManager = livePlayerManager;
    }

    /**
     * Resolves the device, syncs the current sound effect to it, starts the 30-second offline
     * timer and resets the auto-sleep counter. The timer starts even when no device is found.
     * onResume and the callbacks read the fields set here.
     */
    public void initData(String uuid) {
        LogUtils.dTag(TAG, "initData(" + uuid + ")");

        // The in-memory device list is preferred. The database copy is only a fallback when the
        // UID is not loaded.
        device = DeviceManagerment.getDevice(uuid);
        LogUtils.dTag(TAG, "liveview 111  device = " + device);
        if(device == null){
            LogUtils.dTag(TAG, "liveview 222   device = null " + device);
            DeviceDB deviceDB = new DeviceDB(UbiaApplication.getInstance().getApplicationContext());
            device = deviceDB.getLocalDevice(uuid);
            LogUtils.dTag(TAG, "liveview 333  device db = null " + device);
        }
        LogUtils.dTag(TAG, "liveview 444  initData(" + device+")");

        // mDevUID and mDevice stay unset when both lookups fail, so later code that reads them
        // sees null.
        if (device != null) {
            mDevUID = uuid;
            mDevice = device.deviceInfo;
            // 把当前设备的音效同步到SDK
            device.changeSound(soundTouchType.get());
        }
        // Runs OfflineTimerTask once after OFFLINE_TIME unless onBufferEnd, reconnect, onDestroy
        // or a pet-recorder login cancels it first.
        mOfflineTimer = new Timer();
        mOfflineTimer.schedule(new OfflineTimerTask(), OFFLINE_TIME);//启动定时器30s
        LogUtils.dTag(TAG, "initData()中开启【30秒后重连按钮】");
        // Restarts the auto-sleep count for this viewing session.
        AutoSleepTimerManager.getInstance().resetCurrentSecond("initData()");
    }

    /**
     * The Timer thread fires this task, and it switches to the UI thread because LiveData.setValue
     * must be called on the main thread.
     */
    public class OfflineTimerTask extends TimerTask {

        @Override
        public void run() {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Expired devices keep their expiry cover, so no reconnect button is shown for
                    // them.
                    if (device != null && device.deviceInfo.isExpire) {
                        // 已过期不处理
                    } else {
                        //正常连接，超过30秒后会出现重连按钮
                        LogUtils.dTag(TAG, "OfflineTimerTask 30秒超时已到，显示重连按钮");
                        uc.hideAllLoadingViewLiveData.call();
                        reconnectBtnVisibility.setValue(View.VISIBLE);
                        // Posts a session-close event with state 0 so other subscribers refresh
                        // their state.
                        RxBus.getDefault().post(new PlayerEventClientSessionClose(0));
                        // The diagnosis entry is offered only outside AP mode and only when the
                        // device's recorded status is 0, the offline value used elsewhere in this
                        // class.
                        if (!UbiaUtil.isAPMode(UbiaApplication.getInstance().getApplicationContext())) {
                            if (device != null && device.deviceInfo.status == 0) {
                                tvDiagnosisVisibility.setValue(View.VISIBLE);
                            }
                        }
                        // Any recording or talk in progress is stopped, since the stream is
                        // treated as lost.
                        stopRecord();
                        stopTalk();
                    }
                }
            });

        }

    }

    /**
     * Only router devices of type 35 with router info can be expired. Either an "expired" package
     * status or a "run_out" flow status counts.
     */
    public boolean isCameraRouterExpired() {//判断设备是否过期
        if(device == null){
            return false;
        }
        long DEVICE_TYPE_ZJ = 35;
        if(device.deviceInfo.deviceType == DEVICE_TYPE_ZJ && device.deviceInfo.zj_router_info != null ){
            String cardPkgExpireStatus = device.deviceInfo.zj_router_info.card_pkg_expire_status;
            if(cardPkgExpireStatus != null && cardPkgExpireStatus.equals("expired")){//过期的
                return true;
            }

            String cardPkgFlowStatus = device.deviceInfo.zj_router_info.card_pkg_flow_status;
            if(cardPkgFlowStatus != null && cardPkgFlowStatus.equals("run_out")){//流量用完
                return true;
            }
        }

        return false;
    }


    /**
     * Decides whether live video may start on a SIM-card device. Only the first returned item is
     * checked. A card that is not ubia starts the stream. A ubia card blocks it only when its
     * limited flow is used up, or when its unlimited plan has expired and can be refilled. A
     * non-zero code, an empty item list or a network error starts nothing.
     */
    @SuppressLint("CheckResult")
    public void getCardServices(boolean isT32AOV) {
        if (device == null) {
            return;
        }
        // The request carries exactly one ICCID, the current device's.
        List<String> iccids = new ArrayList<>();
        iccids.add(device.deviceInfo.iccid);
        UbiaApiType_CardServicesRequest request = new UbiaApiType_CardServicesRequest();
        request.iccids = iccids;
        ServerApiClient.getApiService().callCardServices(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.getCode() == 0) {
                        UbiaApiType_CardServicesReplyData.Data data = (UbiaApiType_CardServicesReplyData.Data) response.getData();
                        if (data != null) {
                            List<UbiaApiType_CardService> items = data.items;
                            if (items != null && !items.isEmpty()) {
                                // The server's item order decides which card is judged, because
                                // only items.get(0) is read.
                                UbiaApiType_CardService firstItem = items.get(0);
                                if (firstItem != null && firstItem.is_ubia_card != null && firstItem.is_ubia_card) {
                                    // Every break out of this labeled block means the SIM can
                                    // still serve, so control continues to the start-live code
                                    // after the block.
                                    checkSimExhaust:
                                    {
                                        // A null byte count is treated as flow remaining. For
                                        // example 0 bytes left falls through to the expiry dialog.
                                        if (!firstItem.is_flowsize_unlimited) {
                                            // 流量有限量，还有剩余流量
                                            if (firstItem.flow_bytes_left == null || firstItem.flow_bytes_left > 0) {
                                                break checkSimExhaust;
                                            }
                                        } else {
                                            // 流量无限量，判断套餐是否已过期且可充值
                                            int nowTs = (int) (System.currentTimeMillis() / 1000);
                                            // For example, expired_utc 1000 with the current time
                                            // 1001 is past expiry, and if can_refill is true the
                                            // flow-expired dialog is shown instead of the stream.
                                            if (firstItem.expired_utc == null || nowTs <= firstItem.expired_utc) {
                                                break checkSimExhaust;
                                            }
                                            if (firstItem.can_refill == null || !firstItem.can_refill) {
                                                break checkSimExhaust;
                                            }
                                        }
                                        // SIM卡流量已用完，停止直播
                                        if (isT32AOV) {
                                            // T32AOV devices get their own expiry dialog and no
                                            // text message.
                                            uc.showT32AovFlowExpireDialog.postCall();
                                            return;
                                        }
                                        uc.showFlowExpireDialog.setValue(getString(R.string.main_4g_flow_has_expired));
                                        return;
                                    }
                                    // SIM卡没有用完，继续启动直播
                                    if (device != null && livePlayerManager != null) {
                                        // Starts the client and the video together. This is the
                                        // only place this method starts the stream.
                                        device.startClient(true, true);
                                        livePlayerManager.startVideo(streamindex, "LiveSingleFragmentViewModel#getCardServices()1");
                                    }
                                    return;
                                }
                                if (device != null && livePlayerManager != null) {
                                    device.startClient(true, true);
                                    livePlayerManager.startVideo(streamindex, "LiveSingleFragmentViewModel#getCardServices()2");
                                }
                            }
                        }
                    } else {
                        response.getCode();
                    }
                }, throwable -> {
                });
    }


    /**
     * Only for expired devices: after 10 seconds it sets the expiry cover text again to the same
     * two-string message used at creation. It needs a non-null device.
     */
    public void getConnectedSsidAfterDelay() {
        if (device.deviceInfo.isExpire) {
            // Posted on uiHandler, so onDestroy drops it if the view closes within the 10 seconds.
            uiHandler.postDelayed(
                    () -> showAPModeIsExpireCoverText.setValue(getString(R.string.pay_flow_has_expired) + "." + getString(R.string.main_if_your_device_is_nearby)), 10 * 1000);
        }
    }

    /**
     * Chooses the next action from the isTalk field, not from the player's state.
     */
    public void switchTalkDuplex() {
        LogUtils.dTag(TAG, "switchTalkDuplex()");
        if (!(Boolean)isTalk.get()) {
            startTalkDuplex();
        } else {
            stopTalkDuplex();
        }
    }

    //开启对讲
    private void startTalkDuplex() {
        // Talk starts only on a connected session that has a first frame, and only with
        // RECORD_AUDIO granted. Otherwise it asks for the permission and flags isShowPermission.
        if(device != null) {
            if (!device.isConnectSuccess()) {
                return;
            }
        }
        if(device != null) {
            if (!device.isOnFirstFrame()) {
                return;
            }
        }

        if (PermissionUtil.hasSystemPermission(Manifest.permission.RECORD_AUDIO)) {
            isShowPermission = false;
            // Talk starts before the status update. Audio is then turned on so the user hears the
            // device during two-way talk.
            livePlayerManager.startTalk(mActivity.get());
            refreshTalkStatus(true);
            //对讲时打开声音
            refreshMuteStatus(false);
        } else {
            isShowPermission = true;
            uc.requestPermissionAudioLiveData.call();
        }
    }

    /**
     * 停止对讲
     */
    private void stopTalkDuplex() {
        // Audio is left unmuted after talk ends, whatever the mute state was before talk began.
        livePlayerManager.stopTalk();
        refreshTalkStatus(false);
        refreshMuteStatus(false);
    }


    /**
     * False when no device is loaded.
     */
    public void refreshLiveQuality4K() {
        isLiveQuality4K.set(device != null && DeviceUtil.isLiveQualityDialogSupport4K(device.deviceInfo));
    }

    /**
     * Does nothing unless talk is active. It picks the stop routine that matches the current talk
     * mode.
     */
    private void stopTalk() {
        if ((Boolean)isTalk.get()) {
            if (shouldUseTalkDuplex()) {
                stopTalkDuplex();
            } else {
                stopTalkSimplex();
            }
        }
    }

    //是否使用双向对讲模式
    public boolean shouldUseTalkDuplex() {
        //优先使用功能表
        if(device != null){
            // Order of priority: the device's capability table decides when it lists duplex
            // support, then a device default of simplex forces simplex, and otherwise the user's
            // stored preference decides.
            AdvancedSettings advancedSettings = device.advancedSettings;
            if(advancedSettings != null && advancedSettings.isSupportTalkDuplex){
                // For example, a device with isSupportTalkDuplex true and talkDuplexSetting 0 uses
                // press-and-hold, whatever the user's preference says.
                return advancedSettings.talkDuplexSetting == 1;
            }
        }
        //默认模式
        if(device != null && device.deviceInfo.vd_default_talk_simplex == 1){
            // Reached only when the capability table does not list duplex support.
            return false;
        }
        //设置选项
        return SharedPreferencesMaganger.getTalkDuplex(UbiaApplication.getInstance().getApplicationContext(), getHelper().getConfig("USER_NAME"));

    }

    //setIsTalk
    public void refreshTalkStatus(boolean isTalk) {
        // Besides the flag, it shows the sound-effect panel when talk starts and the user has
        // enabled effects, and always hides the panel when talk stops.
        LogUtils.dTag(TAG, "refreshTalkStatus() isTalk=" + isTalk);
        this.isTalk.set(isTalk);

        if (isTalk) {
            boolean b = SharedPreferencesMaganger.isUseSoundTouch(UbiaApplication.getInstance().getApplicationContext(), getHelper().getConfig("USER_NAME"));
            if (b) {//是否使用音效
                soundtouchRlVisibility.setValue(View.VISIBLE);
            }
        } else {
            soundtouchRlVisibility.setValue(View.GONE);
        }
    }

    /**
     * The field always changes, but the player is only told when a device is loaded.
     */
    public void refreshMuteStatus(boolean isMute) {
        LogUtils.dTag(TAG, "refreshMuteStatus() isMute=" + isMute);
        this.isMute.set(isMute);
        if(device != null) {
            if (isMute) {
                livePlayerManager.closeVoice();
            } else {
                livePlayerManager.openVoice();
            }
        }
    }

    //按住说话开启对讲
    private void startTalkSimplex() {
        // Press-and-hold talk needs both the device's talk permission and RECORD_AUDIO. Without
        // the device permission it returns silently, without requesting anything.
        LogUtils.dTag(TAG, "startTalkSimplex()");
        if (PermissionUtil.checkUbiaPermission(device.deviceInfo, PermissionUtil.permission_talk)) {
            if (PermissionUtil.hasSystemPermission(Manifest.permission.RECORD_AUDIO)) {
                isShowPermission = false;
                refreshTalkStatus(true);
                livePlayerManager.startTalkSimplex(mActivity.get());
                // Live audio is muted while the button is held. stopTalkSimplex turns it back on.
                refreshMuteStatus(true);
                micGifVisibility.setValue(View.VISIBLE);
            } else {
                isShowPermission = true;
                uc.requestPermissionAudioLiveData.call();
            }
        }
    }

    /**
     * The isTalk check lets this run safely from release, pause or the offline timer even when no
     * talk was started.
     */
    private void stopTalkSimplex() {
        LogUtils.dTag(TAG, "stopTalkSimplex() isTalk=" + isTalk.get());
        if ((Boolean)isTalk.get()) {
            livePlayerManager.stopTalkSimplex();
            refreshTalkStatus(false);
            refreshMuteStatus(false);
            micGifVisibility.setValue(View.GONE);
        }
    }

    // 切换摄像头
    public void switchCamera() {
        // Only a connection is required here. Unlike changeCH, it does not wait for the first
        // frame.
        if(device != null) {
            if (!device.isConnectSuccess()) {
                return;
            }
        }
        ActivityHelper helper = getHelper();
        // The saved "SWITCHHD" flag is cleared on every camera switch. changeCH clears it the same
        // way.
        helper.saveConfig("SWITCHHD", false);
        // Recording stops before the stream is restarted on the other index, so a recording does
        // not span the switch.
        stopRecord();
        // Stream 0 is treated as the front camera and stream 1 as the other one. The index is
        // mirrored into mDevice, streamindex and isCameraFront.
        if (mDevice.getStreamIndex() == 0) {
            mDevice.setStreamIndex(1);
            streamindex = 1;
            isCameraFront.set(false);
        } else {
            mDevice.setStreamIndex(0);
            streamindex = 0;
            isCameraFront.set(true);
        }
        // The private-mode state is refreshed from the device info on each switch.
        isPrivateMode.set(device.deviceInfo.private_mode == 1);
        uc.showPlayLoadingViewLiveData.call();
        // A full startVideo restart, not the in-place stream change that changeCH uses.
        livePlayerManager.startVideo(streamindex ,"LiveSingleFragmentViewModel#switchCamera()");
    }

    /**
     * Does nothing when a recording is already running, so repeated calls do not restart it.
     */
    public void startRecord() {
        LogUtils.dTag(TAG, "startRecord()");
        if(device != null) {
            if (!device.isConnectSuccess()) {
                return;
            }
        }
        if(device != null) {
            if (!device.isOnFirstFrame()) {
                return;
            }
        }

        if (!livePlayerManager.isVideoRecording()) {
            livePlayerManager.startRecord();
            uc.startRecordLiveData.setValue(null);
        }
    }

    /**
     * Stops a running recording. A clip of 3000 ms or less is deleted and reported as failed, and
     * a longer one is queued for MP4 splitting and reported as saved. For example a 2500 ms clip
     * is deleted. Any exception is printed and stopRecordLiveData is then not fired.
     */
    public void stopRecord() {
        LogUtils.dTag(TAG, "stopRecord() ");
        // With no device loaded there is nothing to stop, so livePlayerManager is not called.
        if (device != null) {
            if (livePlayerManager.isVideoRecording()) {
                try {
                    livePlayerManager.stopRecord();

                    if (livePlayerManager.getRecordingTime() <= 3 * 1000) {     //录像时间过短，删除文件
                        File file = new File(livePlayerManager.getRecordFilePath());
                        // The fail toast is shown only when the short file actually existed and
                        // was removed.
                        if (file.exists()) {
                            file.delete();
                            // postCall is used because callers include the offline timer task and
                            // the network listener.
                            uc.toastVideoRecordFailLiveData.postCall();
                        }
                    } else {
                        //将录像的文件路径加入分割列表
                        SplitMp4Manager.getInstance().addSplitPath(livePlayerManager.getRecordFilePath());
                        uc.toastVideoRecordSuccessLiveData.postCall();
                    }

                    uc.stopRecordLiveData.setValue(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * A storage permission check guards both starting and stopping. Without the permission it
     * requests it and flags isShowPermission.
     */
    public void recordBtnClick() {
        LogUtils.dTag(TAG, "recordBtnClick()");
        boolean writeStorage = PermissionUtil.hasSystemPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writeStorage) {//有写入权限
            isShowPermission = false;
            if (!livePlayerManager.isVideoRecording()) {
                startRecord();
            } else {
                stopRecord();
            }
        } else {
            isShowPermission = true;
            uc.requestPermissionWriteStorageLiveData.call();
        }
    }

    /**
     * Clears any sticky login event left on the bus so this view does not react to a login from an
     * earlier session. It registers this object with EventBus for the GATT events and starts
     * network monitoring. onDestroy undoes both registrations.
     */
    @Override
    public void onCreate() {
        LogUtils.dTag(TAG, "onCreate()");
        RxBus.getDefault().removeStickyEvent(PlayerEventClientLoginCB.class);
        EventBus.getDefault().register(this);

        NetworkUtils.registerNetworkStatusChangedListener(onNetworkStatusChangedListener);
    }

    private void deInitCallback() {
    }

    /**
     * Called when the first buffer ends and playback begins. It cancels the offline timer, then
     * for 4G devices fetches the auto-sleep settings once, or on later calls resumes the timer
     * when the server enabled live control. It needs a non-null device.
     */
    public void onBufferEnd() {
        cancelOfflineTimer("onBufferEnd()");
        DeviceInfo info = device.deviceInfo;
        if (info.is4GDevice) {
            if (isLiveControl == 0) {
                isLiveControl = 1;
                getAutoSleepServer();
            } else if (info.isLiveControl == 1) {
                // info.isLiveControl becomes 1 only after getAutoSleepServer gets a live-control
                // answer, so before that answer arrives, later buffer ends do nothing.
                AutoSleepTimerManager.getInstance().resumeTimer("onBufferEnd()");
            }
        }
    }

    /**
     * Cancels without clearing the field, so reconnect still sees a timer and replaces it with a
     * new one.
     */
    public void cancelOfflineTimer(String callFrom) {
        if (mOfflineTimer != null) {
            mOfflineTimer.cancel();
            LogUtils.dTag(TAG, "cancelOfflineTimer() callFrom=" + callFrom);
        }
    }

    /**
     * Cleanup order: device callbacks and pending handler work first, then the offline timer,
     * EventBus, a GPS report, BLE, the network listener and the auto-sleep timer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.dTag(TAG, "onDestroy()");
        deInitCallback();
        if (device != null) {
            // Clears the session's auto-sleep time on the shared device object, which may outlive
            // this view model.
            device.deviceInfo.autoSleepTime = 0;
            if (device.advancedSettings != null) {//移除回调。
                device.advancedSettings.removeHandler();
            }
        }

        if (uiHandler != null) {
            // Passing null removes every pending message and runnable, including the delayed SSID
            // check and the delayed BLE reconnect.
            uiHandler.removeCallbacksAndMessages(null);
        }
        cancelOfflineTimer("onDestroy()中取消【30秒后重连按钮】");
        EventBus.getDefault().unregister(this);
        // Sends a GPS report for the device as the view closes.
        ReportUtils.reportGps(device, mDevUID);
        //释放蓝牙
        BleManager.releaseGattDev();

        NetworkUtils.unregisterNetworkStatusChangedListener(onNetworkStatusChangedListener);

        //释放自动休眠计时器
        AutoSleepTimerManager.getInstance().releaseTimer();
    }


    //网络状态监听
    private NetworkUtils.OnNetworkStatusChangedListener onNetworkStatusChangedListener = new NetworkUtils.OnNetworkStatusChangedListener() {

        // Both connect and disconnect trigger a reconnect, which itself does nothing while the
        // view is inactive. Expired in-car AOV devices outside AP mode get the expiry cover
        // instead.
        @Override
        public void onConnected(NetworkUtils.NetworkType networkType) {
            LogUtils.dTag(TAG, "onNetworkStatusChangedListener onConnected()");
            if (device != null && DeviceUtil.isAOVInCar(device.deviceInfo)) {
                if (!UbiaUtil.isAPMode(getApplication()) && device.deviceInfo.isExpire) {
                    uc.showExpireExpireCover.call();
                    return;
                }
            }
            reconnect("onNetworkStatusChangedListener#onConnected");
        }

        @Override
        public void onDisconnected() {
            LogUtils.dTag(TAG, "onNetworkStatusChangedListener onDisconnected()");
            if (device != null && DeviceUtil.isAOVInCar(device.deviceInfo)) {
                if (!UbiaUtil.isAPMode(getApplication()) && device.deviceInfo.isExpire) {
                    uc.showExpireExpireCover.call();
                    return;
                }
            }
            reconnect("onNetworkStatusChangedListener#onDisconnected");
        }
    };


    /**
     * Resets the session: stops recording and talk, shows the loading view, re-arms the 30-second
     * timer if one exists, and restarts the client and the video. With no device loaded it
     * restarts the local LAN search instead. Calls made while the view is inactive are dropped.
     */
    public void reconnect(String callFrom) {
        LogUtils.dTag(TAG, "reconnect() callFrom=" + callFrom + " isOnActive=" + isOnActive);
        if (!isOnActive) {
            return;
        }
        stopRecord();
        stopTalk();
        // Every loading view is hidden first so that only the play-loading view is shown.
        uc.hideAllLoadingViewLiveData.call();
        uc.showPlayLoadingViewLiveData.call();
        if (mOfflineTimer != null) {
            mOfflineTimer.cancel();
            LogUtils.dTag(TAG, "reconnect()中取消【30秒后重连按钮】");

            // A new Timer is needed because a cancelled Timer cannot be scheduled again.
            mOfflineTimer = new Timer();
            mOfflineTimer.schedule(new OfflineTimerTask(), OFFLINE_TIME);
            LogUtils.dTag(TAG, "reconnect()中开启【30秒后重连按钮】");
        }
        if (device != null) {
            // The player is restarted right after the client, on the current streamindex.
            device.reConnect(true, true);
            livePlayerManager.startVideo(streamindex, "LiveSingleFragmentViewModel#reconnect()");
        } else {
            UBICAPIs.p4p_client_stoplansearch();//先清除本地搜索
            UBICAPIs.p4p_client_startlansearch(1, 100, 1000);//发起本地搜索
        }
    }

    @Override
    public void onResume() {
        LogUtils.dTag(TAG, "onResume() isFirstResume=" + isFirstResume);
        super.onResume();
        // First resume: apply the user's stored mute default, then work out the stream index. Any
        // stored value other than 0 maps to 1, then super-HD support sets 2 and automatic-quality
        // support sets 255. The automatic check runs last, so it wins when both apply.
        if(isFirstResume){
            //静音
            defaultMute = SharedPreferencesMaganger.getDefaultMuteLive(UbiaApplication.getInstance().getApplicationContext(), getHelper().getConfig("USER_NAME"));
            if (defaultMute) {//如果是静音
                refreshMuteStatus(true);
                LogUtils.dTag(TAG, "onResume() isMute=" + this.isMute.get());
            } else {
                refreshMuteStatus(false);
                LogUtils.dTag(TAG, "onResume() isMute=" + this.isMute.get());
            }

            //画质
            streamindex = SharedPreferencesMaganger.getDefaultVideoQuality(UbiaApplication.getInstance().getApplicationContext(), getHelper().getConfig("USER_NAME"));
            LogUtils.dTag(TAG, "onResume() SharedPreferencesMaganger streamindex=" + streamindex);
            // For example, a stored value of 3 becomes 1.
            if (streamindex == 0) {//0 标清,1是高清
                streamindex = 0;
            } else {
                streamindex = 1;
            }

            if(device != null && DeviceUtil.isAOVInCarApModeSupportSuperHd(device.deviceInfo)) {
                streamindex = 2;//支持超清时直接使用超清
            }

            if(device != null && DeviceUtil.isLiveQualityDialogSupportAuto(device.deviceInfo)) {
                streamindex = 255;//支持自动画质
            }

            // The chosen index is written to mDevice only when a device is loaded, but
            // streamTypeBtn always shows it.
            if(device != null && mDevice != null) {
                mDevice.setStreamIndex(streamindex);
            }
            streamTypeBtn.set(streamindex);
        }
        // When returning from a permission dialog, the stream was never stopped in onPause, so it
        // is not restarted here.
        if (!isShowPermission) {
            initCallback();
            // Stays false when no device is loaded. Otherwise it is true only while the phone is
            // in AP hotspot mode.
            boolean isConnectType = false;
            if(device == null){
            }else{
                isConnectType = UbiaUtil.isAPMode(getApplication());
            }

            // An empty device list means the app has not loaded its device list, so SIM devices
            // are checked with the server and the others reconnect if needed and start video.
            if (DeviceManagerment.DeviceList == null
                    || DeviceManagerment.DeviceList.isEmpty()) {//设备列表为空
                // Outside AP mode, a device with the app's own SIM must pass getCardServices,
                // which starts the client and video itself only when the SIM can still serve.
                if(device!= null && device.deviceInfo.ourSim == 1 && !isConnectType){
                    getCardServices(false);
                }else{
                    if(device != null) {
                        if (!device.isConnectSuccess()) {
                            reconnect("onResume#emptyDeviceList");
                        }
                        livePlayerManager.startVideo(streamindex, "LiveSingleFragmentViewModel#onResume()");
                    }
                }
            } else {//设备列表不为空

                // With no device loaded, nothing starts.
                if(device == null){

                }else if(!StringUtils.isEmpty(device.deviceInfo.belong)){
                    // A non-empty belong field skips the expiry and connection checks and starts
                    // the client and video directly.
                    device.startClient(true, true);
                    livePlayerManager.startVideo(streamindex, "LiveSingleFragmentViewModel#onResume()");
                } else if ((device != null) && (device.deviceInfo.isExpire
                        && !isConnectType)) {
                    //已经过期不在ap模式下
                    if (!DeviceUtil.isAOVInCar(device.deviceInfo)) {
                        // Expired in-car AOV devices start nothing here. The network listener
                        // shows their expiry cover instead.
                        getCardServices(false);
                    }
                } else {
                    // The normal path: reconnect only when the session is down, then start video
                    // on the current index.
                    if(device != null) {
                        if (!device.isConnectSuccess()) {
                            reconnect("onResume#deviceList");
                        }
                        livePlayerManager.startVideo(streamindex, "LiveSingleFragmentViewModel#onResume()");
                    }
                }
            }
        }
        // Each of these flags is meant for one resume only, so all of them are cleared whichever
        // branch ran.
        isFirstResume = false;
        isShowPermission = false;
        isSettingBack = false;
        isToFrequncyViewActivity = false;
        isToCloudActivity = false;
    }

    @Override
    public void onPause() {
        LogUtils.dTag(TAG, "onPause() isBackPressed=" + isBackPressed);
        // Normal pause: stop recording, talk and video, then send the live-end report. This is
        // skipped while a permission dialog is open, so the stream survives the dialog.
        if(!isShowPermission) {
            try {
                if(device != null){
                    stopRecord();

                    stopTalk();

                    livePlayerManager.stopVideo("LiveSingleFragmentViewModel#onPause()");

                    // A live-end report is forced when no first frame was ever shown. In that case
                    // the watching time is 0.
                    boolean forceReport = mFirstFrameTimestamp == 0;
                    int watching_time = mFirstFrameTimestamp == 0 ? 0
                            : (int) (System.currentTimeMillis() / 1000) - mFirstFrameTimestamp;
                    ReportUtils.reportLiveEnd(device, forceReport, "", mFirstFrameTimestamp, watching_time,
                            device.deviceInfo.is4GDevice ? "4g" : "wifi", device.advancedSettings.firmwareVersion,
                            String.valueOf(device.deviceInfo.modelNum),
                            device.deviceInfo.is4GDevice ? device.advancedSettings.firmwareVersion4G : "",
                            device.deviceInfo.is4GDevice ? device.advancedSettings.firmwareVersion4G : "",
                            String.valueOf(device.deviceInfo.hardware_pkg));
                    // Going to the cloud screen also stops the device client.
                    if(isToCloudActivity){
                        device.stopClient();
                    }
                }
                // The auto-sleep count pauses while the view is hidden. onBufferEnd resumes it.
                AutoSleepTimerManager.getInstance().pauseTimer("onPause()");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The back button stops the client even during a permission flow, because the view is
        // being left.
        if (isBackPressed && device != null) {
            /*只有点击了返回按钮才调*/
            LogUtils.dTag(TAG, "onPause() stopClient()");
            device.stopClient();
        }

        // Cleared here so a later pause that is not a back press keeps the client running.
        isBackPressed = false;
        super.onPause();


    }

    /**
     * True unless the user is going to the frequency screen.
     */
    private boolean onPauseShouldStopVideo() {
        return !isToFrequncyViewActivity;
    }

    /**
     * Finds the first relay in BoxDeviceList that lists the child UID, either among its child
     * devices or in its device ID list. It returns null for a missing list, an empty UID or no
     * match.
     */
    private Device findLocalRelayContainingChild(String childDeviceUid) {
        List<Device> deviceList = DeviceManagerment.BoxDeviceList;
        if (deviceList == null || TextUtils.isEmpty(childDeviceUid)) {
            return null;
        }
        for (Device candidate : deviceList) {
            if (candidate == null || candidate.zjInfo == null) {
                continue;
            }
            ZjInfoBean zjInfo = candidate.zjInfo;
            List<DeviceListJsonV2Bean.DataBean.ZjChildDevices> childDevices = zjInfo.getChild_devices();
            if (childDevices != null) {
                for (DeviceListJsonV2Bean.DataBean.ZjChildDevices child : childDevices) {
                    if (child != null && childDeviceUid.equals(child.getDevice_uid())) {
                        return candidate;
                    }
                }
            }
            List<String> deviceIds = zjInfo.getDeviceIds();
            if (deviceIds != null && deviceIds.contains(childDeviceUid)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Tries once to restore the child's access through its relay after a preview failure. It
     * requires an online child, a relay that lists the child, and an allowed-upload list that
     * contains the child and has 1 to 4 non-empty UIDs. True means recovery has started and the
     * caller skips its normal failure handling.
     */
    private boolean tryRecoverRelayAuthorizationAfterPreviewFailure() {
        if (relayAuthorizationRecoveryAttempted
                || device == null
                || device.deviceInfo == null
                || !isDeviceOnline(device.deviceInfo.status)) {
            return false;
        }
        Device candidateRelay = findLocalRelayContainingChild(device.getUid());
        if (candidateRelay == null
                || candidateRelay.zjInfo == null
                || TextUtils.isEmpty(candidateRelay.getUid())) {
            return false;
        }
        List<String> allowedUploadDeviceIds = candidateRelay.zjInfo.getAllowed_upload_device_ids();
        if (allowedUploadDeviceIds == null
                || !allowedUploadDeviceIds.contains(device.getUid())
                || !isValidRelayAuthorizationList(allowedUploadDeviceIds)) {
            return false;
        }

        // Marked as attempted before the send, so a second failure while recovery is pending falls
        // through to the normal handling.
        relayAuthorizationRecoveryAttempted = true;
        pendingRelayAuthorizationUid = candidateRelay.getUid();
        // A copy of the relay's list, so later changes to zjInfo do not change what will be sent.
        pendingRelayAuthorizationUids = new ArrayList<>(allowedUploadDeviceIds);

        LogUtils.dTag(TAG, "start relay authorization recovery. child=" + device.getUid()
                + ", relay=" + pendingRelayAuthorizationUid
                + ", uidCount=" + pendingRelayAuthorizationUids.size());
        // A connected relay gets the list at once. Otherwise the relay is reconnected and
        // handleRelayAuthorizationLogin sends the list when its login event arrives.
        if (candidateRelay.isConnectSuccess()) {
            sendRelayAuthorizationAndRetry(candidateRelay);
        } else {
            candidateRelay.reConnect(false, false);
        }
        return true;
    }

    /**
     * Runs for every login event before DeviceLoginCallbackToUiInterface. It acts only when the
     * UID that logged in is the relay waiting for recovery.
     */
    private void handleRelayAuthorizationLogin(String loginDeviceUid) {
        if (TextUtils.isEmpty(pendingRelayAuthorizationUid)
                || !pendingRelayAuthorizationUid.equals(loginDeviceUid)) {
            return;
        }

        // If the relay can no longer be found, the pending state is dropped so it cannot fire
        // later.
        Device relayDevice = DeviceManagerment.getDevice(loginDeviceUid);
        if (relayDevice == null) {
            LogUtils.eTag(TAG, "relay authorization recovery skipped: relay not found=" + loginDeviceUid);
            clearPendingRelayAuthorizationRecovery();
            return;
        }
        sendRelayAuthorizationAndRetry(relayDevice);
    }

    /**
     * Sends the pending UID list to the relay, clears the pending state whatever the result, and
     * then reconnects the child and restarts its video if the view is still active. The send
     * result is only logged.
     */
    private void sendRelayAuthorizationAndRetry(Device relayDevice) {
        // An empty or cleared list means there is nothing to send, and recovery simply ends.
        if (pendingRelayAuthorizationUids == null || pendingRelayAuthorizationUids.isEmpty()) {
            clearPendingRelayAuthorizationRecovery();
            return;
        }

        int result = relayDevice.advancedSettings.sendDataPackageInfo(
                pendingRelayAuthorizationUids, SEND_REASON_PREVIEW_RECOVERY
        );
        LogUtils.dTag(TAG, "send relay authorization recovery. relay=" + relayDevice.getUid()
                + ", uidCount=" + pendingRelayAuthorizationUids.size()
                + ", result=" + result);
        clearPendingRelayAuthorizationRecovery();

        // When the view has gone inactive, the authorization is still sent but the child is not
        // reconnected.
        if (device != null && isOnActive) {
            device.reConnect(true, true);
            if (livePlayerManager != null) {
                livePlayerManager.startVideo(streamindex, "LiveSingleFragmentViewModel#relayAuthorizationRecovery");
            }
        }
    }

    private void clearPendingRelayAuthorizationRecovery() {
        pendingRelayAuthorizationUid = null;
        pendingRelayAuthorizationUids = null;
    }

    /**
     * Status values 1 and 2 count as online. A device with any other status is not tried for relay
     * recovery.
     */
    private boolean isDeviceOnline(int status) {
        return status == 1 || status == 2;
    }

    /**
     * For example, a list of 5 UIDs or a list with one empty entry is rejected.
     */
    private boolean isValidRelayAuthorizationList(List<String> uids) {
        if (uids.isEmpty() || uids.size() > 4) {
            return false;
        }
        for (String uid : uids) {
            if (TextUtils.isEmpty(uid)) {
                return false;
            }
        }
        return true;
    }

    public void startVideoForPetGuard() {
    }

    public void stopVideoForPetGuard() {
    }

    /**
     * Sets up the device with a new view password on the server-assigned owner. The first two
     * server_context values become the AI context, then setupDevice receives the name, the old
     * password held in defaultPwd, the new view password, the work mode, the given region code,
     * the zone and the owner kuid. defaultPwd then takes the new password.
     */
    @SuppressLint("CheckResult")
    private void getBindInfo(short zoneid) {
        LogUtils.dTag(TAG, "getBindInfo()");
        UbiaApiType_GetDeviceBindingInfoRequest request = new UbiaApiType_GetDeviceBindingInfoRequest();
        request.uid = mDevUID;
        ServerApiClient.getApiService().callGetDeviceBindingInfo(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if(response!= null ) {
                        LogUtils.dTag(TAG, "getDeviceBindingInfo() response:" + response);
                        if(response.getCode() == 0){
                            UbiaApiType_GetDeviceBindingInfoReplyData.Data data = (UbiaApiType_GetDeviceBindingInfoReplyData.Data) response.getData();
                            try {
                                List<Integer> serverContext = data.server_context;
                                // A list shorter than two entries or a null list throws here. The
                                // catch logs it and the setup below still runs.
                                device.advancedSettings.setAiContext(serverContext.get(0), serverContext.get(1));
                                LogUtils.dTag(TAG, "getDeviceBindingInfo() serverContext:" + serverContext);
                            }catch (Exception e){
                                LogUtils.dTag(TAG,"getDeviceBindingInfo exception="+e.getMessage());
                            }

                            try{
                                long kuid = data.owner_kuid;
                                // owner kuid
                                device.advancedSettings.setupDevice(device.deviceInfo.nickName, defaultPwd, device.deviceInfo.viewPassword, device.deviceInfo.workMode, zoneid, (short) device.deviceInfo.zoneid, String.valueOf(kuid));
                                LogUtils.dTag(TAG, "getDeviceBindingInfo() kuid:" + kuid);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // Runs even when setupDevice threw, so the next checkPassword sees the
                            // current password.
                            defaultPwd = device.deviceInfo.viewPassword;
                        } else {
                            LogUtils.e(TAG,"getDeviceBindingInfo error msg=" + response.getMsg());
                        }
                    }

                    }, throwable -> {
                        LogUtils.eTag(TAG, "getDeviceBindingInfo onFailure:" + throwable.getMessage() + throwable.getCause());
                    }
                );

    }

    /**
     * Fetches the device's Alexa status and stores it in deviceInfo.alexaStatus. A value outside
     * the int range is logged and the old status is kept.
     */
    @SuppressLint("CheckResult")
    public void updateAlexaStatus(){
        LogUtils.dTag(TAG, "updateAlexaStatus()");
        UbiaApiType_DeviceAlexaUstRequest request = new UbiaApiType_DeviceAlexaUstRequest();
        request.device_uid = mDevUID;
        ServerApiClient.getApiService().callDeviceAlexaUst(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if(response!= null ) {
                        LogUtils.dTag(TAG, "updateAlexaStatus() response:" + response);
                        if(response.getCode() == 0){
                            long alexaStatus = 0;
                            try {
                                alexaStatus =((UbiaApiType_DeviceAlexaUstReplyData.Data)response.getData()).alexa_status;
                                device.deviceInfo.alexaStatus = Math.toIntExact(alexaStatus);
                            }catch (ArithmeticException e){
                                LogUtils.dTag(TAG,"Long value is out of int range");
                            }
                        } else {
                            LogUtils.e(TAG,"updateAlexaStatus error msg=" + response.getMsg());
                        }
                    }
                }, throwable -> {
                    LogUtils.eTag(TAG, "updateAlexaStatus onFailure:" + throwable.getMessage() + throwable.getCause());
                    dismissDialog();
                });

    }

    /**
     * Sends one of three update requests: an ICCID-only update; a random new view password,
     * generated when there is no ICCID and isNeedRandomPassword is set; or a name, daylight-saving
     * and time-zone refresh. Codes 0 and 10010 apply the returned import flag, and only code 0
     * writes the local database.
     */
    @SuppressLint("CheckResult")
    public void updateDeviceInfo(String iccid, boolean isNeedRandomPassword) {
        LogUtils.dTag(TAG, "updateDeviceInfo() iccid=" + iccid + " isNeedRandomPassword=" + isNeedRandomPassword);
        UbiaApiType_DeviceUpdateRequest request = new UbiaApiType_DeviceUpdateRequest();
        request.device_uid = mDevUID;
        // A non-empty ICCID always takes this branch, whatever isNeedRandomPassword says.
        if (!StringUtils.isEmpty(iccid)) {
            request.icc_id = iccid;
        } else {
            if (isNeedRandomPassword) {
                // 没有iccid时生成随机密码
                String oldIccid = getHelper().getConfig("USER_NAME");
                // The random part is a random long appended to USER_NAME. The password is characters 8
                // to 23 of the MD5 string, 16 characters. The old password goes into defaultPwd
                // first, so getBindInfo can later change from it.
                String newIccid = oldIccid + new SecureRandom().nextLong();
                defaultPwd = device.deviceInfo.viewPassword;
                // The new password is set locally before the server confirms it. For example, with
                // an MD5 of 32 hex digits, the password is the 16 digits at indices 8 to 23.
                device.deviceInfo.viewPassword = MD5Util.string2MD5(newIccid).substring(8, 24);
                request.login_pwd = device.deviceInfo.viewPassword;
                request.login_id = "admin";
            } else {
                // iccid is null or empty in this branch.
                request.icc_id = iccid;
                request.name = device.deviceInfo.nickName;
                // 1 when daylight saving is in effect, else 0. The time difference is sent in
                // seconds.
                request.enable_dst = UbiaUtil.isDaylightTime() ? 1 : 0;
                request.login_id = "admin";
                request.time_diff = String.valueOf(UbiaUtil.getTimeZoneDiffSec());
            }
        }
        ServerApiClient.getApiService().callDeviceUpdate(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response != null) {
                        LogUtils.dTag(TAG, "updateDeviceInfo() response:" + response.getCode());
                        // Code 10010 is handled like success for the import flag but is not
                        // written to the local database.
                        if (response.getCode() == 0 || response.getCode() == 10010) {
                            UbiaApiType_DeviceUpdateReplyData.Data data = (UbiaApiType_DeviceUpdateReplyData.Data) response.getData();
                            boolean isImport = data.f_import;
                            // 保存最新的iccid (the random-password update tells none: the ICCID kept stays)
                            if (iccid != null) device.deviceInfo.iccid = iccid;
                            // A device that is not imported but has an ICCID is shown the
                            // invalid-ICCID dialog at once.
                            device.deviceInfo.isImport = isImport;
                            if (!isImport && !StringUtils.isEmpty(device.deviceInfo.iccid)) {
                                showIccidInvalid();
                            }
                            if (response.getCode() == 0) {
                                DeviceDB deviceDB = new DeviceDB(UbiaApplication.getInstance().getApplicationContext());//获取本地的设备数据库
                                deviceDB.updateDeviceInfo(mDevUID, device.deviceInfo.nickName, device.deviceInfo.viewPassword, 1,
                                        device.deviceInfo.zoneid, device.deviceInfo.iccid, isImport);//更新本地数据库的设备数据
                            }
                        } else {
                            // After a failed random-password update, defaultPwd holds the old
                            // password, so checkPassword goes to getBindInfo.
                            if (isNeedRandomPassword) {
                                checkPassword();
                            }
                        }
                    }
                }, throwable -> {
                    LogUtils.eTag(TAG, "updateDeviceInfo onFailure:" + throwable.getMessage() + throwable.getCause());
                });
    }

    /**
     * Opens the support chat group for a device. UIDs starting with "89" are refused with a
     * message. SN-shaped input is sent as device_sn and anything else as device_uid. The response
     * is opened in IMUtil.goToChat, which is asked to prompt for an issue only when none has been
     * submitted.
     */
    @SuppressLint("CheckResult")
    public void getIMGroup(Activity context, String uid, String message, String group_type) {
        LogUtils.dTag(TAG, "getIMGroup()");

        if (!TextUtils.isEmpty(uid) && uid.length() > 2 && "89".equals(uid.substring(0, 2))) {
            getHelper().showMessage(R.string.add_qrcode_scan_alarm_photo);
            return;
        }

        UbiaApiType_GetAppUserGroupRequest request = new UbiaApiType_GetAppUserGroupRequest();
        if (QRcodeUtil.isSN(uid)) {
            request.device_sn = uid;
        } else {
            request.device_uid = uid;
        }
        request.group_type = group_type;

        ServerApiClient.getApiService().callGetIMGroup(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response != null) {
                        LogUtils.dTag(TAG, "getIMGroup() response:" + response);
                        // A response with null data throws inside the subscriber.
                        UbiaApiType_GetAppUserGroupReplyData.Data data = (UbiaApiType_GetAppUserGroupReplyData.Data) response.getData();
                        IMUtil.goToChat(context,
                                data.ubia_group_info.device_uid,
                                data.ubia_group_info.openim_group_id,
                                message,
                                !data.ubia_group_info.is_submitted_issue,
                                "InvitationComment".equals(data.ubia_group_info.group_type));
                    }
                }, throwable -> {
                    LogUtils.eTag(TAG, "getIMGroup onFailure:" + throwable.getMessage() + throwable.getCause());
                    dismissDialog();
                });
    }

    /**
     * After 10 seconds it reads the phone's current Wi-Fi SSID. An SSID starting with the
     * device-hotspot prefix opens the live preview. Otherwise it posts instructions built from the
     * prefix, the first four UID characters, the device's vrexttype and the hotspot password, so
     * mDevUID needs at least four characters.
     */
    public void getOpenAPSsidAfterDelay() {
        // 在延迟时间后获取已连接的SSID。
        LogUtils.dTag(TAG, "BleManager getConnectedSsidAfterDelay()");
        // Runs on uiHandler, so onDestroy cancels it.
        uiHandler.postDelayed(() -> {
            StringBuffer message;
            String ssid = new WifiAdmin(getApplication()).getSSID();
            LogUtils.dTag(TAG, "BleManager getConnectedSsidAfterDelay() end=" + ssid);
            if (ssid.startsWith("XegaPro")) {
                // 已连接设备热点，跳转到直播界面
                ARouter.getInstance().build("/player/live/activity/preview").withBoolean("isUnlockScreen", false).navigation();
            } else {
                // 未连接设备热点，提示用户连接
                message = new StringBuffer()
                        .append(getString(R.string.main_please_connect_your_phones_wifi)).append("\n")
                        .append("\n").append(getString(R.string.setting_AP_name)).append(":").append("XegaPro").append("_").append(mDevUID.substring(0, 4)).append("_").append(device.deviceInfo.vrexttype).append("\n")
                        .append(getString(R.string.setting_AP_key)).append(":").append(device.deviceInfo.ap_password).append("\n")
                        .append("\n").append(getString(R.string.main_wifi_hotspot_password_has_been_automatically_copied));
                showSwitchWifiTipData.postValue(message.toString());
            }
        }, 10 * 1000);
    }

    /**
     * Bound to the looper of the thread that constructs the view model. State callbacks and BLE
     * events post here so their UI work runs on that thread. Returning false lets the handler's
     * own handleMessage run after the callback, which does nothing by default.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // A delayed retry from onBleGattStateEvent after a failed GATT state.
                case BLE_HANDLER_CONNECTING:
                    BleManager.connectGattDevice(device.getUid());
                    break;

                case -2010:     //请求超过最大限制
                    uc.showMaxLimitDialogLiveData.postCall();
                    break;
                // Wrong-password chain: an empty defaultPwd tries defaultPwdA, defaultPwdA tries
                // defaultPwdB, and any other value shows the wrong-password dialog. For example,
                // three -2005 failures in a row end at the dialog. A defaultPwd set earlier by
                // getBindInfo or updateDeviceInfo goes straight to the dialog.
                case -2005: {
                    LogUtils.dTag(TAG, "case CLI_WRONG_VIEWACCPWD: 连接设备 密码错误      先试A，再试B，都不行，就弹窗 defaultPwdEmpty=" + defaultPwd.isEmpty());
                    if (defaultPwd.equals("")) {
                        defaultPwd = defaultPwdA;
                        // Each retry stops the old client first, then starts a new one with the
                        // candidate password and restarts video.
                        device.stopClient();
                        device.startClient(defaultPwd);     // 使用默认密码连接。

                        livePlayerManager.startVideo(streamindex, "LiveSingleFragmentViewModel#retryDefaultPwdA()");

                    } else if (defaultPwd.equals(defaultPwdA)) {
                        defaultPwd = defaultPwdB;
                        device.stopClient();
                        device.startClient(defaultPwd);     // 使用默认密码连接。

                        livePlayerManager.startVideo(streamindex, "LiveSingleFragmentViewModel#retryDefaultPwdB()");

                    } else {
                        //重试A和B都失败了，弹密码错误窗口
                        uc.showWrongViewAccPwdDialogLiveData.postCall();
                    }
                }
                break;
                case CHECK_ICCID:
                    checkICCID((String) msg.obj);
                    break;
                // Session closed while visible: stop the client, offer diagnosis for an offline,
                // non-expired device outside AP mode, and for non-expired devices refresh the
                // last-active time, hide loading and show the reconnect button.
                case 7://会话关闭
                    LogUtils.dTag(TAG, "uihandler CLI_SESSION_CLOSE 会话关闭 =========,isOnActive="+ isOnActive+",sid="+device.getSid());
                    if(isOnActive){
                        if (device != null) {
                            device.stopClient();
                            if (device.deviceInfo.status == 0 //设备离线
                                    && !device.deviceInfo.isExpire && !UbiaUtil.isAPMode(UbiaApplication.getInstance().getApplicationContext())) {
                                getDiagDoc(device);
                                tvDiagnosisVisibility.setValue(View.VISIBLE);
                            }
                        }
                        // Expired devices keep their expiry cover, so the reconnect UI is not
                        // shown for them.
                        if (device != null && !device.deviceInfo.isExpire) {
                            getDeviceDynamicInfo();

                            playLoadingViewVisibility.setValue(View.GONE);
                            reconnectBtnVisibility.setValue(View.VISIBLE);
                            LogUtils.dTag(TAG, "uihandler CLI SESSION CLOSE，显示重连按钮");
                            stopRecord();
                            stopTalk();
                        }
                    }
                    break;
                default:
                    break;

            }
            return false;
        }
    });

    /**
     * An empty ICCID or AP mode skips the check. A new ICCID is sent to the server, and an
     * unchanged one triggers the invalid dialog only for a non-ubia card that is not imported.
     */
    private void checkICCID(String iccid) {
        if (!StringUtils.isEmpty(iccid) && !UbiaUtil.isAPMode(UbiaApplication.getInstance().getApplicationContext())) {
            if (!iccid.equals(device.deviceInfo.iccid)) {
                updateDeviceInfo(iccid, false);
            } else if (!UbiaUtil.isUbiaCard(device) && !device.deviceInfo.isImport) {
                showIccidInvalid();
            }
        }
    }

    /**
     * Runs after each login of the current device. A non-empty defaultPwd means a default password
     * was used, so getBindInfo replaces it. Otherwise a device still using one of the two default
     * passwords gets a random one through updateDeviceInfo.
     */
    private void checkPassword() {
        LogUtils.dTag(TAG, "checkPassword() defaultPwdEmpty=" + defaultPwd.isEmpty());
        if(device != null && device.deviceInfo != null){
            LogUtils.dTag(TAG, "device.deviceInfo.viewPassword set=" + (device.deviceInfo.viewPassword != null));
        }

        if (!defaultPwd.equals("")) {
            int wl;
            // Maps the zone to the short code passed to getBindInfo. Zones 0 and 4 share one
            // value, and unknown zones send 0.
            switch (device.deviceInfo.zoneid) {
                case 0:
                    wl =45;
                    break;
                case 1:    //US
                    wl =226;
                    break;
                case 2:    //EU
                    wl =81;
                    break;
                case 3:        //AS
                    wl =107;
                    break;
                case 4:
                    wl =45;
                    break;
                default:
                    wl =0;
                    break;
            }

            getBindInfo((short) wl);
        } else {
            // With an empty defaultPwd, a null viewPassword throws here.
            if (device.deviceInfo.viewPassword.equals("admin")
                    || device.deviceInfo.viewPassword.equals("<DEFAULT_VIEW_PASSWORD>")) {
                // Passing null with true makes updateDeviceInfo take its random-password branch.
                updateDeviceInfo(null, true);
            }
        }
    }

    /**
     * Only logs. No callback is registered here.
     */
    private void initCallback() {
        Log.d(TAG, "initCallback()");
    }

    /**
     * Handles a login for the current device while the view is active. It marks the device online,
     * posts the login data, offers the lifetime plan, checks the ICCID, requests Alexa, zoom,
     * preset, advanced settings and pet lists, and finishes with checkPassword. Logins for other
     * UIDs are only logged.
     */
    public void DeviceLoginCallbackToUiInterface(String did, byte[] function, byte[] exFunction, String iccid) {
        LogUtils.dTag(TAG, "DeviceLoginCallbackToUiInterface() isOnActive=" + isOnActive);
        if (!isOnActive) {
            return;
        }
        if (device != null && did.equals(device.getUid())) {
            refreshLiveQuality4K();
            isDeviceLoginCallbackToUiInterface = true;
            uc.LoginCallbackToUiLiveData.postValue(new DeviceLoginData(did, function));
            DeviceInfo deviceInfo = device.deviceInfo;
            // A successful login proves the device is reachable, so an offline status of 0 is
            // raised to 1.
            if (deviceInfo.status == 0) {
                deviceInfo.status = 1;
            }
            // Only the owner of a SIM device that is still eligible is offered the lifetime plan.
            if (deviceInfo.isCanGetLiftTimePlan && deviceInfo.owner == 1 && !StringUtils.isEmpty(deviceInfo.iccid)) {
                uc.showClaimLifeTimeDialogData.call();
            }
            // Pet recorders cancel the 30-second reconnect timer as soon as login succeeds, rather
            // than waiting for the first buffer.
            if (device != null && DeviceUtil.isPetRecorder(device.deviceInfo)) {
                cancelOfflineTimer("DeviceLoginCallbackToUiInterface()中取消【30秒后重连按钮】");
            }
            if (device.getUid().equals(did)) {
                // The condition reduces to the device having a non-empty ICCID.
                if ((device.deviceInfo.is4GDevice || !StringUtils.isEmpty(device.deviceInfo.iccid))
                        && !StringUtils.isEmpty(device.deviceInfo.iccid)) {
                    // The first dot-separated part of the full 4G version is parsed only for
                    // logging. A non-numeric first part throws NumberFormatException.
                    int modelNum4G = Integer.valueOf(device.advancedSettings.getFullVersion(UbiaApplication.getInstance().getApplicationContext(),
                            device.deviceInfo.fwVer4G, false, null).split("\\.")[0]);
                    LogUtils.dTag(TAG, "DeviceLoginCallbackToUiInterface() import=" + device.deviceInfo.isImport
                            + ".modelNum4G=" + modelNum4G);
                    // An imported card reporting the same ICCID is checked at most once a day and
                    // at most three times. For example, last time 1000 and now 90000 gives 89000
                    // seconds, above 86400, so with count 2 the check runs and the count becomes
                    // 3.
                    if (device.deviceInfo.isImport && device.deviceInfo.iccid.equals(iccid)) {
                        if (device.deviceInfo.policy_hint_use_ubia) {
                            // 每天最多提示一次，最多提示3次
                            String timeKey = mDevUID + "EURO_CARD_TIME";
                            String countKey = mDevUID + "EURO_CARD_COUNT";
                            int lastTime = getHelper().getIntConfig(timeKey);
                            int now = (int) (System.currentTimeMillis() / 1000L);
                            int count = getHelper().getIntConfig(countKey);
                            if (now - lastTime > 86400 && count < 3) {
                                getHelper().saveConfig(countKey, count + 1);
                                getHelper().saveConfig(timeKey, now);
                                // The CHECK_ICCID message carries the reported ICCID in obj.
                                // checkICCID ignores a message with an empty one.
                                uiHandler.sendEmptyMessage(CHECK_ICCID);
                                Message message = new Message();
                                message.obj = iccid;
                                message.what = CHECK_ICCID;
                                uiHandler.sendMessage(message);
                            }
                        }
                    } else {
                        // A card that is not imported, or an ICCID that differs from the stored
                        // one, is checked on every login.
                        Message message = new Message();
                        message.obj = iccid;
                        message.what = CHECK_ICCID;
                        uiHandler.sendMessage(message);
                    }
                }
                LogUtils.dTag(TAG, "DeviceLoginCallbackToUiInterface() live-getFwRedFlag="
                        + SharedPreferencesMaganger.getFwRedFlag(UbiaApplication.getInstance().getApplicationContext(), mDevUID));
                // Alexa details are fetched only when Alexa is enabled and not yet activated.
                if (device.deviceInfo.alexaStatus != 0 && device.deviceInfo.alexaActivated == 0) {
                    getAlexaStatus();
                }
                if (device.deviceInfo.focus == 1 || DeviceUtil.isFocus2EyeLongShortFocus(device.deviceInfo)) {
                    device.advancedSettings.getLensZoom();
                }
                IOTypeRespHelper.getPresetList(device);
                device.advancedSettings.getAdvancedSettings();
                device.advancedSettings.getPtzPresetWatch();
                // The sticky pet lists from a previous device are dropped before new ones are
                // requested, so subscribers do not receive stale lists.
                RxBus.getDefault().removeStickyEvent(PlayerEventOnGetPetSkillList.class);
                RxBus.getDefault().removeStickyEvent(PlayerEventOnGetPetLedList.class);
                RxBus.getDefault().removeStickyEvent(PlayerEventOnGetPetLaserList.class);
                // Pet-skill and laser lists are requested for monitor devices only, and the LED
                // list only when the device supports LEDs.
                if (DeviceUtil.isMonitor(device.deviceInfo)) {
                    IOTypeRespHelper.getPetSkillList(device);
                    IOTypeRespHelper.getPetLaserList(device);
                    if (device.deviceInfo.isSupportLed == 1) {
                        IOTypeRespHelper.getPetLedList(device);
                    }
                }
            }
            checkPassword();
            return;
        }
        LogUtils.dTag(TAG, "DeviceLoginCallbackToUiInterface() ignore before  device=" + device + " did=" + did);
    }

    /**
     * Handles session state changes for the current device only. It records data-channel support,
     * sends failures to relay recovery, the password chain or handleReconnectFailure, resets the
     * reconnect count on online states, and reports every state other than 3, 4 and 5 as a P4P
     * exception.
     */
    public void DeviceStateCallbackToUiInterface(String did, int sid, int so_state, int extState) {//本地回调
        if ((device != null) && did.equals(device.getUid())) {    //判断是当前设备的回调
            // A newer state for the same device replaces any session-close message that is still
            // queued.
            uiHandler.removeMessages(7);
            if (so_state == 3 || so_state == 5) {
                // Bit 4 of extState marks data-channel support. For example, extState 6 sets it
                // true and extState 3 sets it false.
                device.deviceInfo.isSupportDataChannel = (extState & 4) != 0;
                LogUtils.dTag(TAG, "DeviceStateCallbackToUiInterface() capability=" + extState
                        + ", isSupportDataChannel=" + device.deviceInfo.isSupportDataChannel);
            }
            switch (so_state) {
                case -2010:     //请求超过最大限制
                    uiHandler.sendEmptyMessage(-2010);
                    break;
                case -2005:     //密码错误
                    // A wrong password may mean the relay has not authorized this child, so
                    // recovery is tried before the default-password chain.
                    if (!tryRecoverRelayAuthorizationAfterPreviewFailure()) {
                        uiHandler.sendEmptyMessage(-2005);
                    }
                    break;
                case -2004:
                case -2013:
                    LogUtils.dTag(TAG, " CLI -2004 -2013 ,isOnActive=" + isOnActive
                            + ",did=" + did + ",so_sid=" + sid + ",now_sid=" + device.getSid());
                    if (!tryRecoverRelayAuthorizationAfterPreviewFailure()) {
                        handleReconnectFailure(so_state, sid);
                    }
                    break;
                case 3:     //CLI_SESSION_ONLINE
                    // The counter is reset even when the view is inactive, so later background
                    // failures start again from zero silently.
                    device.setReconnectionNumber(0);
                    if (!isOnActive) {
                        return;
                    }
                    LogUtils.dTag(TAG, "Live.DeviceStateCallbackToUiInterface.CLI_SESSION_ONLINE");
                    break;
                case 4:     //CLI_SESSION_P2P
                    device.setReconnectionNumber(0);
                    if (!isOnActive) {
                        return;
                    }
                    LogUtils.dTag(TAG, "Live.DeviceStateCallbackToUiInterface.CLI_SESSION_P2P");
                    break;
                case 5:     //CLI_SESSION_LAN
                    device.setReconnectionNumber(0);
                    if (!isOnActive) {
                        return;
                    }
                    LogUtils.dTag(TAG, "Live.DeviceStateCallbackToUiInterface.CLI_SESSION_LAN");
                    // On a LAN session in AP hotspot mode, the event list is told to switch, using
                    // value 1.
                    if (UbiaUtil.isAPMode(UbiaApplication.getInstance().getApplicationContext())) {//AP 热点模式
                        uc.changeEventListLiveData.postValue(1);
                    }
                    break;
                case 6:     //CLI_SESSION_TIMEOUT
                    LogUtils.dTag(TAG, " CLI_SESSION_TIMEOUT ,isOnActive=" + isOnActive
                            + ",did=" + did + ",so_sid=" + sid + ",now_sid=" + device.getSid());
                    if (!tryRecoverRelayAuthorizationAfterPreviewFailure()) {
                        handleReconnectFailure(6, sid);
                    }
                    break;
                case 7:     //CLI_SESSION_CLOSE 会话关闭
                    LogUtils.dTag(TAG, " CLI_SESSION_CLOSE ,isOnActive=" + isOnActive
                            + ",did=" + did + ",so_sid=" + sid + ",now_sid=" + device.getSid());
                    // Session close goes straight to the failure handling, with no relay recovery
                    // attempt.
                    handleReconnectFailure(7, sid);
                    break;
                case 8:     //CLI_SESSION_EXIT_LOWPWR 退出了低电模式
                    LogUtils.dTag(TAG, " CLI_SESSION_EXIT_LOWPWR ,isOnActive=" + isOnActive
                            + ",did=" + did + ",so_sid=" + sid + ",now_sid=" + device.getSid());
                    // Only notifies the UI. Neither the session nor the counter changes.
                    uc.showPetLowPowerDialogLiveData.postCall();
                    break;
                default:
                    LogUtils.dTag(TAG, " CLI default ,isOnActive=" + isOnActive
                            + ",did=" + did + ",so_sid=" + sid + ",now_sid=" + device.getSid());
                    break;
            }


            /*连接失败时上报异常*/
            if (so_state != 5) {
                // For example, -2010, 6, 7 and 8 are all reported.
                if (so_state != 3) {
                    if (so_state != 4) {
                        String errCode = "" + so_state;
                        String firmwareVersion = device.advancedSettings.firmwareVersion;
                        ReportUtils.reportP4PException(device, errCode, device.deviceInfo.is4GDevice ? "4g" : "wifi", firmwareVersion == null ? "" : firmwareVersion, String.valueOf(device.deviceInfo.modelNum), device.deviceInfo.is4GDevice ? device.advancedSettings.firmwareVersion4G : "",
                                device.deviceInfo.is4GDevice ? device.advancedSettings.firmwareVersion4G : "", String.valueOf(device.deviceInfo.hardware_pkg));
                    }
                }
            }

        }
    }

    /**
     * Decides between ignoring, retrying or closing. An inactive view ignores callbacks from an
     * older session id and reconnects silently while fewer than 3 reconnects have been made. Any
     * other case closes: it posts the state, stops the client and, when the view is active, sends
     * message 7 for the reconnect UI. An active view therefore never retries automatically.
     */
    private void handleReconnectFailure(int state, int sid) {
        if (device == null) {
            LogUtils.dTag(TAG, "handleReconnectFailure() return because device is null");
            return;
        }

        LogUtils.dTag(TAG, "handleReconnectFailure() stale callback, state=" + state
                + ", sid=" + sid + ", nowSid=" + device.getSid() + ", isOnActive=" + isOnActive);
        // Stale callbacks are ignored only while inactive. When active, a mismatched sid still
        // closes the session.
        if ((!isOnActive) && (device.getSid() != sid)) {
            LogUtils.dTag(TAG, "handleReconnectFailure() ignore stale callback, state=" + state
                    + ", sid=" + sid + ", nowSid=" + device.getSid());
            return;
        }

        if (!isOnActive && device.getReconnectionNumber() < 3) {
            LogUtils.dTag(TAG, "handleReconnectFailure() reconnect, state=" + state
                    + ", sid=" + sid + ", reconnectionNumber=" + device.getReconnectionNumber());
            // For example, inactive with a reconnection count of 1 reconnects here. At count 3 the
            // session is closed.
            device.reConnect(false, false, true);
            return;
        }

        LogUtils.dTag(TAG, "handleReconnectFailure() disconnected, state=" + state
                + ", isOnActive=" + isOnActive + ", sid=" + sid + ", nowSid=" + device.getSid()
                + ", reconnectionNumber=" + device.getReconnectionNumber());

        RxBus.getDefault().post(new PlayerEventClientSessionClose(state));//去刷新
        // Stopped after the event is posted so subscribers see the close before the client is torn
        // down.
        device.stopClient();
        if (isOnActive) {//在前台才发送
            uiHandler.sendEmptyMessage(7);
        }
    }

    /**
     * Opens SD-card playback at a position, start time and date, with an optional event list. It
     * requires a ready session and playback permission. SD status 1 shows the mounting dialog
     * instead, and a missing storage permission requests it and flags isShowPermission.
     */
    private void jumpToTFActivity(int position, int playStartTimestamp, long fileDate, List<EventResult> eventFileList){
        LogUtils.dTag(TAG, "jumpToTFActivity()");
        if(device != null) {
            if (!device.isConnectSuccess()) {
                return;
            }
        }
        if(device != null) {
            if (!device.isOnFirstFrame()) {
                return;
            }
        }

        if (!PermissionUtil.hasUbiaPermission(device.deviceInfo, PermissionUtil.permission_playback)) {
            CommToastUtil.showToast(R.string.setting_share_permission_tip);
            return;
        }

        if(sdStatus == 1){
            uc.showSdMountingDialog.call();
        }else {
            //判断读写SD卡权限
            boolean writeStorage = PermissionUtil.hasSystemPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writeStorage) {//有写入权限
                isShowPermission = false;
                LogUtils.dTag(TAG, "jumpToTFActivity() ARouter");
                // The list is copied into an ArrayList because withParcelableArrayList needs one.
                // A null list is passed as null.
                ArrayList<EventResult> eventResults = null;
                if(eventFileList != null){
                    eventResults = new ArrayList<>(eventFileList);
                }
                ARouter.getInstance()
                        .build("/player/playback/activity/tf")
                        .withString("device_uid", mDevUID)
                        .withInt("position", position)
                        .withInt("playStartTimestamp", playStartTimestamp)
                        .withLong("fileDate", fileDate)
                        .withParcelableArrayList("tfCardList", eventResults)
                        .navigation();
            } else {
                isShowPermission = true;
                uc.requestPermissionWriteStorageLiveData.call();
            }
        }
    }

    /**
     * Fetches the diagnosis tips and shows them as one bulleted text in the offline-reason dialog.
     * Type 3 is used when any tip's status contains "cell_data_out", otherwise type 1. A failed
     * call only logs.
     */
    @SuppressLint("CheckResult")
    private void getDiagDoc(Device device) {
        LogUtils.dTag(TAG, "getDiagDoc()");
        UbiaApiType_GetDeviceDiagnoseHelpDocRequest request = new UbiaApiType_GetDeviceDiagnoseHelpDocRequest();
        request.model_num = String.valueOf(device.deviceInfo.modelNum);
        request.uid = device.getUid();
        ServerApiClient.getApiService().callGetDeviceDiagnoseHelpDoc(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Any progress dialog is closed as soon as a response arrives, whatever its
                    // code.
                    dismissDialog();
                    if(response!= null ) {
                        try {
                            String msg = response.getMsg();
                            LogUtils.dTag(TAG, "callGetDeviceDiagnoseHelpDoc() response:" + response);
                            if (response.getCode() == 0) {
                                StringBuffer buffer = new StringBuffer();
                                UbiaApiType_GetDeviceDiagnoseHelpDocReplyData.Data data = (UbiaApiType_GetDeviceDiagnoseHelpDocReplyData.Data)response.getData();
                                int size = data.diag_help_docs.size();
                                String status = "";
                                // Each tip gets a "*" prefix, with newlines only between entries.
                                // For example, tips A and B give "*A\n*B".
                                for (int i = 0; i < size; i++) {
                                    UbiaApiType_DiagHelpDoc docObject = data.diag_help_docs.get(i);
                                    buffer.append("*").append(docObject.tip);
                                    // Later matching statuses overwrite earlier ones, but only the
                                    // presence of a match affects the dialog type.
                                    if (docObject.status.contains("cell_data_out")) {//覆盖值。
                                        status = docObject.status;
                                    }
                                    if (i != size - 1) {
                                        buffer.append("\n");
                                    }
                                }
                                if (status.contains("cell_data_out")) {//流量用完
                                    uc.showOfflineReasonLiveData.setValue(new OfflineReason(3,
                                            buffer.toString(), null, null, null));
                                } else {
                                    uc.showOfflineReasonLiveData.setValue(new OfflineReason(1,
                                            buffer.toString(), null, null, null));
                                }
                            } else {
                                LogUtils.eTag(TAG,"callGetDeviceDiagnoseHelpDoc error msg="+ response.getMsg());
                            }
                        } catch (Exception e) {
                            LogUtils.eTag(TAG,"callGetDeviceDiagnoseHelpDoc Exception:" + e.getMessage() + e.getCause());
                            e.printStackTrace();
                        }
                    }
                }, throwable -> {
                    LogUtils.eTag(TAG, "callGetDeviceDiagnoseHelpDoc onFailure:" + throwable.getMessage() + throwable.getCause());
                });
    }

    /**
     * Asks the server whether live viewing on this SIM has a time limit. The answer is stored in
     * SPUtils under keys suffixed with the ICCID. When control is on, it saves the limit in
     * seconds, marks the device and starts the auto-sleep timer. It needs a non-null device.
     */
    @SuppressLint("CheckResult")
    public void getAutoSleepServer() {//获取自动休眠时间，直播
        LogUtils.dTag(TAG, "getAutoSleepServer()");
        UbiaApiType_Card4gInfoReq request = new UbiaApiType_Card4gInfoReq();
        request.icc_id = device.deviceInfo.iccid;
        ServerApiClient.getApiService().callCard4gInfo(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response != null) {
                        LogUtils.dTag(TAG, "getAutoSleepServer() response:" + response);
                        if (response.getCode() == 0) {
                            try {
                                UbiaApiType_Card4gInfoReplyData.Data data = (UbiaApiType_Card4gInfoReplyData.Data) response.getData();
                                // The flag is stored even when control is off, as 0.
                                SPUtils.getInstance().put("IS_LIVE_CONTROL_" + device.deviceInfo.iccid, data.is_live_control ? 1 : 0);
                                if (data.is_live_control) {
                                    SPUtils.getInstance().put("LIVE_CONTROL_TIME_" + device.deviceInfo.iccid, data.live_keep_seconds.longValue());
                                    device.deviceInfo.isLiveControl = 1;
                                    // A limit outside the int range throws here after
                                    // isLiveControl is already 1, so the timer does not start. The
                                    // exception is only logged.
                                    device.deviceInfo.autoSleepTime = Math.toIntExact(data.live_keep_seconds);
                                    AutoSleepTimerManager.getInstance().setTargetSecond(device.deviceInfo.isLiveControl, device.deviceInfo.autoSleepTime);
                                    AutoSleepTimerManager.getInstance().startTimer("getAutoSleepServer", true);
                                }
                            } catch (ArithmeticException e) {
                                LogUtils.dTag(TAG, "getAutoSleepServer() e=" + e.getMessage());
                            }
                        } else {
                            LogUtils.e(TAG, "getAutoSleepServer error msg=" + response.getMsg());
                        }
                    }
                }, throwable -> {
                    LogUtils.eTag(TAG, "getAutoSleepServer onFailure:" + throwable.getMessage() + throwable.getCause());
                });
    }

    /**
     * Claims the lifetime plan for the current device's ICCID. On success it clears the
     * eligibility flag, so later logins do not offer it again, and shows the success dialog.
     * Failures are dropped silently.
     */
    @SuppressLint("CheckResult")
    public void claimLifetimePlan() {
        UbiaApiType_ClaimLifetimePlanRequest request = new UbiaApiType_ClaimLifetimePlanRequest();
        List<UbiaApiType_ClaimLifetimePlanItem> items = new ArrayList<>();
        UbiaApiType_ClaimLifetimePlanItem item = new UbiaApiType_ClaimLifetimePlanItem();
        item.device_uid = device.getUid();
        item.iccid = device.deviceInfo.iccid;
        items.add(item);
        request.items = items;
        ServerApiClient.getApiService().callClaimLifetimePlan(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.getCode() == 0) {
                        device.deviceInfo.isCanGetLiftTimePlan = false;
                        uc.showClaimLifeSuccessDialog.postCall();
                    }
                }, throwable -> {
                });
    }

    /**
     * Connects to the first bound BLE device whose UID is a prefix of this device's UID. It stops
     * scanning first, then starts the 10-second expiry-cover refresh.
     */
    public void connectBle() {
        for (Device bindDevice : BleManager.bindDevices) {
            if (!mDevUID.startsWith(bindDevice.getUid())) {
                continue;
            }
            LogUtils.dTag(TAG, "T32AOV\uff1a \u5f00\u59cb\u8fde\u63a5\u84dd\u7259");
            BleManager.stopScanBle();
            BleManager.connectGattDevice(bindDevice.getUid());
            getConnectedSsidAfterDelay();
            break;
        }
    }

    /**
     * EventBus delivers this on a background thread. Only in-car AOV devices react. State 2 asks
     * for AP mode through the session when the device is connected and through GATT otherwise.
     * States 3 and 4 release GATT and retry the connection after 2 seconds through uiHandler.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleGattStateEvent(BleGattStateEvent event) {
        // A null device throws here, since the device check runs before anything else.
        if (DeviceUtil.isAOVInCar(device.deviceInfo)) {
            int gattConnectState = event.getGattConnectState();
            LogUtils.dTag(TAG, "BleGattModel T32AOV\uff1a \u8fde\u63a5\u84dd\u7259\u6210\u529f:" + gattConnectState);
            if (gattConnectState >= 0) {
                if (gattConnectState == 2) {
                    LogUtils.dTag(TAG, "BleGattModel T32AOV\uff1a \u8fde\u63a5\u84dd\u7259\u6210\u529f\u3002\u5f00\u542fAP\u6a21\u5f0f");
                    if (device != null && device.isConnectSuccess()) {
                        setAPMode(false);
                    } else {
                        setAPMode(true);
                    }
                } else if (gattConnectState == 3 || gattConnectState == 4) {
                    BleManager.releaseGattDev();
                    // The retry runs on uiHandler, so releaseGattDev and onDestroy can cancel it.
                    uiHandler.sendEmptyMessageDelayed(BLE_HANDLER_CONNECTING, 2000);
                }
            }
        }
    }

    /**
     * Each subscription observes on the main thread and is added through addSubscribe, together
     * with those the base class registers.
     */
    @Override
    public void registerRxBus() {
        super.registerRxBus();
        LogUtils.dTag(TAG, "registerRxBus()");
        addSubscribe(RxBus.getDefault().toObservable(Integer.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) {
                        // Marks that the user came back from the device service settings.
                        if (ConstantsEvent.LIVEVIEW_DEVICESERVICE_EVENT == integer.intValue()) {
                            isSettingBack = true;
                        }
                    }
                }));
        // Lets other screens set isShowPermission so this view's pause and resume keep the stream
        // running during their permission dialogs.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventShowPermissionEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> isShowPermission = event.getShowPermission()));
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventJumpToTFActivity.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> jumpToTFActivity(event.getPos(), event.getPlayStartTimestamp(),
                        event.getFileDate(), event.getEventFileList())));
        addSubscribe(RxBus.getDefault().toObservable(AppOnBackgroundEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                }));
        // On an auto-sleep event the client is stopped. The sleep dialog is shown only when the
        // counter has reached a positive target, for example current 300 and target 300.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventAutoSleep.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    if (device != null) {
                        LogUtils.dTag(TAG, " \u6536\u5230 PlayerEventAutoSleep stopClient()");
                        device.stopClient();
                        int currentSecond = AutoSleepTimerManager.getInstance().getCurrentSecond();
                        int targetSecond = AutoSleepTimerManager.getInstance().getTargetSecond();
                        LogUtils.dTag(TAG, "\u9884\u89c85\u5206\u949f\u5012\u8ba1\u65f6\u5230\u4e86  currentSecond=" + currentSecond
                                + " targetSecond=" + targetSecond);
                        if (currentSecond >= targetSecond && targetSecond > 0) {
                            uc.showAutoSleepDialog.call();
                        }
                    }
                }));
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventClientStatusCB.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> DeviceStateCallbackToUiInterface(event.getDid(), event.getSid(),
                        event.getState(), event.getCapability())));
        // Relay recovery is handled before the UI login callback, so the child's reconnect is
        // started first.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventClientLoginCB.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    handleRelayAuthorizationLogin(event.getDid());
                    DeviceLoginCallbackToUiInterface(event.getDid(), event.getFunction(),
                            event.getEx_function_1(), event.getIccid());
                }));
        addSubscribe(RxBus.getDefault().toObservable(BleDialogEventBus.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // Connects only when the event's device UID is a prefix of this device's UID
                    // and btGattStep is not 2.
                    if (event.getDevice() != null && mDevUID.startsWith(event.getDevice().getUid())
                            && BleManager.btGattStep != 2) {
                        connectBle();
                    }
                }));
        // Another screen's quality choice is applied through changeCH, with the same readiness
        // checks as a button press.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventChangeCH.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    LogUtils.dTag(TAG, "\u6536\u5230 PlayerEventChangeCH \u4e8b\u4ef6\uff0c\u5207\u6362\u5230\u6807\u6e05");
                    changeCH(event.getStreamindex());
                }));
    }

    /**
     * Also removes any queued BLE reconnect message so a retry does not reconnect after release.
     */
    public void releaseGattDev() {
        BleManager.releaseGattDev();
        BleManager.clearBle();
        uiHandler.removeMessages(BLE_HANDLER_CONNECTING);
    }

    /**
     * Scanning starts 100 ms later on uiHandler.
     */
    public void searchBleDevice() {
        uiHandler.postDelayed(BleManager::startScanBle, 100);
    }

    /**
     * Asks the device to open its hotspot, at most once through the session, and never while the
     * phone is already in AP mode. The GATT path leaves isOpenAp false, so it can be asked again
     * on the next GATT connect. Both paths then start the delayed SSID check.
     */
    public void setAPMode(boolean useGatt) {
        if (!isOpenAp && !UbiaUtil.isAPMode(getApplication())) {
            if (useGatt) {
                startGattSetApMode();
            } else {
                device.advancedSettings.setAPMode(1);
                isOpenAp = true;
            }
            getOpenAPSsidAfterDelay();
        }
    }

    /**
     * The device's view password is sent over GATT with the AP-mode request.
     */
    public void startGattSetApMode() {
        BleGattModel.getInstance().setApMode(device.deviceInfo.viewPassword);
    }

    /**
     * Builds the invalid-ICCID message from the localized text, the family's country and province
     * when found, and a zone label, for example "\nCountry/Province(EU)" for zone 2. Devices that
     * are not imported get the contact-us variant.
     */
    public void showIccidInvalid() {
        LogUtils.dTag(TAG, "showIccidInvalid()");
        int familyID = device.deviceInfo.familyId;
        // The first local entry whose ID equals the device's familyId supplies the region. With no
        // match, the region is left out.
        List<LocalInfo> localList = new LocalDB(getApplication()).getLocalList();
        String regionName = "";
        for (LocalInfo item : localList) {
            if (item.getId() == familyID) {
                regionName = "\n" + item.getCountryName() + "/" + item.getProvince();
                break;
            }
        }

        String zoneName = "";
        int zoneId = device.deviceInfo.zoneid;
        // Zones 0 and 4 both show CN, and unknown zones get no label.
        switch (zoneId) {
            case 0:
                zoneName = "(CN)";
                break;
            case 1:
                zoneName = "(US)";
                break;
            case 2:
                zoneName = "(EU)";
                break;
            case 3:
                zoneName = "(AS)";
                break;
            case 4:
                zoneName = "(CN)";
                break;
            default:
                zoneName = "";
                break;
        }
        StringBuilder message = new StringBuilder(getString(R.string.pay_live_invalid_iccid))
                .append(regionName)
                .append(zoneName);
        if (!device.deviceInfo.isImport) {
            uc.showIccidInvalidDialogContactUs.setValue(message.toString());
        } else {
            uc.showIccidInvalidDialog.setValue(message.toString());
        }
    }

    /**
     * Fills in the device's last-active time from the server only when it is not yet known (0 or
     * less). Other devices in the reply are ignored.
     */
    @SuppressLint("CheckResult")
    private void getDeviceDynamicInfo() {
        LogUtils.dTag(TAG, "getDeviceDynamicInfo()");
        if (device != null && device.deviceInfo.active_utc <= 0) {
            UbiaApiType_GetDevicesDynamicInfoRequest request = new UbiaApiType_GetDevicesDynamicInfoRequest();
            List<String> uids = new ArrayList<>();
            uids.add(device.getUid());
            request.uids = uids;
            ServerApiClient.getApiService().callGetDevicesDynamicInfo(request)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        if (response != null) {
                            LogUtils.dTag(TAG, "getDeviceDynamicInfo() response:" + response);
                            if (response.getCode() == 0) {
                                UbiaApiType_GetDevicesDynamicInfoReplyData.Data body = (UbiaApiType_GetDevicesDynamicInfoReplyData.Data)response.getData();
                                if (body != null) {
                                    for (UbiaApiType_DeviceDynamicInfo info : body.dynamic_states) {
                                        if (device.getUid().equals(info.device_uid)) {
                                            device.deviceInfo.active_utc = info.latest_active_utc;
                                        }
                                    }
                                }
                            } else {
                                LogUtils.e(TAG,"getDeviceDynamicInfo error msg=" + response.getMsg());
                            }
                        }
                    }, throwable -> {
                        LogUtils.eTag(TAG, "getDeviceDynamicInfo onFailure:" + throwable.getMessage() + throwable.getCause());
                    });
        }
    }

    /**
     * Changes stream quality in place on a ready session. Choosing the current index does nothing.
     * Otherwise it stops recording, stores the index in streamindex, mDevice and streamTypeBtn,
     * and asks the player to switch streams without a full restart.
     */
    public void changeCH(int streamindexNew) {
        LogUtils.dTag(TAG, "changeCH() current streamindex=" + streamindex + " " + PlayerUtils.getDefinitionStr(streamindex)
                + " click streamindexNew=" + streamindexNew + " " + PlayerUtils.getDefinitionStr(streamindexNew));
        if(device != null) {
            if (!device.isConnectSuccess()) {
                return;
            }
        }
        if(device != null) {
            if (!device.isOnFirstFrame()) {
                return;
            }
        }
        if (streamindexNew != streamindex) {
            getHelper().saveConfig("SWITCHHD", false);
            // Recording is stopped before the switch so one file does not mix two qualities.
            stopRecord();
            streamindex = streamindexNew;
            mDevice.setStreamIndex(streamindex);
            streamTypeBtn.set(streamindex);  //streamindex 1 高清

            LogUtils.dTag(TAG, "changeCH() new streamindex=" + streamindex + " " + PlayerUtils.getDefinitionStr(streamindex));
            uc.showPlayLoadingViewLiveData.call();
            // switchVideoStreamIndex keeps the session, unlike the full startVideo restart in
            // switchCamera.
            livePlayerManager.switchVideoStreamIndex(streamindex);
        }
    }

}
