/*
 * Drives adding a relay device. Over BLE GATT it reads the device's full uid and sends Wi-Fi
 * credentials or a 4G bind; over P4P it logs into the relay, registers it with the server and
 * writes the setup to it; for non-BLE adds it polls the server for the add status. Steps are
 * chained as delayed messages on three Handlers: myBleHandler for BLE, setInfoP4PHandler for login
 * retries and registration, and sendInfoToServerHandler for polling and the final registration.
 * These are fed by EventBus BLE events and by RxBus P4P state, login and IO control events. A
 * progress runnable counts to 100 in 1.8-second steps and reports a timeout carrying the last
 * failure that saveUpdateLog recorded. Success goes through addSuccess and hard failures through
 * doGotoFailPageAndReport, both of which clear every handler; results reach the screen through the
 * MutableLiveData fields, and initConnectData must run before onStart on BLE adds because the
 * first step reads currDevice.
 */
package cn.sylato.device.ui.relay;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.UbiaApplication;
import cn.sylato.bean.AddDevFailBean;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.LogExtraInfo;
import cn.sylato.bean.json.DeviceListJsonBean;
import cn.sylato.bean.json.DeviceServiceJsonBean;
import cn.sylato.bean.json.DeviceServiceNewJsonBean;
import cn.sylato.bean.result.ResultBase;
import cn.sylato.device.R;
import cn.sylato.device.bean.TempLocalToken;
import cn.sylato.device.ble.BleGattModel;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.data.AddevConfig;
import cn.sylato.device.repository.DeviceRepository;
import cn.sylato.device.util.ReportAliUtil;
import cn.sylato.manager.UserManager;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.BleDeviceInfoDataEvent;
import cn.sylato.mv.data.busevent.BleGattBindEvent;
import cn.sylato.mv.data.busevent.BleGattStateEvent;
import cn.sylato.mv.data.busevent.BleResultEvent;
import cn.sylato.mv.data.busevent.BleSendWifiEvent;
import cn.sylato.mv.data.busevent.IoCtrlEvent;
import cn.sylato.mv.data.busevent.PlayerEventClientLoginCB;
import cn.sylato.mv.data.busevent.PlayerEventClientStatusCB;
import cn.sylato.mv.data.busevent.RemoveRepairBleDeviceEvent;
import cn.sylato.mv.utils.ThreadUtil;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.util.ByteUtil;
import cn.sylato.util.MD5Util;
import cn.sylato.util.SetupUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.util.WifiAdmin;
import cn.sylato.widget.CommToastUtil;

import com.cysatec.Device;
import com.cysatec.database.DeviceDB;
import com.cysatec.deviceHandle.SettingUtil;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sylato.IOTC.IRegisterUBIAListener;
import com.sylato.IOTC.Packet;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddV2ReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddV2Request;
import com.sylato.serverapi.type.UbiaApiType_DeviceAlexaUstReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceAlexaUstRequest;
import com.sylato.serverapi.type.UbiaApiType_DeviceTempTokenReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceTempTokenRequest;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import voice.encoder.VoicePlayer;

/**
 * Also serves as an IRegisterUBIAListener, but one of its two listener callbacks only logs and the
 * other is empty, so progress arrives through the event buses and Handlers instead.
 */
public class AddevConnectRelayBleViewModel extends BaseAbViewModel<DeviceRepository> implements IRegisterUBIAListener {
    /**
     * The hex hash code suffix tells the log lines of separate instances apart.
     */
    private final String TAG = "ConnectRelayVM@" + Integer.toHexString(hashCode());
    public DeviceInfo mDevInfo;
    public boolean isConnected;
    public int maxSetupCount = 6;
    public int setupCount = 0;
    public int bellCount;
    /**
     * Cameras reported by the relay in IO control reply 35; the list is rebuilt on each such reply
     * and matched against the server list by loadMyCameraListFromWebServer.
     */
    public List<Device> relayDeviceList = new ArrayList<>();
    public String ssidName, wifiKey;
    public String devName, issues, bleData;
    public boolean isReplaceSetup;
    public LocalInfo localInfo;
    public DeviceDB deviceDB;
    public String titleIM = "";
    public String suffix;
    public String tip;
    /**
     * Uid of the device being added. A value of six characters or fewer is treated as incomplete
     * and one longer than six as the full uid; BLE and server replies replace it with the full
     * form.
     */
    public String selectUidStr = "";
    public WifiAdmin wifiAdmin;
    /**
     * Relay token from the P4P-path registration reply; cleared in connectRelay and handed to the
     * relay in setupRelayDevice.
     */
    public String boxToken;
    public Device currDevice;
    public boolean isBle = true;
    public boolean isRelayCamera;
    /**
     * Set by connectP4PAddCamera when a BLE add still lacks the full uid; onStart resets it.
     */
    public boolean isNeedConnectP4PAfterBleUid;
    /**
     * Once true, each bind tick asks for the bind result instead of resending the Wi-Fi
     * credentials.
     */
    public boolean isSettingWifiFinish;
    public int useKuid;
    public AddDevFailBean saveAddDevFailBean;
    public boolean isLineConnectNoWifi;
    /**
     * Server request id that queryAddDevice polls; a poll tick does nothing while it is null.
     */
    public String addDeviceRequestId;
    public int alexa_is_bound, alexa_service;
    public boolean is4G = false;
    public String bindUidStr, bindIccidStr;
    public boolean processConnecting = true, isRelay;
    /**
     * Child view model sharing the repository; each lifecycle call of this class is forwarded to
     * it.
     */
    public RelayBleConnectViewModel mBleConnectVM;
    /**
     * Its first five characters go into the BLE Wi-Fi and 4G bind packets; when it is missing or
     * shorter than five, a fixed fallback is used.
     */
    public String addDeviceTempToken;
    public String apnInfo;
    public String apn;
    public int pmn;
    public int pkg;
    public String scanResultString;
    public int faceDirection = -1;
    public MutableLiveData<Boolean> gotoSetupData = new MutableLiveData<>();
    public MutableLiveData<Integer> processcountData = new MutableLiveData<>();
    public MutableLiveData<Boolean> checkBle4GP4pData = new MutableLiveData<>();
    public MutableLiveData<Boolean> goTimeOutPage = new MutableLiveData<>();
    public MutableLiveData<String> gotoFailPageData = new MutableLiveData<>();
    public MutableLiveData<String> congratulationsData = new MutableLiveData<>();
    public MutableLiveData<Boolean> gotoAddCameraWifi = new MutableLiveData<>();
    public MutableLiveData<Boolean> loginTimeoutDialogData = new MutableLiveData<>();
    public MutableLiveData<Boolean> showConnectDialogData = new MutableLiveData<>();
    public MutableLiveData<TempLocalToken> mTempTokenData = new MutableLiveData<>();
    public VoicePlayer player;
    public int currSend = 242;
    private DeviceRepository mRepository;
    /**
     * Polling budget in seconds. Each CONTINUE tick takes 5, so from 180 the poll stops after 36
     * ticks; a poll network error with fewer than 90 seconds left shows the network-failed dialog
     * instead of retrying.
     */
    public int timeOut = 180;
    /**
     * Delay in milliseconds between two server polls.
     */
    public final long REQUEST_TIMEOUT_COUNT_TIME = 5000;
    /**
     * Counts P4P client restarts in reConnect; initConnectData resets it.
     */
    public int retryCount = 0;
    /**
     * 16-character login password from initP4PPasswordMD5; sent to the server as login_pwd, stored
     * in the local database and written to the relay.
     */
    public String passwordMD5;
    private String country;
    private int familyId;
    public final int MAX_SETUP_COUNT = 10;


    public String defaultPwdA = "admin";
    public String defaultPwdB = "iotCam31";
    /**
     * Password currently tried for the P4P login; initConnectData starts it at defaultPwdA and
     * retryConnectP4P rotates it between defaultPwdA and defaultPwdB.
     */
    public String defaultPwd = "";

    public MutableLiveData<Integer> uiHandlerMessage = new MutableLiveData<>();

    /**
     * Bound to the main looper, so the progress runnable runs on the UI thread whichever thread
     * posts it.
     */
    private final Handler progressHandler = new Handler(Looper.getMainLooper());
    /**
     * Progress from 0 to 100, raised by one every 1.8 seconds; reaching 100 calls
     * onProgressTimeout.
     */
    public int processCount = 0;
    private Runnable progressRunnable;
    /**
     * Subscription from getDeviceService, disposed in onCleared.
     */
    private Disposable disposable;

    /**
     * The child BLE view model is created here, before any lifecycle call forwards to it.
     */
    public AddevConnectRelayBleViewModel(@NonNull Application application, DeviceRepository repo) {
        super(application, repo);
        mRepository = repo;
        mBleConnectVM = new RelayBleConnectViewModel(application, repo);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.iTag(TAG, "onCreate===============");
        // Paired with the unregister in onDestroy; the @Subscribe methods below receive events
        // only between the two.
        EventBus.getDefault().register(this);
        mBleConnectVM.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears every queued step of the four handlers before unregistering.
        stopAllRunningTask();
        EventBus.getDefault().unregister(this);
        mBleConnectVM.onDestroy();
        LogUtils.iTag(TAG, "onDestroy==================");
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
        LogUtils.iTag(TAG, "registerRxBus==========");
        // Each subscription switches to the main thread first, so the P4P state, login and IO
        // control callbacks run on the UI thread.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventClientStatusCB.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cb -> DeviceStateCallbackToUiInterface(cb.getDid(), cb.getSid(), cb.getState())));
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventClientLoginCB.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cb -> DeviceLoginCallbackToUiInterface(cb.getDid(), cb.getFunction(), cb.getEx_function_1(), cb.getIccid())));
        addSubscribe(RxBus.getDefault().toObservable(IoCtrlEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> IOCtrlResultCallback(event.getSid(), event.getChannel(), event.getCommand(), event.getData(), event.getLen())));
    }

    /**
     * Stores the upper-cased country code and the family id; both are used by the P4P-path
     * registration and the relay row written in setupRelayDevice.
     */
    public void setArea(LocalInfo info) {
        country = info.getCountry_code().toUpperCase();
        familyId = info.getId();
        LogUtils.dTag(TAG, "setArea Country_code:" + country);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleGattStateEvent(BleGattStateEvent statusEvent) {
        // Events are ignored while the screen is not running or when the add does not use BLE.
        if (!isActivityRunning) return;
        if (!isBle) return;
        LogUtils.dTag(TAG, "onStatusEvent : " + statusEvent.toString());
        int gatt_state = statusEvent.getGattConnectState();
        // State 2 queues the next step after 500 ms: reading device info while the uid is short,
        // binding once it is full. States 3 and 4 release the link and schedule a reconnect; other
        // states are ignored.
        if (gatt_state == 2) {
            //连接成功，开始获取设备信息
            if (selectUidStr.length() <= 6) {
                setBleMessage(HANDLER_BLE_GET_DEV_INFO, 500);
            } else {
                //已获取到uid，开始绑定
                setBleMessage(HANDLER_BLE_BINDING, 500);
            }
        } else if (gatt_state == 3 || gatt_state == 4) {
            // 连接断开，重连
            reconnectBleGatt();
        }
    }


    /**
     * Delays in milliseconds used to space GATT steps.
     */
    public final long GATT_CONNECT_TIME3000 = 3000;
    public final long GATT_CONNECT_TIME2000 = 2000;
    public final long GATT_CONNECT_TIME1000 = 1000;
    public final long GATT_CONNECT_TIME500 = 500;

    /**
     * Allows at most MAX_SET_GATT_COUNT reconnects per onStart. The first three wait 3 seconds and
     * the fourth and fifth wait 8 seconds; once connectGattCount reaches 5, further disconnects
     * are ignored until onStart resets it.
     */
    private void reconnectBleGatt() {
        // A reconnect already queued is not doubled when several disconnect events arrive.
        if (!myBleHandler.hasMessages(P4P_HANDLER_GET_TOKEN)) {
            if (connectGattCount < MAX_SET_GATT_COUNT) {
                connectGattCount++;
                // The old GATT link is released before the delayed reconnect.
                BleManager.releaseGattDev();
                long time = GATT_CONNECT_TIME3000;
                if (connectGattCount > 3) {
                    time = 8000;
                }
                // P4P_HANDLER_GET_TOKEN has the same value as BLE_HANDLER_CONNECTING, so on
                // myBleHandler this message runs the connecting case: it reconnects GATT and falls
                // through to reading device info.
                myBleHandler.sendEmptyMessageDelayed(P4P_HANDLER_GET_TOKEN, time);
            }
        }

    }

    /**
     * The value 8 is shared with P4P_HANDLER_GET_TOKEN. Which action it triggers depends on the
     * handler it is sent to: myBleHandler connects GATT, and setInfoP4PHandler registers with the
     * server.
     */
    public final static int BLE_HANDLER_CONNECTING = 8;
    public final static int HANDLER_BLE_BINDING = 15;
    public final static int HANDLER_BLE_GET_DEV_INFO = 13;

    /**
     * 连接服务器
     */
    public final static int P4P_HANDLER_GET_TOKEN = 8;
    /**
     * Handled by setInfoP4PHandler, which restarts the P4P client.
     */
    public final static int P4P_HANDLER_RECONNECT = 6;

    /**
     * Handler(Callback) without a looper binds to the looper of the thread that creates this view
     * model. Each BLE step is a message, so setBleMessage can replace a pending step of the same
     * kind.
     */
    @SuppressLint("HandlerLeak")
    private final Handler myBleHandler = new Handler((new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Connects GATT only for GATT devices, then falls through so that device info is
                // requested by the same message.
                case BLE_HANDLER_CONNECTING:
                    if (!isActivityRunning) return false;
                    if (currDevice != null && currDevice.bleType == Device.BLE_TYPE_GATT) {
                        BleManager.connectGattDevice(selectUidStr);
                    }
                // no break;
                case HANDLER_BLE_GET_DEV_INFO:
                    // Device info is requested only while the uid is short; otherwise
                    // startGattGetDeviceInfo moves on to binding.
                    startGattGetDeviceInfo();
                    break;
                case HANDLER_BLE_BINDING:
                    startGattBind();
                    break;
                // Message 0 does nothing beyond the running check.
                case 0:
                    if (!isActivityRunning) return false;
                    break;
            }

            return false;
        }

    }));

    /**
     * Starts each attempt. It resets the connection flags and the GATT reconnect budget and
     * restarts the progress timer, then either begins the BLE chain after 300 ms or schedules the
     * first server poll after 5 seconds.
     */
    @Override
    public void onStart() {
        super.onStart();
        LogUtils.dTag(TAG, "onStart,Device=null?" + (currDevice == null) + ",isBle=" + isBle + " key=***"
                + "..ssid=" + ssidName + "..is4G=" + is4G + ",uid=" + selectUidStr+",isRelay="+isRelay);
        isConnected = false;
        isNeedConnectP4PAfterBleUid = false;
        connectGattCount = 0;
        startCurrentTask();
        if (isBle) {
            myBleHandler.postDelayed(mStartBleScanRunable, 300);
        } else {
            // The check keeps a second onStart from queuing a parallel poll.
            if(!sendInfoToServerHandler.hasMessages(ADD_SERVER_HANDLER_CONTINUE)){
                sendInfoToServerHandler.sendEmptyMessageDelayed(ADD_SERVER_HANDLER_CONTINUE, REQUEST_TIMEOUT_COUNT_TIME);
            }
        }
        mBleConnectVM.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mBleConnectVM.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mBleConnectVM.onPause();
        // A P4P client is stopped on pause only if it is connected.
        if (currDevice != null && currDevice.isConnectSuccess()) {
            currDevice.stopClient();
        }
        // Removing the pending runnable keeps the BLE chain from starting when pause comes within
        // its 300 ms delay.
        if (isBle) {
            stopScanBle();
            myBleHandler.removeCallbacks(mStartBleScanRunable);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        mBleConnectVM.onStop();
        // Only the progress timer stops here; onStart restarts it from zero, so leaving and
        // returning resets the progress count.
        cancelTimeoutTimer();
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Disposes the getDeviceService subscription if one was made.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onScanResultEvent(BleResultEvent resultEvent) {
        if (!isActivityRunning) return;
        if (!isBle) return;
        // GATT devices report through the GATT events, so scan results are only logged for other
        // BLE types.
        if (currDevice != null && currDevice.bleType == Device.BLE_TYPE_GATT) return;
        Log.i(TAG, "onScanResultEvent : " + resultEvent.toString());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetDeviceInfoEvent(BleDeviceInfoDataEvent cb) {
        // Runs on the main thread and needs currDevice to be set. When the reported uid contains
        // the short one, the full uid replaces it in selectUidStr and currDevice and binding
        // starts after 500 ms; a uid that does not contain it is ignored.
        if (!isActivityRunning) return;
        if (cb != null && cb.getUid() != null) {
            if (cb.getUid().contains(selectUidStr)) {
                selectUidStr = cb.getUid();
                currDevice.setUid(cb.getUid());
                LogUtils.iTag(TAG, "on GetDeviceInfoEvent  得到完整uid: " + cb.getUid());
                setBleMessage(HANDLER_BLE_BINDING, 500);
            }
        }
    }

    /**
     * 蓝牙 Gatt 绑定结果回调
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleGattBindResultEvent(BleGattBindEvent bindResultEvent) {
        if (!isActivityRunning) return;
        if (bindResultEvent == null) return;
        if (!isBle) return;
        LogUtils.dTag(TAG, "onBleGattBindResultEvent : " + bindResultEvent.toString());
        // Result code 0 completes the add; passing function 0 makes addSuccess skip applying
        // function bits.
        if (bindResultEvent.resultCode == 0) {
            addSuccess(0);
        } else if (bindResultEvent.resultCode == -1) {
            //失败，显示失败原因//处理 返回错误码
            if (bindResultEvent.localErrCode > 0) {
                // Only positive local error codes become a failure; -1 with a zero or negative
                // code is ignored, and the self-repeating bind keeps running.
                bleBindFailed(bindResultEvent.localErrCode);
            }
        }
    }

    /**
     * Any non-null result marks the credentials as delivered; its content is only logged.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSetBleWifiPwDataEvent(BleSendWifiEvent result) {
        if (!isActivityRunning) return;
        if (result == null) return;
        LogUtils.dTag(TAG, "on SetBleWifiPw Event 设置wifi密码结果 event: " + result.toString());
        isSettingWifiFinish = true;
    }

    /**
     * Message kinds for sendInfoToServerHandler: CONTINUE polls the server, and FINISH registers
     * the device after IO control reply 43.
     */
    public static final int ADD_SERVER_HANDLER_CONTINUE = 0;
    public static final int ADD_SERVER_HANDLER_FINISH = 1;
    public static final int ADD_SERVER_HANDLER_TIMEOUT = 2;

    private Handler sendInfoToServerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ADD_SERVER_HANDLER_CONTINUE:
                    // For example, 180 drops to 175, 170 and so on, and reaches 0 on the 36th
                    // tick, which stops the polling. The exact test stops only because 180 is a
                    // multiple of 5.
                    timeOut -= 5;
                    if (timeOut == 0) {
                        sendInfoToServerHandler.removeMessages(ADD_SERVER_HANDLER_CONTINUE);
                    } else {
                        // A poll is sent only once a request id exists. queryAddDevice itself
                        // schedules the next tick, so a tick without a request id ends the
                        // polling.
                        if (addDeviceRequestId != null && sendInfoToServerHandler != null) {
                            queryAddDevice();
                        }
                    }
                    break;
                case ADD_SERVER_HANDLER_FINISH:
                    // The generated password becomes the device's view password before
                    // registration.
                    currDevice.deviceInfo.viewPassword = passwordMD5;
                    LogUtils.dTag(TAG, "sendInfoToServerHandler,set viewPassword=***");
                    addDeviceToServer();
                    break;
            }
            return false;
        }
    });

    /**********************************************************
     * Ble connect
     *******************************************************/

    public void doGotoFailPageAndReport(int appErrCode, String desc, String stage) {
        // The fail page is posted first. Then the BLE advertising scan stops, the progress timer
        // and all handler steps are cancelled, the failure is reported twice, and it is logged
        // with stage F8 and the network type.
        gotoFailPageData.postValue(desc);
        if (isBle) {
            mRepository.stopBleScanAdvert();
        }
        cancelTimeoutTimer();
        stopAllRunningTask();
        ReportAliUtil.getInstance().reportRelayBindResult(selectUidStr, "relay_device_connecting", "relay_device_add", false, addDeviceRequestId, "", "wired", appErrCode, desc, "api_error");
        ReportAliUtil.getInstance().reportResult(selectUidStr, false, isBle, true, false, "fail", stage, addDeviceRequestId, "device_bind", appErrCode, desc, 0);
        updateLog(appErrCode, desc, is4G ? "4g" : "wifi", addDeviceTempToken, "F8");
    }

    /**
     * Error code of the latest failure; updateLog, bleBindFailed, onProgressTimeout and
     * failedAddFromServerApi overwrite it.
     */
    public int uplogErrorCodeGuide = 0;

    /**
     * Maps device error codes 1 to 14: 12, 13 and 14 pick specific texts, and 1 to 11 a generic
     * retry text, which is only logged. BleManager supplies the upload code and detail for the
     * relay type, and the failure is reported only when that code is positive; codes outside 1 to
     * 14 are ignored.
     */
    private void bleBindFailed(int errCode) {
        String errMsg = "";
        if (errCode > 0 && errCode <= 14) {
            switch (errCode) {
                case 12:
                    errMsg = getString(R.string.add_unable_to_find_the_corresponding_wifi);
                    break;
                case 13:
                    errMsg = getString(R.string.add_wifi_password_is_incorrect);
                    break;
                case 14:
                    errMsg = getString(R.string.comm_no_wifi);
                    break;
                default:
                    if (errCode > 0 && errCode <= 11) {
                        errMsg = getString(R.string.add_device_bind_fail_retry);
                    }
                    break;
            }

            int upload_code = BleManager.getBleBindErrorUploadCode(errCode, "relay");
            String upload_detail = BleManager.getBleBindErrorUploadString(errCode, "relay");
            LogUtils.iTag(TAG, "ble Failed  upload_code：" + upload_code + ",upload_detail:" + upload_detail + ",app errMsg=" + errMsg);
            if (upload_code > 0) {
                uplogErrorCodeGuide = upload_code;
                doGotoFailPageAndReport(upload_code, upload_detail, "ble fail");
            }
        }

    }

    /**
     * First BLE step. If no GATT step is active and nothing is connecting, a connect is queued in
     * 500 ms and the next step moves from 2 to 3 seconds so it follows the connect. That next step
     * is binding when the uid is full and reading device info otherwise.
     */
    private Runnable mStartBleScanRunable = () -> {
        LogUtils.iTag(TAG, "mStartBleScanRunable btGattStep=" + BleManager.btGattStep + ",bleConnecting=" + BleManager.bleConnecting
                + ",bleType=" + currDevice.bleType + ",selectUidStr=" + selectUidStr);
        long delay = GATT_CONNECT_TIME2000;
        if (BleManager.btGattStep == 0 && !BleManager.bleConnecting) {
            setBleMessage(BLE_HANDLER_CONNECTING, 500);
            delay = 3000;
        }

        if (selectUidStr != null && selectUidStr.length() > 6) {
            //已获取到uid，开始绑定
            setBleMessage(HANDLER_BLE_BINDING, delay);
        } else {
            setBleMessage(HANDLER_BLE_GET_DEV_INFO, delay);
        }
    };

    public void setBleMessage(int what, long delayMillis) {
        // Keeps at most one pending message per what value: a pending one is dropped first, so
        // repeated triggers restart its delay instead of stacking. A delay of 0 sends at once.
        if (myBleHandler.hasMessages(what)) {
            myBleHandler.removeMessages(what);
        }
        if (delayMillis == 0) {
            myBleHandler.sendEmptyMessage(what);
        } else {
            myBleHandler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    public void startGattGetDeviceInfo() {
        // A full uid needs no device info, so binding is scheduled instead.
        if (selectUidStr != null && selectUidStr.length() > 6) {
            LogUtils.iTag(TAG, "startGattGetDeviceInfo cameraUid.length()>6 return");
            setBleMessage(HANDLER_BLE_BINDING, 500);
            return;
        }
        LogUtils.iTag(TAG, "startGattGetDeviceInfo ");
        //获取设备信息
        BleGattModel.getInstance().startGetDeviceInfo(is4G);
    }

    public int bleBindCount = 0;

    /**
     * Each call performs one bind action and re-queues itself after 3 seconds, so binding repeats
     * until stopAllRunningTask clears myBleHandler on success or failure. With isLineConnectNoWifi
     * set, the 4G bind is sent each time; otherwise credentials are sent until the device answers,
     * then the bind result is polled.
     */
    public void startGattBind() {
        LogUtils.iTag(TAG, "start GattBind isLineConnectNoWifi=" + isLineConnectNoWifi + ",isSettingWifiFinish=" + isSettingWifiFinish);

        bleBindCount++;
        if (isLineConnectNoWifi) {
            startGattBind4G();
        } else {
            if (isSettingWifiFinish) {
                startGattWifiBindResult();
            } else {
                startGattSetWifiPw(ssidName, wifiKey);
            }
        }
        setBleMessage(HANDLER_BLE_BINDING, 3000);
    }

    public void startGattSetWifiPw(String ssid, String wifiPw) {
        // The check reads the fields ssidName and wifiKey while the packet uses the parameters;
        // the one caller passes those same fields. With either one empty, nothing is sent and only
        // an error is logged.
        if (!TextUtils.isEmpty(ssidName) && !TextUtils.isEmpty(wifiKey)) {
            String token = "gXA2M";
            // Only the first five characters of the temp token are used: an eight-character token
            // gives its first five, while a four-character one falls back to the fixed value.
            if (!TextUtils.isEmpty(addDeviceTempToken) && addDeviceTempToken.length() >= 5) {
                token = addDeviceTempToken.substring(0, 5);
            }

            // Both zone bytes default to 0x04 without localInfo; the byte cast keeps only the low
            // 8 bits, so a zone id of 300 would be sent as 44.
            byte zoneId = 0x04;
            byte disZoneId = 0x04;
            if (localInfo != null) {
                zoneId = (byte) localInfo.getZoneId();
                disZoneId = (byte) localInfo.getZoneId();
            }
            LogUtils.iTag(TAG, "start Gatt Bind wifi startGattSetWifiPw ssid=" + ssid + ",wifiPw=***" + ",token=" + token);
            byte[] datas = BleGattModel.getInstance().getSsidPassword(ssid, wifiPw, token, zoneId, disZoneId);
            // A failed send is only logged; the next bind tick tries again.
            if (!BleGattModel.getInstance().sendDataToDevice(datas)) {
                LogUtils.iTag(TAG, "start Gatt Bind 4G 发送失败,重连");
            }
        } else {
            LogUtils.eTag(TAG, "start Gatt Bind wifi ,return ,ssidName=" + ssidName + ",wifiKey=" + (TextUtils.isEmpty(wifiKey) ? "" : "***") + ",addDeviceTempToken=" + addDeviceTempToken);
        }
    }

    public void startGattBind4G() {
        // The packet is built and sent on a pool thread rather than the caller's thread.
        ThreadUtil.startInPool(() -> {
            String token = "gXA2M";
            if (!TextUtils.isEmpty(addDeviceTempToken) && addDeviceTempToken.length() >= 5) {
                token = addDeviceTempToken.substring(0, 5);
            }
            LogUtils.iTag(TAG, "start GattBind 4g sendDataToDevice start,token=" + token);
            byte zoneId = 0x04;
            byte disZoneId = 0x04;
            if (localInfo != null) {
                zoneId = (byte) localInfo.getZoneId();
                disZoneId = (byte) localInfo.getZoneId();
            }
            byte[] datas = BleGattModel.getInstance().getBindFourDevice(token, zoneId, disZoneId);
            // A null packet is skipped; a failed send records 902 as the pending failure that a
            // later timeout reports.
            if (datas != null && !BleGattModel.getInstance().sendDataToDevice(datas)) {
                LogUtils.iTag(TAG, "start Gatt Bind 4G 发送失败,btGattStep=" + BleManager.btGattStep + ",bleConnecting=" + BleManager.bleConnecting);
                saveUpdateLog(902, "蓝牙连接失败");
            }
        });
    }

    private void startGattWifiBindResult() {
        // Asks the device whether the Wi-Fi bind succeeded; a failed send is silent and is retried
        // on the next bind tick.
        byte datas[] = BleGattModel.getInstance().checkSsidPasswordBind();
        if (BleGattModel.getInstance().sendDataToDevice(datas)) {
            LogUtils.iTag(TAG, "getGattBindResult wifi send finish");
        }
    }

    public void releaseBleTask() {
        mRepository.releaseBle();
    }

    /**
     * 绑定数据初始化
     */
    public void initConnectData() {
        // Resets the retry counters for a new attempt and starts the P4P password at defaultPwdA.
        retryCount = 0;
        setupCount = 0;
        bleBindCount = 0;

        defaultPwd = defaultPwdA;
        // Picks the device: the BLE manager's device on BLE adds; otherwise the configured device
        // when its uid contains selectUidStr, else a new Device for selectUidStr.
        if (BleManager.currDevice != null && isBle) {
            currDevice = BleManager.currDevice;
            currDevice.deviceInfo.owner = 1;
            currDevice.deviceInfo.viewPassword = defaultPwd;
            is4G = currDevice.deviceInfo.is4GDevice;
            LogUtils.dTag(TAG, "initConnectData set viewPassword=" + defaultPwd + ",is4G=" + is4G);

        } else if (AddevConfig.get().currDevice == null || TextUtils.isEmpty(selectUidStr)
                || AddevConfig.get().currDevice.getUid() == null || !AddevConfig.get().currDevice.getUid().contains(selectUidStr)) {
            currDevice = new Device(getApplication(), selectUidStr, defaultPwd);
        } else {
            currDevice = AddevConfig.get().currDevice;
        }

        // Owner is set again because the second and third branches above skip it.
        currDevice.deviceInfo.owner = 1;
        // Names longer than 32 characters are cut to 31: a 40-character name keeps characters 0 to
        // 30, while a name of exactly 32 is kept whole.
        if (devName != null && devName.length() > 32) {
            currDevice.deviceInfo.nickName = devName.substring(0, 31);
        } else {
            currDevice.deviceInfo.nickName = devName;
        }

        // A fresh login password is generated on each init.
        initP4PPasswordMD5();
        LogUtils.dTag(TAG, "initConnectData passwordMD5=***" + ",devName=" + devName + ",defaultPwd=" + defaultPwd);
    }

    /**
     * 生成设备登录密码（16位）
     */
    private void initP4PPasswordMD5() {
        try {
            // An MD5 of the user name plus a random 64-bit number is cut to its characters 8–23,
            // which gives 16 characters.
            passwordMD5 = MD5Util.string2MD5(getHelper().getConfig("USER_NAME") + new SecureRandom().nextLong()).substring(8, 24);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fallback when hashing threw or gave nothing: the first 16 characters of a random MD5,
        // taken only when it is longer than 16.
        if (TextUtils.isEmpty(passwordMD5)) {
            String randomMD5 = MD5Util.generateRandomMD5();
            if (randomMD5.length() > 16) {
                passwordMD5 = randomMD5.substring(0, 16);
            }
        }
    }

    /**
     * The runnable posts at once and then every 1.8 seconds, and tick k sets processCount to k.
     * Tick 100 therefore calls onProgressTimeout about 178 seconds after start; clearing
     * saveAddDevFailBean makes a timeout report only failures recorded in this attempt.
     */
    private void startCurrentTask() {
        // Stops a timer left from an earlier start so two runnables don't count at once.
        cancelTimeoutTimer();//取消之前的定时器
        processConnecting = true;
        processCount = 0;
        saveAddDevFailBean = null;
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Once cancelled, an already-queued run exits without counting.
                if (!processConnecting) {
                    return;
                }
                processCount++;
                if (processCount >= 100) {
                    processCount = 100;
                    processcountData.postValue(processCount);
                    onProgressTimeout();
                } else {
                    LogUtils.dTag(TAG, "progressRunnable ,processCount=" + processCount);
                    processcountData.postValue(processCount);
                    progressHandler.postDelayed(this, 1800);
                }
            }
        };
        progressHandler.post(progressRunnable);

        // Reports the start of the relay connection, flagging whether a temp token exists.
        ReportAliUtil.getInstance().reportRelayConnectStart("relay_device_connecting ", "relay_lan", !TextUtils.isEmpty(addDeviceTempToken), addDeviceRequestId, "", "");
    }

    public void cancelTimeoutTimer() {

        try {
            // Clearing the flag also makes onProgressTimeout and any queued run do nothing.
            processConnecting = false;
            if (progressRunnable != null && progressHandler != null) {
                progressHandler.removeCallbacks(progressRunnable);
                progressRunnable = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onProgressTimeout() {
        // The flag check and reset make the timeout report at most once per attempt.
        if (!processConnecting) {
            return;
        }
        processConnecting = false;
        String fail_detail = "配置超时";
        // A failure recorded during the attempt supplies the description; if its code cannot be
        // parsed, the default description is kept.
        if (saveAddDevFailBean != null) {
            try {
                uplogErrorCodeGuide = Integer.parseInt(saveAddDevFailBean.getErr_code());
                fail_detail = saveAddDevFailBean.getErr_desc();
            } catch (Exception e) {
                e.printStackTrace();
                fail_detail = "配置超时";
            }
        } else {
            uplogErrorCodeGuide = 901;//中继超时
        }
        doGotoFailPageAndReport(901, fail_detail, "timeout");

        LogUtils.iTag(TAG, "配置超时 Token" + addDeviceTempToken + ",error code=" + uplogErrorCodeGuide + ",fail_detail=" + fail_detail);
    }

    /**
     * Removes every queued message and runnable from all four handlers, which stops BLE steps, P4P
     * retries, server polls and the progress timer.
     */
    public void stopAllRunningTask() {
        sendInfoToServerHandler.removeCallbacksAndMessages(null);
        setInfoP4PHandler.removeCallbacksAndMessages(null);
        myBleHandler.removeCallbacksAndMessages(null);
        progressHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Both stop the P4P client if a device exists.
     */
    public void backToFinsh() {
        stopConnect();
    }

    public void stopConnect() {
        if (currDevice != null) {
            currDevice.stopClient();
        }
    }

    public void stopScanBle() {
        if (mRepository != null) {
            mRepository.stopBleScan();
        }
    }

    /**********************************************************
     * IPC Camera connect
     *******************************************************/

    public void connectP4PAddCamera() {
        LogUtils.dTag(TAG, "connectP4PAddCamera");
        // On a BLE add with a short uid, the P4P login cannot start yet, so only the flag is set;
        // otherwise the client starts at once.
        if (isBle && selectUidStr != null && selectUidStr.length() <= 6) {
            isNeedConnectP4PAfterBleUid = true;
        } else {
            connectRelay();
        }
    }

    private void connectRelay() {
        // Clears any token from an earlier registration before logging in.
        boxToken = "";
        LogUtils.dTag(TAG, "startClient getUid:" + currDevice.getUid() + " ，defaultPwd=" + defaultPwd + ",token=" + addDeviceTempToken);
        // Logs in with the current password, or with defaultPwdA when none is set.
        if (!TextUtils.isEmpty(defaultPwd)) {
            currDevice.startClient(defaultPwd);
        } else {
            currDevice.startClient(defaultPwdA);
        }
    }

    /**
     * P4P连接状态回调
     */
    public void DeviceStateCallbackToUiInterface(final String did, final int msgType, final int param) {
        if (!isActivityRunning) return;
        // States 3 to 5 mean connected. -2005, -2013, -2004, -2003 and 6 schedule a retry with the
        // next password, and other states are ignored.
        switch (param) {
            case 3:
            case 4:
            case 5:
                LogUtils.dTag(TAG, "DeviceState 设备连接状态回调  DeviceState OK,state=" + param + ",is4G=" + is4G + ",isConnected=" + isConnected + ",defaultPwd=" + defaultPwd);
                isConnected = true;
                if (isBle && currDevice != null && currDevice.bleType == Device.BLE_TYPE_GATT) {
                    // At GATT step 2 the BLE side finishes the bind on its own, so no server
                    // registration is queued.
                    if (BleManager.btGattStep == 2) {// 单独走ble绑定
                        return;
                    }
                }
                // Queues server registration in 2 seconds; repeated connect states don't queue it
                // twice.
                addDeviceToServerDelay();
                break;
            case -2005:
                LogUtils.dTag(TAG, "DeviceState 设备连接状态回调 state=" + param + "+,suffix=" + suffix + ",defaultPwd=" + defaultPwd);
                // Only one reconnect is pending at a time.
                if (!setInfoP4PHandler.hasMessages(P4P_HANDLER_RECONNECT)) {
                    retryConnectP4P(true);
                }
                break;
            case -2013:
            case -2004:
            case -2003://TIMEOUT
            case 6:
                LogUtils.dTag(TAG, "DeviceState 设备连接状态回调  TIMEOUT,state=" + param + ",is4G=" + is4G + ",isConnected=" + isConnected + ",defaultPwd=" + defaultPwd+",retryCount="+retryCount);
                // For GATT devices, timeouts are left to the BLE bind.
                if (isBle && currDevice != null && currDevice.bleType == Device.BLE_TYPE_GATT) {
                    return;
                }
                if (!setInfoP4PHandler.hasMessages(P4P_HANDLER_RECONNECT)) {
                    retryConnectP4P(true);
                }
                break;
        }
    }

    public void DeviceLoginCallbackToUiInterface(String did, byte[] function, byte[] exFunction1, String iccid) {
        LogUtils.dTag(TAG, "DeviceLoginCallback 登录P4P回调  did=" + did + ",iccid=" + iccid);
        // Stores the reported ICCID. When the stored ex_function_1 holds more than 18 bytes, byte
        // 18 and uboxProNewFunction are forced to 1.
        if (currDevice != null && currDevice.deviceInfo != null) {
            currDevice.deviceInfo.iccid = iccid;
            byte[] ex_function_1 = currDevice.deviceInfo.ex_function_1;
            if (ex_function_1 != null && ex_function_1.length > 18) {
                LogUtils.dTag(TAG, "DeviceLoginCallback 登录P4P回调  did=" + did + ",iccid=" + iccid + ",ex_function1_18=" + currDevice.deviceInfo.ex_function_1[18]);
                currDevice.deviceInfo.ex_function_1[18] = 1;
                currDevice.deviceInfo.uboxProNewFunction = 1;
            }
        }
    }

    /**
     * Queues reConnect in 2 seconds, replacing any pending one. With isNeedResetPWD the password
     * cycles empty to A to B to A, and on the B to A step a non-BLE add fails with 30011; without
     * it the password is cleared, so reConnect uses defaultPwdB.
     */
    public void retryConnectP4P(boolean isNeedResetPWD) {
        if (setInfoP4PHandler.hasMessages(P4P_HANDLER_RECONNECT)) {
            setInfoP4PHandler.removeMessages(P4P_HANDLER_RECONNECT);
        }
        if (currDevice != null) {
            LogUtils.iTag(TAG, "retryConnectP4P currRouter=" + currDevice.getUid() + ",defaultPwd=" + defaultPwd + ",retryCount=" + retryCount);
        }

        if (isNeedResetPWD) {
            if (TextUtils.isEmpty(defaultPwd)) {
                defaultPwd = defaultPwdA;
            } else if (defaultPwd.equals(defaultPwdA)) {
                defaultPwd = defaultPwdB;
            } else if (defaultPwd.equals(defaultPwdB)) {
                defaultPwd = defaultPwdA;
                // For example, on a non-BLE add, login with A fails, B is tried 2 seconds later,
                // and when B also fails the add ends with 30011, which is reported as 927.
                if (!isBle) {
                    failedAddFromServerApi(30011, "");
                    return;
                }
            }
        } else {
            defaultPwd = null;
        }
        setInfoP4PHandler.sendEmptyMessageDelayed(P4P_HANDLER_RECONNECT, 2000);
    }

    /**
     * Upper bound for retryCount; since the check is <=, up to 21 restarts run per attempt.
     */
    public final int MAX_RETRY_CONNECT_P4P = 20;

    public void reConnect() {
        if (currDevice == null) {
            return;
        }
        // Past the limit, retry requests are ignored.
        if (retryCount <= MAX_RETRY_CONNECT_P4P) {
            retryCount++;
            // The old client is stopped before restarting with the current password, or with
            // defaultPwdB when it is empty.
            currDevice.stopClient();
            if (!TextUtils.isEmpty(defaultPwd)) {
                currDevice.startClient(defaultPwd);
            } else {
                currDevice.startClient(defaultPwdB);
            }
        }
    }

    @Override
    public void CallWifiConfigToAddDevice(int success, Bundle bundle) {
        // Only logs the result.
        LogUtils.dTag(TAG, "guo..CallWifiConfigToAddDevice,success=" + success);
    }

    @Override
    public void CallbackNetConfigStatus(int msgID, int result, DeviceInfo deviceInfo, int configType) {
    }

    public void DeviceListCallbackInterface(String did, int type) {
        LogUtils.dTag(TAG, "DeviceListCallbackInterface 中继搜索到设备列表 2 did=" + did + ",type=" + type);
    }

    /**
     * IO控制命令结果回调
     */
    public void IOCtrlResultCallback(int cameraId, int channelId, int eventType, byte[] data, int size) {
        if (!isActivityRunning) return;
        LogUtils.dTag(TAG, "IOCtrlResultCallback  sid=" + cameraId + ",channel=" + channelId + ",command=" + eventType);
        // Dispatches on the IO control command. 55 refreshes the Alexa status and then completes;
        // 43 reads identity data and registers the device; 33 completes after the relay setup; 35
        // carries the relay's camera list.
        int date_position = 0;
        if (eventType == 69) {
            byte sign = data[6];
        }
        if (eventType == 55) {
            updateAlexaStatus();
        } else if (eventType == 43) {

            // Reply 43 layout: bytes 8 to 31 main ICCID, 32 useKuid, 34 to 53 sub ICCID, 54 a
            // package value, 74 to 88 IMEI.
            date_position = 32;
            useKuid = data[date_position];

            LogUtils.dTag(TAG, "IOCtrlResultCallback 0X002B 配置设备完成:ICCID=" + currDevice.deviceInfo.iccid + ",useKuid=" + useKuid);
            try {
                // Drops pending P4P retries, registrations and server polls before the single
                // registration queued below.
                setInfoP4PHandler.removeCallbacksAndMessages(null);
                sendInfoToServerHandler.removeCallbacksAndMessages(null);

                int pkgOrNew = data[54];
                // 偏移8起的24字节是mainiccid
                byte mainiccidByts[] = new byte[24];
                System.arraycopy(data, 8, mainiccidByts, 0, 24);

                currDevice.deviceInfo.mainiccid = ByteUtil.getString(mainiccidByts);

                // 偏移34起的20字节是subiccid
                byte subiccidByts[] = new byte[20];
                System.arraycopy(data, 34, subiccidByts, 0, 20);
                currDevice.deviceInfo.subiccid = ByteUtil.getString(subiccidByts);

                // IMEI parsing has its own try, so a reply too short for it still keeps the
                // ICCIDs.
                try {
                    byte[] imeiByte = new byte[15];
                    System.arraycopy(data, 74, imeiByte, 0, 15);
                    currDevice.deviceInfo.imei = ByteUtil.getString(imeiByte);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.eTag(TAG, "IOCtrlResultCallback Exception=" + e.getMessage() + e.getCause());
            }
            // Registration runs 50 ms later through FINISH, even if parsing threw.
            sendInfoToServerHandler.sendEmptyMessageDelayed(ADD_SERVER_HANDLER_FINISH, 50);
        }
        /**
         * 配置中继完成
         */
        if (eventType == 33) {
            // The generated password becomes the view password and the add completes with the
            // stored function bits.
            currDevice.deviceInfo.viewPassword = passwordMD5;
            LogUtils.dTag(TAG, "IOCtrlResultCallback 配置中继完成 viewPassword=***");
            addSuccess(currDevice.deviceInfo.dev_func);
        }
        /**
         * 收到中继返回的设备列表
         */
        if (eventType == 35) {
            // bellCount comes from byte 4. Eight 24-byte entries are copied from byte 8, so the
            // reply must hold at least 200 bytes; each entry has its uid in bytes 0 to 19, type at
            // 20, and a little-endian state at 22 and 23.
            if (data.length >= 4) {
                bellCount = data[4];
            }
            LogUtils.dTag(TAG, "IOCtrlResultCallback 中继搜索到设备列表,count=" + bellCount);
            byte[] body = new byte[24 * 8];
            byte[] uidByte = new byte[24 - 4];
            System.arraycopy(data, 8, body, 0, 24 * 8);
            int offset;
            relayDeviceList.clear();
            // Each entry is parsed in its own try, so a failing entry is skipped and the rest are
            // still added; entries past the eighth fail because the copied body holds only eight.
            for (int i = 0; i < bellCount; i++) {
                try {
                    byte[] cameraByte = new byte[24];
                    offset = i * 24;
                    System.arraycopy(body, offset, cameraByte, 0, 24);

                    System.arraycopy(cameraByte, 0, uidByte, 0, 20);
                    // All 20 bytes are decoded, including any padding.
                    String cameraUid = new String(uidByte, "UTF-8");
                    byte cameraType = cameraByte[20];
                    short cameraState = Packet.byteArrayToShort_Little(cameraByte, 22);

                    LogUtils.dTag(TAG, "IOCtrlResultCallback 中继搜索到设备列表 1 uid=" + cameraUid + ",type=" + cameraType + ",state=" + cameraState);
                    // This local currDevice shadows the field, so the field is not changed while
                    // the list is built.
                    Device currDevice = new Device(getApplication(), cameraUid, "admin", true);
                    currDevice.setUid(cameraUid);
                    currDevice.deviceInfo.UUID = cameraUid;
                    currDevice.deviceInfo.UID = cameraUid;
                    currDevice.deviceInfo.viewPassword = "admin";
                    relayDeviceList.add(currDevice);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // The server list is fetched only when the relay reported at least one camera.
            if (!relayDeviceList.isEmpty()) {
                loadMyCameraListFromWebServer();
            }
        }
    }

    public int connectGattCount = 0;
    /**
     * Limit on GATT reconnects, checked in reconnectBleGatt.
     */
    public int MAX_SET_GATT_COUNT = 5;


    /**
     * 向服务器注册设备
     */
    public void addDeviceToServer() {
        // Registers only with a family that has a name; otherwise a message is shown and nothing
        // is sent.
        if (localInfo != null && !TextUtils.isEmpty(localInfo.getLocalName())) {
            LogUtils.dTag(TAG, "addDeviceToServer localInfo.getId=" + localInfo.getId() + ",getLocalName=" + localInfo.getLocalName());
            addDeviceToServerV2(selectUidStr, devName, localInfo.getCountry_code(), passwordMD5);
        } else {
            getHelper().showMessage(cn.sylato.device.R.string.main_family_add_name_empty);
        }
    }

    /**
     * 第二版添加设备到服务器
     *
     * @param device_uid
     * @param name
     * @param location   国家码
     * @param login_pwd
     */
    @SuppressLint("all")
    public void addDeviceToServerV2(String device_uid, String name, String location, String login_pwd) {
        LogUtils.dTag(TAG, "addDeviceToServerV2,set setLogin_pwd=***");
        // Builds the full registration request from the device info gathered over P4P and BLE,
        // plus the family id and location; the login id is fixed to admin.
        UbiaApiType_DeviceAddV2Request request = new UbiaApiType_DeviceAddV2Request();
        request.device_uid = device_uid;
        request.name = name;
        request.location = location;
        request.login_id = "admin";
        request.login_pwd = login_pwd;
        request.ver_m4g = currDevice.advancedSettings.getFullVersion(getApplication(), currDevice.deviceInfo.fwVer4G, false, device_uid);
        request.type = currDevice.deviceInfo.vrexttype;
        request.ver_mcu = "" + currDevice.deviceInfo.mcuVer;
        // Time zone offset in seconds and a 1 or 0 daylight-saving flag.
        request.time_diff = UbiaUtil.getTimeZoneDiffSec();
        request.family_id = localInfo.getId();
        request.dev_func = currDevice.deviceInfo.dev_func;
        request.enable_dst = (UbiaUtil.isDaylightTime() ? 1 : 0);
        request.version = currDevice.deviceInfo.firmwareVersion;
        request.dev_type = currDevice.deviceInfo.modelType;
        if (!TextUtils.isEmpty(currDevice.deviceInfo.imei)) {
            request.imei = currDevice.deviceInfo.imei;
        }
        // notice is false only when UbiaAppUtils.isUcon() returns true.
        request.notice = !UbiaAppUtils.isUcon();

        if (!StringUtils.isEmpty(currDevice.deviceInfo.iccid)) {
            request.icc_id = (currDevice.deviceInfo.iccid);
        }

        request.iccid_1 = (currDevice.deviceInfo.mainiccid);
        request.iccid_2 = (currDevice.deviceInfo.subiccid);
        request.model_num = (currDevice.deviceInfo.modelNum + "");
        // Extended function flags are widened from Integer to Long for the request.
        List<Integer> dev_func_ex = SettingUtil.getExFuncPram(currDevice.deviceInfo.dev_ex_func_1);
        List<Long> list = new ArrayList<>();
        for (int i = 0; i < dev_func_ex.size(); i++) {
            list.add(dev_func_ex.get(i).longValue());
        }
        request.dev_func_ex = list;
        request.latitude = String.valueOf(localInfo.getLatitude());
        request.longitude = String.valueOf(localInfo.getLongitude());
        request.ver_mwifi = currDevice.advancedSettings.getFullVersion(getApplication(), currDevice.deviceInfo.fwVer4G, false, device_uid);
        request.add_dev_op_id = UserManager.getInstance().getAddDeviceTrackId();

        ServerApiClient.getApiService().callDeviceAddV2(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((response) -> {
                    if (response != null) {
                        try {
                            dismissDialog();
                            LogUtils.dTag(TAG, "addDevice To ServerDelay response=" + response.toString());
                            int code = response.getCode();
                            if (code == 0) {
                                UbiaApiType_DeviceAddV2ReplyData.Data data = response.getData();
                                if (data != null) {
                                    // A server uid longer than six characters replaces the local
                                    // one before completing.
                                    if (data.device_uid != null && data.device_uid.length() > 6) {
                                        selectUidStr = data.device_uid;
                                        if (currDevice != null) {
                                            currDevice.setUid(selectUidStr);
                                        }
                                    }
                                    // Completes only when data is present; code 0 without data
                                    // does nothing.
                                    addSuccess(currDevice.deviceInfo.dev_func);
                                }
                            } else if (code == 10004) {
                                // Code 10004 asks the UI for the login-timeout dialog and records
                                // 813 as the pending failure.
                                loginTimeoutDialogData.postValue(true);
                                saveUpdateLog(813, "网络异常");
                            } else {
                                // Other codes fail the add only when the server sent a message,
                                // and failedAddFromServerApi still ignores codes below 10000.
                                String mgs = response.getMsg();
                                if (!TextUtils.isEmpty(mgs)) {
                                    failedAddFromServerApi(code, mgs);
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.eTag(TAG, "addDevice To ServerDelay onSuccess but Exception:" + e.getMessage() + e.getCause());
                            e.printStackTrace();
                        }
                    }
                }, (throwable) -> {
                    LogUtils.eTag(TAG, "addDevice error:" + throwable.getMessage());
                    dismissDialog();
                    // A transport error records 813, which the progress timeout later reports.
                    saveUpdateLog(813, "网络异常");
                });


    }

    /**
     * 跳转到成功界面
     */
    public void addSuccess(long function) {
        LogUtils.dTag(TAG, "addSuccess：================,selectUidStr=" + selectUidStr+",function="+function);

        // Ends the attempt with success. It clears all handler steps, reports, posts the uid for
        // the success page, flags the device list for reload, drops the configured device and
        // posts a RemoveRepairBleDeviceEvent; BLE is released before the null check below.
        stopAllRunningTask();
        ReportAliUtil.getInstance().reportRelayBindResult(selectUidStr, "relay_device_connecting", "relay_device_add", true, addDeviceRequestId, "", "wired", 0, "", "");
        ReportAliUtil.getInstance().reportResult(selectUidStr, false, isBle, true, false, "success", "success", addDeviceRequestId, "device_bind", 0, "", 0);
        congratulationsData.postValue(selectUidStr);
        UbiaApplication.isGetDeviceList = true;
        UbiaApplication.isJustFinishAddDevice = true;
        AddevConfig.get().currDevice = null;
        RxBus.getDefault().post(new RemoveRepairBleDeviceEvent(0, selectUidStr));

        if (isBle) {
            releaseBleTask();
        }
        if (currDevice == null) return;
        // 0 means there are no function bits to apply.
        if (function != 0) {
            currDevice.getFunction(function);
        }

        SharedPreferencesMaganger.setCalibration(getApplication(), selectUidStr, false);
        submitTicket();
    }

    private void failedAddFromServerApi(int errorCode, String message) {
        // Codes below 10000 are ignored. 30011 is reported as 927, and other codes as themselves
        // with the server's message; the text from getErrorMsg is only logged.
        if (errorCode < 10000) {
            return;
        }
        String msg = getErrorMsg(errorCode);
        LogUtils.dTag(TAG, "failed Add errCode=" + errorCode + ",errMsg=" + msg + ",api msg=" + message);
        uplogErrorCodeGuide = errorCode;
        if (errorCode == 30011) {
            uplogErrorCodeGuide = 927;
        }
        doGotoFailPageAndReport(uplogErrorCodeGuide, message, "api error");
    }


    @SuppressLint("all")
    public void updateAlexaStatus() {
        // Refreshes the device's Alexa status and completes the add whether the request succeeds,
        // returns a non-zero code or fails; only a null response or an exception in the handler
        // stops it.
        UbiaApiType_DeviceAlexaUstRequest request = new UbiaApiType_DeviceAlexaUstRequest();
        request.device_uid = currDevice.getUid();

        ServerApiClient.getApiService().callDeviceAlexaUst(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((response) -> {
                    if (response == null) return;
                    try {
                        LogUtils.dTag(TAG, "updateAlexaStatus response:" + response.toString());
                        if (response.getCode() == 0) {
                            UbiaApiType_DeviceAlexaUstReplyData.Data data = response.getData();
                            if (data != null) {
                                // Math.toIntExact throws when the status does not fit in an int,
                                // and the catch then skips addSuccess.
                                currDevice.deviceInfo.alexaStatus = Math.toIntExact(data.alexa_status);
                            }
                        }
                        addSuccess(currDevice.deviceInfo.dev_func);
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, "updateAlexaStatus onSuccess but Exception:" + e.getMessage() + e.getCause());
                        e.printStackTrace();
                    }
                }, (throwable) -> {
                    LogUtils.eTag(TAG, "updateAlexaStatus throwable:" + throwable.getMessage() + throwable.getCause());
                    addSuccess(currDevice.deviceInfo.dev_func);
                });
    }

    /******************************************************************
     *
     *  config server 配置服务
     *
     * ****************************************************************
     */

    public final static int DIALOG_NET_FAILED = 6;

    private void addDeviceToServerDelay() {
        // Queues the P4P-path registration in 2 seconds unless one is pending; uid, name, country
        // and password are read when the message runs, not now.
        if (!setInfoP4PHandler.hasMessages(P4P_HANDLER_GET_TOKEN)) {
            setInfoP4PHandler.sendEmptyMessageDelayed(P4P_HANDLER_GET_TOKEN, 2000);
        }
    }

    /**
     * 添加设备到【Server】
     *
     * @param device_uid
     * @param name
     * @param location
     * @param login_pwd
     * @param model_num
     */
    @SuppressLint("all")
    private void addDeviceToServerDelay(String device_uid, String name, String location, String login_pwd, String model_num) {
        // Registers the relay over the P4P path, with zj_type marking camera or router. On success
        // the returned zj_token becomes boxToken and the relay is set up, unless GATT step 2
        // handles the bind; on error, codes without a known text record 813, 30011 fails as 811,
        // and other known codes go to failedAddFromServerApi.
        LogUtils.dTag(TAG, "addDevice To ServerDelay viewPwd:***" + ",modelNum=" + model_num + ",devicUid=" + device_uid + ",deviceName=" + name + ",deviceLocation=" + location);
        UbiaApiType_DeviceAddV2Request request = new UbiaApiType_DeviceAddV2Request();
        request.device_uid = device_uid;
        request.type = 1;
        request.name = name;
        request.location = location;
        request.model_num = model_num;

        request.belong = "";
        request.login_id = "admin";
        request.login_pwd = login_pwd;
        request.time_diff = UbiaUtil.getTimeZoneDiffSec();
        request.family_id = localInfo.getId();
        request.version = currDevice.deviceInfo.firmwareVersion;
        request.dev_func = currDevice.deviceInfo.dev_func;

        request.latitude = String.valueOf(localInfo.getLatitude());
        request.longitude = String.valueOf(localInfo.getLongitude());

        List<Integer> dev_func_ex = SettingUtil.getExFuncPram(currDevice.deviceInfo.dev_ex_func_1);
        List<Long> list = new ArrayList<>();
        for (int i = 0; i < dev_func_ex.size(); i++) {
            list.add(dev_func_ex.get(i).longValue());
        }
        request.dev_func_ex = list;
        // Reading index 18 needs ex_function_1 to hold at least 19 bytes.
        LogUtils.dTag(TAG, "addDevice  ex_function_1[18]:" + currDevice.deviceInfo.ex_function_1[18]);
        if (isRelayCamera) {
            request.zj_type = "zj_camera";
        } else {
            request.zj_type = "zj_router";
        }

        ServerApiClient.getApiService().callDeviceAddV2(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((response) -> {
                    if (response != null) {
                        try {
                            LogUtils.dTag(TAG, "addDevice To ServerDelay response=" + response.toString());
                            int code = response.getCode();
                            if (code == 0) {
                                UbiaApiType_DeviceAddV2ReplyData.Data data = response.getData();
                                if (data != null) {
                                    boxToken = data.zj_token;
                                    if (isBle && currDevice != null && currDevice.bleType== Device.BLE_TYPE_GATT && BleManager.btGattStep==2) {// 单独走ble绑定
                                        LogUtils.dTag(TAG,"单独走蓝牙添加，return,boxToken="+boxToken);
                                        return;
                                    }
                                    LogUtils.dTag(TAG, "添加设备到服务端完成，开始配置中继 boxToken=" + boxToken);
                                    setupRelayDevice(currDevice);
                                }
                            } else {
                                String msg = getErrorMsg(code);
                                if (TextUtils.isEmpty(msg)) {
                                    saveUpdateLog(813, "添加设备到服务端失败:" + code);
                                } else {
                                    if (code == 30011) {
                                        doGotoFailPageAndReport(811, response.getMsg(), "api error");
                                    } else {
                                        failedAddFromServerApi(code, response.getMsg());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.eTag(TAG, "addDevice To ServerDelay onSuccess but Exception:" + e.getMessage() + e.getCause());
                            e.printStackTrace();
                        }
                    }
                }, (throwable) -> {
                    LogUtils.eTag(TAG, "addDevice To ServerDelay throwable:" + throwable.getMessage() + throwable.getCause());
                    saveUpdateLog(813, "网络异常");
                });


    }

    private void setupRelayDevice(Device currentDevice) {
        // Work runs on a new thread. It marks the device online and owned, adds or updates the
        // relay row, and sends name, password, country code, zone, boxToken and the KUID user name
        // to the relay; IOCtrlResultCallback completes the add when command 33 arrives.
        new Thread() {
            @Override
            public void run() {
                // The country code is parsed as hexadecimal, so "10" becomes 16. A code with
                // non-hex characters is logged and ends this thread before the relay is set up.
                int lbsCode;
                try {
                    lbsCode = Integer.valueOf(localInfo.getCountry_code(), 16);
                } catch (NumberFormatException e) {
                    LogUtils.eTag(TAG, "setupRelayDevice country code not hex:" + localInfo.getCountry_code());
                    return;
                }
                currentDevice.deviceInfo.Status = getString(cn.sylato.UBell.R.string.comm_status_online);
                currentDevice.deviceInfo.online = true;
                currentDevice.deviceInfo.offline = false;
                currentDevice.deviceInfo.lineing = false;
                currentDevice.deviceInfo.connect_count = 3;
                currentDevice.deviceInfo.isPublic = false;
                currentDevice.deviceInfo.type = 2;
                currentDevice.deviceInfo.viewPassword = passwordMD5;
                currentDevice.deviceInfo.owner = 1;
                currentDevice.deviceInfo.hardware_pkg = 19;

                // isReplaceSetup chooses between updating and adding the relay row; both use the
                // country and family stored by setArea.
                if (isReplaceSetup) {
                    DeviceDB db = new DeviceDB(getApplication());
                    db.updateBoxDevice(devName, selectUidStr, passwordMD5, country, (short) localInfo.getZoneId(), familyId);
                } else {
                    DeviceDB db = new DeviceDB(getApplication());
                    db.addBoxDevice(devName, selectUidStr, passwordMD5, country, (short) localInfo.getZoneId(), familyId);
                }

                String userName = getHelper().getConfig("USER_KUID_3");
                // An empty password is regenerated before it is sent to the relay.
                if (TextUtils.isEmpty(passwordMD5)) {
                    initP4PPasswordMD5();
                }

                // The zone id is cast to short, keeping its low 16 bits.
                currentDevice.advancedSettings.setupRelayDevice(devName, passwordMD5, 2, (short) lbsCode, (short) localInfo.getZoneId(), "", "", boxToken, userName);

                LogUtils.dTag(TAG, "setupRelayDevice 配置中继:" + currentDevice.getUid() + ",set viewPassword= ***" + " ,Country_code()： lbsCode:" + lbsCode + ",boxToken=" + boxToken);
            }
        }.start();
    }

    public void updateLog(int appErrCode, String desc, String netType, String token, String errStage) {
        // Builds a failure record with uid, network type, temp token, track id and stage for
        // SetupUtil.updateBeanLog; bindType is ble for BLE adds and scan code otherwise.
        String bindType = "ble";
        if (!isBle) {
            bindType = "scan code";
        }
        String extraInfo = constructLogExtra(bindType);
        uplogErrorCodeGuide = appErrCode;
        SetupUtil.updateBeanLog(new AddDevFailBean().setErrCode(appErrCode).setErr_desc(desc)
                .setUid(selectUidStr).setNet_type_e(netType).setTemp_token(token)
                .setExtra_info(extraInfo).setTrack_id(UserManager.getInstance().getAddDeviceTrackId()).setErr_scope_e(errStage));
    }

    private String constructLogExtra(String bindType) {
        LogExtraInfo logExtraInfo = new LogExtraInfo();
        logExtraInfo.setBindType(bindType);
        // App name plus version, then /Android plus the OS release; for example, version 2.5 on
        // release 13 ends in 2.5/Android13.
        logExtraInfo.setApp_version(String.format("%s%s/%s%s",
                getString(cn.sylato.device.R.string.app_name),
                UbiaApplication.getVersionName(),
                "Android",
                Build.VERSION.RELEASE));
        // Device fields are added only when a device and its info exist.
        if (currDevice != null && currDevice.deviceInfo != null) {
            logExtraInfo.setIs4GDevice(currDevice.deviceInfo.is4GDevice);
            logExtraInfo.setModelnum(currDevice.deviceInfo.modelNum);
            logExtraInfo.setDeviceType(currDevice.deviceInfo.deviceType);
            logExtraInfo.setSimStatus(currDevice.deviceInfo.net_status);
            logExtraInfo.setBleData(bleData);
        }
        logExtraInfo.setUser_loginID(getHelper().getConfig("LAST_USER_NAME"));
        // HTML escaping is off, so characters such as < and = stay literal in the JSON.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return gson.toJson(logExtraInfo);
    }

    private void saveUpdateLog(int errorCodeUp, String str) {
        // Records a failure without ending the attempt, for onProgressTimeout to report when the
        // timer runs out; repeated calls overwrite the same bean, so the latest failure wins.
        if (saveAddDevFailBean == null) {
            saveAddDevFailBean = new AddDevFailBean();
        }
        saveAddDevFailBean.setErrCode(errorCodeUp).setErr_desc(str);
    }


    public void queryAddDevice() {
        // Polls the status of addDeviceRequestId: 0 is pending and queues the next poll in 5
        // seconds, 1 is added and completes, and 2 fails with 927. A non-zero code goes to
        // failedAddFromServerApi, which ignores codes below 10000, so polling then stops and the
        // progress timeout reports.
        UbiaApiType_DeviceTempTokenRequest request = new UbiaApiType_DeviceTempTokenRequest();
        request.request_id = addDeviceRequestId;
        ServerApiClient.getApiService().callDeviceTempToken(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((response) -> {
                    if (response != null) {
                        try {
                            if (response.getCode() == 0) {
                                UbiaApiType_DeviceTempTokenReplyData.Data data = response.getData();
                                if (data != null) {
                                    int status = data.status;
                                    // The Alexa flags are taken from each reply that has data.
                                    alexa_is_bound = data.alexa_is_bound;
                                    alexa_service = data.alexa_service;
                                    if (status == 0) {
                                        //Continue
                                        sendInfoToServerHandler.removeMessages(ADD_SERVER_HANDLER_CONTINUE);
                                        sendInfoToServerHandler.sendEmptyMessageDelayed(ADD_SERVER_HANDLER_CONTINUE, REQUEST_TIMEOUT_COUNT_TIME);
                                    } else if (status == 1) {
                                        // Calibration is cleared and preset removal flagged for
                                        // the returned uid before it is adopted.
                                        SharedPreferencesMaganger.setCalibration(getApplication(), data.device_uid, false);
                                        SharedPreferencesMaganger.setNewDeviceDeleteAllPresetToServer(getApplication(), data.device_uid, true);
                                        if (data.device_uid != null && data.device_uid.length() > 6) {
                                            selectUidStr = data.device_uid;
                                        }
                                        // A missing dev_func completes with 0, which skips
                                        // applying function bits.
                                        addSuccess(data.dev_func != null ? data.dev_func : 0);
                                    } else if (status == 2) {
                                        if (data.device_uid != null && data.device_uid.length() > 6) {
                                            selectUidStr = data.device_uid;
                                        }
                                        doGotoFailPageAndReport(927, "", "api error");
                                    }
                                }
                            } else {
                                failedAddFromServerApi(response.getCode(), response.getMsg());
                            }
                        } catch (Exception e) {
                            LogUtils.eTag(TAG, "queryAddDevice get Exception:" + e.getMessage() + e.getCause());
                            e.printStackTrace();
                        }
                    }
                }, (throwable) -> {
                    LogUtils.eTag(TAG, "queryAddDevice onFailure =" + throwable.getMessage() + throwable.getCause());
                    // On a transport error the next poll is rescheduled while at least 90 seconds
                    // of budget remain. Below that, for example at 85 seconds left, the UI shows
                    // the network-failed dialog and polling stops.
                    sendInfoToServerHandler.removeMessages(ADD_SERVER_HANDLER_CONTINUE);
                    if (timeOut < 90) {
                        uiHandlerMessage.postValue(DIALOG_NET_FAILED);
                    } else {
                        sendInfoToServerHandler.sendEmptyMessageDelayed(ADD_SERVER_HANDLER_CONTINUE, REQUEST_TIMEOUT_COUNT_TIME);
                    }
                });
    }

    public String getErrorMsg(int code) {
        // Maps known server codes to texts; other codes give an empty string, which
        // addDeviceToServerDelay treats as unknown.
        String msg = "";
        switch (code) {
            case 30011:
                msg = getString(R.string.add_4g_noreset);
                break;
            case 10004:
                msg = getString(R.string.login_fail);
                break;
            case 30003:
                msg = getString(R.string.login_fail_noexist);
                break;
            case 30012:
                msg = getString(R.string.add_device_setup_family_err);
                break;
            case 10015:
                msg = getString(R.string.add_device_gettoken_fail);
                break;
        }
        return msg;
    }

    /**
     * RECONNECT restarts the client; GET_TOKEN, value 8, registers the device with the values
     * current when the message runs.
     */
    private final Handler setInfoP4PHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case P4P_HANDLER_RECONNECT:
                    reConnect();
                    break;
                case P4P_HANDLER_GET_TOKEN:
                    addDeviceToServerDelay(selectUidStr, devName, country, passwordMD5, String.valueOf(currDevice.deviceInfo.modelNum));
                    break;
            }
            return false;
        }
    });

    @SuppressLint("CheckResult")
    private void loadMyCameraListFromWebServer() {
        if (deviceDB == null) {
            deviceDB = new DeviceDB(getApplication());
        }
        String token = getHelper().getConfig("TOKEN");
        DeviceListJsonBean jsonBean = new DeviceListJsonBean();
        DeviceListJsonBean.DeviceList requset = jsonBean.new DeviceList();
        requset.setPage(1);
        requset.setToken(token);
        NewApiHttpClient httpClient = NewApiHttpClient.getInstance();
        httpClient.getMyDeviceList(getApplication(), requset, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                super.onFailure(arg0, arg1, arg2, arg3);
                LogUtils.dTag("guo..getMyDeviceList", arg3.getMessage());
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                try {
                    JSONObject jsonObject = new JSONObject(new String(arg2));
                    LogUtils.dTag(TAG, "getMyDeviceList" + jsonObject.toString());
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        Gson gson = new Gson();
                        DeviceListJsonBean.DeviceList.Result result = gson.fromJson(jsonObject.toString(), DeviceListJsonBean.DeviceList.Result.class);
                        if (result.getData() != null) {
                            List<DeviceListJsonBean.DeviceList.Result.DData.DList> myCameraList = result.getData().getList();
                            if (myCameraList != null) {
                                // The relay uid is captured first because selectUidStr can change
                                // inside the loop, and later entries must still be matched against
                                // the relay.
                                final String relayUid = selectUidStr;
                                for (int i = 0; i < myCameraList.size(); i++) {
                                    String uid = myCameraList.get(i).getDevice_uid();
                                    String camName = myCameraList.get(i).getName();
                                    String camPwd = myCameraList.get(i).getCam_pwd();
                                    String camNameView = myCameraList.get(i).getCam_user();
                                    String countryCode = myCameraList.get(i).getLocation();
                                    int zone_id = myCameraList.get(i).getZone_id();
                                    int family = myCameraList.get(i).getFamily();
                                    int modelDevType = myCameraList.get(i).getModel_dev_type();
                                    int geoPos = 0;
                                    // geoPos is 1 when the capabilities contain 1_geo_pos, else 0.
                                    if (myCameraList.get(i).getCapabilities() != null) {
                                        List<String> capabilities = myCameraList.get(i).getCapabilities();
                                        for (int k = 0; k < capabilities.size(); k++) {
                                            if ("1_geo_pos".equals(capabilities.get(k))) {
                                                geoPos = 1;
                                                break;
                                            }
                                        }
                                    }
                                    Device currentDevice = new Device(getApplication());
                                    currentDevice.setUid(uid);
                                    currentDevice.deviceInfo.nickName = camName;
                                    currentDevice.deviceInfo.viewAccount = camNameView;
                                    currentDevice.deviceInfo.viewPassword = camPwd;
                                    LogUtils.dTag(TAG, "loadMyCameraListFromWebServer set viewPassword:***");
                                    currentDevice.deviceInfo.UID = uid;
                                    currentDevice.deviceInfo.location = countryCode;
                                    currentDevice.deviceInfo.zoneid = zone_id;
                                    currentDevice.deviceInfo.familyId = family;
                                    currentDevice.deviceInfo.deviceType = modelDevType;
                                    currentDevice.deviceInfo.geo_pos = geoPos;
                                    if (relayUid.equals(myCameraList.get(i).getBelong())) {
                                        if (deviceDB.getLocalDevice(uid) == null) {

                                            // A model number that fails to parse throws to the
                                            // outer catch, which skips all remaining entries.
                                            int modelNumInt = Integer.valueOf(myCameraList.get(i).getModel_num());
                                            deviceDB.addDevice(camName, uid, relayUid, "admin", camPwd, 2, 3, 19, 1, "1", "admin", 1, zone_id, "", modelNumInt, family, UbiaUtil.isDaylightTime() ? 1 : 0, modelDevType, geoPos);
                                        } else {
                                            deviceDB.updateDeviceInfo(uid, camName, camPwd, 1, zone_id, "", true);
                                        }
                                        for (Device device : relayDeviceList) {
                                            if (uid.equals(device.getUid())) {
                                                LogUtils.dTag(TAG, "添加设备 :" + camName);
                                                device.deviceInfo.nickName = camName;
                                                if (uid.length() > 6) {
                                                    selectUidStr = uid;
                                                }
                                                // With several matches, the last one processed wins.
                                                currDevice = device;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onSuccess(arg0, arg1, arg2);
            }

        });
    }

    private void submitTicket() {

        // Does nothing without currDevice; otherwise localInfo must be set for the zone id.
        if (currDevice != null) {
            currDevice.submitTicket(localInfo.getZoneId(), "");
        }
    }

    /**
     * 查询设备服务
     */
    public void getDeviceService(final long deviceFunction) {
        // Queries the services of selectUidStr on an io thread. A zero code is emitted and
        // completes the add on the main thread, a non-zero code calls addSuccess directly on the
        // io thread, and a null result emits nothing.
        Observable.create(emitter -> {
            // 参数
            Map<String, Object> requestParamsMap = new LinkedHashMap<>();
            requestParamsMap.put("uids", selectUidStr);
            ResultBase<DeviceServiceNewJsonBean> resultBase = NewApiHttpClient.getInstance().getDevcieServiceList(requestParamsMap);
            if (resultBase != null) {
                if (resultBase.getCode() == 0) {
                    emitter.onNext(resultBase);
                }else {
                    addSuccess(deviceFunction);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            public void handleResult(ResultBase<DeviceServiceNewJsonBean> resultBase) {
                addSuccess(deviceFunction);
            }

            public void onComplete() {
                dismissDialog();
            }

            public void onError(Throwable throwable) {
            }

            public void onNext(Object obj) {
                handleResult((ResultBase)obj);
            }

            // The subscription is kept so that onCleared can dispose it.
            public void onSubscribe(Disposable disposable) {
                AddevConnectRelayBleViewModel.this.disposable = disposable;
            }
        });
    }

    /**
     * 免费试用
     *
     */
    public void freeTrial() {
        // Requests a free trial of the Ucloud service for selectUidStr with the stored token. A
        // non-zero code shows comm_service_repeat, zero shows the success text, and a request
        // failure shows nothing.
        DeviceServiceJsonBean deviceServiceJsonBean= new DeviceServiceJsonBean();
        DeviceServiceJsonBean.Request request=deviceServiceJsonBean.new Request();
        request.setToken(getHelper().getConfig("TOKEN"));
        request.setDevice_uid(selectUidStr);
        request.setService_ident("Ucloud");
        NewApiHttpClient.getInstance().freeTrial(getApplication(), request, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {

            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                LogUtils.dTag(TAG, "freeTrial response:" + response.toString());
                if (response.optInt("code") != 0) {
                    CommToastUtil.showToast(R.string.comm_service_repeat);
                } else {
                    CommToastUtil.showToast(R.string.my_cloud_free_success);
                }
            }

        });
    }
}
