/*
 * Runs the last stage of adding a 4G camera. The device is bound over Bluetooth, using either GATT
 * commands or an advertising packet exchange, or through a P2P client login. It is then registered
 * on the server, written to the local database, and one outcome is reported. Three handlers time
 * the steps: myBleHandler for GATT connect, info and bind retries, setInfoP4PHandler for setup and
 * reconnects, and sendInfoToServerHandler for five-second result polling, the server add and a
 * delayed delete. A progress runnable counts to 100 over 180 seconds and then fails with the
 * newest saved error code. The connect tracker holds the single result; after it has one, later
 * callbacks return early.
 */
package cn.sylato.device.ui.connect;

import android.annotation.SuppressLint;
import android.app.Application;
import android.media.AudioManager;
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
import cn.sylato.bean.ErrorCodeItem;
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.LogExtraInfo;
import cn.sylato.bean.json.BindIssueJsonBean;
import cn.sylato.bean.json.Card4GPackages;
import cn.sylato.bean.json.DeviceServiceNewJsonBean;
import cn.sylato.bean.result.ResultBase;
import cn.sylato.bean.result.ResultImGroupsItem;
import cn.sylato.device.R;
import cn.sylato.device.ble.BleAdvertisingModel;
import cn.sylato.device.ble.BleGattModel;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.ble.task.BleDeviceInfoReusePolicy;
import cn.sylato.device.ble.task.BleDeviceInfoTask;
import cn.sylato.device.data.AddevConfig;
import cn.sylato.device.repository.DeviceRepository;
import cn.sylato.device.util.AddDeviceConnectTracker;
import cn.sylato.device.util.AppLocationStore;
import cn.sylato.device.util.ReportAliUtil;
import cn.sylato.manager.UserManager;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.BleDeviceInfoDataEvent;
import cn.sylato.mv.data.busevent.BleDeviceStateEvent;
import cn.sylato.mv.data.busevent.BleDeviceStateEvent_V2;
import cn.sylato.mv.data.busevent.BleGattBindEvent;
import cn.sylato.mv.data.busevent.BleGattStateEvent;
import cn.sylato.mv.data.busevent.BleResultEvent;
import cn.sylato.mv.data.busevent.BleSendResetEvent;
import cn.sylato.mv.data.busevent.IoCtrlEvent;
import cn.sylato.mv.data.busevent.PlayerEventClientLoginCB;
import cn.sylato.mv.data.busevent.PlayerEventClientStatusCB;
import cn.sylato.mv.data.busevent.RemoveRepairBleDeviceEvent;
import cn.sylato.mv.utils.ReportManager;
import cn.sylato.mv.utils.ThreadUtil;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.util.ByteUtil;
import cn.sylato.util.DateUtil;
import cn.sylato.util.MD5Util;
import cn.sylato.util.SetupUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.util.WifiAdmin;

import com.cysatec.Device;
import com.cysatec.database.DeviceDB;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.deviceHandle.SettingUtil;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.VolumeUtils;
import com.google.gson.GsonBuilder;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.steelmate.androidbleadvertisesettings.AppCommonConvertUtils;
import com.sylato.IOTC.IRegisterUBIAListener;
import com.sylato.IOTC.Packet;
import com.sylato.serverapi.type.UbiaApiType_AccessPointInfo;
import com.sylato.serverapi.type.UbiaApiType_AppUpdateDeviceRequest;
import com.sylato.serverapi.type.UbiaApiType_AppUpdateDeviceSimInfo;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddV2ReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddV2Request;
import com.sylato.serverapi.type.UbiaApiType_DeviceAlexaUstReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceAlexaUstRequest;
import com.sylato.serverapi.type.UbiaApiType_DeviceDelV2Request;
import com.sylato.serverapi.type.UbiaApiType_DeviceInfoV2;
import com.sylato.serverapi.type.UbiaApiType_DeviceTempTokenReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceTempTokenRequest;
import com.sylato.serverapi.type.UbiaApiType_ESIMIccid;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceAddUsageRegionTipReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceAddUsageRegionTipRequest;
import com.sylato.serverapi.type.UbiaApiType_GetDevicesInfoReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDevicesInfoRequest;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddRequest;
import com.sylato.serverapi.type.UbiaApiType_ServiceTrialReplyData;
import com.sylato.serverapi.type.UbiaApiType_ServiceTrialRequest;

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
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import voice.encoder.VoicePlayer;

/**
 * Declared as the UBIA listener, but both of its network-config overrides are empty. P2P state,
 * login and IO-control results come in through RxBus subscriptions made in registerRxBus.
 * Bluetooth results come in through EventBus subscriptions, registered in onCreate and removed in
 * onDestroy.
 */
public class AddevConnectFourViewModel extends BaseAbViewModel<DeviceRepository> implements IRegisterUBIAListener {

    private final String TAG = "ConnectFourVM";

    public static final int ONLINE_MSG_BY_TCP = 0x01;
    private Runnable progressRunnable;
    /**
     * Counts P2P reconnect attempts made by reConnectP4P. Once it has passed
     * MAX_RETRY_CONNECT_P4P, the next reconnect tries to switch the attempt to Bluetooth. It is
     * reset to 0 only by initConnectData.
     */
    public int retryCount = 0;
    /**
     * Seconds left for polling the temp-token result. Each ADD_SERVER_HANDLER_CONTINUE message
     * subtracts 5, so from REQUEST_TIMEOUT_MAX (180) polling stops after 36 messages. When it is
     * below 90, a network error shows the network-check dialog instead of polling again.
     */
    public int timeOut = 180;//秒

    /**
     * DIALOG_ codes are posted through uiHandlerMessage so the page can pick a dialog. In this
     * class only DIALOG_APP_LOGIN_OUT and DIALOG_NET_CHECK are posted.
     */
    public static final int DIALOG_PARE_INFORM = 0x02; //配置中
    public static final int DIALOG_APP_NO_SUPPORT = 0x0b;//app 不支持
    public static final int DIALOG_APP_LOGIN_OUT = 0x63;//app 已登出请重新登陆

    public static final int DIALOG_SERVICE_WAITE = 0x07;

    public static final int DIALOG_PARE_ADD_4g_NORESET = 0x08;
    public static final int DIALOG_4G_IS_EXPIRE = 0x0a;
    public static final int DIALOG_NET_CHECK = 0x06; // 添加失败  ，检查手机网络

    public static final int DIALOG_INVALID_ADDR = 0X04;
    public static final int DIALOG_FAIL_BIND = 0X05;

    /**
     * Message codes for myBleHandler and setInfoP4PHandler. BLE_HANDLER_BINDING and
     * P4P_HANDLER_SETUP both have the value 0, but they are sent to different handlers and so
     * never collide.
     */
    public static final int BLE_HANDLER_BINDING = 0x00;
    public static final int P4P_HANDLER_SETUP = 0x00;
    public static final int BLE_HANDLER_CONNECTING = 0x08;
    public static final int P4P_HANDLER_RECONNECT = 0x06;

    public static final int BLE_HANDLER_GET_DEV_INFO = 0x0d;
    public static final int BLE_HANDLER_RESET_DEV = 0x0e;


    /**
     * Message codes for sendInfoToServerHandler. CONTINUE polls the temp-token result, DOING
     * registers the device on the server, and DELETE removes a relay device whose setup reply has
     * not arrived.
     */
    public static final int ADD_SERVER_HANDLER_DELETE = 0x0b; // 删除服务器上的设备
    public static final int ADD_SERVER_HANDLER_CONTINUE = 0x00; //查询服务器上添加设备结果，
    public static final int ADD_SERVER_HANDLER_DOING = 0x01; //主动添加设备到服务器


    public boolean isConnected;
    public String devName;
    public String ssid;
    public String wifiKey;

    /**
     * Relay token taken from zj_token in the add-device reply and passed to setupRelayDevice. It
     * is cleared to empty at the start of each connection.
     */
    public String boxToken;

    /**
     * Byte 32 of the 0x002b setup reply; this class only logs it.
     */
    public int useKuid;
    public String apn;
    public String apnInfo;

    /**
     * New 16-character device password made by initP4PPasswordMD5. Setup writes it to the device,
     * and the server add and the database row store it.
     */
    public String passwordMD5;
    public MutableLiveData<ResultImGroupsItem> imGroupLiveData = new MutableLiveData<>();
    public MutableLiveData<Integer> uiHandlerMessage = new MutableLiveData<>();

    public volatile int messageCode = BLE_HANDLER_BINDING;
    /**
     * True when the uid is already in the local database. addDeviceToDatabase then updates the row
     * instead of inserting one, and setupDevice fills only a few device fields.
     */
    public boolean isReplaceSetup;

    public final long GATT_BINDING_TIME = 3000;
    public final long CONNECT_TIME3000 = 3000;//ms
    public final long CONNECT_TIME2000 = 2000;//ms
    public final long CONNECT_TIME1000 = 1000;//ms
    public final long CONNECT_TIME500 = 500;//ms


    /**
     * Progress from 0 to 100, raised by one every 1.8 seconds; reaching 100 ends the attempt as a
     * timeout.
     */
    public int processCount = 0;
    /**
     * Cleared by cancelTimeoutTimer, so a tick that is already queued returns without counting.
     */
    public boolean processConnecting = true;
    private final Handler progressHandler = new Handler(Looper.getMainLooper());
    public MutableLiveData<Integer> processcountData = new MutableLiveData<>();

    public MutableLiveData<BindIssueJsonBean> mBindIssueData = new MutableLiveData<>();

    public MutableLiveData<String> showBleTipData = new MutableLiveData<>();
    public MutableLiveData<Integer> showNoFeeDialogData = new MutableLiveData<>();

    public MutableLiveData<Boolean> checkBle4GP4pData = new MutableLiveData<>();
    public MutableLiveData<Boolean> showGotoESimApnData = new MutableLiveData<>();
    public MutableLiveData<Boolean> goTimeOutDialog = new MutableLiveData<>();
    public MutableLiveData<String> goFailInfoMsgData = new MutableLiveData<>();
    public MutableLiveData<String> congratulationsData = new MutableLiveData<>();
    public MutableLiveData<Boolean> gotoAddCameraWifi = new MutableLiveData<>();
    public MutableLiveData<Boolean> getDeviceInfoServerData = new MutableLiveData<>();
    public MutableLiveData<String> updataRouterCardInfoData = new MutableLiveData<>();

    public MutableLiveData<Boolean> getRegionDiffData = new MutableLiveData<>();

    public String titleIM = "";
    /**
     * Device uid. It may start as a short prefix and is replaced by the full uid from Bluetooth
     * device info or from server replies. This is why several checks treat a length of six or less
     * as an unknown uid.
     */
    public String selectUidStr = "";


    public WifiAdmin wifiAdmin;

    /**
     * Device password from the server device-info query, filled by getDeviceInfoFromServer.
     */
    public String devAddSucessPassword = "";

    public final int MAX_RETRY_CONNECT_P4P = 4;

    /**
     * The SSID split into two 16-byte segments when it is longer than 16 bytes. getSsidSeg builds
     * it once, and it is set back to null when the device accepts the SSID.
     */
    public List<byte[]> ssidSeg;
    /**
     * Command byte of the next advertising packet: 0xf2 SSID, 0xf4 key, 0xf6 or 0xfa bind, 0xf8
     * bind query, 0xfb reset. perData moves it forward as device replies arrive. It starts at
     * 0xfa.
     */
    public int currSend = 0xfa;

    /**
     * Sequence byte written at index 8 of SSID and key packets. It is incremented per packet and
     * wraps through the byte cast.
     */
    public int seq;
    /**
     * Index of the 16-byte segment sent next. It is set to 1 when the device reports a non-zero
     * status for a step, and back to 0 when the step completes.
     */
    public int segnum = 0;

    /**
     * Last raw scan payload; onScanResultEvent compares against it to drop repeated identical
     * packets.
     */
    public byte[] lastData;

    public List<byte[]> keySeg;

    /**
     * Hex dump of a bind-result packet that carried an error code; it is added to the failure log
     * extras.
     */
    public String bleData;

    public String scanResultString;
    public String tip;

    public int uplogErrorCodeGuide = 0;//当ble连接失败过程，当配置4g错误的指导错误码，与扫码接口保持一致


    /**
     * Set by releaseConnectionForSimSettings. Once true, P2P state callbacks, reconnects and
     * stopConnect do nothing, so the released client is not touched again.
     */
    private boolean connectionReleasedForSimSettings;
    private Disposable disposable;

    /**
     * A failure held while the region query started by failAndGetDeviceAddInfo runs.
     * recordPendingFailure can still report it if the view model is cleared or destroyed before
     * the query returns.
     */
    private int pendingFailureCode;
    private String pendingFailureMessage;
    private String pendingFailureReason;

    /**
     * Family and location data: name, id, country code as hexadecimal text, zone id, latitude and
     * longitude. Most add and setup steps dereference it, so it is set before the attempt starts.
     */
    public LocalInfo localInfo;
    public boolean is4G = true;

    public boolean isRelay4G = false;//是否添加回环宝

    /**
     * ICCID and uid of the bound device, updated from server replies, Bluetooth events and login
     * callbacks as they arrive.
     */
    public String bindIccidStr;
    public String bindUidStr;


    /**
     * The device being added. It is taken from BleManager or AddevConfig, or created, in
     * initConnectData, and replaced by the Bluetooth device when a scan add switches transport.
     * Its deviceInfo collects everything later sent to the server and to the database.
     */
    public Device currDevice;
    public DeviceInfo mDevInfo;

    public int pmn = 0x00;
    public int pkg = 0x00;

    public int faceDirection = -1;
    /**
     * Request id for polling the temp-token result. If it is still empty three seconds after
     * start, the attempt fails with 814.
     */
    public String addDeviceRequestId;
    /**
     * Temporary bind token sent to the device. It must have exactly five characters, or
     * startCurrentTask fails the attempt with 816. Whether it is set is passed to the tracker with
     * every result.
     */
    public String addDeviceTempToken;
    public int alexa_is_bound;
    public int alexa_service;

    public List<byte[]> apnSeg;

    /**
     * The two default login passwords. reConnectP4P alternates between them when a state callback
     * asks for a password change, and initConnectData starts each attempt with defaultPwdB.
     */
    public String defaultPwdA = "admin";
    public String defaultPwdB = "iotCam31";
    public String defaultPwd;
    public String suffix;
    public VoicePlayer player;

    //蓝牙相关控制
    private final Handler setInfoP4PHandler;
    /**
     * Created in the constructor together with setInfoP4PHandler and myBleHandler, each on the
     * looper of the constructing thread. stopAllRunningTask removes all their messages at once.
     */
    private Handler sendInfoToServerHandler;
    private final Handler myBleHandler;

    /**
     * Selects Bluetooth binding instead of a QR scan with P2P login. The Bluetooth event handlers
     * return early when it is false, and startScanChangeBle sets it to true during an attempt.
     */
    public boolean isBle = true;
    public final int MAX_BLE_BIND_COUNT = 12;
    /**
     * Incremented by the binding message before each GATT bind send. startGattBind uses it to fail
     * with 723 from the fourth try when Bluetooth is off, and to save 722 and 724 only on early
     * tries.
     */
    public int bleBindCount = 0;

    /**
     * GATT connect attempts allowed before the attempt fails with 716. gattConnectCount goes back
     * to 0 each time the BLE start runnable runs.
     */
    public final int MAX_BLE_CONNECT_COUNT = 5;
    public int gattConnectCount = 0;


    /**
     * Set when the eSIM slot reports a bad status. It also keeps 715 from being saved more than
     * once.
     */
    public boolean isNeedGotoApnSetting = false;


    public boolean isSendFreeTrialOk = false;
    public boolean isGettingDevInfoOk = false;

    public boolean isNeedBuyFourPlanPackage = false;
    public String buyFourPlanPromptText = null;
    public boolean isNeedShowTrialOffer = false;
    public String trialOfferPromptText = null;


    /**
     * Lets the body of addSuccess run once. It also stops IO-control setup replies from queuing
     * another server add after success.
     */
    public boolean isAddSucessFinish = false;
    public boolean isFromApnSetting = false;

    /**
     * Set by both IO-control setup replies. A pending ADD_SERVER_HANDLER_DELETE skips the delete
     * when it is true.
     */
    public boolean isSetupInfoOk = false;

    /**
     * Filled by checkDeviceExist when the uid is already in the in-memory device list.
     * reConnectP4P can then log in with that device's stored password
     * (isDevExistStartOldPwConnect). A setup reply received after that sets isDeviceExistAndPwOk,
     * so the server add sends the old password.
     */
    public boolean isDeviceInDevList = false;
    public boolean isDevExistStartOldPwConnect = false;
    public boolean isDeviceExistAndPwOk = false;//是否配置成功
    public String deviceExistPassword = null;
    public Device existDevice = null;


    private Runnable mStartBleScanRunable;

    /**
     * Polling budget in seconds and poll interval in milliseconds: 180 / 5 gives 36 polls. The
     * progress bar's 100 ticks of 1.8 s also span 180 seconds.
     */
    public final int REQUEST_TIMEOUT_MAX = 180;
    public final long REQUEST_TIMEOUT_COUNT_TIME = 5000;

    private DeviceRepository mRepository;

    /**
     * setupDevice is sent at most 10 times through P4P_HANDLER_SETUP; later setup messages only
     * log.
     */
    public int MAX_SETUP_COUNT = 10;
    public int setupCount = 0;
    public String issues;

    public boolean isScanToBleAdd = false;
    public boolean isAlreadyTryOldPwConnect = false;
    public boolean isBlueOpen = true;
    public boolean isHasBluePermission = true;
    public boolean isLocationOpen = true;
    public boolean isNeedTipUsageRegion = false;
    public boolean isRegionDiff = false;

    /**
     * Error codes seen during the attempt, newest first and without duplicates. When the attempt
     * times out, the head becomes the reported failure.
     */
    public ArrayList<ErrorCodeItem> saveErrorCodeList = new ArrayList<>();
    public int localErrorCode;

    public int scanDevType = -1;

    /**
     * Plan name that getDeviceService passes to freeTrial. It is Standard, or Basic when bird or
     * animal detection is prepaid or lifetime free.
     */
    public String freeTrialContent = "Basic";

    public int lastVolume = -1;//奔溃前一刻的音量大小

    /**
     * True while the failure region query runs. It blocks a second failure from starting and makes
     * onStart skip its restart.
     */
    private boolean failureInfoPending;
    /**
     * Set once the failure page was shown; addSuccess then returns without doing anything.
     */
    private boolean failureResultReported;
    /**
     * Created lazily by connectTracker(); hasConnectionState reports whether it exists yet.
     */
    private AddDeviceConnectTracker connectTracker;
    private Disposable failureInfoRequest;

    /**
     * Builds the three step handlers and the BLE start runnable. Nothing is scheduled until
     * onStart posts the first messages.
     */
    public AddevConnectFourViewModel(@NonNull Application application, DeviceRepository model) {
        super(application, model);
        this.mRepository = model;
        sendInfoToServerHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case ADD_SERVER_HANDLER_CONTINUE:
                        // Each poll spends 5 seconds of the budget, and at 0 nothing more is
                        // queued. The next poll is queued only by a queryAddDevice reply with
                        // status 0, or by a network error while at least 90 seconds remain.
                        timeOut = timeOut - 5;
                        if (timeOut <= 0) {
                            sendInfoToServerHandler.removeMessages(ADD_SERVER_HANDLER_CONTINUE);
                        } else {
                            // Without a request id there is nothing to poll, and the chain stops
                            // here.
                            if (addDeviceRequestId != null) {
                                if (sendInfoToServerHandler != null) {
                                    queryAddDevice();
                                }
                            }
                        }

                        break;
                    case ADD_SERVER_HANDLER_DOING:
                        // The server add sends the new password, so viewPassword is updated to it
                        // first.
                        currDevice.deviceInfo.viewPassword = passwordMD5;
                        addDeviceToServer();
                        break;
                    case ADD_SERVER_HANDLER_DELETE:
                        LogUtils.dTag(TAG, " 中继延迟删除 setupCount=" + setupCount + ",isSetupInfoOk=" + isSetupInfoOk);
                        // Queued 20 seconds after a relay server add on the scan path. If the
                        // relay setup reply has not arrived by then, the server record is removed.
                        if (!isSetupInfoOk) {
                            deleteServerDevice();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        setInfoP4PHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case P4P_HANDLER_SETUP:
                        // Limits setup commands to MAX_SETUP_COUNT. The counter is reset only by
                        // initConnectData.
                        if (setupCount < MAX_SETUP_COUNT) {
                            setupDevice();
                            ++setupCount;
                        } else {
                            LogUtils.dTag(TAG, "setupDevice 次数超了 setupCount=" + setupCount);
                        }
                        break;
                    case P4P_HANDLER_RECONNECT:
                        // arg1 carries the password-change flag set by retryConnectP4P.
                        boolean needChangePw = (msg.arg1 == 1);
                        reConnectP4P(needChangePw);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        myBleHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case BLE_HANDLER_BINDING:
                        // Each BLE case checks again that the page is running, Bluetooth mode is
                        // on and the device is a GATT type. A message may fire after a stop or a
                        // transport switch.
                        if (isActivityRunning && isBle && currDevice != null && currDevice.bleType == Device.BLE_TYPE_GATT) {
                            bleBindCount++;
                            startGattBind();
                        }
                        break;
                    case BLE_HANDLER_CONNECTING:
                        if (isActivityRunning && isBle && currDevice != null && currDevice.bleType == Device.BLE_TYPE_GATT) {
                            if (selectUidStr != null) {
                                // Example: with MAX_BLE_CONNECT_COUNT at 5, five connect messages
                                // go out and the sixth fails the attempt with 716.
                                if (gattConnectCount < MAX_BLE_CONNECT_COUNT) {
                                    BleManager.connectGattDevice(selectUidStr);
                                    gattConnectCount++;
                                } else {
                                    bleBindFailed(716, "蓝牙连接失败", "F1");
                                }
                            }
                        }
                        break;
                    case BLE_HANDLER_GET_DEV_INFO:
                        if (isActivityRunning && isBle && currDevice != null && currDevice.bleType == Device.BLE_TYPE_GATT) {
                            startGattGetDeviceInfo();
                        }
                        break;
                    case BLE_HANDLER_RESET_DEV:
                        break;
                    default:
                        break;
                }
                return false;
            }
        });


        mStartBleScanRunable = () -> {
            if (currDevice.bleType == Device.BLE_TYPE_GATT) {
                LogUtils.iTag(TAG, "mStartBleScanRunable btGattStep=" + BleManager.btGattStep + ",bleConnecting=" + BleManager.bleConnecting);
                bleBindCount = 0;
                gattConnectCount = 0;

                long delay = 0;
                // A positive session id means a GATT link is already open. If cached device info
                // also exists, the info event is replayed and no messages are scheduled.
                long gattSessionId = BleManager.getReadyGattSessionId(selectUidStr);
                if (gattSessionId > 0) {
                    BleDeviceInfoDataEvent cachedEvent = BleDeviceInfoTask.getReusableInfo(selectUidStr);
                    if (cachedEvent != null) {
                        LogUtils.iTag(TAG, "reuse add precheck device info and GATT, uid=" + selectUidStr);
                        onGetDeviceInfoEvent(cachedEvent);
                        return;
                    }
                } else {
                    // No open link: connect after 100 ms and allow 4 s before asking for info,
                    // then bind 2 s later, so info goes at 4000 ms and bind at 6000 ms.
                    setBleMessage(BLE_HANDLER_CONNECTING, 100);
                    delay = 4000;
                }
                // With an open link but no cached info, the delay stays 0, so info is requested at
                // once and bind follows at 2000 ms.
                setBleMessage(BLE_HANDLER_GET_DEV_INFO, delay);
                setBleMessage(BLE_HANDLER_BINDING, delay + 2000);
            } else {
                // Non-GATT devices use the advertising exchange, starting with the packet that
                // currSend selects.
                sendAdvertising();
            }
        };

    }


    /**
     * Synchronized like the other error-list methods, because saveErrorCodeForUpdateLog is also
     * called from EventBus background threads and from the bind thread pool.
     */
    public synchronized void initErrorCodeForUpdate() {
        if (saveErrorCodeList == null) {
            saveErrorCodeList = new ArrayList<>();
        }
        saveErrorCodeList.clear();
    }


    /**
     * Looks the selected uid up in the local device database; connectCamera uses the result to
     * choose a replace setup.
     */
    public boolean hasExistDB() {
        DeviceDB deviceDB = new DeviceDB(getApplication());
        Device device = deviceDB.getLocalDevice(selectUidStr);
        if (device == null) {
            return false;
        }
        return true;
    }


    /**
     * Builds a key packet. Byte 0 is 0xf4 and byte 1 is 1. Bytes 2-7 hold the uid prefix, byte 8
     * the sequence, byte 9 the full key length and byte 10 the segment index. The payload starts
     * at byte 11 and holds at most 16 bytes.
     */
    private byte[] getWifiKey() {
        byte[] send;
        // Keys over 16 bytes are sent in two segments, so the payload is capped at 16. Example: a
        // 10-byte key gives an 11 + 10 = 21-byte packet, and a 20-byte key gives two 27-byte
        // packets.
        if (wifiKey.getBytes().length > 16) {
            send = new byte[11 + 16];
        } else {
            send = new byte[11 + wifiKey.getBytes().length];
        }
        send[0] = (byte) 244;
        send[1] = 0x01;
        // Copies the first six bytes of the shared uid prefix that startBind refreshes.
        byte[] macIDByte = BleManager.currUidPrefix.getBytes();
        System.arraycopy(macIDByte, 0, send, 2, 6);
        send[8] = (byte) seq++;
        // Byte 9 carries the whole key length even when only one segment is in this packet.
        send[9] = (byte) wifiKey.getBytes().length;
        send[10] = (byte) segnum;
        if (wifiKey.getBytes().length > 16) {
            getWifiKeySeg();
            byte[] seg = keySeg.get(segnum);
            LogUtils.dTag(TAG, "getWifiKeySeg：segnum=" + segnum);
            System.arraycopy(seg, 0, send, 11, seg.length);
        } else {
            byte[] wifikey = wifiKey.getBytes();
            System.arraycopy(wifikey, 0, send, 11, wifikey.length);
        }
        LogUtils.dTag(TAG, "getWifiKeyLength：" + send.length);
        return send;
    }


    private void queryBindResult(byte[] buffer) {
        try {
            byte result = buffer[10];
            Log.d(TAG, "query BindResult result=" + result);
            // Byte 10 is the result. 0 changes nothing. 0xff carries an error code in bytes 11-12
            // and a value in bytes 13-14, and that value must be 0 for the error to be taken.
            if (0x00 != result) {
                if ((byte) 0xff == result) {
                    int errCode = Packet.byteArrayToShort(buffer, 11);
                    int dir = Packet.byteArrayToShort(buffer, 13);
                    if (dir == 0) {
                        LogUtils.dTag(TAG, "query BindResult result=" + result + ",errCode=" + errCode);
                        StringBuilder sb = new StringBuilder();
                        for (byte b : buffer) {
                            sb.append(String.format("%02x", b));
                        }
                        // 0xfe matches no branch of sendAdvertising, so no further advertising
                        // packets are built. Polling is stopped and device info is requested
                        // instead.
                        currSend = 0xfe;
                        bleData = sb.toString();
                        sendInfoToServerHandler.removeMessages(ADD_SERVER_HANDLER_CONTINUE);
                        localErrorCode = errCode;
                        BleManager.getDeviceInfoAdvertising(0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout as getWifiKey with command 0xf2. It returns null until the uid prefix and the
     * SSID are known, and sendAdvertising then sends nothing.
     */
    private byte[] getSsid() {
        byte[] send;
        if (BleManager.currUidPrefix == null) {
            return null;
        }
        if (ssid == null) {
            return null;
        }
        if (ssid.getBytes().length > 16) {
            send = new byte[11 + 16];
        } else {
            send = new byte[11 + ssid.getBytes().length];
        }
        send[0] = (byte) 0xf2;
        send[1] = 0x01;
        byte[] macIDByte = BleManager.currUidPrefix.getBytes();
        System.arraycopy(macIDByte, 0, send, 2, 6);
        send[8] = (byte) seq++;
        send[9] = (byte) ssid.getBytes().length;
        send[10] = (byte) segnum;

        if (ssid.getBytes().length > 16) {
            getSsidSeg();
            // Example: a 20-byte SSID gives segment 0 with bytes 0-15, and segment 1 with bytes
            // 16-19 followed by 12 zero bytes.
            if (ssidSeg != null && ssidSeg.size() > 0) {
                byte[] seg = ssidSeg.get(segnum);
                System.arraycopy(seg, 0, send, 11, seg.length);
            }
        } else {
            byte[] ssid1 = ssid.getBytes();
            System.arraycopy(ssid1, 0, send, 11, ssid1.length);
        }
        return send;
    }

    /**
     * Eight-byte query: command 0xf8, flag 1 and the six-byte uid prefix. A missing prefix throws,
     * is caught, and gives null.
     */
    private byte[] queryBind() {
        byte[] send;
        try {
            send = new byte[8];
            send[0] = (byte) 0xf8;
            send[1] = 0x01;
            byte[] macIDByte = BleManager.currUidPrefix.getBytes();
            System.arraycopy(macIDByte, 0, send, 2, 6);
            return send;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same eight-byte layout as queryBind, with command 0xfb.
     */
    private byte[] resetBoardcastF1() {  //去重置我这个设备的广播
        byte[] send;
        try {
            send = new byte[8];
            send[0] = (byte) 0xfb;
            send[1] = 0x01;
            byte[] macIDByte = BleManager.currUidPrefix.getBytes();
            System.arraycopy(macIDByte, 0, send, 2, 6);
            return send;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Builds the bind packet: the command from currSend, flag 1, six uid bytes, the zone id at
     * bytes 8 and 9, then the temp token. A five-character token gives 15 bytes. A null token or
     * prefix throws and returns null.
     */
    private byte[] startBind() {
        try {
            byte[] token = addDeviceTempToken.getBytes();
            int infolen = (token.length + 10);
            byte[] send = new byte[infolen];
            //[0]指令 [1]负载 [2-7]uid前6位 [8-9]时区 后面是token
            send[0] = (byte) currSend;
            send[1] = 0x01;
            // Refreshes the shared uid prefix from the selected uid when it is long enough, so the
            // query and reset packets use the same prefix.
            if (selectUidStr != null && selectUidStr.length() >= 6) {
                BleManager.currUidPrefix = selectUidStr.substring(0, 6);
            }
            byte[] macIDByte = BleManager.currUidPrefix.getBytes();
            System.arraycopy(macIDByte, 0, send, 2, 6);
            // The cast keeps only the low byte of the zone id.
            send[8] = (byte) (localInfo.getZoneId());
            send[9] = (byte) (localInfo.getZoneId());
            System.arraycopy(token, 0, send, 10, token.length);
            return send;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Picks the packet for the current step and hands it to the advertiser. An unmatched command
     * leaves the empty array, and a builder returning null is also skipped, so nothing is sent in
     * either case.
     */
    private void sendAdvertising() {
        LogUtils.dTag(TAG, "sendAdvertising" + " isBle:" + isBle + ",currSend:" + AppCommonConvertUtils.intToHex16(currSend));
        byte[] data = new byte[0];
        if (currSend == 0xf2) {//是否发ssid
            data = getSsid();
            if (data == null) {
                return;
            }
            LogUtils.dTag(TAG, "发送SSID:" + AppCommonConvertUtils.bytes2HexString(data));
        } else if (currSend == 0xf4) {//是否发密码
            data = getWifiKey();
            LogUtils.dTag(TAG, "发送密码:length=" + data.length);
        } else if (currSend == 0xf6 || currSend == 0xfa) {//是发绑定
            data = startBind();
            LogUtils.dTag(TAG, "开始绑定:" + AppCommonConvertUtils.bytes2HexString(data));
        } else if (currSend == 0xf8) {
            data = queryBind();
            LogUtils.dTag(TAG, "查询绑定:" + AppCommonConvertUtils.bytes2HexString(data));
        } else if (currSend == 0xfb) {
            data = resetBoardcastF1();
            LogUtils.dTag(TAG, "重置到F1:" + AppCommonConvertUtils.bytes2HexString(data));
        }
        if (data != null && data.length > 0) {
            BleAdvertisingModel.getInstance().startAdvertisingManufacturerData(data);
        }
    }

    /**
     * Segments are built only while ssidSeg is null. perData sets it back to null after the device
     * accepts the SSID, so a later SSID is split again.
     */
    private void getSsidSeg() {
        if (ssid != null) {
            int ssidLen = 16;
            byte[] ssidOri = ssid.getBytes();
            byte[] ssid1 = new byte[ssidLen];
            if (ssidSeg == null) {
                ssidSeg = new ArrayList<>();
                System.arraycopy(ssidOri, 0, ssid1, 0, ssidLen);
                ssidSeg.add(ssid1);
                byte[] ssid2 = new byte[ssidLen];
                System.arraycopy(ssidOri, ssidLen, ssid2, 0, ssidOri.length - ssidLen);
                ssidSeg.add(ssid2);
            }

        }
    }

    /**
     * Same split as getSsidSeg for the key; perData sets keySeg back to null after the device
     * accepts the key.
     */
    private void getWifiKeySeg() {
        if (wifiKey != null) {
            int ssidLen = 16;
            byte[] ssidOri = wifiKey.getBytes();
            byte[] ssid1 = new byte[ssidLen];
            if (keySeg == null) {
                keySeg = new ArrayList<>();
                System.arraycopy(ssidOri, 0, ssid1, 0, ssidLen);
                keySeg.add(ssid1);
                byte[] ssid2 = new byte[ssidLen];
                System.arraycopy(ssidOri, ssidLen, ssid2, 0, ssidOri.length - ssidLen);
                keySeg.add(ssid2);
            }

        }
    }

    /**
     * Polls the server for the result of the temp-token bind. Status 0 queues another poll in five
     * seconds, and status 2 fails with 605. Status 1 records success, going through
     * getDeviceService when a capability names bird or animal detection. Code 30011 fails as 811,
     * and code 10004 signs the user out.
     */
    @SuppressLint("all")
    public void queryAddDevice() {
        if (connectTracker().hasResult()) {
            return;
        }
        UbiaApiType_DeviceTempTokenRequest req = new UbiaApiType_DeviceTempTokenRequest();
        req.request_id = addDeviceRequestId;

        ServerApiClient.getApiService().callDeviceTempToken(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultBase -> {
                    // The tracker is checked again here because a result may have been recorded
                    // while the request was in flight.
                    if (connectTracker().hasResult()) {
                        return;
                    }
                    if (resultBase != null) {
                        try {
                            if (resultBase.getCode() == 0) {
                                UbiaApiType_DeviceTempTokenReplyData.Data data = resultBase.getData();

                                if (data != null) {
                                    int connect_status = data.status;
                                    alexa_is_bound = data.alexa_is_bound;
                                    alexa_service = data.alexa_service;
                                    // Creates the device if it is still missing, so the fields
                                    // below can be written.
                                    if (currDevice == null) {
                                        currDevice = new Device(getApplication());
                                    }
                                    if (connect_status == 0) { //继续延迟申请
                                        // Removing the message first keeps exactly one poll
                                        // queued.
                                        sendInfoToServerHandler.removeMessages(ADD_SERVER_HANDLER_CONTINUE);
                                        sendInfoToServerHandler.sendEmptyMessageDelayed(ADD_SERVER_HANDLER_CONTINUE, REQUEST_TIMEOUT_COUNT_TIME);
                                    } else if (connect_status == 1) {//成功
                                        if (data.device_uid != null) {
                                            // Only a uid longer than six characters replaces the
                                            // current one; shorter values are treated as prefixes.
                                            if (data.device_uid.length() > 6) {
                                                selectUidStr = data.device_uid;
                                                bindUidStr = selectUidStr;
                                                currDevice.setUid(selectUidStr);
                                            }
                                        }
                                        if (data.has_physical_card != null) {
                                            if (currDevice != null) {
                                                currDevice.deviceInfo.has_physical_card = data.has_physical_card;
                                            }
                                        }
                                        //使用的是esim还是物理卡。 true是esim ，false 是物理卡
                                        if (data.using_card_is_esim != null) {
                                            if (currDevice != null) {
                                                currDevice.deviceInfo.using_card_is_esim = data.using_card_is_esim;
                                            }
                                        }
                                        // Trial prompt text. Missing day counts default to 7 and
                                        // 30; for example, when both are missing the string is
                                        // formatted with 7 and 30.
                                        isNeedShowTrialOffer = Boolean.TRUE.equals(data.show_4g_trial_prompt);
                                        trialOfferPromptText = null;
                                        if (isNeedShowTrialOffer) {
                                            long originalDays = data.original_4g_trial_days == null ? 7L : data.original_4g_trial_days;
                                            long trialDays = data.free_4g_trial_days == null ? 30L : data.free_4g_trial_days;
                                            trialOfferPromptText = getApplication()
                                                    .getString(R.string.add_trial_offer_limited_time, originalDays, trialDays);
                                        }
                                        // A bird or animal capability hands off to
                                        // getDeviceService and returns, so the 4G package, ICCID
                                        // and ticket updates below are skipped on that path.
                                        if (data.capabilities != null && !data.capabilities.isEmpty()) {
                                            for (String tmp : data.capabilities) {
                                                if (tmp.contains("3_bird") || tmp.contains("4_animal")) {
                                                    getDeviceService(data.dev_func == null ? 0 : data.dev_func, tmp);
                                                    return;
                                                }
                                            }
                                        }

                                        isNeedBuyFourPlanPackage = data.is_need_buy_4g_package;
                                        if (!TextUtils.isEmpty(data.buy_4g_prompt_text)) {
                                            buyFourPlanPromptText = data.buy_4g_prompt_text;
                                        }

                                        if (data.icc_id != null) {
                                            if (currDevice != null) {
                                                currDevice.deviceInfo.iccid = data.icc_id;
                                            }
                                            bindIccidStr = data.icc_id;
                                        }
                                        // A missing dev_func becomes 0, and addSuccess then skips
                                        // the function parse.
                                        long resultDevFun = data.dev_func == null ? 0 : data.dev_func;
                                        addSuccess(resultDevFun);
                                        // Runs after addSuccess and submits a ticket with an empty
                                        // ICCID; addSuccess also submits one with the device
                                        // ICCID.
                                        submitTicket();
                                    } else if (connect_status == 2) {
                                        if (data.device_uid != null) {
                                            if (data.device_uid.length() > 6) {
                                                selectUidStr = data.device_uid;
                                            }
                                        }
                                        // Status 2 means a failed bind. Code 605 is handed to
                                        // failedAddFromServerApi for formatting.
                                        failedAddFromServerApi(605, "", false);
                                    }
                                }
                            } else if (resultBase.getCode() == 30011) {
                                failedAddFromServerApi(811, resultBase.getMsg(), false);
                            } else if (resultBase.getCode() == 10004) {
                                // The expired login is reported first so the tracker records the
                                // reason; then the dialog is shown and all timers stop.
                                reportConnectionResult("fail", "token_expired", 10004, resultBase.getMsg());
                                uiHandlerMessage.postValue(DIALOG_APP_LOGIN_OUT);
                                stopAllRunningTask();
                            } else {
                                failedAddFromServerApi(resultBase.getCode(), resultBase.getMsg(), false);
                            }
                        } catch (Exception e) {
                            LogUtils.eTag(TAG, "queryAddDevice get Exception:" + e.getMessage() + e.getCause());
                            e.printStackTrace();
                        }
                    }
                }, throwable -> {
                    if (connectTracker().hasResult()) {
                        return;
                    }
                    LogUtils.eTag(TAG, "queryAddDevice onFailure throwable:" + throwable.getMessage() + throwable.getCause());
                    sendInfoToServerHandler.removeMessages(ADD_SERVER_HANDLER_CONTINUE);
                    // Network errors are retried while at least 90 seconds of the 180 remain.
                    // After that, the network-check dialog is shown and polling ends.
                    if (timeOut < 90) {
                        uiHandlerMessage.postValue(DIALOG_NET_CHECK);
                    } else {
                        sendInfoToServerHandler.sendEmptyMessageDelayed(ADD_SERVER_HANDLER_CONTINUE, REQUEST_TIMEOUT_COUNT_TIME);
                    }
                });
    }

    /**
     * Writes the device to the local database. A replaced setup updates the name, password, zone
     * and ICCID. Otherwise a full row is inserted with the new password, location and device info.
     * isneedResetBinding is stored only on insert.
     */
    public void addDeviceToDatabase(int isneedResetBinding) {
        LogUtils.dTag(TAG, "add Device To Database ,bind=" + isneedResetBinding + ",isReplaceSetup=" + isReplaceSetup);

        if (isReplaceSetup) {
            DeviceDB deviceDB1 = new DeviceDB(getApplication());
            deviceDB1.updateDeviceInfo(selectUidStr, devName, passwordMD5, 1, localInfo.getZoneId(), currDevice.deviceInfo.iccid, currDevice.deviceInfo.isImport);
        } else {
            DeviceDB deviceDB1 = new DeviceDB(getApplication());
            deviceDB1.addDevice(
                    devName,
                    selectUidStr,
                    "",
                    "admin",
                    passwordMD5,
                    3,
                    faceDirection,
                    19,
                    1,
                    "1",
                    "admin",
                    1,
                    localInfo.getZoneId(),
                    currDevice.deviceInfo.iccid,
                    currDevice.deviceInfo.modelNum,
                    localInfo.getId(),
                    isneedResetBinding,
                    0L,
                    true,
                    0,
                    0,
                    0,
                    1,
                    1,
                    DateUtil.getAppTimeDiff(),
                    UbiaUtil.isDaylightTime() ? 1 : 0,
                    "",
                    currDevice.deviceInfo.vrexttype,
                    localInfo.getLatitude(),
                    localInfo.getLongitude(),
                    currDevice.deviceInfo.dev_ex_func_1);

        }
    }


    /**
     * Needs a family name; without one it shows a message and never calls the server, and the
     * progress timer keeps running. It sends the existing device password only when the
     * old-password login was followed by a setup reply, and the new password otherwise.
     */
    public void addDeviceToServer() {
        if (localInfo == null || localInfo.getLocalName() == null || TextUtils.isEmpty(localInfo.getLocalName())) {
            getHelper().showMessage(R.string.main_family_add_name_empty);
            return;
        }
        LogUtils.dTag(TAG, "addDeviceToServer localInfo.getId=" + localInfo.getId() + ",getLocalName=" + localInfo.getLocalName());

        if (isDevExistStartOldPwConnect && isDeviceExistAndPwOk) {
            addDeviceToServerV2(selectUidStr, devName, localInfo.getCountry_code(), deviceExistPassword);
        } else {
            addDeviceToServerV2(selectUidStr, devName, localInfo.getCountry_code(), passwordMD5);
        }

    }


    /**
     * Registers the device on the server with version, type, function flags, SIM, eSIM, location
     * and access-point data. For a relay device it then starts setup; for other devices it
     * finishes with addSuccess.
     */
    @SuppressLint("all")
    public void addDeviceToServerV2(String uidStr, String nickNameStr, String locationStr, String iCamPasswordStr) {

        if (connectTracker().hasResult()) {
            return;
        }

        UbiaApiType_DeviceAddV2Request req = new UbiaApiType_DeviceAddV2Request();
        req.device_uid = uidStr;
        req.name = nickNameStr;
        req.location = locationStr;
        req.login_id = "admin";//固定admin
        req.login_pwd = iCamPasswordStr;


        // Full 4G firmware version as formatted by advancedSettings. This call passes false, while
        // getDeviceUsageRegionTip passes is4G.
        req.ver_m4g = currDevice.advancedSettings.getFullVersion(getApplication(), currDevice.deviceInfo.fwVer4G, false, uidStr);


        req.type = isRelay4G ? 1 : currDevice.deviceInfo.vrexttype; //回环宝类型为1
        req.ver_mcu = currDevice.deviceInfo.mcuVer + "";
        req.time_diff = UbiaUtil.getTimeZoneDiffSec();
        req.family_id = localInfo.getId();
        req.dev_func = currDevice.deviceInfo.dev_func;//设置设备初始功能
        // Extended functions are converted one by one from Integer to Long to fill the List<Long>
        // request field.
        List<Integer> exFunc = SettingUtil.getExFuncPram(currDevice.deviceInfo.dev_ex_func_1);
        List<Long> long_dev_ex_func = new ArrayList<>();
        for (int i = 0; i < exFunc.size(); i++) {
            long_dev_ex_func.add(exFunc.get(i).longValue());
        }
        req.dev_func_ex = long_dev_ex_func;
        req.enable_dst = UbiaUtil.isDaylightTime() ? 1 : 0;//是否支持夏令时调整
        req.version = currDevice.deviceInfo.firmwareVersion;//设备固件版本号。
        req.dev_type = (long) currDevice.deviceInfo.modelType;

        if (isRelay4G) {
            req.zj_type = "zj_router";
        }

        if (!TextUtils.isEmpty(currDevice.deviceInfo.imei)) {
            req.imei = currDevice.deviceInfo.imei;
        }
        req.notice = !UbiaAppUtils.isUcon();
        if (!StringUtils.isEmpty(currDevice.deviceInfo.iccid)) {
            req.icc_id = currDevice.deviceInfo.iccid;
        }
        req.iccid_1 = currDevice.deviceInfo.mainiccid;
        req.iccid_2 = currDevice.deviceInfo.subiccid;
        req.model_num = String.valueOf(currDevice.deviceInfo.modelNum);
        req.latitude = String.valueOf(localInfo.getLatitude());
        req.longitude = String.valueOf(localInfo.getLongitude());
        if (!TextUtils.isEmpty(currDevice.deviceInfo.esim_eid)) {
            // An eSIM request lists the main ICCID as its only eSIM profile, with state 1.
            req.esim_eid = currDevice.deviceInfo.esim_eid;
            if (!StringUtils.isEmpty(currDevice.deviceInfo.mainiccid)) {
                ArrayList<UbiaApiType_ESIMIccid> iccids = new ArrayList<>();
                UbiaApiType_ESIMIccid iccid = new UbiaApiType_ESIMIccid();
                iccid.iccid = currDevice.deviceInfo.mainiccid;
                iccid.state = 1L;
                iccids.add(iccid);
                req.esim_iccids = iccids;
            }
        }
        //esim 相关
        req.is_embedded_esim = currDevice.deviceInfo.is_embedded_esim;
        req.sim_slot_id = (long) currDevice.deviceInfo.sim_slot_id;

        req.add_dev_op_id = UserManager.getInstance().getAddDeviceTrackId();

        //ap_password
        if (!StringUtils.isEmpty(currDevice.deviceInfo.ap_password)) {
            List<UbiaApiType_AccessPointInfo> access_points = new ArrayList<>();

            UbiaApiType_AccessPointInfo accessPointInfo = new UbiaApiType_AccessPointInfo();
            accessPointInfo.password = currDevice.deviceInfo.ap_password;
            // The SSID is a fixed prefix, then the first five uid characters, then a fixed suffix.
            accessPointInfo.ssid = "XegaPro_" + currDevice.getUid().substring(0, 5) + "_10";
            access_points.add(accessPointInfo);
            req.access_points = access_points;
        }

        // A missing uid, name or password only saves 814 for a later timeout report; the request
        // is still sent.
        if (uidStr == null || uidStr.length() <= 6) {
            saveErrorCodeForUpdateLog(814, null);
        }

        if (localInfo == null || TextUtils.isEmpty(nickNameStr) || TextUtils.isEmpty(iCamPasswordStr)) {
            saveErrorCodeForUpdateLog(814, null);
        }

        ServerApiClient.getApiService().callDeviceAddV2(req)
                .subscribeOn(Schedulers.io())//这里是 连接服务器所在的线程
                .observeOn(AndroidSchedulers.mainThread())//这里是UI线程
                .subscribe(resultBase -> {
                    if (connectTracker().hasResult()) {
                        return;
                    }
                    if (resultBase != null) {
                        try {
                            dismissDialog();
                            LogUtils.dTag(TAG, "添加设备到服务端完成");
                            int code = resultBase.getCode();
                            if (code == 0) {
                                UbiaApiType_DeviceAddV2ReplyData.Data data = resultBase.getData();
                                if (data != null) {
                                    if (data.device_uid != null) {
                                        if (data.device_uid.length() > 6) {
                                            selectUidStr = data.device_uid;//这里的uid会有可能被可能被服务端的uid替换
                                            bindUidStr = selectUidStr;
                                            if (currDevice != null) {
                                                currDevice.setUid(selectUidStr);
                                            }
                                        }
                                    }

                                    if (!TextUtils.isEmpty(data.zj_token)) {
                                        boxToken = data.zj_token;
                                        LogUtils.dTag(TAG, "add DeviceToServerV2 boxToken updated");
                                    }
                                    isNeedShowTrialOffer = Boolean.TRUE.equals(data.show_4g_trial_prompt);
                                    trialOfferPromptText = null;
                                    if (isNeedShowTrialOffer) {
                                        long originalDays = data.original_4g_trial_days == null ? 7L : data.original_4g_trial_days;
                                        long trialDays = data.free_4g_trial_days == null ? 30L : data.free_4g_trial_days;
                                        trialOfferPromptText = getApplication()
                                                .getString(R.string.add_trial_offer_limited_time, originalDays, trialDays);
                                    }
                                    if (data.capabilities != null && !data.capabilities.isEmpty()) {
                                        for (String tmp : data.capabilities) {
                                            if (tmp.contains("3_bird") || tmp.contains("4_animal")) {
                                                getDeviceService(currDevice.deviceInfo.dev_func, tmp);
                                                return;
                                            }
                                        }
                                    }
                                    isNeedBuyFourPlanPackage = data.is_need_buy_4g_package;
                                    if (!TextUtils.isEmpty(data.buy_4g_prompt_text)) {
                                        buyFourPlanPromptText = data.buy_4g_prompt_text;
                                    }
                                    if (data.icc_id != null) {
                                        if (currDevice != null) {
                                            currDevice.deviceInfo.iccid = data.icc_id;
                                        }
                                        bindIccidStr = data.icc_id;
                                    }
                                }
                                // A relay device is not finished yet: setup follows in 200 ms. On
                                // a scan add, a delete is queued 20 seconds out in case the setup
                                // reply never comes. Other devices finish here.
                                if (isRelay4G) {
                                    if (!setInfoP4PHandler.hasMessages(P4P_HANDLER_SETUP)) {
                                        setInfoP4PHandler.sendEmptyMessageDelayed(P4P_HANDLER_SETUP, 200);
                                    }
                                    if (!sendInfoToServerHandler.hasMessages(ADD_SERVER_HANDLER_DELETE)) {
                                        if (!isBle) {//蓝牙添加的时候，不要处理此情况
                                            sendInfoToServerHandler.sendEmptyMessageDelayed(ADD_SERVER_HANDLER_DELETE, 20000); //20秒后还未配置完成，就删除
                                        }
                                    }
                                } else {
                                    addSuccess(currDevice.deviceInfo.dev_func);
                                }
                            } else {
                                if (resultBase.getCode() == 10004) {
                                    uiHandlerMessage.postValue(DIALOG_APP_LOGIN_OUT);
                                    stopAllRunningTask();
                                    reportConnectionResult("fail", "token_expired", 10004, resultBase.getMsg());
                                } else if (TextUtils.isEmpty(getErrorMsg(code))) {
                                    saveErrorCodeForUpdateLog(813, resultBase.getMsg());
                                } else {
                                    int logCode;
                                    if (code == 30011) {
                                        logCode = 811;
                                    } else {
                                        logCode = code;
                                    }
                                    failedAddFromServerApi(logCode, resultBase.getMsg(), true);
                                }

                            }
                        } catch (Exception e) {
                            LogUtils.eTag(TAG, "addDevice To ServerDelay onSuccess but Exception:" + e.getMessage() + e.getCause());
                            e.printStackTrace();
                        }
                    }

                }, throwable -> {
                    if (connectTracker().hasResult()) {
                        return;
                    }
                    // A failed add request only closes the dialog; the running timers decide the
                    // outcome.
                    LogUtils.eTag(TAG, "addDevice error:" + throwable.getMessage());
                    dismissDialog();
                });


    }

    /**
     * Leaving the page stops the P2P client unless it was released for SIM settings.
     */
    public void backToFinsh() {
        stopConnect();
    }

    /**
     * Stops the progress ticks. Repeated calls only clear the flag again, because the runnable has
     * already been removed and set to null.
     */
    public void cancelTimeoutTimer() {
        try {
            processConnecting = false;
            if (progressRunnable != null) {
                if (progressHandler != null) {
                    progressHandler.removeCallbacks(progressRunnable);
                }
                progressRunnable = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last step of a failure. For a Bluetooth add whose region query flagged a mismatch, the code
     * becomes 761 for an unsupported module region or 762 when a compatible SIM is needed. The
     * server tip is used as the message, or a fixed text when the tip is empty. Otherwise the
     * given failure is reported unchanged.
     */
    public void checkBleDeviceRegionDiff(int errCode, String upload_msg, String fail_reason) {
        if (connectTracker().hasResult()) {
            return;
        }
        LogUtils.iTag(TAG, "checkBleDeviceRegionDiff errCode : " + errCode + ",upload_msg=" + upload_msg + ",fail_reason=" + fail_reason
                + ",isRegionDiff=" + isRegionDiff + ",旧错误码=" + uplogErrorCodeGuide);
        if (isBle && isRegionDiff && currDevice != null && currDevice.deviceInfo != null) {
            String fail_msg = currDevice.deviceInfo.usage_region_error_tip;
            if ("ble_region_unsupported".equals(currDevice.deviceInfo.usage_region_error_code)) {
                if (TextUtils.isEmpty(fail_msg)) {
                    fail_msg = "设备模组不支持的区域";
                }
                int errCodeNew = 761;
                uplogErrorCodeGuide = errCodeNew;
                doGotoFailPageAndReport(errCodeNew, fail_msg, fail_reason);
                return;
            } else if ("ble_need_compatible_sim_card".equals(currDevice.deviceInfo.usage_region_error_code)) {
                if (TextUtils.isEmpty(fail_msg)) {
                    fail_msg = "SIM卡不支持的区域";
                }
                int errCodeNew = 762;
                uplogErrorCodeGuide = errCodeNew;
                doGotoFailPageAndReport(errCodeNew, fail_msg, fail_reason);
                return;
            }
        }
        doGotoFailPageAndReport(errCode, upload_msg, fail_reason);
    }


    /**
     * Records the listed device and its stored password when the uid is already in the in-memory
     * list, so reConnectP4P can try that password later.
     */
    public void checkDeviceExist() {
        //已存在的设备，做相关处理
        if (!TextUtils.isEmpty(selectUidStr)) {
            Device device = DeviceManagerment.getDeviceFromDeviceList(selectUidStr);
            if (device != null) {
                existDevice = device;
                deviceExistPassword = device.deviceInfo.viewPassword;
                isDeviceInDevList = true;
            }
        }
    }

    /**
     * Starts the P2P path for scan adds. It marks a replace setup when the uid is in the database
     * and makes the new password. If the client is already connected it continues at once;
     * otherwise it starts the client with the current default password.
     */
    public void connectCamera() {
        if (hasExistDB()) {
            isReplaceSetup = true;
        }
        initP4PPasswordMD5();
        boxToken = "";
        LogUtils.dTag(TAG, "connectCamera：selectUidStr=" + selectUidStr + ",defaultPwd=" + defaultPwd + ",isRelay4G=" + isRelay4G);
        if (currDevice != null && currDevice.deviceInfo != null) {
            LogUtils.dTag(TAG, "connectCamera：currDevice is4G=" + currDevice.deviceInfo.is4GDevice + ",setupCount=" + setupCount + ", isConnectSuccess=" + currDevice.isConnectSuccess());
            // Forces the 4G flag on the device before the client starts.
            currDevice.deviceInfo.is4GDevice = true;
            if (currDevice.isConnectSuccess()) {
                finishLoginP4PNextDoing();
            } else {
                currDevice.startClient(defaultPwd);
            }
        } else {
            currDevice = new Device(this.getApplication(), selectUidStr, defaultPwd);
            currDevice.startClient(defaultPwd);
        }

    }

    /**
     * Removes the device record from the server without clearing cloud data (clear_cloud false);
     * the reply is only logged.
     */
    @SuppressLint("all")
    public void deleteServerDevice() {
        UbiaApiType_DeviceDelV2Request req = new UbiaApiType_DeviceDelV2Request();
        req.device_uid = selectUidStr;
        req.clear_cloud = false;

        ServerApiClient.getApiService().callDeviceDelV2(req)
                .subscribeOn(Schedulers.io())//这里是 连接服务器所在的线程
                .observeOn(AndroidSchedulers.mainThread())//这里是UI线程
                .subscribe(resultBase -> {
                    if (resultBase == null) {
                        return;
                    }
                    int code = resultBase.getCode();
                    if (code == 0) {
                        LogUtils.iTag(TAG, "deleteServerDevice :" + selectUidStr);
                    }
                }, throwable -> LogUtils.eTag(TAG, "loginV3 throwable:" + throwable.getMessage() + throwable.getCause()));
    }


    /**
     * Maps server and local codes to localized text; 803, 811 and 30011 share one text. An empty
     * result means there is no known message, and addDeviceToServerV2 uses that to choose between
     * saving 813 and failing at once.
     */
    public String getErrorMsg(int code) {
        String errMsg = "";
        if (code == 803 || code == 811) {
            errMsg = getString(R.string.add_4g_noreset);
        } else if (code == 30011) {
            errMsg = getString(R.string.add_4g_noreset);
        } else if (code == 30012) {
            errMsg = getString(R.string.add_device_setup_family_err);
        } else if (code == 30003) {
            errMsg = getString(R.string.login_fail_noexist);
        } else if (code == 10004) {
            errMsg = getString(R.string.login_fail);
        } else if (code == 10015) {
            errMsg = getString(R.string.add_device_gettoken_fail);
        } else {
            errMsg = "";
        }
        return errMsg;

    }



    /**
     * After P2P login, a relay device goes to the server first, in 3 s, and is set up after the
     * add. Other devices are set up in 200 ms and added once the setup reply arrives. The
     * hasMessages checks keep repeated login callbacks from queuing duplicates.
     */
    public void finishLoginP4PNextDoing() {
        LogUtils.dTag(TAG, "finishLoginP4PNextDoing  isRelay4G=" + isRelay4G);
        if (isRelay4G) {
            //添加到服务器
            if (!sendInfoToServerHandler.hasMessages(ADD_SERVER_HANDLER_DOING)) {
                sendInfoToServerHandler.sendEmptyMessageDelayed(ADD_SERVER_HANDLER_DOING, 3000);
            }
        } else {
            // 可连接，可设置 setupDevice();
            if (!setInfoP4PHandler.hasMessages(P4P_HANDLER_SETUP)) {
                setInfoP4PHandler.sendEmptyMessageDelayed(P4P_HANDLER_SETUP, 200);
            }
        }
    }


    /**
     * Shows the failure once. When the tracker does not accept the result, nothing happens.
     * Otherwise it uploads the log, then shows the timeout dialog for "bind time out" (except 761
     * and 762) or the failure message. Finally it stops Bluetooth, the handlers and the timer.
     */
    public void doGotoFailPageAndReport(int errorCode, String errorMsg, String errorReason) {
        if (!reportConnectionResult("fail", errorReason, errorCode, errorMsg)) {
            return;
        }
        // Set before the UI update, so a later addSuccess sees it and returns.
        failureResultReported = true;
        uplogErrorCodeGuide = errorCode;
        String localConnectType = is4G ? "4g" : "wifi";
        updateLog(errorCode, errorMsg, localConnectType, addDeviceTempToken, "");
        if ("bind time out".equals(errorReason) && errorCode != 761 && errorCode != 762) {
            goTimeOutDialog.postValue(true);
        } else {
            goFailInfoMsgData.postValue(errorMsg);
        }

        if (isBle) {
            mRepository.stopBleScanAdvert();
        }
        stopAllRunningTask();
        cancelTimeoutTimer();

    }

    /**
     * Starts a failure. It moves to the main thread, stops all work, and asks the server for
     * region info with a 12-second limit before checkBleDeviceRegionDiff makes the final report.
     * Only one such query runs at a time; a failure arriving during it is dropped.
     */
    public void failAndGetDeviceAddInfo(int errCode, String uploadMsg, String failReason) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            progressHandler.post(() -> failAndGetDeviceAddInfo(errCode, uploadMsg, failReason));
            return;
        }
        if (connectTracker().hasResult() || failureInfoPending) {
            return;
        }
        // Kept so that onCleared or onDestroy can still report this failure if the query has not
        // returned.
        pendingFailureCode = errCode;
        pendingFailureMessage = uploadMsg;
        pendingFailureReason = failReason;
        failureInfoPending = true;
        // Cleared so a flag left over from an earlier query cannot turn this failure into 761 or
        // 762.
        isRegionDiff = false;
        cancelTimeoutTimer();
        stopAllRunningTask();

        UbiaApiType_GetInfoForDeviceAddRequest req = new UbiaApiType_GetInfoForDeviceAddRequest();
        req.uid = selectUidStr;
        if (isBle) {
            req.bind_method = "ble";
        } else {
            req.bind_method = "qrcode";
        }

        req.country_region_code = getCountryRegionCode();
        if (currDevice != null && currDevice.deviceInfo != null) {
            if (!TextUtils.isEmpty(currDevice.deviceInfo.esim_eid)) {
                req.esim_eid = currDevice.deviceInfo.esim_eid;
            }
            if (isBle) {
                // has_insert_card is sent only for Bluetooth adds. It is true unless the device's
                // sim_error_code is 13.
                if (currDevice.deviceInfo.sim_error_code == 13) { //没有插卡
                    req.has_insert_card = false;
                } else {
                    req.has_insert_card = true;
                }
            }
            if (!TextUtils.isEmpty(currDevice.deviceInfo.iccid)) {
                req.icc_id = currDevice.deviceInfo.iccid;
            }
            if (!TextUtils.isEmpty(currDevice.deviceInfo.subiccid)) {
                req.sub_iccid = currDevice.deviceInfo.subiccid;
            }
        }
        LogUtils.iTag(TAG, "failure region query start, reason=" + failReason + ",fallbackCode=" + errCode);
        failureInfoRequest = ServerApiClient.getApiService().callGetInfoForDeviceAdd(req)
                .subscribeOn(Schedulers.io())//这里是 连接服务器所在的线程
                .timeout(12L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())//这里是UI线程
                .subscribe(resultBase -> {
                    // Cleared first in both callbacks, so recordPendingFailure does not repeat the
                    // final report.
                    failureInfoPending = false;
                    if (connectTracker().hasResult()) {
                        return;
                    }
                    try {
                        if (resultBase != null && resultBase.getCode() == 0) {
                            UbiaApiType_GetInfoForDeviceAddReplyData.Data data = resultBase.getData();
                            if (data != null) {

                                LogUtils.iTag(TAG, "failure region query result, regionCode=" + data.usage_region_error_code);
                                if (currDevice != null && currDevice.deviceInfo != null) {
                                    if (data.usage_region_error_code != null) {
                                        currDevice.deviceInfo.usage_region_error_code = data.usage_region_error_code;
                                        // Only these two codes set isRegionDiff. Any other code is
                                        // stored, and the original failure is reported.
                                        if ("ble_region_unsupported".equals(data.usage_region_error_code) ||
                                                "ble_need_compatible_sim_card".equals(data.usage_region_error_code)) {
                                            isRegionDiff = true;
                                            if (data.usage_region_error_tip != null) {
                                                currDevice.deviceInfo.usage_region_error_tip = data.usage_region_error_tip;
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, "getSnInfo onSuccess but Exception:" + e.getMessage() + e.getCause());
                        e.printStackTrace();
                    }


                    checkBleDeviceRegionDiff(errCode, uploadMsg, failReason);

                }, throwable -> {
                    failureInfoPending = false;
                    if (connectTracker().hasResult()) {
                        return;
                    }
                    LogUtils.eTag(TAG, "getSnInfo throwable:" + throwable.getMessage() + throwable.getCause());
                    // A failed query tells the UI that no region difference is known, and the
                    // original code is reported.
                    getRegionDiffData.postValue(false);
                    checkBleDeviceRegionDiff(errCode, uploadMsg, failReason);
                });
    }

    /**
     * Turns a server error into a failure. The message comes from the API when present, otherwise
     * from getErrorMsg. The code is formatted by SetupUtil before the region query starts.
     */
    private void failedAddFromServerApi(int code, String apiMsg, boolean toast) {
        String errMsg1 = getErrorMsg(code);
        LogUtils.dTag(TAG, "failedAddFromServer errCode=" + code + ",errMsg=" + errMsg1 + ",api msg=" + apiMsg);
        String uploadMsg;
        if (TextUtils.isEmpty(apiMsg)) {
            uploadMsg = errMsg1;
        } else {
            uploadMsg = apiMsg;
        }
        // A formatted code below 2000 is used as is. A code of 2000 or more becomes 813 for the
        // add call (toast true) or 812 for the result query. The message then becomes that call's
        // fixed prefix followed by the raw code.
        int errCode1 = 0;
        errCode1 = SetupUtil.getUpLogServerFormatCode(code);
        if (errCode1 < 2000) { //svrApi的错误码小于2000
            uplogErrorCodeGuide = errCode1;
        } else {
            String errorMsg;
            if (toast) {
                errCode1 = 813;
                errorMsg = "添加设备到服务端失败:";
            } else {
                errCode1 = 812;
                errorMsg = "查询绑定结果失败:";
            }
            uplogErrorCodeGuide = errCode1;
            uploadMsg = errorMsg + code;
        }
        failAndGetDeviceAddInfo(errCode1, uploadMsg, "api_fail");
    }

    /**
     * Same message choice as failedAddFromServerApi, but the formatted code is always used, and
     * the reason is "p4p_fail".
     */
    private void failedAddP4P(int errCode, String apiMsg) {
        String errMsg1 = getErrorMsg(errCode);
        LogUtils.dTag(TAG, "failed Add errCode=" + errCode + ",errMsg=" + errMsg1 + ",api msg=" + apiMsg);
        String uploadMsg;
        if (TextUtils.isEmpty(apiMsg)) {
            uploadMsg = errMsg1;
        } else {
            uploadMsg = apiMsg;
        }
        int errCode1 = SetupUtil.getUpLogServerFormatCode(errCode);
        uplogErrorCodeGuide = errCode1;
        failAndGetDeviceAddInfo(errCode1, uploadMsg, "p4p_fail");
    }

    /**
     * Requests a free service trial for the device. An empty plan becomes Standard.
     * isSendFreeTrialOk is set only when the reply has code 0 and data.
     */
    @SuppressLint("all")
    public void freeTrial(String plan) {
        LogUtils.dTag(TAG, "freeTrial 赠送免费 ,service_ident=" + plan + ",isReplaceSetup=" + isReplaceSetup);


        if (TextUtils.isEmpty(plan)) {
            plan = "Standard";
        }


        UbiaApiType_ServiceTrialRequest req = new UbiaApiType_ServiceTrialRequest();
        req.device_uid = selectUidStr;
        req.service_ident = plan;

        ServerApiClient.getApiService().callServiceTrial(req)
                .subscribeOn(Schedulers.io())//这里是 连接服务器所在的线程
                .observeOn(AndroidSchedulers.mainThread())//这里是UI线程
                .subscribe(resultBase -> {
                    if (resultBase != null && resultBase.getCode() == 0) {
                        UbiaApiType_ServiceTrialReplyData.Data data = resultBase.getData();
                        if (data != null) {
                            LogUtils.dTag(TAG, "freeTrial 赠送套餐服务,data.status=" + data.status);
                            isSendFreeTrialOk = true;
                        }
                    }
                }, throwable -> LogUtils.dTag(TAG, "add Device To Database ,bind=" + throwable.getMessage() + ",isReplaceSetup=" + isReplaceSetup));

    }

    /**
     * Region code for server requests, taken from the stored app location.
     */
    private String getCountryRegionCode() {
        return AppLocationStore.regionCountryForRequest(getApplication());
    }


    /**
     * Posts true to getDeviceInfoServerData only after reading the first returned item, storing
     * its password and eSIM flag; every other outcome posts false. Uids of six characters or fewer
     * are not queried.
     */
    @SuppressLint("all")
    public void getDeviceInfoFromServer() {
        if (TextUtils.isEmpty(selectUidStr)) {
            return;
        }
        if (selectUidStr.length() <= 6) {
            return;
        }
        UbiaApiType_GetDevicesInfoRequest req = new UbiaApiType_GetDevicesInfoRequest();
        req.uids = new ArrayList<>();
        req.uids.add(selectUidStr);
        ServerApiClient.getApiService().callGetDevicesInfo(req)
                .subscribeOn(Schedulers.io())//这里是 连接服务器所在的线程
                .observeOn(AndroidSchedulers.mainThread())//这里是UI线程
                .subscribe(resultBase -> {
                    try {
                        if (resultBase != null && resultBase.getCode() == 0) {
                            UbiaApiType_GetDevicesInfoReplyData.Data data = resultBase.getData();
                            if (data != null) {
                                if (data.items != null && !data.items.isEmpty()) {
                                    UbiaApiType_DeviceInfoV2 devInfo = data.items.get(0);
                                    if (devInfo != null) {
                                        devAddSucessPassword = devInfo.device_pwd;
                                        if (devInfo.card_info != null && currDevice != null) {
                                            if (devInfo.card_info.using_card_is_esim != null) {
                                                currDevice.deviceInfo.using_card_is_esim = devInfo.card_info.using_card_is_esim;
                                            }
                                        }
                                        getDeviceInfoServerData.postValue(true);
                                        LogUtils.iTag(TAG, "首次获取服务端设备信息");
                                        return;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, "getEleFanceFromServer onSuccess but Exception:" + e.getMessage() + e.getCause());
                        e.printStackTrace();
                    }
                    getDeviceInfoServerData.postValue(false);
                }, throwable -> {
                    LogUtils.eTag(TAG, "getEleFanceFromServer throwable:" + throwable.getMessage() + throwable.getCause());
                    getDeviceInfoServerData.postValue(false);
                });
    }


    /**
     * Called from addSuccess. Every outcome posts congratulationsData once with the uid. Before
     * that, a recommended-region tip is stored when the server returns
     * "add_success_region_recommended" together with a tip.
     */
    @SuppressLint("all")
    public void getDeviceUsageRegionTip() {
        if (TextUtils.isEmpty(selectUidStr)) {
            return;
        }
        if (selectUidStr.length() <= 6) {
            return;
        }
        isNeedTipUsageRegion = false;
        UbiaApiType_GetDeviceAddUsageRegionTipRequest req = new UbiaApiType_GetDeviceAddUsageRegionTipRequest();
        req.device_uid = selectUidStr;
        req.country_region_code = getCountryRegionCode();

        req.ver_m4g = currDevice.advancedSettings.getFullVersion(getApplication(), currDevice.deviceInfo.fwVer4G, is4G, selectUidStr);
        if (currDevice != null) {
            if (!TextUtils.isEmpty(currDevice.deviceInfo.esim_eid)) {
                req.esim_eid = currDevice.deviceInfo.esim_eid;
            }
            if (!TextUtils.isEmpty(currDevice.deviceInfo.iccid)) {
                req.icc_id = currDevice.deviceInfo.iccid;
            }
            if (!TextUtils.isEmpty(currDevice.deviceInfo.subiccid)) {
                req.sub_iccid = currDevice.deviceInfo.subiccid;
            }
        }
        ServerApiClient.getApiService().callGetDeviceAddUsageRegionTip(req)
                .subscribeOn(Schedulers.io())//这里是 连接服务器所在的线程
                .observeOn(AndroidSchedulers.mainThread())//这里是UI线程
                .subscribe(resultBase -> {
                    try {
                        if (resultBase != null && resultBase.getCode() == 0) {
                            UbiaApiType_GetDeviceAddUsageRegionTipReplyData.Data data = resultBase.getData();
                            if (data.usage_region_error_code != null) {
                                currDevice.deviceInfo.usage_region_error_code = data.usage_region_error_code;
                                if ("add_success_region_recommended".equals(data.usage_region_error_code)) {
                                    isNeedTipUsageRegion = true;
                                    if (data.usage_region_error_tip != null) {
                                        currDevice.deviceInfo.usage_region_error_tip = data.usage_region_error_tip;
                                        congratulationsData.postValue(selectUidStr);
                                        return;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, "getEleFanceFromServer onSuccess but Exception:" + e.getMessage() + e.getCause());
                        e.printStackTrace();
                    }
                    congratulationsData.postValue(selectUidStr);
                }, throwable -> {
                    LogUtils.eTag(TAG, "getEleFanceFromServer throwable:" + throwable.getMessage() + throwable.getCause());
                    congratulationsData.postValue(selectUidStr);
                });
    }


    /**
     * Queries the 4G packages for this ICCID and uid. On success it posts the reply code for the
     * no-fee dialog, then stops the client and advertises the reset packet.
     */
    public void getService(String iccid, String uid) {
        bindIccidStr = iccid;
        bindUidStr = uid;
        NewApiHttpClient newApiHttpClient = NewApiHttpClient.getInstance();
        Card4GPackages card4GPackages = new Card4GPackages();
        card4GPackages.setUid(uid);
        card4GPackages.setDevice_uid(uid);
        card4GPackages.setIccid(iccid);
        card4GPackages.setToken(getHelper().getConfig("TOKEN"));
        newApiHttpClient.query4GPackges(getApplication(), true, card4GPackages, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                int code = response.optInt("code");
                showNoFeeDialogData.postValue(code);
                stopConnectAndResetBoastcast();
            }
        });
    }

    /**
     * Records success first and returns if the tracker holds a failure. It then fetches the
     * device's cloud services and, when a cloud trial is offered, marks the detection field and
     * requests a trial plan. It ends with addSuccess.
     */
    public void getDeviceService(long resultDevFun, String service) {
        if (!recordBindingSuccess(resultDevFun)) {
            return;
        }
        // The blocking HTTP call runs on the io scheduler. A non-zero code emits nothing and just
        // completes, so only onComplete finishes the add.
        Observable.<ResultBase<DeviceServiceNewJsonBean>>create(emitter -> {
            Map<String, Object> paramMaps = new LinkedHashMap<>();
            paramMaps.put("uids", selectUidStr);
            ResultBase<DeviceServiceNewJsonBean> resultBase = NewApiHttpClient.getInstance().getDevcieServiceList(paramMaps);

            if (resultBase != null && resultBase.getCode() == 0) {

                emitter.onNext(resultBase);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .timeout(12L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultBase<DeviceServiceNewJsonBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(ResultBase<DeviceServiceNewJsonBean> value) {
                        try {
                            //满足申请套餐条件时才赠送
                            if (value.getData() != null && value.getData().getItems() != null && !value.getData().getItems().isEmpty()
                                    && value.getData().getItems().get(0) != null
                                    && value.getData().getItems().get(0).getServices() != null
                                    && value.getData().getItems().get(0).getServices().getCloudV2() != null
                                    && value.getData().getItems().get(0).getServices().getCloudV2().isHas_trial()) {
                                if (currDevice == null) {
                                    currDevice = new Device(getApplication());
                                }
                                freeTrialContent = "Standard";
                                DeviceServiceNewJsonBean.ItemsBean.ServicesBean.BirdDetectionBean bird= value.getData().getItems().get(0).getServices().getBirdDetection();
                                if(bird!=null&&(bird.isIs_prepaid()||bird.isIs_lifetime_free_bird())){
                                    freeTrialContent = "Basic";
                                }
                                DeviceServiceNewJsonBean.ItemsBean.ServicesBean.AnimalDetectionBean animal= value.getData().getItems().get(0).getServices().getAnimalDetection();
                                if(animal!=null&&(animal.isIs_prepaid()||animal.isIs_lifetime_free_bird())){
                                    freeTrialContent = "Basic";
                                }

                                // Set before the trial request returns. The device's animal or
                                // bird field is set to 2 locally.
                                isSendFreeTrialOk = true;
                                if (service != null && service.contains("4_animal")) {
                                    currDevice.deviceInfo.animal = 2;
                                } else {
                                    currDevice.deviceInfo.bird = 2;
                                }
                                freeTrial(freeTrialContent);
                                LogUtils.dTag(TAG, "获取云服务信息 赠送 freeTrialContent=" + freeTrialContent);
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // addSuccess may run twice here, from onNext and then onComplete, or once
                        // on error; the isAddSucessFinish guard makes the later calls return.
                        addSuccess(resultDevFun);
                    }

                    @Override
                    public void onError(Throwable e) {
                        addSuccess(resultDevFun);
                    }

                    @Override
                    public void onComplete() {
                        addSuccess(resultDevFun);
                        dismissDialog();
                    }
                });
    }

    /**
     * Resets per-attempt state and picks the device: the Bluetooth one in Bluetooth mode, the
     * configured one when its uid contains the selected uid, or a new device marked as owned. It
     * reads selectUidStr, isBle and is4G, so those are set before it runs.
     */
    public void initConnectData() {
        cancelFailureInfoRequest();
        failureResultReported = false;
        retryCount = 0;
        setupCount = 0;
        bleBindCount = 0;
        gattConnectCount = 0;

        isSendFreeTrialOk = false;
        isGettingDevInfoOk = false;
        // Each attempt starts from defaultPwdB, and reConnectP4P alternates from there.
        defaultPwd = defaultPwdB;
        isNeedBuyFourPlanPackage = false;
        buyFourPlanPromptText = null;
        isNeedShowTrialOffer = false;
        trialOfferPromptText = null;
        isAddSucessFinish = false;
        isSetupInfoOk = false;
        isDeviceInDevList = false;
        isDeviceExistAndPwOk = false;
        isDevExistStartOldPwConnect = false;
        isAlreadyTryOldPwConnect = false;
        deviceExistPassword = null;
        existDevice = null;
        isScanToBleAdd = false;
        isNeedTipUsageRegion = false;
        isRegionDiff = false;
        if (BleManager.currDevice != null && isBle) {
            currDevice = BleManager.currDevice;
            // deviceType 101 marks a relay device, which changes the setup and server-add paths.
            isRelay4G = (101 == currDevice.deviceInfo.deviceType);
        } else {
            if (AddevConfig.get().currDevice != null && !TextUtils.isEmpty(selectUidStr) && AddevConfig.get().currDevice.getUid() != null && AddevConfig.get().currDevice.getUid().contains(selectUidStr)) {
                currDevice = AddevConfig.get().currDevice;
                isRelay4G = (101 == currDevice.deviceInfo.deviceType);
            } else {
                currDevice = new Device(getApplication(), selectUidStr, defaultPwd);
                currDevice.deviceInfo.owner = 1;
            }
        }
        if (!TextUtils.isEmpty(devName)) {
            currDevice.deviceInfo.nickName = devName;
        }
        boxToken = "";
        ReportAliUtil.getInstance().updateAddContext(isBle ? "ble" : "qr", "", selectUidStr, is4G, isBle, isRelay4G, false, currDevice);
        checkDeviceExist();
        initErrorCodeForUpdate();

    }

    /**
     * Creates the tracker on the first call, using the uid, transport flags and request id those
     * fields hold at that moment. onStart calls it first, so those fields are set before onStart.
     */
    private synchronized AddDeviceConnectTracker connectTracker() {
        if (connectTracker == null) {
            connectTracker = ReportAliUtil.getInstance()
                    .newConnectTracker(selectUidStr, is4G, isBle, isRelay4G, addDeviceRequestId);
        }
        return connectTracker;
    }

    /**
     * True once any call has created the tracker.
     */
    public synchronized boolean hasConnectionState() {
        return connectTracker != null;
    }

    /**
     * Reports a failure whose region query had not returned, before teardown cancels that query.
     */
    private void recordPendingFailure() {
        if (failureInfoPending) {
            doGotoFailPageAndReport(pendingFailureCode, pendingFailureMessage, pendingFailureReason);
        }
    }

    /**
     * Disposes the region query and clears the pending flag. Callers that still need the pending
     * failure call recordPendingFailure first.
     */
    private void cancelFailureInfoRequest() {
        if (failureInfoRequest != null) {
            failureInfoRequest.dispose();
            failureInfoRequest = null;
        }
        failureInfoPending = false;
    }

    /**
     * Returns the tracker's answer to finish; callers skip their follow-up work when it returns
     * false.
     */
    private boolean reportConnectionResult(
            String result,
            String customizeReason,
            int errCode,
            String errMsg) {
        return connectTracker().finish(
                result,
                customizeReason,
                selectUidStr,
                isBle,
                !TextUtils.isEmpty(addDeviceTempToken),
                errCode,
                errMsg);
    }

    /**
     * Returns true when success is, or already was, the recorded result. A new success also
     * cancels the failure query and stops all timers. A failure recorded earlier makes it return
     * false, which blocks the success path.
     */
    private boolean recordBindingSuccess(long function) {
        if (connectTracker().hasResult()) {
            return connectTracker().isSuccess();
        }
        if (!connectTracker().finishSuccess(
                function,
                selectUidStr,
                isBle,
                !TextUtils.isEmpty(addDeviceTempToken))) {
            return connectTracker().isSuccess();
        }
        cancelFailureInfoRequest();
        stopAllRunningTask();
        return true;
    }

    /**
     * These three report an abort or network exit and stop work only when the tracker accepts the
     * result; otherwise they do nothing.
     */
    public void reportUserCancel() {
        if (reportConnectionResult("abort", "user_back", 0, "用户主动返回")) {
            cancelFailureInfoRequest();
            stopAllRunningTask();
        }
    }

    public void reportHomeExit() {
        if (reportConnectionResult("abort", "back_to_home", 0, "用户返回首页")) {
            cancelFailureInfoRequest();
            stopAllRunningTask();
        }
    }

    public void reportNetworkExit() {
        if (reportConnectionResult("fail", "network_exit", 812, "网络异常退出连接页")) {
            cancelFailureInfoRequest();
            stopAllRunningTask();
        }
    }

    /**
     * Adds the device to the in-memory list, or copies its nickname to each listed device whose
     * uid contains this uid.
     */
    private void checkAddDeviceInList() {
        if (currDevice == null) {
            return;
        }
        if (!DeviceManagerment.isDeviceListHasThisCamera(currDevice.getUid())) {
            DeviceManagerment.addNewAddDeviceToList(currDevice);
            LogUtils.dTag(TAG, "addNewAddDeviceToList：" + "================" + ",getUid=" + currDevice.getUid());
        } else {
            for (Device device : DeviceManagerment.DeviceList) {
                if (device.getUid() != null && device.getUid().contains(currDevice.getUid())) {
                    device.deviceInfo.nickName = currDevice.deviceInfo.nickName;//更新名称
                }
            }
        }
    }

    /**
     * Submits a ticket with the zone id and an empty ICCID; localInfo must be set.
     */
    private void submitTicket() {
        if (currDevice != null) {
            currDevice.submitTicket(localInfo.getZoneId(), "");
        }
    }

    /**
     * Finishes a successful add on the main thread. It stops work, parses device functions,
     * fetches the region tip, and adds the device to the in-memory list and the database. It then
     * sets per-device preference flags, submits a ticket and clears the shared add config. The
     * tracker is checked before the thread hop, so a failure already recorded ends the call on any
     * thread.
     */
    public void addSuccess(long function) {
        if (!recordBindingSuccess(function)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> addSuccess(function));
            return;
        }
        // Success runs once, and never after the failure page was shown.
        if (isAddSucessFinish) return;
        if (failureResultReported) {
            return;
        }
        cancelFailureInfoRequest();
        LogUtils.dTag(TAG, "add Success：" + "================" + ",selectUidStr=" + selectUidStr + ",function=" + function);
        isAddSucessFinish = true;
        stopAllRunningTask();
        if (function != 0) {//设备支持数据，支持的功能。
            currDevice.getFunction(function);
        }
        // Scan adds stop the P2P client here; Bluetooth adds leave their link open.
        if (!isBle) {//扫码
            stopConnect();
        }
        getDeviceUsageRegionTip();
        checkAddDeviceInList();

        // 1 is stored as isneedResetBinding on a new database row.
        addDeviceToDatabase(1);
        SharedPreferencesMaganger.setFwRedFlag(getApplication(), currDevice.getUid(), 1);
        SharedPreferencesMaganger.setCalibration(getApplication(), selectUidStr, false);
        SharedPreferencesMaganger.setNewDeviceDeleteAllPresetToServer(getApplication(), selectUidStr, true);
        currDevice.submitTicket(localInfo.getZoneId(), currDevice.deviceInfo.iccid);
        UbiaApplication.isGetDeviceList = true;
        UbiaApplication.isJustFinishAddDevice = true;
        AddevConfig.get().currDevice = null;
        RxBus.getDefault().post(new RemoveRepairBleDeviceEvent(0, selectUidStr));

    }

    /**
     * Handles device IO-control replies on the main thread. 0x0037 refreshes the Alexa status,
     * 0x002b is the setup reply and 0x0021 the relay setup reply. Both setup replies copy SIM
     * details into deviceInfo and move on to the server add or the card update.
     */
    public void IOCtrlResultCallback(int sid, int channel, int ioType, byte[] data, int len) {
        LogUtils.dTag(TAG, "IOCtrlResultCallback check0X002B sid=" + sid + ",channel=" + channel + ",command=" + ioType);
        if (ioType == 0x0045) {
            byte faceDirection = data[6];
        }
        if (ioType == 0x0037) {
            updateAlexaStatus();
        } else if (ioType == 0x002b) {
            useKuid = data[32];
            LogUtils.dTag(TAG, "配置设备完成:ICCID=" + currDevice.deviceInfo.iccid + ",useKuid=" + useKuid + ",isAddSucessFinish=" + isAddSucessFinish + ",is用旧密码=" + isDevExistStartOldPwConnect);
            try {
                // This reply ends setup retries; the pending delete and poll messages are removed
                // with the rest.
                setInfoP4PHandler.removeCallbacksAndMessages(null);
                sendInfoToServerHandler.removeCallbacksAndMessages(null);
                isDeviceExistAndPwOk = true;
                isSetupInfoOk = true;
                // Setup reply offsets: main ICCID at bytes 8-31, sub ICCID at 34-53, IMEI at
                // 74-88. A reply that is too short throws into the outer catch, after the fields
                // before that point are filled.
                byte[] iccids = new byte[24];
                System.arraycopy(data, 8, iccids, 0, iccids.length);
                currDevice.deviceInfo.mainiccid = ByteUtil.getString(iccids);
                currDevice.deviceInfo.iccid = ByteUtil.getString(iccids);
                byte[] subiccid = new byte[20];
                System.arraycopy(data, 34, subiccid, 0, subiccid.length);
                currDevice.deviceInfo.subiccid = ByteUtil.getString(subiccid);
                try {
                    byte[] imeis = new byte[15];
                    System.arraycopy(data, 74, imeis, 0, imeis.length);
                    currDevice.deviceInfo.imei = ByteUtil.getString(imeis);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Replies longer than 133 bytes also carry the SIM slot at 89, the embedded-eSIM
                // flag at 90 and a 32-byte EID at 102-133. In-car devices with at least 166 bytes
                // add a 32-byte AP password at 134-165.
                if (data.length > 133) {
                    byte sim_slot_id = data[89];
                    byte is_embedded_esim = data[90];
                    byte[] eid = new byte[32];
                    System.arraycopy(data, 102, eid, 0, eid.length);
                    String EID = ByteUtil.getString(eid);
                    if (!TextUtils.isEmpty(EID)) {
                        currDevice.deviceInfo.esim_eid = EID;
                    }
                    LogUtils.dTag(TAG, "mainiccid =" + currDevice.deviceInfo.mainiccid + ",esim_eid=" + EID + ",内置is_embedded_esim=" + is_embedded_esim + ",卡槽 sim_index=" + sim_slot_id);
                    //是车载AO
                    if (DeviceUtil.isAOVInCar(currDevice.deviceInfo)) {
                        if (data.length >= (133 + 33)) {
                            byte[] ap = new byte[32];
                            System.arraycopy(data, 134, ap, 0, ap.length);
                            String ap_password = ByteUtil.getString(ap);
                            currDevice.deviceInfo.ap_password = ap_password;
                        }
                    }
                    currDevice.deviceInfo.is_embedded_esim = is_embedded_esim != 0;
                    // Slot byte 0x01 is stored as slot 2 with using_card_is_esim true; any other
                    // value becomes slot 1.
                    currDevice.deviceInfo.sim_slot_id = sim_slot_id == 0x01 ? 2 : 1;
                    currDevice.deviceInfo.using_card_is_esim = sim_slot_id == 0x01;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.eTag(TAG, "IOCtrlResultCallback Exception=" + e.getMessage() + e.getCause());
            }
            // Registers on the server three seconds later unless success already ran. The DOING
            // message puts the new password into viewPassword before the add.
            if (!isAddSucessFinish) {
                if (!sendInfoToServerHandler.hasMessages(ADD_SERVER_HANDLER_DOING)) {
                    sendInfoToServerHandler.sendEmptyMessageDelayed(ADD_SERVER_HANDLER_DOING, 3000);
                }
            }
        }
        if (ioType == 0x0021) {
            byte[] iccids = new byte[24];
            // Relay reply offsets: ICCID 8-31 if longer than 31 bytes, sub ICCID 33-52 if longer
            // than 52, IMEI 53-67 if longer than 67. If longer than 101, it also reads the slot at
            // 68, the eSIM flag at 69 and the EID at 70-101.
            if (data.length > (23 + 8)) {
                System.arraycopy(data, 8, iccids, 0, iccids.length);
                currDevice.deviceInfo.mainiccid = ByteUtil.getString(iccids);
                currDevice.deviceInfo.iccid = ByteUtil.getString(iccids);
            }

            byte[] subiccid = new byte[20];
            if (data.length > (52)) {
                System.arraycopy(data, 33, subiccid, 0, subiccid.length);
                currDevice.deviceInfo.subiccid = ByteUtil.getString(subiccid);
            }
            if (data.length > 67) {
                try {
                    byte[] imeis = new byte[15];
                    System.arraycopy(data, 53, imeis, 0, imeis.length);
                    currDevice.deviceInfo.imei = ByteUtil.getString(imeis);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (data.length > (100 + 1)) {
                byte sim_slot_id = data[68];
                byte is_embedded_esim = data[69];
                byte[] eid = new byte[32];
                System.arraycopy(data, 70, eid, 0, eid.length);
                String EID = ByteUtil.getString(eid);
                if (!TextUtils.isEmpty(EID)) {
                    currDevice.deviceInfo.esim_eid = EID;
                }
                LogUtils.dTag(TAG, "mainiccid =" + currDevice.deviceInfo.mainiccid + ",esim_eid=" + EID + ",内置is_embedded_esim=" + is_embedded_esim + ",卡槽 sim_index=" + sim_slot_id);
                currDevice.deviceInfo.is_embedded_esim = is_embedded_esim != 0;
                currDevice.deviceInfo.sim_slot_id = sim_slot_id == 0x01 ? 2 : 1;
                currDevice.deviceInfo.using_card_is_esim = sim_slot_id == 0x01;
            }

            setInfoP4PHandler.removeCallbacksAndMessages(null);
            sendInfoToServerHandler.removeCallbacksAndMessages(null);
            isDeviceExistAndPwOk=true;
            isSetupInfoOk=true;
            LogUtils.dTag(TAG, "IOCtrl  配置中继完成");
            String viewPwMd5 = passwordMD5;
            currDevice.deviceInfo.viewPassword = viewPwMd5;

            // The relay path ends here: updateDeviceCardInfo calls addSuccess whatever the server
            // answers.
            updateDeviceCardInfo();//设置是esim还是物理卡
        }
    }


    /**
     * Sends the EID, ICCID and slot to the server. Both the reply and the error path post to
     * updataRouterCardInfoData and finish with addSuccess.
     */
    @SuppressLint("all")
    public void updateDeviceCardInfo() {
        UbiaApiType_AppUpdateDeviceRequest req = new UbiaApiType_AppUpdateDeviceRequest();
        req.device_uid = selectUidStr;
        req.sim_info = new UbiaApiType_AppUpdateDeviceSimInfo();
        if (!TextUtils.isEmpty(currDevice.deviceInfo.esim_eid)) {
            req.sim_info.esim_eid = currDevice.deviceInfo.esim_eid;
        }
        if (!StringUtils.isEmpty(currDevice.deviceInfo.iccid)) {
            req.sim_info.iccid = currDevice.deviceInfo.iccid;
        }
        req.sim_info.sim_slot_id = (long) currDevice.deviceInfo.sim_slot_id;

        ServerApiClient.getApiService().callAppUpdateDevice(req)
                .subscribeOn(Schedulers.io())//这里是 连接服务器所在的线程
                .observeOn(AndroidSchedulers.mainThread())//这里是UI线程
                .subscribe(resultBase -> {
                    if (resultBase != null) {
                        Log.d(TAG, "updateDeviceName response:" + resultBase.getMessage());
                        resultBase.getCode();
                    }
                    updataRouterCardInfoData.postValue(null);
                    addSuccess(currDevice.deviceInfo.dev_func);
                }, throwable -> {
                    updataRouterCardInfoData.postValue(null);
                    addSuccess(currDevice.deviceInfo.dev_func);
                    Log.d(TAG, "resetPassword throwable:" + throwable.getMessage() + "," + throwable.getCause());
                });
    }


    /**
     * Reads the Alexa status for the device from the server and stores it. Both the reply and the
     * error path then call addSuccess.
     */
    @SuppressLint("all")
    public void updateAlexaStatus() {
        UbiaApiType_DeviceAlexaUstRequest req = new UbiaApiType_DeviceAlexaUstRequest();
        req.device_uid = currDevice.getUid();

        ServerApiClient.getApiService().callDeviceAlexaUst(req)
                .subscribeOn(Schedulers.io())//这里是 连接服务器所在的线程
                .observeOn(AndroidSchedulers.mainThread())//这里是UI线程
                .subscribe(resultBase -> {
                    if (resultBase == null) {
                        return;
                    }
                    try {
                        LogUtils.dTag(TAG, "updateAlexaStatus response:" + resultBase.toString());
                        if (resultBase.getCode() == 0) {
                            UbiaApiType_DeviceAlexaUstReplyData.Data data = resultBase.getData();
                            if (data != null) {
                                currDevice.deviceInfo.alexaStatus = Math.toIntExact(data.alexa_status);
                            }
                        }
                        addSuccess(currDevice.deviceInfo.dev_func);
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, "updateAlexaStatus onSuccess but Exception:" + e.getMessage() + e.getCause());
                        e.printStackTrace();
                    }
                }, throwable -> {
                    LogUtils.eTag(TAG, "updateAlexaStatus throwable:" + throwable.getMessage() + throwable.getCause());
                    addSuccess(currDevice.deviceInfo.dev_func);
                });
    }


    /**
     * Makes a 16-character password from characters 8-23 of the MD5 of the user name plus a random
     * long. If that leaves it empty, the first 16 characters of a random MD5 are used.
     */
    private void initP4PPasswordMD5() {
        try {
            SecureRandom random = new SecureRandom();
            passwordMD5 = MD5Util.string2MD5(getHelper().getConfig("USER_NAME") + random.nextLong()).substring(8, 24);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(passwordMD5)) {
            String randomMd5 = MD5Util.generateRandomMD5();
            if (randomMd5.length() > 16) {
                passwordMD5 = randomMd5.substring(0, 16);
            }
        }
    }

    /**
     * Restarts the progress runnable from 0 and clears saved error codes. It also schedules a
     * three-second check of the request id and temp token.
     */
    private void startCurrentTask() {
        cancelTimeoutTimer();
        processConnecting = true;
        processCount = 0;
        initErrorCodeForUpdate();

        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (!processConnecting) {
                    return;
                }
                processCount += 1;
                // At 1.8 s per tick, 100 ticks take 180 seconds, the same span as the polling
                // budget.
                if (processCount >= 100) {
                    processCount = 100;
                    processcountData.postValue(processCount);
                    onProgressTimeout();
                } else {
                    LogUtils.dTag(TAG, "processCount= " + processCount);
                    processcountData.postValue(processCount);
                    // 延时1800毫秒，重复执行该runnable
                    progressHandler.postDelayed(this, 180 * 10);
                }
            }
        };
        progressHandler.post(progressRunnable);
        // Three seconds in, a missing request id fails with 814, and a token that is not exactly
        // five characters fails with 816. If both apply, the second failure is dropped while the
        // first region query is pending.
        progressHandler.postDelayed(() -> {
            if (TextUtils.isEmpty(addDeviceRequestId)) {
                failedAddFromServerApi(814, "RequestId参数缺失", false);
            }
            if (addDeviceTempToken == null || addDeviceTempToken.length() != 5) {
                failedAddFromServerApi(816, "TempToken参数异常：" + addDeviceTempToken, false);
            }
        }, 3000);
    }

    /**
     * Timeout path: stops all timers, then reports the newest saved error code through the region
     * query.
     */
    private void onProgressTimeout() {
        if (!processConnecting) {
            return;
        }
        cancelTimeoutTimer();
        stopAllRunningTask();
        LogUtils.dTag(TAG, "TimeoutTimerTask 配置超时，等待区域检查");
        updateTimeoutLogArrayCode();
    }

    /**
     * Stops the P2P client and the Bluetooth scan, then advertises the 0xfb reset packet.
     */
    private void stopConnectAndResetBoastcast() {
        stopConnect();
        stopScanBle();
        currSend = 0xfb;
        sendAdvertising();
    }


    /**
     * Restarts the P2P login. Before that it may switch to Bluetooth, try the listed device's
     * stored password, or swap the default password.
     */
    public void reConnectP4P(boolean needChangeDefaultPassword) {
        LogUtils.iTag(TAG, "reConnectP4P connectionReleasedForSimSettings=" + connectionReleasedForSimSettings + ",retryCount=" + retryCount + ",needChangePw=" + needChangeDefaultPassword);
        if (connectionReleasedForSimSettings) {
            return;
        }
        // Switches to Bluetooth when the Bluetooth scan has seen the device, in two cases: from
        // the sixth call, when retryCount is 5 and so above MAX_RETRY_CONNECT_P4P, or when an
        // old-password login on a listed device is already in progress. Otherwise retrying
        // continues.
        if (retryCount > MAX_RETRY_CONNECT_P4P || (isDeviceInDevList && isDevExistStartOldPwConnect)) {
            Device device = BleManager.getBleDeviceFromList(selectUidStr);
            if (device != null) {
                startScanChangeBle(device);
                return;
            }
        }
        retryCount += 1;
        if (TextUtils.isEmpty(defaultPwd)) {
            defaultPwd = defaultPwdB;
        }
        if (needChangeDefaultPassword) {
            // Example: while defaultPwdB is in use, a password-change request switches to
            // defaultPwdA, and the next one switches back to defaultPwdB.
            if (defaultPwd.equals(defaultPwdA)) {
                defaultPwd = defaultPwdB;
            } else if (defaultPwd.equals(defaultPwdB)) {
                defaultPwd = defaultPwdA;
            }
            LogUtils.iTag(TAG, "check ConnectWithOldPassword" + "  ,isDeviceInDevList=" + isDeviceInDevList + ",existDevice==null?" + (existDevice == null));
            // From the second retry, a device already in the list is tried once with its stored
            // password instead of a default one.
            if (retryCount >= 2 && isDeviceInDevList && existDevice != null && !isAlreadyTryOldPwConnect) {
                //再次用已存在设备的密码去尝试连接
                startConnectWithOldPassword();
                isAlreadyTryOldPwConnect = true;
                return;
            }
        }
        if (currDevice != null) {
            LogUtils.iTag(TAG, "reConnectP4P uid=" + currDevice.getUid() + ",defaultPwd=" + defaultPwd + ",retryCount=" + retryCount + ",needChangePw=" + needChangeDefaultPassword);
            // The client is stopped before it restarts, so the login uses the chosen password.
            currDevice.stopClient();
            if (!TextUtils.isEmpty(defaultPwd)) {
                currDevice.startClient(defaultPwd);
            } else {
                currDevice.startClient(false, false);
            }
        }
    }

    /**
     * Debounces reconnects: a queued reconnect is replaced, so a burst of error states leads to
     * one reconnect two seconds after the last.
     */
    public void retryConnectP4P(boolean needChangePw) {
        if (setInfoP4PHandler.hasMessages(P4P_HANDLER_RECONNECT)) {
            setInfoP4PHandler.removeMessages(P4P_HANDLER_RECONNECT);
        }
        if (currDevice != null) {
            LogUtils.iTag(TAG, "retryConnectP4P uid=" + currDevice.getUid() + ",defaultPwd=" + defaultPwd + ",retryCount=" + retryCount + ",needChangePw=" + needChangePw);
        }
        android.os.Message msg = android.os.Message.obtain();
        msg.what = P4P_HANDLER_RECONNECT;
        msg.arg1 = needChangePw ? 1 : 0;
        setInfoP4PHandler.sendMessageDelayed(msg, 2000);
    }


    /**
     * Restores the saved volume only when one was saved and the current volume is exactly half of
     * the maximum.
     */
    public void restoreAudioVolume() {
        // Example: with a maximum of 15, integer division means the current volume must be exactly
        // 7.
        int maxVolume = VolumeUtils.getMaxVolume(AudioManager.STREAM_MUSIC);
        int currVolume = VolumeUtils.getVolume(AudioManager.STREAM_MUSIC);
        Log.d(TAG, "currVolume=" + currVolume + ",lastVolume=" + lastVolume);
        if (lastVolume >= 0 && currVolume == (maxVolume / 2)) {//奔溃前一刻的音量大小。用此办法恢复音量大小
            Log.d(TAG, "restoreAudioVolume=" + currVolume);
            VolumeUtils.setVolume(AudioManager.STREAM_MUSIC, lastVolume, 0);
        }
    }


    /**
     * Sends the GATT reset only for a GATT device while btGattStep is 2; in any other state it
     * does nothing.
     */
    public void setDeviceReset() {
        if (!TextUtils.isEmpty(selectUidStr) && isBle) {
            if (currDevice != null && currDevice.bleType == Device.BLE_TYPE_GATT && BleManager.btGattStep == 2) {//已经连接上
                BleGattModel.getInstance().sendResetDeviceCmd();
            }
        } else {
            LogUtils.dTag(TAG, "setDeviceReset  return,selectUidStr=" + selectUidStr + ",isBle=" + isBle);
        }
    }

    /**
     * Same conditions as setDeviceReset, sending the no-sleep command instead.
     */
    public void setDeviceNoSleep() {
        if (!TextUtils.isEmpty(selectUidStr) && isBle) {
            if (currDevice != null && currDevice.bleType == Device.BLE_TYPE_GATT && BleManager.btGattStep == 2) {//已经连接上
                BleGattModel.getInstance().setDeviceNoSleep();
            }
        } else {
            LogUtils.dTag(TAG, "setApnInfoEsim  return,selectUidStr=" + selectUidStr + ",isBle=" + isBle);
        }
    }

    /**
     * Sends the setup command over the P2P link. It fills deviceInfo for one of three cases: old
     * password, replaced setup or new device. Relay scan adds use setupRelayDevice and all others
     * use setupDeviceGps. The reply comes back as IO-control 0x002b or 0x0021.
     */
    public void setupDevice() {
        // The country code is hexadecimal text; for example "1A" gives 26. It is cast to short for
        // the setup call.
        int lbsCode = Integer.parseInt(localInfo.getCountry_code(), 16);
        if (isDevExistStartOldPwConnect) { //旧设备进行配置。密码是旧密码
            LogUtils.dTag(TAG, "DeviceStateCallbackToUi 旧密码 能连接上");
            currDevice.deviceInfo.Status = getString(R.string.comm_status_online);
            currDevice.deviceInfo.connect_count = 3;
            currDevice.deviceInfo.type = 1;
            currDevice.deviceInfo.viewPassword = deviceExistPassword;
            currDevice.deviceInfo.nickName = devName;
        } else {
            if (isReplaceSetup) {
                currDevice.deviceInfo.Status = getString(R.string.comm_status_online);
                currDevice.deviceInfo.connect_count = 3;
                currDevice.deviceInfo.type = 1;
                currDevice.deviceInfo.viewPassword = defaultPwd;
                currDevice.deviceInfo.nickName = devName;
            } else {
                currDevice.deviceInfo.Status = getString(R.string.comm_status_online);
                currDevice.deviceInfo.online = true;
                currDevice.deviceInfo.UUID = selectUidStr;
                currDevice.deviceInfo.offline = false;
                currDevice.deviceInfo.lineing = false;
                currDevice.deviceInfo.device_connect_state = 3;
                currDevice.deviceInfo.isPublic = false;
                currDevice.deviceInfo.installmode = faceDirection;
                currDevice.deviceInfo.hardware_pkg = 19;
                currDevice.deviceInfo.nickName = devName;
                currDevice.deviceInfo.viewPassword = defaultPwd;
                currDevice.deviceInfo.owner = 1;
                currDevice.deviceInfo.type = 1;
            }
        }
        if (TextUtils.isEmpty(passwordMD5)) {
            initP4PPasswordMD5();
        }

        // A latitude of zero counts as south, and a longitude of zero as west.
        if (localInfo.getLatitude() > 0) {
            currDevice.deviceInfo.latNs = "N";
        } else {
            currDevice.deviceInfo.latNs = "S";
        }

        if (localInfo.getLongitude() > 0) {
            currDevice.deviceInfo.lonWe = "E";
        } else {
            currDevice.deviceInfo.lonWe = "W";
        }

        String userKuid = getHelper().getConfig("USER_KUID_3");
        LogUtils.dTag(TAG, "setupDevice 配置信息 zoneid=" + localInfo.getZoneId() + ".lbsCode=" + lbsCode + ",setupCount=" + setupCount + ",kuid=" + userKuid + ",使用旧pw=" + isDevExistStartOldPwConnect + ",isRelay4G=");
        if (isRelay4G && !isBle) { //回环宝扫码配置的时候需要
            currDevice.advancedSettings.setupRelayDevice(devName, passwordMD5, 2, (short) lbsCode, (short) localInfo.getZoneId(), "", "", boxToken, userKuid);
        } else {
            // An existing device keeps its stored password as both old and new. Otherwise the
            // device moves from the default password to passwordMD5.
            if (isDevExistStartOldPwConnect) { //旧设备进行配置。密码是旧密码
                currDevice.advancedSettings.setupDeviceGps(devName, deviceExistPassword, deviceExistPassword, faceDirection, (short) lbsCode, (short) localInfo.getZoneId(), userKuid,
                        currDevice.deviceInfo.latNs, currDevice.deviceInfo.lonWe, localInfo.getLatitude(), localInfo.getLongitude());
            } else {
                currDevice.advancedSettings.setupDeviceGps(devName, defaultPwd, passwordMD5, faceDirection, (short) lbsCode, (short) localInfo.getZoneId(), userKuid,
                        currDevice.deviceInfo.latNs, currDevice.deviceInfo.lonWe, localInfo.getLatitude(), localInfo.getLongitude());
            }
        }
    }

    /**
     * Logs in with the listed device's stored password and marks the attempt as an old-password
     * login for setup and the server add.
     */
    public void startConnectWithOldPassword() {
        if (isDeviceInDevList && existDevice != null) {
            deviceExistPassword = existDevice.deviceInfo.viewPassword;
            isDevExistStartOldPwConnect = true;
            currDevice.startClient(deviceExistPassword);
        }
    }

    /**
     * Keeps at most one message per code on myBleHandler: a new request replaces the pending one,
     * and a delay of 0 sends it at once.
     */
    public void setBleMessage(int what, long time) {
        if (myBleHandler.hasMessages(what)) {
            myBleHandler.removeMessages(what);
        }
        if (time == 0) {
            myBleHandler.sendEmptyMessage(what);
        } else {
            myBleHandler.sendEmptyMessageDelayed(what, time);
        }
    }


    /**
     * Switches a running scan add to Bluetooth while no result exists. The tracker is told first,
     * with transport 2 for GATT and 1 otherwise. GATT devices get a reset command and 3 s before
     * the BLE start runnable; others wait 500 ms.
     */
    public void startScanChangeBle(Device ble) {
        if (ble != null && !isBle && !connectTracker().hasResult()) {
            long delay = 500;
            if (ble.bleType == Device.BLE_TYPE_GATT) {
                BleGattModel.getInstance().sendResetDeviceCmd();
                delay = 3000;
            }
            connectTracker().switchToBle(
                    selectUidStr,
                    is4G,
                    ble.bleType == Device.BLE_TYPE_GATT ? 2 : 1,
                    !TextUtils.isEmpty(addDeviceTempToken));
            isBle = true;
            isScanToBleAdd = true;
            defaultPwd = defaultPwdB;
            currDevice = ble;
            if (selectUidStr != null && selectUidStr.length() > 6) {
                currDevice.setUid(selectUidStr);
            }
            mRepository.startScanBleCheck();
            myBleHandler.postDelayed(mStartBleScanRunable, delay);
            LogUtils.dTag(TAG, "startScanChangeBle  切蓝牙");
        }
    }

    /**
     * Runs one GATT bind send on the thread pool and always schedules the next bind message.
     * Binding therefore repeats until stopAllRunningTask empties the handler or a handler check
     * fails.
     */
    public void startGattBind() {
        ThreadUtil.startInPool(() -> {
            // A fixed fallback token is used until a temp token of at least five characters
            // exists, and only the first five characters are sent.
            String token = "gXA2M";
            if (!TextUtils.isEmpty(addDeviceTempToken) && addDeviceTempToken.length() >= 5) {
                token = addDeviceTempToken.substring(0, 5);
            }
            LogUtils.iTag(TAG, "start Gatt Bind 4g sendDataToDevice start" + ",bleBindCount=" + bleBindCount);

            // Zone id 4 is used when no location info is set.
            byte zoneId1 = 4;
            byte zoneId2 = 4;
            if (localInfo != null) {
                zoneId1 = (byte) localInfo.getZoneId();
                zoneId2 = (byte) localInfo.getZoneId();
            }
            long delay = 3000;

            byte[] send = BleGattModel.getInstance().getBindFourDevice(token, zoneId1, zoneId2);
            if (send != null) {
                boolean isOk = BleGattModel.getInstance().sendDataToDevice(send);
                if (!isOk) {
                    LogUtils.iTag(TAG, "start Gatt Bind 4G 发送失败,btGattStep=" + BleManager.btGattStep + ",bleConnecting=" + BleManager.bleConnecting + ",gattConnectCount=" +
                            gattConnectCount + ",isBlueOpen=" + isBlueOpen + ",isHasBluePermission=" + isHasBluePermission);
                    // On a failed send: with Bluetooth off, the fourth or later attempt fails with
                    // 723. If a GATT connection is needed, the code connects in 1 s and binds
                    // again in 5 s. Otherwise 722 is saved on the first attempt only.
                    if (!isBlueOpen && bleBindCount >= 4) {
                        delay = 3000;
                        bleBindFailed(723, "蓝牙权限不足", "F1");
                    } else {
                        if (BleManager.isBleShouldConnectGatt()) {
                            setBleMessage(BLE_HANDLER_CONNECTING, 1000);
                            delay = 5000;
                        } else {
                            if (bleBindCount <= 1) {
                                saveErrorCodeForUpdateLog(722, "蓝牙发送失败");
                            }
                        }
                    }
                }
            }
            // While the full uid is unknown, device info is requested 1.5 s before the next bind;
            // for a 3000 ms bind delay that is 1500 ms.
            if ((selectUidStr == null || selectUidStr.length() <= 6) && !isGettingDevInfoOk) {
                if (!myBleHandler.hasMessages(BLE_HANDLER_GET_DEV_INFO)) {
                    setBleMessage(BLE_HANDLER_GET_DEV_INFO, delay - 1500);
                }
            }
            setBleMessage(BLE_HANDLER_BINDING, delay);
            if ((selectUidStr == null || selectUidStr.length() <= 6) && !isGettingDevInfoOk && bleBindCount <= 2) {
                saveErrorCodeForUpdateLog(724, "蓝牙获取uid失败");
            }
        });
    }


    /**
     * Local device codes 1-11 are mapped to upload codes and messages by BleManager, and dropped
     * when the mapped code is not positive. Codes from 501 to 1999 are used as given. Any other
     * code does nothing.
     */
    private void bleBindFailed(int errCode, String uploadMsg, String failReason) {
        if (errCode > 0 && errCode <= 11) {//当local设备主动报错
            int upload_code = BleManager.getBleBindErrorUploadCode(errCode, "4g");

            String upload_msg = BleManager.getBleBindErrorUploadString(errCode, "4g");

            LogUtils.iTag(TAG, "ble Failed " + " upload_code：" + upload_code + ",upload_detail:" + upload_msg + ",errCode=" + errCode);
            if (upload_code > 0) {
                uplogErrorCodeGuide = upload_code;
                failAndGetDeviceAddInfo(upload_code, upload_msg, "ble failed");
            }
        } else {
            if (errCode > 500 && errCode < 2000) {
                LogUtils.iTag(TAG, "ble Failed " + " errCode：" + errCode + ",detail:" + uploadMsg + ",step=" + failReason);
                uplogErrorCodeGuide = errCode;
                failAndGetDeviceAddInfo(errCode, uploadMsg, "ble failed");
            }
        }
    }

    /**
     * Skips the request once the full uid and device info are known. Otherwise it asks the GATT
     * device for info only when btGattStep is 2, and saves 722 if sending fails.
     */
    public void startGattGetDeviceInfo() {
        if (selectUidStr != null && selectUidStr.length() > 6 && isGettingDevInfoOk) {
            LogUtils.iTag(TAG, "start GattGetDeviceInfo " + "cameraUid.length()>6 return,selectUidStr=" + selectUidStr + ",isGettingDevInfoOk=" + isGettingDevInfoOk);
            return;
        }
        if (BleManager.btGattStep == 2) {//初始化完成后，获取设备信息
            LogUtils.iTag(TAG, "start GattGetDeviceInfo ");
            boolean isOk = BleGattModel.getInstance().startGetDeviceInfo(is4G);
            if (!isOk) {
                saveErrorCodeForUpdateLog(722, "");
            }
        }
    }

    public void stopScanBle() {
        if (mRepository != null) {
            mRepository.stopBleScan();
        }
    }

    /**
     * Handles SIM state from advertising devices on a background thread. GATT devices are skipped
     * here, and status 102 is ignored. Slot 1 maps the status through checkBleFailedState. Slot 2
     * saves 704 for status 9, or 715 once for any other bad status and flags the APN setting.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleDeviceStateEvent(BleDeviceStateEvent event) {
        if (!isActivityRunning) {
            return;
        }
        if (!isBle) return;
        int status = event.getStatus();
        if (status == 102) return;
        if (currDevice != null && currDevice.getUid() != null && event.getUid() != null) {
            // The match uses contains, so the event uid may be part of the device uid.
            if (currDevice.getUid().contains(event.getUid())) {
                LogUtils.dTag(TAG, "bleType=" + currDevice.bleType + ",onStatusEvent" + " : " + event.toString());
                if (currDevice.bleType == Device.BLE_TYPE_GATT) return;
                if (status > 0) {
                    currDevice.deviceInfo.sim_error_code = status;
                }
                if (!TextUtils.isEmpty(event.getIccid())) {
                    currDevice.deviceInfo.mainiccid = event.getIccid();
                    currDevice.deviceInfo.iccid = event.getIccid();
                    bindIccidStr = event.getIccid();
                }
                if (currDevice.deviceInfo.sim_slot_id == 1) {
                    checkBleFailedState(status, event.getUid(), event.getIccid());
                } else if (currDevice.deviceInfo.sim_slot_id == 2) {
                    if (status == 9) {
                        saveErrorCodeForUpdateLog(704, "4G信号弱");
                    } else {
                        if (!is4GSimCardStatusOk(status)) {
                            if (!isNeedGotoApnSetting) {
                                saveErrorCodeForUpdateLog(715, "ESIM入网失败");
                            }
                            isNeedGotoApnSetting = true;
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceV2StateEvent(BleDeviceStateEvent_V2 event) {

    }

    /**
     * A result code of -1 is a failed GATT bind; only local codes 1-11 are handled.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleGattBindResultEvent(BleGattBindEvent event) {
        if (isActivityRunning && event != null) {
            if (!isBle) return;
            Log.i(TAG, "onBleGattBindResultEvent : " + event.toString());
            if (event.resultCode == -1) {
                int localErrCode = event.localErrCode;
                if (localErrCode > 0 && localErrCode <= 11) {
                    // Local code 3 with a server code above 2000 is handled as a server bind
                    // failure instead of a Bluetooth one.
                    if (localErrCode == 3 && event.serErrCode > 2000) {
                        failedAddFromServerApi(event.serErrCode, "设备端返回的绑定服务端错误码", false);
                        return;
                    }
                    bleBindFailed(localErrCode, "蓝牙配置失败", "F8");
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleGattResetDeviceEvent(BleSendResetEvent event) {
        if (isActivityRunning && event != null) {
            if (!isBle) return;
            Log.i(TAG, "BleSendResetEvent : " + event.toString());
            event.getStatus();
        }
    }

    /**
     * State 2 requests device info in 500 ms while the uid is unknown. States 3 and 4 save 716 and
     * try to connect again in 3 s.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleGattStateEvent(BleGattStateEvent event) {
        if (!isActivityRunning) {
            return;
        }
        if (!isBle) return;
        LogUtils.dTag(TAG, "onBleGattStateEvent : " + event.toString());
        int gattConnectState = event.getGattConnectState();
        if (gattConnectState >= 0) {
            if (gattConnectState == 2) {
                if ((selectUidStr == null || selectUidStr.length() <= 6) && !isGettingDevInfoOk) {
                    setBleMessage(BLE_HANDLER_GET_DEV_INFO, 500);
                }
            } else if (gattConnectState == 3 || gattConnectState == 4) {
                saveErrorCodeForUpdateLog(716, "蓝牙连接失败");
                setBleMessage(BLE_HANDLER_CONNECTING, 3000);
            }
        }
    }

    /**
     * Saves an error code for physical-SIM statuses, for 4G adds only. Codes 1, 6, 13 and 14 count
     * only when the event uid equals the device uid; the others always count. Saved codes are
     * reported only if the attempt times out.
     */
    private void checkBleFailedState(int status, String uid, String iccid) {
        if (!is4G) return;

        switch (status) {
            case 0:
                break;
            case 1:
                if (uid != null && uid.equals(currDevice.getUid())) {
                    saveErrorCodeForUpdateLog(717, "设备故障");
                }
                break;
            case 6:
                if (uid != null && uid.equals(currDevice.getUid())) {
                    saveErrorCodeForUpdateLog(702, "server初始化错误");
                }
                break;
            case 7:
            case 10:
                saveErrorCodeForUpdateLog(705, "流量不足");
                break;
            case 9:
                saveErrorCodeForUpdateLog(704, "4G信号弱");
                break;
            case 13:
                if (uid != null && uid.equals(currDevice.getUid())) {
                    saveErrorCodeForUpdateLog(707, "设备未插SIM卡");
                }
                break;
            case 14:
                if (uid != null && uid.equals(currDevice.getUid())) {
                    saveErrorCodeForUpdateLog(708, "主机丢失连接");
                }
                break;
            case 16:
                saveErrorCodeForUpdateLog(710, "没有uid");
                break;
            case 17:
                saveErrorCodeForUpdateLog(711, "测试uid");
                break;

        }
    }

    /**
     * Statuses 1, 6-10 and 13-17 are bad; every other value, including 0 and 102, counts as good.
     */
    public boolean is4GSimCardStatusOk(int status) {
        switch (status) {
            case 1:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                return false;
            default:
                return true;
        }
    }


    /**
     * Takes the full uid and SIM details from Bluetooth device info when BleDeviceInfoReusePolicy
     * matches its uid to the current one, then schedules a bind in 500 ms. The BLE start runnable
     * also calls it directly with cached info.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetDeviceInfoEvent(BleDeviceInfoDataEvent event) {
        if (!isActivityRunning) {
            return;
        }
        if (!isBle) return;
        if (event == null) return;
        if (event.getUid() == null) return;
        LogUtils.iTag(TAG, "Get DeviceInfoEvent  得到完整uid: " + event.getUid() + ",旧uid=" + selectUidStr + ",sim_index=" + event.getSim_index() + ",error_code=" + event.getSim_error_code() +
                ",iccid" + event.getIccid() + "user_iccid=" + event.getUser_iccid());
        if (BleDeviceInfoReusePolicy.matchesUid(selectUidStr, event.getUid())) {

            selectUidStr = event.getUid();
            currDevice.setUid(event.getUid());
            isGettingDevInfoOk = true;

            if (!TextUtils.isEmpty(event.getIccid())) {
                currDevice.deviceInfo.mainiccid = event.getIccid();
                currDevice.deviceInfo.iccid = event.getIccid();
                bindIccidStr = event.getIccid();
            }
            if (!TextUtils.isEmpty(event.getUser_iccid())) {
                currDevice.deviceInfo.subiccid = event.getUser_iccid();
            }

            setBleMessage(BLE_HANDLER_BINDING, 500);

            int sim_status = event.getWork_status();
            int fault = event.getSim_error_code();

            currDevice.deviceInfo.sim_error_code = sim_status;
            currDevice.deviceInfo.user_error_code = fault;

            // Index 1 is stored as slot 2 with using_card_is_esim true, and the slot decides which
            // status checks run.
            if (event.getSim_index() >= 0) {//非必要参数。
                currDevice.deviceInfo.sim_slot_id = event.getSim_index() == 1 ? 2 : 1;
                currDevice.deviceInfo.using_card_is_esim = event.getSim_index() == 1;
                if (currDevice.deviceInfo.sim_slot_id == 1) {
                    checkBleFailedState(sim_status, event.getUid(), event.getIccid());
                } else if (currDevice.deviceInfo.sim_slot_id == 2) {
                    if (!is4GSimCardStatusOk(sim_status)) {
                        if (!isNeedGotoApnSetting) {
                            saveErrorCodeForUpdateLog(715, "ESIM入网失败");
                        }
                        isNeedGotoApnSetting = true;
                    }
                }
            }
        }
    }


    /**
     * Feeds advertising replies from non-GATT devices into the packet exchange on a background
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onScanResultEvent(BleResultEvent event) {
        if (!isActivityRunning) {
            return;
        }
        if (!isBle) return;
        if (currDevice != null && currDevice.bleType == Device.BLE_TYPE_GATT) return;
        Log.i(TAG, "onScanResultEvent : " + event.toString());
        int upDown = event.getCallbackType();
        byte[] rawDataByte = event.getResult();
        if (upDown != 0xf1 || isBle) {
            try {
                LogUtils.dTag(TAG, "rawDataString.equals(lastDataString):" + AppCommonConvertUtils.bytes2HexString(rawDataByte).equals(AppCommonConvertUtils.bytes2HexString(lastData)));
                if (AppCommonConvertUtils.bytes2HexString(rawDataByte).equals(AppCommonConvertUtils.bytes2HexString(lastData))) {//过滤同样的包
                    return;
                } else {
                    lastData = rawDataByte;
                }
                // Each new packet first moves the state forward in perData, then the current step
                // is advertised again.
                perData(upDown, rawDataByte);
                LogUtils.dTag(TAG, "endAdvertising" + ",allbackType=" + upDown + ",currSend=" + currSend);
                sendAdvertising();
            } catch (Exception e) {
                LogUtils.dTag(TAG, "onReceiveData Exception:" + e.getMessage() + e.getCause());
            }
        }
    }


    /**
     * Moves the advertising exchange forward by reply type. 0xf1 starts with bind for 4G or with
     * the SSID otherwise. 0xf3 and 0xf5 accept the SSID and key, and a non-zero status resends
     * segment 1. 0xf7 leads to bind queries, and 0xfd acknowledges APN steps.
     */
    public void perData(int upDown, byte[] rawData) {
        if (upDown == 0xf1) {
            int magicWord = Packet.byteArrayToInt_Big(rawData, 10);
            // Acts only when a uid prefix is known and the word read from byte 10 equals
            // BleManager.MIGICWORD.
            if (BleManager.currUidPrefix != null && BleManager.MIGICWORD == magicWord) {
                LogUtils.dTag(TAG, "====perData type = 0xf1 is4G=" + is4G + ",currSend=" + currSend);
                if (is4G) {
                    currSend = 0xfa;
                } else {
                    currSend = 0xf2;
                }
                int ver = Packet.byteArrayToShort(rawData, 12);
            }
        }
        if (upDown == 0xf3) {
            try {
                int status = rawData[11];
                Log.d("dev..receive", "type = 0xf3,status=" + status);
                if (status == 0x00) {
                    ssidSeg = null;
                    segnum = 0;
                    currSend = 0xf4;
                } else {
                    segnum = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (upDown == 0xf5) {//密码是否保存成功
            LogUtils.dTag(TAG, "receive type = 0xf5");
            try {
                int status = rawData[11];
                if (status == 0x00) {
                    keySeg = null;
                    segnum = 0;
                    if (currDevice != null && currDevice.deviceInfo.is4GDevice) {
                        currSend = 0xfa;
                    } else {
                        currSend = 0xf6;
                    }
                } else {
                    segnum = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (upDown == 0xf7) {
            //查询绑定发回的信号量。
            currSend = 0xf8;
            LogUtils.dTag(TAG, "receive type = 0xf7");
            queryBindResult(rawData);
        }

        if (upDown == 0xfd) {
            Log.d(TAG, "dev..receive type = 0xfd");
            try {
                int type = rawData[11];
                int status = rawData[12];
                if (status == 0x00) {// 0x00,成功
                    if (type == 1) {
                        currSend = 0xfa;
                    } else if (type == 2) {
                        apnSeg = null;
                        segnum = 0;
                    } else {
                        // For other types, byte 13 gives the next segment index.
                        segnum = rawData[13];
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the list newest first with each code once. A missing message is filled from SetupUtil,
     * or from a Bluetooth or scan timeout text. Example: [715, 704] plus 704 becomes [704, 715].
     * Saving 715 again while it is already first changes nothing, not even its message.
     */
    public synchronized void saveErrorCodeForUpdateLog(int errCode, String errMsg) {
        if (TextUtils.isEmpty(errMsg)) {
            errMsg = SetupUtil.getUpdateLogCodeMsg(errCode);
            if (TextUtils.isEmpty(errMsg)) {
                if (isBle) {
                    errMsg = "4G蓝牙配置超时：" + errCode;
                } else {
                    errMsg = "4G扫码配置超时：" + errCode;
                }
            }
        }
        if (!saveErrorCodeList.isEmpty()) {
            for (int i = 0; i < saveErrorCodeList.size(); i++) {
                if (saveErrorCodeList.get(i).key == errCode) {
                    if (i == 0) {
                        return;
                    } else {
                        saveErrorCodeList.remove(i);
                        break;
                    }
                }
            }
            saveErrorCodeList.add(0, new ErrorCodeItem(errCode, errMsg));
        } else {
            saveErrorCodeList.add(new ErrorCodeItem(errCode, errMsg));
        }
    }

    /**
     * Fails with the head of the saved list, or with 701 for Bluetooth and 502 for scan when the
     * list is empty. The reason is "bind time out", and the list is cleared afterwards.
     */
    public synchronized void updateTimeoutLogArrayCode() {
        int errCode;
        String errMsg;
        if (isBle) {
            errCode = 701;
        } else {
            errCode = 502;
        }
        errMsg = "配置4G超时";

        if (saveErrorCodeList != null && !saveErrorCodeList.isEmpty()) {
            for (int i = 0; i < saveErrorCodeList.size(); i++) {
                ErrorCodeItem tmp = saveErrorCodeList.get(i);
                if (tmp != null) {
                    errCode = tmp.key;
                    errMsg = tmp.value;
                    break;
                }
            }
        }
        uplogErrorCodeGuide = errCode;
        failAndGetDeviceAddInfo(errCode, errMsg, "bind time out");
        if (saveErrorCodeList != null) {
            saveErrorCodeList.clear();
        }
    }

    /**
     * Uploads a failure log unless ReportManager refuses this uid and code at this time. A missing
     * uid is replaced by a 4G or Wi-Fi placeholder.
     */
    public void updateLog(final int code, String errmsg, final String type, final String token, final String detail) {
        String localUid = selectUidStr;
        if (TextUtils.isEmpty(localUid)) {
            if (is4G) {
                localUid = "4g_uid_null";
            } else {
                localUid = "wifi_uid_null";
            }
        }

        if (!ReportManager.get().isCanReport(localUid, code, System.currentTimeMillis())) return;
        String bindType = isBle ? "ble" : "scan code";
        if (StringUtils.isEmpty(errmsg)) {
            errmsg = "";
        }
        LogExtraInfo logExtraInfo = new LogExtraInfo();
        logExtraInfo.setBindType(bindType);
        logExtraInfo.setApp_version(String.format("%s%s/%s%s", getString(R.string.app_name), UbiaApplication.getVersionName(), "Android", Build.VERSION.RELEASE));
        if (currDevice != null && currDevice.deviceInfo != null) {
            logExtraInfo.setModelnum(currDevice.deviceInfo.modelNum);
            logExtraInfo.setDeviceType(currDevice.deviceInfo.deviceType);
            logExtraInfo.setSimStatus(currDevice.deviceInfo.net_status);
            logExtraInfo.setBleData(bleData);
        }
        logExtraInfo.setIs4GDevice(is4G);
        String user_loginID = getHelper().getConfig("LAST_USER_NAME");
        logExtraInfo.setUser_loginID(user_loginID);
        // HTML escaping is off, so the JSON extras are sent as written.
        String infoJson = new GsonBuilder().disableHtmlEscaping().create().toJson(logExtraInfo);
        SetupUtil.updateBeanLog(new AddDevFailBean()
                .setErrCode(code)
                .setErr_desc(errmsg)
                .setUid(localUid)
                .setNet_type_e(type)
                .setTemp_token(token)
                .setExtra_info(infoJson)
                .setTrack_id(UserManager.getInstance().getAddDeviceTrackId())
                .setErr_scope_e(detail)
        );

    }


    @Override
    public void CallbackNetConfigStatus(int status, int statusCode, DeviceInfo deviceInfo, int wifiSingal) {

    }

    @Override
    public void CallWifiConfigToAddDevice(int type, Bundle bundle) {

    }

    /**
     * On 4G adds, a login ICCID replaces the device ICCID and the bind ICCID.
     */
    public void DeviceLoginCallbackToUiInterface(String uid, byte[] serviceType, byte[] ex_function_1, String iccid) {
        if (currDevice != null && currDevice.deviceInfo != null) {
            if (is4G && !TextUtils.isEmpty(iccid)) {
                currDevice.deviceInfo.iccid = iccid;
                currDevice.deviceInfo.mainiccid = iccid;
                bindIccidStr = iccid;
            }
            LogUtils.dTag(TAG, "DeviceLoginCallbackToUiInterface  did=" + uid + ",iccid=" + iccid + ",uboxProNewFunction=" + currDevice.deviceInfo.uboxProNewFunction);
        }
    }


    /**
     * Maps P2P client states. -2006 and -2007 fail at once with 809. -2005 and -2013 save a code
     * and retry with the other default password. -2004, -2003 and 6 save a code and retry with the
     * same password. 3, 4 and 5 mean connected and lead to setup or the server add.
     */
    public void DeviceStateCallbackToUiInterface(String did, int sid, int state) {
        if (!isActivityRunning) {
            return;
        }
        if (connectionReleasedForSimSettings) {
            return; //释放了连接
        }
        LogUtils.dTag(TAG, "DeviceStateCallbackToUi  state=" + state + ",is4G=" + is4G + ",isConnected=" + isConnected + ",defaultPwd=" + defaultPwd + ",did=" + did + ",sid=" + sid);

        switch (state) {
            case -2007:
            case -2006: //密码无效
                failedAddP4P(809, "");
                break;
            case -2005:
                saveErrorCodeForUpdateLog(803, null);
                retryConnectP4P(true);
                break;
            case -2004:
                saveErrorCodeForUpdateLog(802, null);
                retryConnectP4P(false);
                break;
            case -2003:
                saveErrorCodeForUpdateLog(805, null);
                retryConnectP4P(false);
                break;
            case -2013:
                saveErrorCodeForUpdateLog(806, null);
                retryConnectP4P(true);
                break;
            case 6: //连接超时
                saveErrorCodeForUpdateLog(815, null);
                LogUtils.dTag(TAG, "DeviceStateCallbackToUi  TIMEOUT,state=" + state + ",isConnected=" + isConnected + ",defaultPwd=" + defaultPwd + ",retryCount=" + retryCount);
                retryConnectP4P(false);
                break;

            case 3:
            case 4:
            case 5: //连接完成
                if (currDevice != null) {
                    // Adds the connected device to the shared list if it is not there yet.
                    if (DeviceManagerment.getDevice(currDevice.getUid()) == null) {
                        DeviceManagerment.DeviceList.add(currDevice);
                        UbiaApplication.isGetDeviceList = true;
                    }
                }
                isConnected = true;
                //执行 可连接，可设置 setupDevice();
                finishLoginP4PNextDoing();
                break;
            default:
                break;
        }
    }

    /**
     * The three P2P callbacks are delivered on the main thread, where the handlers and LiveData
     * updates run.
     */
    @Override
    public void registerRxBus() {
        super.registerRxBus();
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
     * Registers for the Bluetooth EventBus events; onDestroy removes the registration.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.iTag(TAG, "onCreate===============");
        wifiAdmin = new WifiAdmin(getApplication());
        EventBus.getDefault().register(this);
    }

    /**
     * Starts an attempt, or resumes one when the page comes back. If a result is already recorded,
     * a confirmed success is applied when addSuccess has not finished. If a failure query is
     * pending, it is left to finish. Otherwise the tracker, progress timer, chosen transport and
     * result polling all start.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (connectTracker().hasResult()) {
            AddDeviceConnectTracker tracker = connectTracker();
            Long function = tracker.confirmedSuccessFunction(addDeviceRequestId, selectUidStr,
                    currDevice == null ? null : currDevice.getUid());
            if (function != null && !isAddSucessFinish) {
                addSuccess(function);
            }
            return;
        }
        if (failureInfoPending) {
            return;
        }
        connectTracker().start(!TextUtils.isEmpty(addDeviceTempToken));
        LogUtils.dTag(TAG, "onStart,Device=null?" + (currDevice == null) + ",isBle=" + isBle + "，ssid=" + ssid + "，is4G=" + is4G + ",uid=" + selectUidStr);
        isConnected = false;
        startCurrentTask();
        if (isBle) {
            mRepository.startScanBleCheck();
            myBleHandler.postDelayed(mStartBleScanRunable, 300);
        } else {
            connectCamera();
        }
        // The polling budget is reset only when no poll is queued, so a repeated onStart does not
        // extend it.
        if (!sendInfoToServerHandler.hasMessages(ADD_SERVER_HANDLER_CONTINUE)) {
            timeOut = REQUEST_TIMEOUT_MAX;
            sendInfoToServerHandler.sendEmptyMessageDelayed(ADD_SERVER_HANDLER_CONTINUE, REQUEST_TIMEOUT_COUNT_TIME);
        }
    }

    /**
     * The pending failure is reported before cancelling, because cancelFailureInfoRequest clears
     * failureInfoPending.
     */
    @Override
    public void onCleared() {
        recordPendingFailure();
        cancelFailureInfoRequest();
        super.onCleared();
        if (disposable != null) disposable.dispose();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Reports any pending failure first, then stops every timer and restores the volume before
     * unregistering from EventBus.
     */
    @Override
    public void onDestroy() {
        recordPendingFailure();
        cancelFailureInfoRequest();
        super.onDestroy();
        restoreAudioVolume();
        stopAllRunningTask();
        EventBus.getDefault().unregister(this);
        LogUtils.iTag(TAG, "onDestroy==================");
    }

    /**
     * Leaving the page stops the P2P client, the Bluetooth scan and the progress timer. Queued
     * handler messages stay until stopAllRunningTask.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopConnect();
        stopScanBle();
        cancelTimeoutTimer();
    }

    /**
     * Removes every queued message and runnable from all four handlers, including the progress
     * ticks. In advertising mode it also stops scanning and advertising; a GATT link is left open.
     */
    public void stopAllRunningTask() {
        sendInfoToServerHandler.removeCallbacksAndMessages(null);
        setInfoP4PHandler.removeCallbacksAndMessages(null);
        myBleHandler.removeCallbacksAndMessages(null);
        if (isBle&&currDevice!=null && currDevice.bleType != Device.BLE_TYPE_GATT){
            BleManager.stopScanBle();
            BleManager.stopAdvertising();
        }
        progressHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Does nothing once the connection was released for SIM settings.
     */
    public void stopConnect() {
        if (currDevice != null) {
            if (!connectionReleasedForSimSettings) {
                currDevice.stopClient();
            }
        }
    }


    public void releaseBleTask() {
        mRepository.releaseBle();
    }


    /**
     * Stops the client before setting the flag, because stopConnect skips stopping once the flag
     * is set. After that, P2P callbacks and reconnects are ignored.
     */
    public void releaseConnectionForSimSettings() {
        stopConnect();
        connectionReleasedForSimSettings = true;
        stopAllRunningTask();
        cancelTimeoutTimer();
    }
}
