/*
 * Drives a relay-router screen: it resolves the router Device from selectUidStr, opens its P4P
 * client, and turns client and server results into flags and LiveData signals for the screen.
 * Connection-state, login and IO-control results arrive through RxBus on the main thread and feed
 * the state flags, the retry and restart loops of setInfoP4PHandler, and follow-up requests such
 * as the camera list and the OTA check. When a login succeeds with a fallback password on a router
 * this user owns, the router is re-added: a server add is followed by relay setup with a new
 * random password, and completion comes back as IO event 33. initConnectData must run before
 * onStart connects, and onCreate must run before onDestroy or stopConnectAndRelease, because those
 * clear timeoutHandler without a null check.
 */
package cn.sylato.device.ui.relay;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.UbiaApplication;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.DeviceListJsonV2Bean;
import cn.sylato.bean.LocalInfo;
import cn.sylato.device.R;
import cn.sylato.device.repository.DeviceRepository;
import cn.sylato.manager.UserManager;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.IoCtrlEvent;
import cn.sylato.mv.data.busevent.PlayerEventClientLoginCB;
import cn.sylato.mv.data.busevent.PlayerEventClientStatusCB;
import cn.sylato.mv.data.busevent.PlayerEventFinishLiveActivity;
import cn.sylato.mv.data.busevent.SettingGetOtaEvent;
import cn.sylato.mv.utils.ThreadUtil;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.util.MD5Util;
import cn.sylato.util.SetupUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.bean.AdvancedSettings;
import com.cysatec.database.DeviceDB;
import com.cysatec.database.LocalDB;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.deviceHandle.SettingUtil;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.http.ServerApiClient;
import com.steelmate.androidbleadvertisesettings.AppCommonConvertUtils;
import com.sylato.IOTC.AVIOCTRLDEFs;
import com.sylato.IOTC.IRegisterUBIAListener;
import com.sylato.IOTC.Packet;
import com.sylato.serverapi.type.UbiaApiType_CheckVersioReplyData;
import com.sylato.serverapi.type.UbiaApiType_CheckVersionRequest;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddV2ReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddV2Request;
import com.sylato.serverapi.type.UbiaApiType_DeviceDelV2Request;
import com.sylato.serverapi.type.UbiaApiType_DeviceUpdateRequest;
import com.sylato.serverapi.type.UbiaApiType_ESIMIccid;
import com.sylato.serverapi.type.UbiaApiType_VersionResultItem;
import com.sylato.util.IOTypeRespHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import voice.encoder.VoicePlayer;

/**
 * Shared state lives in public fields read and written by the screen; the MutableLiveData and
 * ObservableField members carry results back to it. Bus callbacks are dropped while
 * isActivityRunning is false.
 */
public class AddevRelayRouterViewModel extends BaseAbViewModel<DeviceRepository> implements IRegisterUBIAListener {
    private static final String TAG = "RelayRouterVM";
    private DeviceRepository mRepository;
    /**
     * Router being managed, looked up by initConnectData. startGotoOtaPage, gotoSwitchSimCard,
     * addDeviceToServerV2 and IO event 33 dereference it without a null check, so they must run
     * only after it is set.
     */
    public Device currDevice;
    /**
     * Location chosen by initGetLocation. addDeviceToServer proceeds only when it is non-null, and
     * setupRelayDevice reads its country code and zone.
     */
    public LocalInfo localInfo;
    public AdvancedSettings advancedSettings;
    /**
     * Router uid used for server requests. initGetCemeraList overwrites it with the router id from
     * zjInfo whenever zjInfo is present.
     */
    public String selectUidStr;
    public String scanResultString;
    public boolean isRelay = false;//是否中继
    public boolean isFromRelayCam = false;//是否中继,是从摄像头列表页跳转过来的
    public boolean isRelayCamera = false;//是否中继摄像头
    public boolean isFromStatingAdd = false;//是否添加设备后，跳转过来
    public boolean is4G = false;//从设备扫到的，是否 4G
    public boolean isBle = false;//从设备扫到的，是否蓝牙设备
    /**
     * Device count taken from byte 4 of IO event 35. A byte is signed, so a value above 127 turns
     * negative and Math.max then parses no items.
     */
    public int bellCount = 0;
    public String wifiVersion;
    public String otaVersion;
    public int lastVolume;//当前通道的音量
    public VoicePlayer player;//音频播放器
    /**
     * Receives the server result code of deleteServerDevice. The value is not posted when the
     * request fails.
     */
    public MutableLiveData<Integer> deleteServerDeviceData = new MutableLiveData<>();
    /**
     * Set to VISIBLE by getOtaVersion when newer firmware is found, and to GONE when none is found
     * or a SettingGetOtaEvent arrives.
     */
    public ObservableField<Integer> redSpotVisibility = new ObservableField<>(GONE);
    public final String defaultPwdA = "admin";
    public final String defaultPwdB = "iotCam31";
    /**
     * Fallback password for the next reconnect. retryConnectP4P steps it from empty to
     * defaultPwdB, then to defaultPwdA, then back to empty. reConnect passes it to startClient
     * only when it is non-empty.
     */
    public String defaultPwd = "";
    /**
     * Rebuilt from the router's child-device list by initGetCemeraList, and shortened one entry at
     * a time by removeCameraFromList.
     */
    public List<Device> relayCameraLists = new ArrayList<>();
    /**
     * Both flags turn true on a login callback or on states 3, 4 and 5, and false on the error
     * states handled in DeviceStateCallbackToUiInterface.
     */
    public boolean hasFinishLoginP4P = false;//是否完成P4P登录过
    public boolean isP4PConnectOnline = false;//是否连接P4P在线
    public boolean isPauseShouldStopClient = true;//是否 在onPause时 需要停止 client
    /**
     * Counts plain retries. Calls see the values 0, 1, 2 and 3 and schedule a retry; the fifth
     * call sees 4, reports failure and resets the count to 0.
     */
    public int connectP4PTimes = 0;
    /**
     * Uid of the camera most recently passed to removeRouterCamera.
     */
    public String deleteCameraUid = "";
    /**
     * Set once navigation to the upgrade page starts, so onStart does not reconnect on return.
     * onCreate resets it.
     */
    public boolean isGotoOTA = false;
    /**
     * While true, onStart does not open a connection.
     */
    public boolean isOnRouterInfoPage = false;//是否在基站信息页面
    public boolean isFirstCreate = true;
    public boolean isOnlineAndNofull = false;//是否在线 未满
    /**
     * True between a startClient call and the next state or login callback.
     */
    public boolean onConnectingP4P = false;
    public final long GATT_CONNECT_TIME3000 = 3000;
    public final long GATT_CONNECT_TIME2000 = 2000;
    public final long GATT_CONNECT_TIME1000 = 1000;
    public boolean isWaitDelCamera = false;
    public boolean isWaitAddCamera = false;
    /**
     * Set by the screen before connecting. The login callback then opens the SIM switch flow, and
     * gotoSwitchSimCard clears it again.
     */
    public boolean isWaitSwitchSim = false;
    public int delPosition = -1;
    /**
     * Requests navigation to the upgrade page after the next successful login. It is consumed
     * there, and on a connection error the loading dialog is dismissed instead.
     */
    public boolean isNeedStartOTA = false;
    public boolean isNeedStartGotoInfo = false;
    /**
     * Set by restartRouter. While true, connection errors schedule delayed reconnects instead of
     * the normal retry path.
     */
    public boolean isWaitingForRestartOk = false;
    private int rebootProgress;
    public int waitingRestartCount = 0;
    /**
     * Delay between reconnect attempts after a restart. Ten attempts at 12 s each cover the 120 s
     * of TIME_RESTART_WAITE_S.
     */
    public final static long TIME_RESTART_CONNECT = 12000;
    public final static int TIME_RESTART_WAITE_S = 120;
    /**
     * Of these message codes, setInfoP4PHandler handles only P4P_HANDLER_RECONNECT and
     * P4P_HANDLER_WAITE_RESTART_OK.
     */
    public final static int HANDLER_SET_DEV_INFO = 0;
    public final static int P4P_HANDLER_RECONNECT = 6;
    public final static int P4P_HANDLER_WAITE_RESTART_OK = 15;
    public final static int P4P_HANDLER_GET_TOKEN = 8;
    public final int FROM_GO_INFO = 1;
    public final int FROM_DEL_CAMERA = 2;
    public final int FROM_RESTART = 3;
    public final int FROM_OTA = 4;
    public final int FROM_ADD_CAMERA = 5;
    public final int FROM_SWITCH_SIMCARD = 6;
    /**
     * Receives the new name on a successful rename and null on a failure.
     */
    public MutableLiveData<String> updataRouterNameData = new MutableLiveData<>();
    /**
     * Posted true when a login completes while a restart is being awaited.
     */
    public MutableLiveData<Boolean> isFinishRetartData = new MutableLiveData<>();
    public MutableLiveData<Boolean> refalshCameraListData = new MutableLiveData<>();
    public MutableLiveData<Boolean> getDeviceSettingData = new MutableLiveData<>();
    /**
     * Carries the tip text chosen by gotoSwitchSimCard when the SIM cannot be switched.
     */
    public MutableLiveData<String> showTipDialogData = new MutableLiveData<>();
    /**
     * Derived from deviceInfo.owner == 1 in initConnectData; it stays true when the router or its
     * info is missing.
     */
    public boolean isOwnerRouter = true;
    /**
     * Posted true on each login, and false when retryConnectP4P gives up.
     */
    public MutableLiveData<Boolean> isFinishLoginP4PData = new MutableLiveData<>();
    /**
     * Posted true or false from the result byte of IO event 39, and true by one branch of
     * deleteServerDevice.
     */
    public MutableLiveData<Boolean> isRemoveCameraFinishData = new MutableLiveData<>();
    public MutableLiveData<Boolean> isRemoveResetCameraFinishData = new MutableLiveData<>();
    /**
     * Posted after every connection-state callback so the screen can refresh its buttons.
     */
    public MutableLiveData<Boolean> reflashBtnStateData = new MutableLiveData<>();
    public ObservableField<Integer> nicknameRlVisibility = new ObservableField<>(VISIBLE);
    public ObservableField<Integer> nickNameIconVisibility = new ObservableField<>(VISIBLE);
    public MutableLiveData<Boolean> isDefaultPwLoginFinishData = new MutableLiveData<>();
    public final ObservableField<Integer> simFirst = new ObservableField<>(0);
    public final ObservableField<Integer> firstSimCardVisibility = new ObservableField<>(GONE);
    /**
     * Schedules delayed reconnects. Handler(Callback) binds to the looper of the thread that
     * builds this ViewModel. onDestroy and stopConnectAndRelease drop pending messages, so no
     * reconnect fires after teardown.
     */
    private Handler setInfoP4PHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            switch (message.what) {
                case P4P_HANDLER_RECONNECT:
                    // When defaultPwd is empty, this reconnects with the stored credentials;
                    // otherwise it tries the fallback password.
                    reConnect(defaultPwd);
                    break;
                case P4P_HANDLER_WAITE_RESTART_OK:
                    // A restart message that arrives after the wait has ended, or after it was
                    // given up, does nothing.
                    if (isWaitingForRestartOk) {
                        waitingRestartCount++;
                        reConnect(null);
                    }
                    break;
            }
            return false;
        }
    });

    public AddevRelayRouterViewModel(@NonNull Application application, DeviceRepository repository) {
        super(application, repository);
        mRepository = repository;
    }


    /**
     * Clears the navigation and fallback flags and creates timeoutHandler on the main looper.
     * onDestroy and stopConnectAndRelease rely on it existing.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        isGotoOTA = false;
        isNeedStartOTA = false;
        isNeedStartGotoInfo = false;
        isTryDefaultPwLogin = false;
        timeoutHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing queued messages keeps a delayed reConnect from touching the client after the
        // screen is gone.
        setInfoP4PHandler.removeCallbacksAndMessages(null);
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        // isFirstCreate is only logged here; it does not affect whether the client starts.
        LogUtils.iTag(TAG, "onStart==============" + "isOnRouterInfoPage=" + isOnRouterInfoPage + "，isGotoOTA=" + isGotoOTA + ",isFirstCreate=" + isFirstCreate);
        // Each start reconnects, except on the router info page or when returning from the upgrade
        // page.
        if (!isOnRouterInfoPage) {
            if (!isGotoOTA) {
                connectP4PAddCamera();
            }
        }
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    /**
     * Every subscription observes on the main thread, so the callbacks below, and the handler work
     * they schedule, run there. The OTA event only hides the red spot.
     */
    @Override
    public void registerRxBus() {
        super.registerRxBus();
        LogUtils.iTag(TAG, "registerRxBus==========");
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventClientStatusCB.class).observeOn(AndroidSchedulers.mainThread()).subscribe(clientStatusCB -> {
            DeviceStateCallbackToUiInterface(clientStatusCB.getDid(), clientStatusCB.getSid(),
                    clientStatusCB.getState());
        }));
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventClientLoginCB.class).observeOn(AndroidSchedulers.mainThread()).subscribe(clientLoginCB -> {
            DeviceLoginCallbackToUiInterface(clientLoginCB.getDid(), clientLoginCB.getFunction(), clientLoginCB.getEx_function_1(), clientLoginCB.getIccid());
        }));
        addSubscribe(RxBus.getDefault().toObservable(IoCtrlEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(iotCtrlEvent -> {
            IOCtrlResultCallback(iotCtrlEvent.getSid(), iotCtrlEvent.getChannel(), iotCtrlEvent.getCommand(), iotCtrlEvent.getData(), iotCtrlEvent.getLen());
        }));
        addSubscribe(RxBus.getDefault().toObservable(SettingGetOtaEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(otaList -> {
            redSpotVisibility.set(GONE);
        }));
    }


    /**
     * Network-configuration callbacks take no action on this screen.
     */
    @Override
    public void CallWifiConfigToAddDevice(int type, Bundle bundle) {

    }

    @Override
    public void CallbackNetConfigStatus(int progress, int status, DeviceInfo deviceInfo, int msg) {

    }

    /**
     * Handles a successful client login. It updates the device's SIM and function data, cancels
     * any pending reconnect, and marks the link online. It then either re-adds a router that
     * answered to a fallback password, or continues with the camera list, the OTA check and any
     * pending navigation or restart notice.
     */
    public void DeviceLoginCallbackToUiInterface(String did, byte[] function, byte[] ex_function_1, String iccid) {

        if (!isActivityRunning) return;
        LogUtils.dTag(TAG, "登录回调 LoginCallback  did=" + did + ",iccid=" + iccid);
        if (currDevice != null && currDevice.deviceInfo != null) {
            // An empty iccid in the callback keeps the value already stored.
            if (!TextUtils.isEmpty(iccid)) {
                currDevice.deviceInfo.iccid = iccid;
            }
            // Byte 18 and uboxProNewFunction are set only when the array has an index 18; shorter
            // arrays are left alone.
            if (currDevice.deviceInfo.ex_function_1 != null && currDevice.deviceInfo.ex_function_1.length > 18) {
                LogUtils.dTag(TAG, "DeviceLoginCallback did=" + did + ",iccid=" + iccid + ",ex_function1_18=" + currDevice.deviceInfo.ex_function_1[18]);
                currDevice.deviceInfo.ex_function_1[18] = 1;
                currDevice.deviceInfo.uboxProNewFunction = 1;
            }
        }
        // The login succeeded, so a queued retry would only drop this connection again.
        if (setInfoP4PHandler.hasMessages(P4P_HANDLER_RECONNECT)) {
            setInfoP4PHandler.removeMessages(P4P_HANDLER_RECONNECT);
        }
        onConnectingP4P = false;
        hasFinishLoginP4P = true;
        isP4PConnectOnline = true;
        isFinishLoginP4PData.postValue(true);
        // isTryDefaultPwLogin is set only by reConnect with a non-empty password, so this branch
        // runs only for logins made with defaultPwdA or defaultPwdB.
        if (!TextUtils.isEmpty(defaultPwd) && isTryDefaultPwLogin) {//基站可能已复位
            if (currDevice != null && currDevice.deviceInfo.owner == 1) {
                LogUtils.iTag(TAG, "基站可能已复位  defaultPwd=" + defaultPwd);
                // The early return skips the camera list and OTA check. The router is reconfigured
                // first, and IO event 33 reports when that is done.
                addDeviceToServer();
                return;
            }
        }
        // The camera-list answer arrives later as IO event 35. getOtaVersion fills the update
        // requests that startGotoOtaPage reads.
        getRouterCameraLists();
        getOtaVersion();
        if (isNeedStartOTA) {
            startGotoOtaPage();
            isNeedStartOTA = false;
        }
        if (isWaitSwitchSim) {//去切换 sim
            gotoSwitchSimCard();
        }
        if (isWaitingForRestartOk) {
            LogUtils.dTag(TAG, "登录回调 isWaitingForRestartOk");
            isFinishRetartData.postValue(true);
        }
    }

    /**
     * Opens the upgrade route for this router, passing the main and module target versions. It
     * then marks isGotoOTA so onStart does not reconnect on return.
     */
    private void gotoOta(String currDeviceVersion, String currDeviceVersionModule, boolean isModule) {
        ARouter.getInstance().build("/settings/upgrade")
                .withString("uid", currDevice.getUid())
                .withString("device_version", currDeviceVersion)
                .withString("device_version_module", currDeviceVersionModule)
                .withBoolean("isRelay", true)
                .withBoolean("isModule", isModule)
                .navigation();
        isGotoOTA = true;
    }

    /**
     * Restarts the client from scratch. A non-empty argument only selects the branch: the password
     * actually passed to startClient is the field defaultPwd, and isTryDefaultPwLogin records
     * which path was taken for the login callback.
     */
    public void reConnect(String password) {
        if (currDevice != null) {
            currDevice.stopClient();
            onConnectingP4P = true;
            if (!TextUtils.isEmpty(password)) {
                isTryDefaultPwLogin = true;
                currDevice.startClient(defaultPwd);
            } else {
                isTryDefaultPwLogin = false;
                currDevice.startClient(false, false);
            }
            LogUtils.dTag(TAG, "reConnect isTryDefaultPwLogin =" + isTryDefaultPwLogin + ",pw=" + password);
        }

    }

    /**
     * Maps client states onto the online flags and the retry logic. State -2005 retries through
     * the password fallback. States -2013, -2004, -2003 and 6 retry with stored credentials.
     * States 3, 4 and 5 mark the link online. Any other state only clears the connecting flag and
     * refreshes buttons.
     */
    public void DeviceStateCallbackToUiInterface(String did, int svrtype, int state) {

        if (!isActivityRunning) return;
        LogUtils.dTag(TAG, "设备连接状态回调 DeviceStateCallback  ,state=" + state + ",did=" + did + ",isWaitingForRestartOk=" + isWaitingForRestartOk);
        switch (state) {
            case -2005:
                isP4PConnectOnline = false;
                hasFinishLoginP4P = false;
                if (isWaitingForRestartOk) {
                    if (waitingRestartCount < 10) {
                        // The P4P_HANDLER_WAITE_RESTART_OK handler increments
                        // waitingRestartCount, which is what bounds this loop.
                        setInfoP4PHandler.sendEmptyMessageDelayed(P4P_HANDLER_WAITE_RESTART_OK, TIME_RESTART_CONNECT);
                    } else {
                        // After ten attempts the restart wait is abandoned, and later failures go
                        // through the normal retry path.
                        isWaitingForRestartOk = false;
                    }
                } else {
                    // Skipping when a reconnect is already queued keeps repeated error callbacks
                    // from stacking retries.
                    if (!setInfoP4PHandler.hasMessages(P4P_HANDLER_RECONNECT)) {
                        retryConnectP4P(true);
                    }
                }
                break;
            case -2013:
            case -2004:
            case -2003:
            case 6:
                isP4PConnectOnline = false;
                hasFinishLoginP4P = false;
                if (isWaitingForRestartOk) {
                    if (waitingRestartCount < 10) {
                        setInfoP4PHandler.sendEmptyMessageDelayed(P4P_HANDLER_WAITE_RESTART_OK, TIME_RESTART_CONNECT);
                    } else {
                        isWaitingForRestartOk = false;
                    }
                } else {
                    if (!setInfoP4PHandler.hasMessages(P4P_HANDLER_RECONNECT)) {
                        retryConnectP4P(false);
                    }
                    // The pending upgrade navigation needs a login, so its loading dialog is
                    // closed. Posting defers this until the current callback returns.
                    if (isNeedStartOTA) {
                        setInfoP4PHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                            }
                        });
                    }
                }
                break;
            case 3:
            case 4:
            case 5:
                isP4PConnectOnline = true;
                hasFinishLoginP4P = true;
                break;
        }
        // Runs for every state, including ones not listed above.
        onConnectingP4P = false;
        reflashBtnStateData.postValue(true);

    }

    /**
     * Each event is checked with a separate if rather than else-if, so only event 33 stops further
     * checks. did carries the session id, as the log text shows.
     */
    public void IOCtrlResultCallback(int did, int cid, int event, byte[] data, int len) {
        if (!isActivityRunning) return;
        if (event == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_RESP) {
            LogUtils.dTag(TAG, "IOCtrlResultCallback 获取高级设置");
            // The helper parses the payload into currDevice's settings for selectUidStr, then the
            // screen is told to reload.
            IOTypeRespHelper.onGetAdvancedSettings(currDevice, data, selectUidStr);
            getDeviceSettingData.postValue(true);
        }
        if (event == 8754) {
            isRemoveResetCameraFinishData.postValue(true);
        }
        // Relay setup finished. The random password sent by setupRelayDevice becomes the view
        // password, and reAddSuccess signals the screen.
        if (event == 33) {
            LogUtils.dTag(TAG, "IOCtrlResultCallback 配置中继完成");
            currDevice.deviceInfo.viewPassword = passwordMD5;
            reAddSuccess(currDevice.deviceInfo.dev_func);
            return;
        }
        if (event == 35) {
            // A payload of 4 bytes or fewer keeps the previous bellCount.
            if (data.length > 4) {
                bellCount = data[4];
            }
            LogUtils.dTag(TAG, "IOCtrlResultCallback 中继搜索到设备列表,count=" + bellCount);
            // 每项 24 字节：前 20 字节为 uid，第 20 字节为类型，第 22 字节起为状态
            byte[] bell_list = new byte[192];
            byte[] str_uid = new byte[20];
            // Bytes after the 8-byte header are copied, clamped to 0..192. For example, a 56-byte
            // payload copies 48 bytes, enough for two entries.
            int listLen = Math.max(0, Math.min(data.length - 8, bell_list.length));
            System.arraycopy(data, 8, bell_list, 0, listLen);
            // The reported count is capped by the whole entries copied. A count of 3 with 48 bytes
            // gives two items.
            int itemCount = Math.max(0, Math.min(bellCount, listLen / 24));
            for (int i = 0; i < itemCount; i++) {
                try {
                    byte[] item = new byte[24];
                    System.arraycopy(bell_list, 24 * i, item, 0, 24);
                    System.arraycopy(item, 0, str_uid, 0, 20);
                    // All 20 bytes are decoded as UTF-8, without trimming.
                    String uid = new String(str_uid, "UTF-8");
                    int type = item[20];
                    // The state is a little-endian short at offset 22 of the entry.
                    short state = Packet.byteArrayToShort_Little(item, 22);
                    LogUtils.dTag(TAG, "IOCtrlResultCallback 中继搜索到设备 uid=" + uid + ",type=" + type + ",state=" + state);
                    // Matching entries are only logged. The list itself is refreshed by the post
                    // after the loop.
                    if (relayCameraLists != null) {
                        for (Device dev : relayCameraLists) {
                            if (dev.getUid() != null && dev.getUid().equals(uid)) {
                                if (dev.deviceInfo != null) {
                                    LogUtils.dTag(TAG, " 中继匹配到设备 nickName=" + dev.deviceInfo.nickName);
                                }
                                break;
                            }
                        }
                    }
                } catch (Exception ev) {
                    ev.printStackTrace();
                }
            }
            refalshCameraListData.postValue(true);
        }
        if (event == 37) {
            LogUtils.iTag(TAG, "添加摄像头 完成 IOCtrlResultCallback");
        }
        if (event == 39) {
            // The result sits at byte 5. A result of 0 or 1 counts as removed, and a shorter
            // payload posts nothing.
            if (data.length > 5) {
                int result = data[5];
                if (result == 0 || result == 1) {
                    LogUtils.iTag(TAG, "从P4P删除摄像头 完成  sid=" + did + ",result=0，继续从服务端删除 result=" + result);
                    isRemoveCameraFinishData.postValue(true);
                } else {
                    LogUtils.iTag(TAG, "从P4P删除摄像头 失败  sid=" + did + ",result=" + result);
                    isRemoveCameraFinishData.postValue(false);
                }
            }


        }
        if (event == 65) {
            LogUtils.iTag(TAG, "重启完成");
        }
    }

    /**
     * The function flags are only logged; the screen reacts to isDefaultPwLoginFinishData.
     */
    private void reAddSuccess(long function) {
        LogUtils.dTag(TAG, "reAddSuccess 静默添加成功：=======" + ",selectUid=" + selectUidStr + ",function=" + function);
        isDefaultPwLoginFinishData.postValue(true);
    }

    public String apn;

    /**
     * Drops the router from the shared box list and flags the app-wide device list for reload.
     * When the screen was opened from a camera, it also closes the live view before finishing.
     */
    public void doDeleteRouterDevice() {
        UbiaApplication.isGetDeviceList = true;
        DeviceManagerment.BoxDeviceList.remove(currDevice);
        if (isFromRelayCam) {
            RxBus.getDefault().post(new PlayerEventFinishLiveActivity());
        }
        finish();
    }

    /**
     * Deletes the router from the server while keeping cloud data. After success, an owner of a
     * reset-capable router that is still connected gets a factory reset. In every other non-null
     * case the server code is posted for the screen.
     */
    @SuppressLint("all")
    public void deleteServerDevice() {
        showDialog();
        UbiaApiType_DeviceDelV2Request request = new UbiaApiType_DeviceDelV2Request();
        request.device_uid = selectUidStr;
        request.clear_cloud = false;
        ServerApiClient.getApiService().callDeviceDelV2(request).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            if (response != null) {
                int code = response.getCode();
                // Once the server accepts the delete, the owner of a router that supports reset
                // sends a factory reset while connected.
                // The dialog stays open; the reset result arrives as event 8754.
                if (code == 0 && currDevice.deviceInfo.owner == 1 && currDevice.deviceInfo.isSupportReset == 1) {
                    if (currDevice.isConnectSuccess()) {//恢复成出厂设置
                        currDevice.advancedSettings.reset();
                    } else {
                        if (currDevice.deviceInfo.owner == 0) {
                            isRemoveCameraFinishData.postValue(true);
                        } else {
                            // Without a live connection the reset cannot be sent, so the server
                            // code is posted as for a plain delete.
                            dismissDialog();
                            deleteServerDeviceData.postValue(code);
                        }
                    }
                } else {//非常简单情况，直接从服务端删除了。
                    // A non-zero code, a non-owner, or a router without reset support ends here,
                    // and the screen decides from the code.
                    dismissDialog();
                    deleteServerDeviceData.postValue(code);
                }
            }
        }, throwable -> {
            // Network failures show a message and post nothing to deleteServerDeviceData.
            dismissDialog();
            getHelper().showMessage(R.string.comm_no_network, 3);
            LogUtils.eTag(TAG, "loginV3 throwable:" + throwable.getMessage() + throwable.getCause());
        });
    }

    /**
     * Renames the router on the server. On code 0 it posts the new name and updates both the local
     * nickname and the zjInfo name, so lists show it without a reload. Any failure posts null.
     */
    @SuppressLint("all")
    public void updateDeviceName(String inputText) {
        showDialog();
        UbiaApiType_DeviceUpdateRequest request = new UbiaApiType_DeviceUpdateRequest();
        request.name = inputText;
        request.device_uid = selectUidStr;
        ServerApiClient.getApiService().callDeviceUpdate(request).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            dismissDialog();
            if (response != null) {
                String message = response.getMessage();
                Log.d(TAG, "updateDeviceName response:" + message);
                if (response.getCode() == 0) {
                    updataRouterNameData.postValue(inputText);
                    if (currDevice != null) {
                        if (currDevice.deviceInfo != null) {
                            currDevice.deviceInfo.nickName = inputText;
                        }
                        if (currDevice.zjInfo != null) {
                            currDevice.zjInfo.setRouter_device_name(inputText);
                        }
                        // The shared device list is flagged for reload so other screens pick up
                        // the new name.
                        UbiaApplication.isGetDeviceList = true;
                        return;
                    }
                }
            }
            updataRouterNameData.postValue(null);
        }, throwable -> {
            dismissDialog();
            updataRouterNameData.postValue(null);
            Log.d(TAG, "resetPassword throwable:" + throwable.getMessage() + "," + throwable.getCause());
        });
    }

    /**
     * True only while the current connection attempt uses a fallback password; the login callback
     * reads it.
     */
    public boolean isTryDefaultPwLogin = false;
    /**
     * 16-character random password made by initMD5Password. It is sent to the server as login_pwd
     * and to the router during relay setup.
     */
    public String passwordMD5 = "";
    public String devName = "";
    /**
     * Token from the server's add reply, passed on to the router in setupRelayDevice.
     */
    public String boxToken;
    public Handler timeoutHandler;

    /**
     * Asks the server whether newer firmware exists. The module version goes in version_4g or
     * wifi_version depending on is4GDevice. A newer host image fills UpdateReq. Otherwise a newer
     * 4G or Wi-Fi module image fills UpdateModuleReq. Either case shows the red spot.
     */
    @SuppressLint("all")
    private void getOtaVersion() {
        if (currDevice == null || currDevice.deviceInfo == null) {
            return;
        }
        UbiaApiType_CheckVersionRequest request = new UbiaApiType_CheckVersionRequest();
        request.device_uid = selectUidStr;
        request.host_version = currDevice.deviceInfo.firmwareVersion;
        String fullVersion = DeviceUtil.getFullVersion(currDevice.deviceInfo.fwVer4G);
        if (currDevice.deviceInfo.is4GDevice) {
            request.version_4g = fullVersion;
        } else {
            request.wifi_version = fullVersion;
        }
        request.is_lite = false;
        request.zone_id = String.valueOf(currDevice.deviceInfo.zoneid);
        ServerApiClient.getApiService().callCheckVersion(request).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            if (response != null) {
                // Any non-null response closes the dialog, whether or not an update is found.
                this.dismissDialog();
                LogUtils.dTag(TAG, "callCheckVersion() response:" + response);
                if (response.getCode() == 0) {
                    UbiaApiType_CheckVersioReplyData.Data data = response.getData();
                    if (data != null) {
                        if (data.result != null) {
                            // The host image takes precedence: when it is newer, module update
                            // data is not prepared in this call.
                            if (data.result.host != null && data.result.host.is_newer_verison) {
                                UbiaApiType_VersionResultItem host = data.result.host;
                                String version = host.version;
                                if (version != null) {
                                    currDevice.deviceInfo.lastVersion = version;
                                    // Packs the dotted version into the four-byte header, using
                                    // the host file type.
                                    int headerVersion = getLastVersion(version, host.file_type);
                                    currDevice.advancedSettings.UpdateReq = new AVIOCTRLDEFs.SMsgAVIOCtrlFirmwareUpdateReq();
                                    currDevice.advancedSettings.UpdateReq.setVersion(headerVersion);
                                    currDevice.advancedSettings.UpdateReq.setFile_type(data.result.host.file_type.byteValue());
                                    currDevice.advancedSettings.UpdateReq.setFile_size(data.result.host.file_size.intValue());
                                    currDevice.advancedSettings.UpdateReq.setFile_md5_len((byte) data.result.host.md5.length());
                                    currDevice.advancedSettings.UpdateReq.setMd5sum(data.result.host.md5.getBytes());
                                    currDevice.advancedSettings.UpdateReq.setFile_url(data.result.host.filename.getBytes());
                                    currDevice.advancedSettings.UpdateReq.setFile_url_len((byte) data.result.host.filename.length());
                                    currDevice.advancedSettings.UpdateReq.setContent(data.result.host.dsc);
                                    redSpotVisibility.set(VISIBLE);
                                }
                            } else if ((data.result.wifi != null && data.result.wifi.is_newer_verison) || (data.result.f_4G != null && data.result.f_4G.is_newer_verison)) {
                                int header_version;
                                String wifiVersion = null;
                                UbiaApiType_VersionResultItem wifiItem;
                                currDevice.advancedSettings.UpdateModuleReq = new AVIOCTRLDEFs.SMsgAVIOCtrlFirmwareUpdateReq();
                                // When the server reports both as newer, the 4G entry is used over
                                // the Wi-Fi one.
                                if (data.result.f_4G != null && data.result.f_4G.is_newer_verison && data.result.f_4G.version != null) {
                                    wifiItem = data.result.f_4G;
                                    wifiVersion = data.result.f_4G.version;
                                    currDevice.advancedSettings.UpdateModuleReq.setFile_type(wifiItem.file_type.byteValue());
                                    currDevice.advancedSettings.UpdateModuleReq.setFile_size(data.result.f_4G.file_size.intValue());
                                    currDevice.advancedSettings.UpdateModuleReq.setMd5sum(data.result.f_4G.md5.getBytes());
                                    currDevice.advancedSettings.UpdateModuleReq.setFile_url(data.result.f_4G.filename.getBytes());
                                    currDevice.advancedSettings.UpdateModuleReq.setFile_md5_len((byte) data.result.f_4G.md5.length());
                                    currDevice.advancedSettings.UpdateModuleReq.setFile_url_len((byte) data.result.f_4G.filename.length());
                                } else if (data.result.wifi.version != null) {
                                    wifiItem = data.result.wifi;
                                    wifiVersion = data.result.wifi.version;
                                    currDevice.advancedSettings.UpdateModuleReq.setFile_type(wifiItem.file_type.byteValue());
                                    currDevice.advancedSettings.UpdateModuleReq.setFile_size(data.result.wifi.file_size.intValue());
                                    currDevice.advancedSettings.UpdateModuleReq.setMd5sum(data.result.wifi.md5.getBytes());
                                    currDevice.advancedSettings.UpdateModuleReq.setFile_url(data.result.wifi.filename.getBytes());
                                    currDevice.advancedSettings.UpdateModuleReq.setFile_md5_len((byte) data.result.wifi.md5.length());
                                    currDevice.advancedSettings.UpdateModuleReq.setFile_url_len((byte) data.result.wifi.filename.length());
                                }
                                // File type 1 takes all four dotted parts. If no version was
                                // picked, the exception is caught inside getLastVersion and the
                                // result is 0.
                                header_version = getLastVersion(wifiVersion, 1);
                                currDevice.deviceInfo.lastModuleVersion = wifiVersion;
                                currDevice.advancedSettings.UpdateModuleReq.setVersion(header_version);
                                // The description follows the same 4G-first order used to pick the
                                // file.
                                if (data.result.f_4G != null && data.result.f_4G.is_newer_verison) {
                                    currDevice.advancedSettings.UpdateModuleReq.setContent(data.result.f_4G.dsc);
                                } else if (data.result.wifi != null) {
                                    currDevice.advancedSettings.UpdateModuleReq.setContent(data.result.wifi.dsc);
                                }
                                redSpotVisibility.set(VISIBLE);
                            } else {
                                redSpotVisibility.set(GONE);
                            }
                        }
                    }
                }
            }
        }, throwable -> {
            this.dismissDialog();
            LogUtils.eTag(TAG, "callCheckVersion() throwable:" + throwable.getMessage() + throwable.getCause());
        });
    }


    public int getLastVersion(String otaVersion, long file_type) {
        int header_version = 0;
        try {
            String[] splitArr = otaVersion.split("\\.");
            if (file_type == 2) {
                header_version = 1 << 24 | Integer.parseInt(splitArr[1]) << 16 | Integer.parseInt(splitArr[2]) << 8 | Integer.parseInt(splitArr[3]);
            } else {
                header_version = Integer.parseInt(splitArr[0]) << 24 | Integer.parseInt(splitArr[1]) << 16 | Integer.parseInt(splitArr[2]) << 8 | Integer.parseInt(splitArr[3]);
            }
            //header_version 由4个部分组成，每个部分一个字节，如：00 00 00 00
        } catch (Exception e) {
            e.printStackTrace();
        }
        return header_version;
    }


    /**
     * Copies the current versions into the settings and opens the upgrade page. isModule is true
     * only when a module update exists and no host update does. With both present, the host
     * version is passed and isModule stays false. With neither present, both strings are empty.
     */
    public void startGotoOtaPage() {
        LogUtils.iTag(TAG, "update startGotoOtaPage ");
        currDevice.advancedSettings.firmwareVersion = currDevice.deviceInfo.firmwareVersion;
        currDevice.advancedSettings.firmwareVersion4G = DeviceUtil.getFullVersion(currDevice.deviceInfo.fwVer4G);
        // Cleared before leaving the screen for the upgrade page.
        isPauseShouldStopClient = false;
        String otaWifi = "", otaModuleWifi = "";
        boolean isModule = false;
        if (currDevice.advancedSettings.UpdateReq != null || currDevice.advancedSettings.UpdateModuleReq != null) {
            if (currDevice.advancedSettings.UpdateReq != null) {
                otaWifi = currDevice.deviceInfo.lastVersion;
            }
            if (currDevice.advancedSettings.UpdateModuleReq != null) {
                isModule = otaWifi.isEmpty();
                otaModuleWifi = currDevice.deviceInfo.lastModuleVersion;
            }
        }
        gotoOta(otaWifi, otaModuleWifi, isModule);
    }

    /**
     * Schedules the next reconnect 2 s later. After -2005, successive failures try defaultPwdB,
     * then defaultPwdA, then give up and report failure. Other errors clear the fallback password
     * and give up on the fifth consecutive call.
     */
    public void retryConnectP4P(boolean isError) {
        if (setInfoP4PHandler.hasMessages(P4P_HANDLER_RECONNECT)) {
            setInfoP4PHandler.removeMessages(P4P_HANDLER_RECONNECT);
        }
        LogUtils.iTag(TAG, "retryConnectP4P " + "selectUidStr=" + selectUidStr + ",defaultPwd=" + defaultPwd + ",connectP4PTimes=" + connectP4PTimes);
        if (isError) {
            if (TextUtils.isEmpty(defaultPwd)) {
                defaultPwd = defaultPwdB;
                setInfoP4PHandler.sendEmptyMessageDelayed(P4P_HANDLER_RECONNECT, 2000);
                return;
            } else if (defaultPwd.equals(defaultPwdB)) {
                defaultPwd = defaultPwdA;
                setInfoP4PHandler.sendEmptyMessageDelayed(P4P_HANDLER_RECONNECT, 2000);
                return;
            } else if (defaultPwd.equals(defaultPwdA)) {
                defaultPwd = "";
                isFinishLoginP4PData.postValue(false);
            }
        } else {
            defaultPwd = "";
            // Post-increment compares the old value, so values 0 to 3 retry and 4 fails.
            if (connectP4PTimes++ > 3) {
                isFinishLoginP4PData.postValue(false);
                connectP4PTimes = 0;
            } else {
                setInfoP4PHandler.sendEmptyMessageDelayed(P4P_HANDLER_RECONNECT, 2000);
            }
        }
    }

    /**
     * Returns the first box device whose uid contains selectUidStr, a substring match rather than
     * equality. It returns null when the list or uid is empty.
     */
    public Device getRouterFromLocalList() {
        List<Device> list = DeviceManagerment.BoxDeviceList;
        if (list != null && !list.isEmpty() && !TextUtils.isEmpty(selectUidStr)) {
            for (Device dev : DeviceManagerment.BoxDeviceList) {
                if (dev.getUid().contains(selectUidStr)) {
                    return dev;
                }
            }
        }
        return null;
    }

    /**
     * Returns 0 when the router, its zjInfo or its child list is missing.
     */
    public int getChildCameraSize() {
        if (currDevice != null && currDevice.zjInfo != null) {
            if (currDevice.zjInfo.getChild_devices() != null) {
                return currDevice.zjInfo.getChild_devices().size();
            }
        }
        return 0;
    }

    /**
     * Clears the pending flag first so the login callback does not repeat it. With no SIM
     * detected, or with sim_index already 0, a tip is shown instead of navigating.
     */
    public void gotoSwitchSimCard() {
        isWaitSwitchSim = false;
        if (currDevice.deviceInfo.no_usim == 1) {
            showTipDialogData.postValue(getString(R.string.add_no_sim_card_detected));
        } else if (currDevice.deviceInfo.sim_index == 0) {
            showTipDialogData.postValue(getString(R.string.settings_the_current_network_access_card));
        } else {
            ARouter.getInstance().build("/settings/switch_sim")
                    .withString("uid", selectUidStr)
                    .withBoolean("is4G", is4G)
                    .withBoolean("isBle", isBle)
                    .withBoolean("isEsimCard", true)
                    .withBoolean("defence_new_add", false)
                    .withString("devpwd", currDevice.deviceInfo.viewPassword)
                    .navigation();
        }
    }

    /**
     * The first child with a matching uid decides: the result is true only when its pairing type
     * is "factory". Unknown or empty uids give false.
     */
    public boolean isCameraBelongFactoryRouter(String childUid) {
        if (TextUtils.isEmpty(childUid)) {
            return false;
        }
        if (currDevice != null && currDevice.zjInfo != null && currDevice.zjInfo.getChild_devices() != null && !currDevice.zjInfo.getChild_devices().isEmpty()) {
            for (DeviceListJsonV2Bean.DataBean.ZjChildDevices child : currDevice.zjInfo.getChild_devices()) {
                if (child != null && child.getDevice_uid() != null) {
                    if (childUid.equals(child.getDevice_uid())) {
                        return "factory".equals(child.getAp_pairing_type());
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sends a restart and arms the reconnect loop. Nothing happens when the router or its settings
     * are missing.
     */
    public void restartRouter() {
        if (currDevice != null && currDevice.advancedSettings != null) {
            isWaitingForRestartOk = true;
            waitingRestartCount = 0;
            currDevice.advancedSettings.restart();
            LogUtils.dTag(TAG, "....restartRouter start ");
            if (setInfoP4PHandler.hasMessages(P4P_HANDLER_WAITE_RESTART_OK)) {
                setInfoP4PHandler.removeMessages(P4P_HANDLER_WAITE_RESTART_OK);
            }
            // The first reconnect attempt comes 12 s after the restart, replacing any pending one.
            // waitingRestartCount is reset here and in initConnectData.
            setInfoP4PHandler.sendEmptyMessageDelayed(P4P_HANDLER_WAITE_RESTART_OK, TIME_RESTART_CONNECT);
        }
    }

    /**
     * Stops the client and drops every pending message on both handlers.
     */
    public void stopConnectAndRelease(){
        if (currDevice != null) {
            currDevice.stopClient();
        }
        setInfoP4PHandler.removeCallbacksAndMessages(null);
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Sends a remove command for a camera; the router answers with IO event 39. Returns false,
     * without sending, when the uid or the router settings are missing.
     */
    public boolean removeRouterCamera(String uid) {
        if (currDevice == null || currDevice.advancedSettings == null || uid == null) {
            LogUtils.eTag(TAG, "getRouter CameraLists currDevice.advancedSettings ==null");
            return false;
        }
        LogUtils.dTag(TAG, "removeRouterCamera start,uid=" + uid);
        deleteCameraUid = uid;
        currDevice.advancedSettings.removeDevice(uid);
        return true;
    }

    /**
     * Requests the router's camera list; the answer arrives as IO event 35.
     */
    public void getRouterCameraLists() {
        if (currDevice == null || currDevice.advancedSettings == null) {
            LogUtils.eTag(TAG, "getRouter CameraLists currDevice.advancedSettings ==null");
            return;
        }
        currDevice.advancedSettings.getDeviceList();
    }

    /**
     * True when any entry of relayCameraLists has exactly this uid.
     */
    private boolean isListsHasTheCamera(String uid) {
        if (relayCameraLists == null || relayCameraLists.isEmpty() || uid == null) {
            return false;
        }
        boolean hasContainUid = false;
        for (Device camera : relayCameraLists) {
            if (camera != null && camera.getUid() != null) {
                if (camera.getUid().equals(uid)) {
                    hasContainUid = true;
                    break;
                }
            }
        }
        return hasContainUid;
    }

    /**
     * Looks up a camera in this router's list by exact uid; null when absent or when uid is null.
     */
    public Device getCameraFormLocalList(String uid) {
        if (relayCameraLists != null) {
            for (Device camera : relayCameraLists) {
                if (camera.getUid() != null) {
                    if (camera.getUid().equals(uid)) {
                        return camera;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same exact-uid lookup, against the shared DeviceManagerment.DeviceList.
     */
    public Device getCameraFormManagerList(String uid) {
        if (DeviceManagerment.DeviceList != null) {
            for (Device camera : DeviceManagerment.DeviceList) {
                if (camera.getUid() != null) {
                    if (camera.getUid().equals(uid)) {
                        return camera;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Removes only the first entry with this uid. The refresh is posted even when nothing matched,
     * and the shared list is always flagged for reload.
     */
    public void removeCameraFromList(String uid) {
        UbiaApplication.isGetDeviceList = true;
        if (relayCameraLists != null && relayCameraLists.size() > 0 && !TextUtils.isEmpty(uid)) {
            for (int i = 0; i < relayCameraLists.size(); i++) {
                if (uid.equals(relayCameraLists.get(i).getUid())) {
                    relayCameraLists.remove(i);
                    LogUtils.iTag(TAG, "remove Camera From relay-Camera-Lists  uid=" + uid);
                    break;
                }
            }
        }
        refalshCameraListData.postValue(true);
    }

    /**
     * Resolves the router and resets all connection and wait state before connecting. currDevice
     * must be set before initGetCemeraList, which reads its zjInfo. A null selectUidStr keeps any
     * previous currDevice.
     */
    public void initConnectData() {
        defaultPwd = "";
        if (selectUidStr != null) {
            currDevice = DeviceManagerment.getBoxDevice(selectUidStr);
        }
        if (currDevice != null) {
            currDevice.deviceHandleInfo.setBox(true);
            advancedSettings = currDevice.advancedSettings;
            if (currDevice.deviceInfo != null) {
                isOwnerRouter = currDevice.deviceInfo.owner == 1;
            }
        }
        initGetCemeraList();
        hasFinishLoginP4P = false;
        connectP4PTimes = 0;
        isP4PConnectOnline = false;
        isWaitDelCamera = false;
        isWaitAddCamera = false;
        delPosition = -1;
        isNeedStartOTA = false;
        isWaitingForRestartOk = false;
        waitingRestartCount = 0;
    }

    /**
     * Rebuilds relayCameraLists from the router's child uids. It reuses devices already in the
     * shared list and creates placeholder devices, named by their uid, for the rest. Despite its
     * name, notExistsCameraList collects every child, not only the new ones.
     */
    public void initGetCemeraList() {
        relayCameraLists.clear();
        String uid = "";
        List<Device> notExistsCameraList = new ArrayList<>();
        if (currDevice != null) {
            if (currDevice.zjInfo != null) {
                uid = currDevice.zjInfo.getRouter_device_id();
                selectUidStr = uid;
                List<DeviceListJsonV2Bean.DataBean.ZjChildDevices> child_devices = currDevice.zjInfo.getChild_devices();
                if (child_devices != null && !child_devices.isEmpty()) {
                    List<String> interDeviceUids = SetupUtil.getChildCameraUidsList(child_devices);
                    for (String cameraUid : interDeviceUids) {
                        Device device = getCameraFormManagerList(cameraUid);
                        if (device == null) {
                            device = new Device(getApplication(), cameraUid, "admin");
                            device.deviceInfo.viewPassword = "admin";
                            device.setUid(cameraUid);
                            device.deviceInfo.UUID = cameraUid;
                            device.deviceInfo.nickName = cameraUid;
                        }
                        LogUtils.iTag(TAG, "initGetCemeraList add camera=" + device.getUid() + ",belong=" + device.deviceInfo.belong);
                        notExistsCameraList.add(device);
                    }
                }
            }
            if (!notExistsCameraList.isEmpty()) {
                LogUtils.iTag(TAG, "不在列表中的camera size=" + notExistsCameraList.size());
                relayCameraLists.addAll(notExistsCameraList);
            }
            LogUtils.iTag(TAG, "initGetCemeraList selectUidStr=" + selectUidStr + ",relayDeviceLists.size=" + relayCameraLists.size());
        }
    }


    /**
     * Returns false only when online_state parses to a number other than 1 or 2. Missing info or
     * an unparsable value returns true. For example, "0" gives false and "abc" gives true.
     */
    public boolean checkRouterOnlineAndnNoFull() {//是否在线并且未满
        if (currDevice != null && currDevice.zjInfo != null && currDevice.zjInfo.getDynamic_info() != null) {
            String online_state = currDevice.zjInfo.getDynamic_info().getOnline_state();
            try {
                int state = Integer.parseInt(online_state);
                if (state == 1 || state == 2) {
                } else {
                    LogUtils.iTag(TAG, "checkRouterOnlineAndnNoFull :size() >= 4 or not online, return");
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Connects with stored credentials and clears the fallback flag, so a later login is not
     * treated as a reset router.
     */
    public void connectP4PAddCamera() {
        if (currDevice != null) {
            LogUtils.iTag(TAG, "connectP4PAddCamera startClient Uid:"
                    + currDevice.getUid());
            onConnectingP4P = true;
            isTryDefaultPwLogin = false;
            currDevice.startClient(false, false);
        }
    }

    /**
     * Deletes a camera from the server, including its cloud data. The response code is read but
     * not acted on; a failure shows the network message.
     */
    @SuppressLint("all")
    public void deleteServerCamera(String uid) {
        LogUtils.iTag(TAG, "delete form Server  uid=" + uid);
        UbiaApiType_DeviceDelV2Request request = new UbiaApiType_DeviceDelV2Request();
        request.device_uid = uid;
        request.clear_cloud = true;
        ServerApiClient.getApiService().callDeviceDelV2(request).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            if (response != null) {
                response.getCode();
            }
        }, throwable -> {
            getHelper().showMessage(R.string.comm_no_network, 3);
            LogUtils.eTag(TAG, "deleteServerCamera throwable:" + throwable.getMessage() + throwable.getCause());
        });
    }

    /**
     * Runs on a pool thread. It picks the location, then generates a new password. The add request
     * is sent only when a location was found.
     */
    public void addDeviceToServer() {
        ThreadUtil.startInPool(() -> {
            int familyId = 0;
            if (currDevice != null) {
                familyId = currDevice.deviceInfo.familyId;
                devName = currDevice.deviceInfo.nickName;
            }
            initGetLocation(familyId);
            initMD5Password();
            if (localInfo != null) {
                LogUtils.dTag(TAG, "addDeviceToServer localInfo.getId=" + localInfo.getId() + ",getLocalName=" + localInfo.getLocalName()
                        + ",devName=" + devName + ",Latitude="
                        + localInfo.getLatitude() + "," + localInfo.getLongitude()
                        + "，country_code=" + localInfo.getCountry_code());
                addDeviceToServerV2(selectUidStr, devName, localInfo.getCountry_code(), passwordMD5);//添加到服务端
            }
        });

    }

    /**
     * Registers the router on the server with the new password. On code 0 with data it keeps
     * zj_token and configures the router, and the router reports completion as IO event 33.
     */
    @SuppressLint("all")
    public void addDeviceToServerV2(final String did, final String devName, String country_code, final String password) {
        showDialog();
        UbiaApiType_DeviceAddV2Request addRequest = new UbiaApiType_DeviceAddV2Request();
        addRequest.device_uid = did;
        addRequest.type = 1;
        addRequest.name = devName;
        addRequest.location = country_code;
        addRequest.model_num = String.valueOf(currDevice.deviceInfo.modelNum);
        addRequest.belong = "";
        // login_id takes the value of defaultPwdA.
        addRequest.login_id = defaultPwdA;
        addRequest.login_pwd = password;
        addRequest.time_diff = UbiaUtil.getTimeZoneDiffSec();
        addRequest.family_id = localInfo.getId();
        addRequest.version = currDevice.deviceInfo.firmwareVersion;
        addRequest.dev_func = currDevice.deviceInfo.dev_func;
        addRequest.latitude = String.valueOf(localInfo.getLatitude());
        addRequest.longitude = String.valueOf(localInfo.getLongitude());
        addRequest.zj_type = "zj_router";
        // The extended function values are widened to Long for the request.
        List<Integer> exParams = SettingUtil.getExFuncPram(currDevice.deviceInfo.dev_ex_func_1);
        List<Long> funcExs = new ArrayList<>();
        for (int i = 0; i < exParams.size(); i++) {
            funcExs.add((long) exParams.get(i));
        }
        addRequest.dev_func_ex = funcExs;
        addRequest.dev_type = (long) currDevice.deviceInfo.modelType;
        addRequest.enable_dst = UbiaUtil.isDaylightTime() ? 1 : 0;

        if (!TextUtils.isEmpty(currDevice.deviceInfo.imei)) {
            addRequest.imei = currDevice.deviceInfo.imei;
        }
        if (!UbiaAppUtils.isUcon()) {
            addRequest.notice = true;
        } else {
            addRequest.notice = false;
        }
        // SIM and eSIM fields are sent only for deviceType 101. The eSIM list is added only when
        // both an eid and a main iccid exist.
        if (currDevice.deviceInfo.deviceType == 101) {
            if (!StringUtils.isEmpty(currDevice.deviceInfo.iccid)) {
                addRequest.icc_id = currDevice.deviceInfo.iccid;
            }
            addRequest.iccid_1 = currDevice.deviceInfo.mainiccid;
            addRequest.iccid_2 = currDevice.deviceInfo.subiccid;
            if (!TextUtils.isEmpty(currDevice.deviceInfo.esim_eid)) {
                addRequest.esim_eid = currDevice.deviceInfo.esim_eid;
                if (!StringUtils.isEmpty(currDevice.deviceInfo.mainiccid)) {
                    ArrayList<UbiaApiType_ESIMIccid> esim_iccids = new ArrayList<>();
                    UbiaApiType_ESIMIccid bean = new UbiaApiType_ESIMIccid();
                    bean.iccid = currDevice.deviceInfo.mainiccid;
                    bean.state = 1L;
                    esim_iccids.add(bean);
                    addRequest.esim_iccids = esim_iccids;
                }
            }
            addRequest.is_embedded_esim = currDevice.deviceInfo.is_embedded_esim;
            addRequest.sim_slot_id = (long) currDevice.deviceInfo.sim_slot_id;
        }
        // A new track id is stored in UserManager and then read back, so the request and
        // UserManager share the same value.
        UserManager.getInstance().setAddDeviceTrackId(AppCommonConvertUtils.getRandomUidTrackId());
        addRequest.add_dev_op_id = UserManager.getInstance().getAddDeviceTrackId();
        ServerApiClient.getApiService().callDeviceAddV2(addRequest).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            if (response != null) {
                try {
                    dismissDialog();
                    if (response.getCode() == 0) {
                        UbiaApiType_DeviceAddV2ReplyData.Data data = response.getData();
                        if (data != null) {
                            boxToken = data.zj_token;
                            LogUtils.dTag(TAG, "添加设备到服务端完成，开始配置中继" + ",modelType=" + currDevice.deviceInfo.modelType);
                            setupRelayDevice(currDevice);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.eTag(TAG, "addDevice To ServerDelay onSuccess but Exception:" + e.getMessage() + e.getCause());
                    e.printStackTrace();
                }
            }
        }, throwable -> {
            LogUtils.eTag(TAG, "addDevice error:" + throwable.getMessage());
            dismissDialog();
        });
    }

    /**
     * On a new thread, marks the router online and owned locally and saves its name, password,
     * location and family in DeviceDB. It then sends relay setup carrying the new password, the
     * server token and the USER_KUID_3 config value.
     */
    private void setupRelayDevice(Device currdev) {
        new Thread() {
            @Override
            public void run() {
                // The country code is parsed as hexadecimal, for example "1A" gives 26. A non-hex
                // code is logged and ends this thread before the router is configured.
                int lbsCode;
                try {
                    lbsCode = Integer.valueOf(localInfo.getCountry_code(), 16);
                } catch (NumberFormatException e) {
                    LogUtils.eTag(TAG, "setupRelayDevice country code not hex:" + localInfo.getCountry_code());
                    return;
                }
                currdev.deviceInfo.Status = getString(cn.sylato.UBell.R.string.comm_status_online);
                currdev.deviceInfo.online = true;
                currdev.deviceInfo.offline = false;
                currdev.deviceInfo.lineing = false;
                currdev.deviceInfo.connect_count = 3;
                currdev.deviceInfo.isPublic = false;
                currdev.deviceInfo.type = 2;
                currdev.deviceInfo.viewPassword = passwordMD5;
                currdev.deviceInfo.owner = 1;
                currdev.deviceInfo.hardware_pkg = 0x13;
                DeviceDB deviceDB = new DeviceDB(getApplication());
                // The zone id is narrowed to short for storage and for the setup command.
                deviceDB.updateBoxDevice(devName, selectUidStr, passwordMD5, localInfo.getCountry_code(), (short) (localInfo.getZoneId()), currDevice.deviceInfo.familyId);
                String cId = getHelper().getConfig("USER_KUID_3");
                currdev.advancedSettings.setupRelayDevice(devName, passwordMD5, 2, (short) lbsCode, (short) (localInfo.getZoneId()), "", "", boxToken, cId);
                LogUtils.dTag(TAG, "setupRelayDevice 配置中继:" + currdev.getUid() + " ," +
                        "Country_code()： lbsCode:" + lbsCode);
            }
        }.start();
    }

    /**
     * 找出当前设备所属的位置
     */
    private void initGetLocation(int familyId) {
        // With familyId 0, the first non-null entry is used; otherwise the first entry with that
        // id. When nothing matches, localInfo keeps its previous value.
        List<LocalInfo> localList = new LocalDB(getApplication()).getLocalList();
        if (localList == null || localList.isEmpty()) {
            return;
        }
        for (LocalInfo localInfo : localList) {
            if (localInfo == null) {
                continue;
            }
            if (familyId == 0) {
                this.localInfo = localInfo;
                return;
            }
            if (localInfo.getId() == familyId) {
                this.localInfo = localInfo;
                return;
            }
        }
    }

    /**
     * 生成随机设备密码
     */
    private void initMD5Password() {
        // Hashes the user name joined with a random long and keeps characters 8 to 23, giving 16
        // characters. If hashing fails, the first 16 characters of a random MD5 are used.
        // passwordMD5 is not cleared first, so when both steps fail a value from an earlier call
        // remains.
        try {
            String s = getHelper().getConfig("USER_NAME") + new SecureRandom().nextLong();
            passwordMD5 = MD5Util.string2MD5(s).substring(8, 24);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(passwordMD5)) {
            String md5 = MD5Util.generateRandomMD5();
            if (md5.length() > 16) {
                passwordMD5 = md5.substring(0, 16);
            }
        }
    }

}
