/*
 * Drives one relay-binding attempt, from the screen's start to a success or failure result
 * published through LiveData. onStart starts a progress ticker that times out after 100 ticks,
 * starts the P4P client on currDevice and queues the first server poll. P4P status, login and
 * IOCtrl replies arrive through RxBus on the main thread and steer the flow: a connected state
 * queues an add request, and its returned zj_token is handed with passwordMD5 to a background
 * setup of the relay. An IOCtrl reply with command 33 ends in addSuccess, while failure states,
 * server errors and timeouts end in failedAdd, bindFailed or onProgressTimeout. selectUidStr,
 * currDevice, passwordMD5 and the three Handlers are shared by every path, so initConnectData and
 * the localInfo field must be set before onStart for the add request and setup to proceed, and
 * stopAllRunningTask is what halts every pending step.
 */
package cn.sylato.device.ui.relay;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.UBell.R;
import cn.sylato.UbiaApplication;
import cn.sylato.bean.AddDevFailBean;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.LogExtraInfo;
import cn.sylato.bean.json.DeviceListJsonBean;
import cn.sylato.device.bean.TempLocalToken;
import cn.sylato.device.data.AddevConfig;
import cn.sylato.device.repository.DeviceRepository;
import cn.sylato.device.util.ReportAliUtil;
import cn.sylato.manager.UserManager;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mv.data.busevent.IoCtrlEvent;
import cn.sylato.mv.data.busevent.PlayerEventClientLoginCB;
import cn.sylato.mv.data.busevent.PlayerEventClientStatusCB;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.util.MD5Util;
import cn.sylato.util.SetupUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.UbiaUtil;
import cn.sylato.util.WifiAdmin;

import com.cysatec.Device;
import com.cysatec.bean.AdvancedSettings;
import com.cysatec.database.DeviceDB;
import com.cysatec.deviceHandle.SettingUtil;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sylato.IOTC.Packet;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddV2ReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddV2Request;
import com.sylato.serverapi.type.UbiaApiType_DeviceAlexaUstReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceAlexaUstRequest;
import com.sylato.serverapi.type.UbiaApiType_DeviceTempTokenReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceTempTokenRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import voice.encoder.VoicePlayer;

/**
 * Holds the state of a single bind attempt; the screen observes the public MutableLiveData fields
 * and the callbacks below mutate the plain fields on the main thread.
 */
public class AddevConnectRelayScanViewModel extends
        BaseAbViewModel<DeviceRepository> {

    private final String TAG = "ConnectRelayScan";
    /**
     * UID of the device being bound; it is replaced by a UID from the server (poll reply or device
     * list) whenever that UID is longer than 6 characters, and it is the key for reporting,
     * logging and the local database rows.
     */
    public String selectUidStr = "";
    private int familyId;

    /**
     * In the shown code only DIALOG_NET_CHECK is posted here, by bindFailed and by a poll that
     * fails after the countdown has dropped below 90.
     */
    public MutableLiveData<Integer> uiHandlerMessage = new MutableLiveData<>();
    public volatile int messageCode = 0;
    public MutableLiveData<Boolean> gotoFailInfo = new MutableLiveData<>();
    public MutableLiveData<Boolean> gotoSetupData = new MutableLiveData<>();
    /**
     * Progress value from 1 to 100, posted once per ticker step; 100 is posted together with the
     * timeout.
     */
    public MutableLiveData<Integer> processcountData = new MutableLiveData<>();
    public MutableLiveData<Integer> showNoFeeDialogData = new MutableLiveData<>();
    public MutableLiveData<Boolean> checkBle4GP4pData = new MutableLiveData<>();
    public MutableLiveData<Boolean> goTimeOutDialog = new MutableLiveData<>();
    /**
     * Receives the text chosen by getErrorMsg when failedAdd runs.
     */
    public MutableLiveData<String> goFailInfoMsgData = new MutableLiveData<>();
    /**
     * Posted with selectUidStr once addSuccess runs, so the UID shown is the one adopted last.
     */
    public MutableLiveData<String> congratulationsData = new MutableLiveData<>();
    public MutableLiveData<Boolean> loginTimeoutDialogData = new MutableLiveData<>();
    public MutableLiveData<Boolean> showConnectDialogData = new MutableLiveData<>();
    public MutableLiveData<TempLocalToken> mTempTokenData = new MutableLiveData<>();
    public String scanResultString;
    private Disposable disposable;
    public boolean isConnected;
    /**
     * Set by initConnectData, and replaced in loadMyCameraListFromWebServer by the relay-listed
     * device whose UID matches a server entry belonging to selectUidStr.
     */
    public Device currDevice;
    public String devName;
    public DeviceDB deviceDB;
    public String ssidName;
    public DeviceInfo mDevInfo;
    public WifiAdmin wifiAdmin;
    public String wifiKey;
    public boolean is4G = true;
    /**
     * Request id that queryAddDevice polls; while it is null a poll tick does nothing and no
     * further tick is scheduled.
     */
    public String addDeviceRequestId;
    public String addDeviceTempToken;

    public final long CONNECT_TIME3000 = 3000;
    public final long CONNECT_TIME2000 = 2000;
    public final long CONNECT_TIME1000 = 1000;
    /**
     * Seconds left for server polling; each poll tick subtracts 5, so 180 lasts 36 ticks of 5 s
     * each.
     */
    public int timeOut = 180;
    /**
     * Poll interval, kept equal to the 5 subtracted from timeOut per tick so timeOut stays a count
     * of seconds.
     */
    public final long REQUEST_TIMEOUT_COUNT_TIME = 5 * 1000;
    public int setupCount = 0;
    /**
     * reConnect runs while retryCount is at most 20, so counting from 0 it allows 21 reconnects
     * before going quiet.
     */
    public final int MAX_RETRY_CONNECT_P4P = 20;
    public final int MAX_SETUP_COUNT = 10;
    public int retryCount = 0;
    /**
     * Current P4P password; retryConnectP4P cycles it admin-to-iotCam31-to-empty, and null or
     * empty makes reConnect use the password-less start.
     */
    public String defaultPwd;
    public String defaultPwdA = "admin";
    public String defaultPwdB = "iotCam31";
    private Runnable progressRunnable;
    public int processCount = 0;
    /**
     * Gate for the progress ticker: a queued tick returns at once when this is false, so clearing
     * it stops the ticker even if its runnable is still posted.
     */
    public boolean processConnecting = false;
    /**
     * Bound to the main looper, so ticker steps run on the UI thread whichever thread calls
     * startCurrentTask.
     */
    private final Handler progressHandler = new Handler(Looper.getMainLooper());
    /**
     * Selects the timeout error code (901 versus 924) and the bind type written by updateLog.
     */
    public boolean isBle = true;
    public String bleData;

    public boolean isRelay = false;
    /**
     * Filled from the IOCtrl command 35 reply; emptied before each refill.
     */
    public List<Device> relayDeviceList = new ArrayList<>();
    /**
     * zj_token from the add-device reply; cleared in connectRelay so a token from an earlier
     * attempt never reaches setupRelayDevice.
     */
    public String boxToken;
    /**
     * Supplies family id, zone, coordinates and country code for the add request and the relay
     * setup; nothing in this class assigns it, so the caller must.
     */
    public LocalInfo localInfo;
    /**
     * 16-character view password generated per attempt; it is sent to the server as login_pwd,
     * stored in the database and pushed to the relay.
     */
    public String passwordMD5;
    public VoicePlayer player;
    private String country;
    public String apn;
    public String apnInfo;
    public int pmn;
    public int pkg;
    public String issues;
    /**
     * Decides whether the add request carries zj_type zj_camera or zj_router.
     */
    public boolean isRelayCamera = false;
    /**
     * Decides whether setupRelayDevice updates an existing box row or adds a new one.
     */
    public boolean isReplaceSetup = false;
    public boolean isNeedConnectP4PAfterBleUid = false;
    public String bindIccidStr;
    public String bindUidStr;
    public int bellCount = 0;
    public boolean isLineConnectNoWifi;
    public String tip;
    public String titleIM = "";
    public boolean hasFinishLoginP4P = false;
    /**
     * Copy of the last error code passed to updateLog.
     */
    public int uplogErrorCode = 0;
    /**
     * Both alexa fields are copied from every successful poll reply that carries data.
     */
    public int alexa_service;
    public int alexa_is_bound;

    // handler msg
    public static final int BLE_HANDLER_BINDING = 0; // 匹配中....
    public static final int BLE_HANDLER_CONNECTING = 8;  // 匹配中....
    public static final int HANDLER_SET_DEV_INFO = 0; // 上传设备名称和绑定信息
    public static final int HANDLER_WIFI_GATT_BIND = 5; // 蓝牙绑定成功
    public static final int DIALOG_PARE_INFORM = 2; //配网超时的通知
    /**
     * Code posted to uiHandlerMessage to ask the screen for its network-check dialog.
     */
    public static final int DIALOG_NET_CHECK = 6; //网络检测通知

    /**
     * Drives the server poll; each ADD_SERVER_HANDLER_CONTINUE message runs one queryAddDevice,
     * and only queryAddDevice schedules the next one.
     */
    private Handler sendInfoToServerHandler;
    public static final int ADD_SERVER_HANDLER_CONTINUE = 0; // 上传服务器信息成功，检测设备结果  服务器开始推送
    public static final int ADD_SERVER_HANDLER_TIMEOUT = 2; // 上传服务器信息过程中超时

    /**
     * Serialises P4P work: reconnects and the delayed add-device request are queued here so
     * duplicates can be detected with hasMessages.
     */
    private final Handler setInfoP4PHandler;
    public static final int P4P_HANDLER_CONNECT = 0; // P4P连接
    public static final int P4P_HANDLER_RECONNECT = 6; // P4P重新连接
    public static final int P4P_HANDLER_GET_TOKEN = 8; // 请求服务器token

    private DeviceRepository mRepository;

    /**
     * Handler(Callback) binds each handler to the looper of the constructing thread, so this
     * ViewModel has to be created on a thread with a looper, in practice the main thread.
     */
    public AddevConnectRelayScanViewModel(@NonNull Application application, DeviceRepository mRepository) {
        super(application, mRepository);
        this.mRepository = mRepository;
        sendInfoToServerHandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case ADD_SERVER_HANDLER_CONTINUE:
                        // 上传中----，还没有返回结果
                        timeOut -= 5;
                        // Polling stops once the countdown reaches zero; starting at 180 and
                        // stepping by 5 it lands on zero at the 36th tick.
                        if ((timeOut==0)) {
                            sendInfoToServerHandler.removeMessages(ADD_SERVER_HANDLER_CONTINUE);
                        } else if (addDeviceRequestId!=null && sendInfoToServerHandler != null) {
                            queryAddDevice();
                        }
                        break;
                    case ADD_SERVER_HANDLER_TIMEOUT:
                        //  过程中超时
                        bindFailed();
                        break;
                }
                return false;
            }
        });
        setInfoP4PHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case P4P_HANDLER_RECONNECT:
                        // Queued by retryConnectP4P 2 s after a failed state so the client is not
                        // restarted in a tight loop.
                        reConnect();
                        break;
                    case P4P_HANDLER_GET_TOKEN:
                        // Sends the add request with the country from setArea as location and the
                        // fresh passwordMD5; currDevice and localInfo must be non-null by the time
                        // this message fires.
                        addDeviceToServerDelay(selectUidStr, devName, country, passwordMD5, String.valueOf(currDevice.deviceInfo.modelNum));
                        break;
                }
                return false;
            }
        });
    }


    /**
     * Uses a separate Device built only for its UID, with the zone id taken from localInfo; called
     * after the poll reports a successful match.
     */
    private void submitTicket() {
        // 提交工单
        Device device = new Device(getApplication());
        device.setUid(selectUidStr);
        device.submitTicket(localInfo.getZoneId(),"");
    }

    /**
     * Removes every pending message and runnable on all three handlers, which ends polling,
     * pending reconnects, a queued add request and the progress ticker at once.
     */
    public void stopAllRunningTask() {
        sendInfoToServerHandler.removeCallbacksAndMessages(null);
        setInfoP4PHandler.removeCallbacksAndMessages(null);
        progressHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Safe to call before initConnectData, since a missing device is simply ignored.
     */
    public void stopConnect() {
        if (currDevice == null) {
            return;
        }
        currDevice.stopClient();
    }


    public void backToFinsh() {
        stopConnect();
    }

    /**
     * Chooses the password for the next reconnect and queues it. With retryPassword the sequence
     * is empty to admin, admin to iotCam31, and iotCam31 to failure 30011, which also stops all
     * tasks; any other value is kept unchanged. Without retryPassword the password is cleared so
     * the password-less start is used.
     */
    public void retryConnectP4P(boolean retryPassword) {
        // Dropping an already queued reconnect keeps at most one pending, so the 2 s delay
        // restarts from this call.
        if (setInfoP4PHandler.hasMessages(P4P_HANDLER_RECONNECT)) {
            setInfoP4PHandler.removeMessages(P4P_HANDLER_RECONNECT);
        }
        if (currDevice != null) {
            LogUtils.iTag(TAG, "retryConnectP4P currRouter=" + currDevice.getUid() + ",defaultPwd=" + defaultPwd + ",retryCount=" + retryCount);
        }
        if (retryPassword) {
            if (TextUtils.isEmpty(defaultPwd)) {
                defaultPwd = defaultPwdA;
            } else if (defaultPwd.equals(defaultPwdA)) {
                defaultPwd = defaultPwdB;
            } else if (defaultPwd.equals(defaultPwdB)) {
                defaultPwd = "";
                failedAdd(30011, "");
                return;
            }
        } else {
            defaultPwd = null;
        }

        // Reconnect runs after 2 s on the P4P handler; reConnect then checks the retry limit.
        setInfoP4PHandler.sendEmptyMessageDelayed(P4P_HANDLER_RECONNECT, CONNECT_TIME2000);
    }

    /**
     * Each call counts one attempt and restarts the client; once retryCount has passed 20 nothing
     * happens and no failure is reported from here, so the progress timeout ends the attempt.
     */
    public void reConnect() {
        if (currDevice == null) {
            return;
        }
        if (retryCount <= MAX_RETRY_CONNECT_P4P) {
            retryCount++;
            // The running client is stopped first so only one client session exists per device.
            currDevice.stopClient();
            if (!TextUtils.isEmpty(defaultPwd)) {
                currDevice.startClient(defaultPwd);
            } else {
                currDevice.startClient(false, false);
            }
        }
    }


    /**
     * Resets counters and prepares currDevice. The device in AddevConfig is reused only when its
     * UID contains selectUidStr as a substring, for example a stored UID ABC123XYZ with
     * selectUidStr 123; an empty selectUidStr always builds a new Device with the admin password.
     */
    public void initConnectData() {
        retryCount = 0;
        setupCount = 0;
        defaultPwd = defaultPwdA;
        if (AddevConfig.get().currDevice == null || TextUtils.isEmpty(selectUidStr) || AddevConfig.get().currDevice.getUid() == null || !AddevConfig.get().currDevice.getUid().contains(selectUidStr)) {
            currDevice = new Device(getApplication(), selectUidStr, defaultPwd);
        } else {
            currDevice = AddevConfig.get().currDevice;
        }
        currDevice.deviceInfo.owner = 1;
        // Names over 32 characters are cut to their first 31; a 40-character name becomes 31
        // characters, while a name of exactly 32 is kept whole.
        if (devName != null && devName.length() > 32) {
            currDevice.deviceInfo.nickName = devName.substring(0, 31);
        } else {
            currDevice.deviceInfo.nickName = devName;
        }
        // A new view password is generated on every call, so calling this again changes what later
        // requests send.
        initP4PPasswordMD5();
    }

    /**
     * Hashes the configured user name joined with a 128-bit random number in hex and keeps
     * characters 8 to 23 of the hex digest, which gives 16 characters. If that throws or yields
     * nothing, the first 16 characters of a random MD5 are used when it is longer than 16;
     * otherwise the previous value stays.
     */
    private void initP4PPasswordMD5() {
        try {
            String mUserId = getHelper().getConfig("USER_NAME") + new BigInteger(128, new SecureRandom()).toString(16);
            passwordMD5 = MD5Util.string2MD5(mUserId).substring(8, 24);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(passwordMD5)) {
            String md5 = MD5Util.generateRandomMD5();
            if (md5.length() > 16) {
                passwordMD5 = md5.substring(0, 16);
            }
        }
        LogUtils.dTag(TAG, "initP4PPasswordMD5 passwordMD5=" + passwordMD5);
    }


    
    /**
     * P4P登录后回调
     */
    public void DeviceLoginCallbackToUiInterface(String did, byte[] function, byte[] function1, String iccid) {
        // Of the arguments only did and iccid are read; the iccid is stored on currDevice for the
        // add request and the logs.
        LogUtils.dTag(TAG, "DeviceLoginCallback 登录P4P回调  did=" + did + ",iccid=" + iccid);

        if (currDevice != null && currDevice.deviceInfo != null) {
            currDevice.deviceInfo.iccid = iccid;
            // Index 18 exists only when the array is longer than 18; the flag byte there and
            // uboxProNewFunction are then forced to 1.
            if (currDevice.deviceInfo.ex_function_1 != null && currDevice.deviceInfo.ex_function_1.length > 18) {
                LogUtils.dTag(TAG, "DeviceLoginCallback 登录P4P回调  did=" + did + ",iccid=" + iccid + ",ex_function1_18=" + currDevice.deviceInfo.ex_function_1[18]);
                currDevice.deviceInfo.ex_function_1[18] = 1;
                currDevice.deviceInfo.uboxProNewFunction = 1;
            }
        }


        // Login counts as finished even when currDevice is missing.
        hasFinishLoginP4P = true;
    }

    /**
     * P4P状态改变后回调
     */
    public void DeviceStateCallbackToUiInterface(String did, int useless, int state) {
        // Callbacks that arrive while the screen is not running are dropped, so no reconnect or
        // add request starts in the background.
        if (!isActivityRunning) {
            return;
        }
        // States are grouped only by how the code reacts: 3 to 5 start the server add, -2007 and
        // -2006 fail with 30011, -2013, -2004, -2003 and 6 reconnect without a password, and -2005
        // reconnects with the next password; any other state is ignored.
        switch (state) {
            case 3:
            case 4:
            case 5:
                // 登录P4P 成功后 去请求服务器绑定
                LogUtils.dTag(TAG, "DeviceState 设备连接状态回调  DeviceState OK,state=" + state + ",is4G=" + is4G + ",isConnected=" + isConnected + ",defaultPwd=" + defaultPwd);
                // The device is registered in the shared DeviceManagerment list only if no device
                // with its UID is there yet, so repeated connected states add it once, and the
                // sticky refresh event lets other screens pick it up.
                if (currDevice != null && DeviceManagerment.getDevice(currDevice.getUid()) == null) {
                    DeviceManagerment.DeviceList.add(currDevice);
                    RxBus.getDefault().postSticky(ConstantsEvent.FEEDBACK_REFRESH_EVENT);
                }
                isConnected = true;
                hasFinishLoginP4P = true;
                // 中继登录成功，开始向服务器请求服务器接口 绑定
                LogUtils.dTag(TAG, "DeviceState 设备连接状态回调  isRelay OK,selectUidStr=" + selectUidStr + ",did=" + did);
                // Debounced through the P4P handler, so several connected states within 2 s still
                // produce a single add request.
                addDeviceToServerDelay();
                break;
            case -2007:
            case -2006:
                failedAdd(30011, "");
                break;
            case -2013:
            case -2004:
            case -2003:
            case 6:
                LogUtils.dTag(TAG, "DeviceState 设备连接状态回调  TIMEOUT,state=" + state + ",is4G=" + is4G + ",isConnected=" + isConnected + ",defaultPwd=" + defaultPwd + ",retryCount=" + retryCount);
                hasFinishLoginP4P = false;
                // A reconnect that is already queued is left alone so state bursts do not stack
                // restarts.
                if (!setInfoP4PHandler.hasMessages(P4P_HANDLER_RECONNECT)) {
                    retryConnectP4P(false);
                }
                break;
            case -2005:
                LogUtils.dTag(TAG, "DeviceState 设备连接状态回调 state=" + state + ",defaultPwd=" + defaultPwd);
                hasFinishLoginP4P = false;
                if (!setInfoP4PHandler.hasMessages(P4P_HANDLER_RECONNECT)) {
                    // The password-cycling retry; after iotCam31 has been tried, the next -2005
                    // ends the attempt with 30011.
                    retryConnectP4P(true);
                }
                break;
        }
    }


    /**
     * IOCtrl结果回调
     */
    public void IOCtrlResultCallback(int useless, int channel, int command, byte[] datas, int dwDataSize) {
        // Replies are dropped while the screen is not running.
        if (!isActivityRunning) {
            return;
        }
        LogUtils.dTag(TAG,
                "IOCtrl ResultCallback  sid=" + useless + ",channel=" + channel + ",command=" + command);
        if (command == 69) {
            if (datas[6] == 2) {
            }
        }
        // Command 55 refreshes the alexa status from the server; updateAlexaStatus then finishes
        // the bind.
        if (command == 55) {
            updateAlexaStatus();
        }
        // Command 33 is treated as the relay confirming the setup sent by setupRelayDevice; the
        // generated password becomes the view password before the bind completes.
        if (command == 33) {
            LogUtils.dTag(TAG, "IOCtrl  配置中继完成,viewPassword=" + passwordMD5);
            currDevice.deviceInfo.viewPassword = passwordMD5;
            addSuccess(currDevice.deviceInfo.dev_func);
        }

        // Reply layout as read here: byte 4 is the device count and device entries start at byte
        // 8, each 24 bytes long, holding a 20-byte id, a type byte at offset 20 and a
        // little-endian short state at offsets 22 and 23.
        if (command == 35) { //获取中继API搜索设备返回
            // A reply of 4 bytes or fewer leaves bellCount at its previous value.
            if (datas.length > 4) {
                bellCount = datas[4];
            }

            LogUtils.dTag(TAG,
                    "IOCtrl ResultCallback 中继搜索到设备列表,count=" + bellCount);
            byte[] idArray = new byte[192];

            // At most 192 bytes, 8 entries, are copied; a reply shorter than 8 bytes copies
            // nothing and leaves the buffer zeroed.
            System.arraycopy(datas, 8, idArray, 0, Math.max(0, Math.min(192, datas.length - 8)));
            relayDeviceList.clear();

            // With a count of 3 the entries are read at buffer offsets 0, 24 and 48; from a ninth
            // entry on the copy would pass the 192-byte buffer and throw, and the catch below
            // skips that entry.
            for (int i = 0; i < bellCount; i++) {
                try {
                    byte[] tmp = new byte[24];
                    System.arraycopy(idArray, i * 24, tmp, 0, 24);

                    byte[] nameData = new byte[20];
                    System.arraycopy(tmp, 0, nameData, 0, 20);

                    String clientId = new String(nameData, "UTF-8");
                    LogUtils.dTag(TAG, "IOCtrl ResultCallback 中继搜索到设备列表 1 uid=" + clientId + ",type=" + (int) tmp[20] +
                            ",state=" + Packet.byteArrayToShort_Little(tmp, 22));
                    // Each listed device starts with the admin password; its name is filled in
                    // later from the server list.
                    Device device = new Device(getApplication(), clientId, "admin", true);
                    device.setUid(clientId);
                    device.deviceInfo.UUID = clientId;
                    device.deviceInfo.UID = clientId;
                    device.deviceInfo.viewPassword = "admin";
                    relayDeviceList.add(device);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The server list is fetched only when the relay reported at least one device.
            if (!relayDeviceList.isEmpty()) {
                loadMyCameraListFromWebServer();
            }
        }
    }

    /**
     * 从服务器加载设备列表，更新中继下的设备
     */
    private void loadMyCameraListFromWebServer() {
        // The database helper is created lazily and then kept for later calls.
        if (deviceDB == null) {
            deviceDB = new DeviceDB(getApplication());
        }
        String token = getHelper().getConfig("TOKEN");
        DeviceListJsonBean.DeviceList jsonBean = new DeviceListJsonBean().new DeviceList();
        jsonBean.setPage(1);
        jsonBean.setToken(token);
        // Only the first page of the user's device list is requested; the reply arrives through
        // the callbacks below.
        NewApiHttpClient.getInstance().getMyDeviceList(getApplication(), jsonBean,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        // A failed request is only logged; relayDeviceList keeps its entries
                        // without server names.
                        LogUtils.dTag("guo..getMyDeviceList", error.getMessage());
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String result = new String(responseBody);
                            JSONObject jObj = new JSONObject(result);
                            result = jObj.toString();
                            LogUtils.dTag(TAG, "getMyDeviceList" + result);
                            if (jObj.optInt("code") == 0) {
                                DeviceListJsonBean.DeviceList.Result listResult = new Gson().fromJson(result, DeviceListJsonBean.DeviceList.Result.class);
                                if (listResult.getData() != null) {
                                    List<DeviceListJsonBean.DeviceList.Result.DData.DList> listData = listResult.getData().getList();
                                    if (listData != null) {
                                        for (int i = 0; i < listData.size(); i++) {
                                            String uid = listData.get(i).getDevice_uid();
                                            String name = listData.get(i).getName();
                                            String cam_pwd = listData.get(i).getCam_pwd();
                                            String cam_user = listData.get(i).getCam_user();
                                            String location = listData.get(i).getLocation();
                                            int zone_id = listData.get(i).getZone_id();
                                            int family = listData.get(i).getFamily();
                                            int model_dev_type = listData.get(i).getModel_dev_type();
                                            int geo_pos = 0;
                                            if (listData.get(i).getCapabilities() != null) {
                                                for (String fun : listData.get(i).getCapabilities()) {
                                                    // geo_pos becomes 1 when the capabilities contain
                                                    // the string 1_geo_pos, otherwise it stays 0.
                                                    if ("1_geo_pos".equals(fun)) {
                                                        geo_pos = 1;
                                                        break;
                                                    }
                                                }
                                            }

                                            Device device = new Device(getApplication());
                                            device.setUid(uid);
                                            device.deviceInfo.nickName = name;
                                            device.deviceInfo.viewAccount = cam_user;
                                            device.deviceInfo.viewPassword = cam_pwd;
                                            device.deviceInfo.UID = uid;
                                            device.deviceInfo.location = location;
                                            device.deviceInfo.zoneid = zone_id;
                                            device.deviceInfo.familyId = family;
                                            device.deviceInfo.deviceType = model_dev_type;
                                            device.deviceInfo.geo_pos = geo_pos;

                                            // Only entries whose belong field equals selectUidStr
                                            // are written locally and matched against the relay's
                                            // list.
                                            if (selectUidStr.equals(listData.get(i).getBelong())) { //belong不为空，本机判断
                                                // A missing local row is inserted with the server's
                                                // name, password, zone, model and family; an
                                                // existing row only gets name, password and zone
                                                // updated.
                                                if (deviceDB.getLocalDevice(uid) == null) {
                                                    String modelNum = listData.get(i).getModel_num();
                                                    // A model number that is not a decimal integer
                                                    // throws here, and the outer catch then abandons
                                                    // every remaining entry.
                                                    int modelNumInt = Integer.valueOf(modelNum);
                                                    deviceDB.addDevice(name, uid, selectUidStr, "admin", cam_pwd,
                                                            2, 3, 19, 1, "1", "admin", 1, zone_id, "", modelNumInt, family,
                                                            UbiaUtil.isDaylightTime() ? 1 : 0, model_dev_type, geo_pos);
                                                } else {
                                                    deviceDB.updateDeviceInfo(uid, name, cam_pwd, 1, zone_id, "", true);
                                                }

                                                for (Device bell : relayDeviceList) {
                                                    // The relay-listed device with the same UID takes
                                                    // the server name and becomes currDevice;
                                                    // selectUidStr follows it only when the UID is
                                                    // longer than 6 characters.
                                                    if (uid.equals(bell.getUid())) {
                                                        LogUtils.dTag(TAG, "添加设备 :" + name);
                                                        bell.deviceInfo.nickName = name;
                                                        if (uid.length() > 6) {
                                                            selectUidStr = uid;
                                                        }
                                                        currDevice = bell;
                                                    }
                                                }
                                            }
                                        }

                                    }

                                }
                            }
                        } catch (Exception e) {
                            // Any parse or database error ends processing of the rest of the list
                            // without notifying the screen.
                            e.printStackTrace();
                        }

                        super.onSuccess(statusCode, headers, responseBody);
                    }
                });
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the sound player whenever the screen pauses.
        SoundPoolUtil.getInstance().releasePlayer();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping stops the client and the progress ticker but leaves the poll and P4P handler
        // messages queued; onDestroy clears those.
        stopConnect();
        cancelTimeoutTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears all queued handler work; processConnecting is reset as well so a tick already
        // running returns.
        stopAllRunningTask();
        processConnecting = false;
        LogUtils.iTag(TAG, "onDestroy==================");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.dTag(TAG,
                "onStart" + ",Device=null?" + (currDevice == null) + ",isBle=" + isBle + " key=" + wifiKey + ".." + "ssid=" + ssidName + ".." + "is4G=" + is4G +
                        ",uid=" + selectUidStr + ",isRelay=" + isRelay);
        // Flags are reset on every start, so returning to the screen begins a fresh connection
        // cycle.
        isConnected = false;
        isNeedConnectP4PAfterBleUid = false;
        hasFinishLoginP4P = false;
        startCurrentTask();

        // currDevice must already exist from initConnectData; otherwise connectRelay returns
        // without starting anything.
        connectP4PAddCamera();

        // The first poll is queued 5 s after start unless one is already pending, so repeated
        // starts keep a single poll chain.
        if (!sendInfoToServerHandler.hasMessages(ADD_SERVER_HANDLER_CONTINUE)) {
            sendInfoToServerHandler.sendEmptyMessageDelayed(ADD_SERVER_HANDLER_CONTINUE, REQUEST_TIMEOUT_COUNT_TIME);
        }
    }

    public void connectP4PAddCamera() {
        LogUtils.dTag(TAG, "connectP4PAddCamera isRelay=" + isRelay);
        connectRelay();
    }

    private void connectRelay() {
        // Cleared before connecting so setupRelayDevice only sees a token returned during this
        // attempt.
        boxToken="";
        if (currDevice == null) {
            return;
        }
        LogUtils.dTag(TAG, "startClient getUid:" + currDevice.getUid() + " ，viewPassword=" + currDevice.deviceInfo.viewPassword + ",token=" + addDeviceTempToken);
        // The connection outcome arrives later as a PlayerEventClientStatusCB handled by
        // DeviceStateCallbackToUiInterface.
        currDevice.startClient(false, false);
    }

    public void setArea(LocalInfo info) {
        // The upper-cased country code is what the add request sends as location and what the box
        // row stores; familyId feeds the box row too.
        country = info.getCountry_code().toUpperCase();
        familyId = info.getId();
        LogUtils.dTag(TAG, "setArea Country_code:" + country);
    }

    @Override
    public void onCleared() {
        super.onCleared();

        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Each subscription observes on the main thread, so the callbacks touch handler state and
     * fields on the UI thread alongside the Handler callbacks.
     */
    @Override
    public void registerRxBus() {
        super.registerRxBus();

        // 注册RxBus 之 P4P status callback
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventClientStatusCB.class).observeOn(AndroidSchedulers.mainThread()).subscribe(clientStatusCB ->
                {
                    DeviceStateCallbackToUiInterface(clientStatusCB.getDid(), clientStatusCB.getSid(), clientStatusCB.getState());
                }

        ));

        // 注册RxBus 之 P4P login callback
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventClientLoginCB.class).observeOn(AndroidSchedulers.mainThread()).subscribe(clientLoginCB ->
        {
            DeviceLoginCallbackToUiInterface(clientLoginCB.getDid(), clientLoginCB.getFunction(), clientLoginCB.getEx_function_1(), clientLoginCB.getIccid());
        }));

        // 注册RxBus 之 IOCTRL  callback 数据
        addSubscribe(RxBus.getDefault().toObservable(IoCtrlEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(ioCtrlCallback ->
        {
            IOCtrlResultCallback(ioCtrlCallback.getSid(), ioCtrlCallback.getChannel(), ioCtrlCallback.getCommand(), ioCtrlCallback.getData(), ioCtrlCallback.getLen());

        }));


    }

    /**
     * The flag is cleared before the runnable is removed, so a tick already queued still returns
     * without posting progress.
     */
    public void cancelTimeoutTimer() {
        try {
            processConnecting = false;
            if (progressRunnable != null && progressHandler != null) {
                progressHandler.removeCallbacks(progressRunnable);
                progressRunnable = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Progress runs 1 to 100, one step per 1.8 s; the first step runs at once, so step 100 and the
     * timeout come after 99 delays, 178.2 s.
     */
    private void startCurrentTask() {
        cancelTimeoutTimer();
        processConnecting = true;
        processCount = 0;
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (!processConnecting) {
                    return;
                }
                processCount++;
                if (processCount >= 100) {
                    processCount = 100;
                    processcountData.postValue(processCount);
                    // Step 100 is posted before the timeout so the screen shows a full bar with
                    // the timeout dialog.
                    onProgressTimeout();
                } else {
                    LogUtils.dTag(TAG, "processCount=" + processCount);
                    processcountData.postValue(processCount);
                    // 递归
                    progressHandler.postDelayed(this, 1800L);
                }
            }
        };

        progressHandler.post(progressRunnable);
    }

    /**
     * Runs at most once per ticker start, because it clears processConnecting before doing
     * anything else.
     */
    private void onProgressTimeout() {
        if (!processConnecting) {
            return;
        }
        processConnecting = false;
        goTimeOutDialog.postValue(true);
        int errorCode;
        // The error code only depends on isBle: 901 for BLE, 924 otherwise.
        if (isBle) {
            errorCode = 901;
        } else {
            errorCode = 924;
        }
        if (isBle) {
            updateLog(errorCode, "配置超时", "wifi", addDeviceTempToken, "");
        } else {
            updateLog(errorCode, "配置超时", "wifi", addDeviceTempToken, "");
        }
        // The timeout is reported with the current UID and request id so it can be matched to the
        // bind attempt.
        ReportAliUtil.getInstance().reportResult(selectUidStr, false, isBle, true, false, "fail", "timeout", addDeviceRequestId, "device_connect", errorCode, "timeout", 0L);

        LogUtils.dTag(TAG, "TimeoutTimerTask 配置超时 501 ,Token=" + addDeviceTempToken);
        cancelTimeoutTimer();
    }

    /**
     * Builds the add request from currDevice and localInfo; login_pwd is the fresh passwordMD5
     * that is later stored locally and pushed to the relay, and the extended function list is
     * converted from int to long entry by entry.
     */
    @SuppressLint({})
    private void addDeviceToServerDelay(String devicUid, String name, String location, String password, String model_num) {
        LogUtils.dTag(TAG, "addDevice To ServerDelay viewPwd:" + password + ",modelNum=" + model_num + ",devicUid=" + devicUid + ",deviceName=" + name + ",deviceLocation=" + location
                + ",modelType=" + currDevice.deviceInfo.modelType);
        UbiaApiType_DeviceAddV2Request devObj = new UbiaApiType_DeviceAddV2Request();
        devObj.device_uid = devicUid;
        devObj.type = 1;
        devObj.name = name;
        devObj.location = location;
        devObj.model_num = model_num;
        devObj.belong = "";
        devObj.login_id = "admin";
        devObj.login_pwd = password;
        devObj.time_diff = UbiaUtil.getTimeZoneDiffSec();

        // 添加扩展字段类型和功能
        devObj.family_id = localInfo.getId();
        devObj.version = currDevice.deviceInfo.firmwareVersion;
        devObj.dev_func = currDevice.deviceInfo.dev_func;
        devObj.latitude = String.valueOf(localInfo.getLatitude());
        devObj.longitude = String.valueOf(localInfo.getLongitude());
        devObj.dev_type = currDevice.deviceInfo.modelType;
        List<Integer> exFuncParams = SettingUtil.getExFuncPram(currDevice.deviceInfo.dev_ex_func_1);
        List<Long> devFuncEx = new ArrayList<Long>();
        for (int i = 0; i < exFuncParams.size(); i++) {
            devFuncEx.add((long) exFuncParams.get(i));
        }
        devObj.dev_func_ex = devFuncEx;
        LogUtils.dTag(TAG,
                "addDevice  ex_function_1[18]:" + currDevice.deviceInfo.ex_function_1[18]);
        if (isRelayCamera) {
            devObj.zj_type = "zj_camera";
        } else {
            devObj.zj_type = "zj_router";
        }

        // The reply is handled on the main thread. Code 0 with data stores zj_token and starts the
        // relay setup; a non-zero code becomes failedAdd with the server message; an exception
        // while handling or a network error shows the network-check dialog. Code 0 without data
        // starts nothing, leaving the progress timeout to end the attempt.
        ServerApiClient.getApiService().callDeviceAddV2(devObj).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                            if (result != null) {
                                try {
                                    LogUtils.dTag(TAG, "addDevice To ServerDelay response=" + result.toString());
                                    int code = result.getCode();
                                    if (code == 0) {
                                        UbiaApiType_DeviceAddV2ReplyData.Data apiData = (UbiaApiType_DeviceAddV2ReplyData.Data) result.getData();
                                        if (apiData != null) {

                                            boxToken = apiData.zj_token;
                                            ReportAliUtil.getInstance().reportRelayBindResult(devicUid, "relay_device_connecting", "relay_device_add", true,
                                                    addDeviceRequestId, "", "wired", 0, "", "");
                                            LogUtils.dTag(TAG, "添加设备到服务端完成，开始配置中继 boxToken=" + boxToken);
                                            setupRelayDevice(currDevice);
                                        }
                                    } else {
                                        ReportAliUtil.getInstance().reportRelayBindResult(devicUid, "relay_device_connecting", "relay_device_add", false,
                                                addDeviceRequestId, "", "wired", code, result.getMsg(), "api_error");
                                        failedAdd(code, result.getMsg());
                                    }
                                } catch (Exception e) {
                                    LogUtils.eTag(TAG, "addDevice To ServerDelay onSuccess but Exception:" + e.getMessage() + e.getCause());
                                    ReportAliUtil.getInstance().reportRelayBindResult(devicUid, "relay_device_connecting", "relay_device_add", false,
                                            addDeviceRequestId, "", "wired", 0, e.getMessage(), "relay_add_failed");
                                    e.printStackTrace();
                                    bindFailed();
                                }
                            }
                        }, // onNext
                        throwable -> {
                            LogUtils.eTag(TAG, "addDevice To ServerDelay throwable:" + throwable.getMessage() + throwable.getCause());
                            ReportAliUtil.getInstance().reportRelayBindResult(devicUid, "relay_device_connecting", "relay_device_add", false,
                                    addDeviceRequestId, "", "wired", 0, throwable.getMessage(), "network_error");
                            bindFailed();
                        });
    }

    /**
     * 配置中继设备：保存到本地数据库并下发配置
     */
    private void setupRelayDevice(Device device) {
        new Thread() {
            @Override
            public void run() {
                int lbsCode;
                try {
                    // The country code is parsed as hexadecimal, so 1A gives 26; a code such as US
                    // is not hex, and the setup then stops here without reporting, leaving the
                    // progress timeout to end the attempt.
                    lbsCode = Integer.valueOf(localInfo.getCountry_code(), 16);
                } catch (NumberFormatException e) {
                    LogUtils.eTag(TAG, "setupRelayDevice country code not hex:" + localInfo.getCountry_code());
                    return;
                }
                // Marks the device online and owned locally before the relay has confirmed
                // anything.
                device.deviceInfo.Status = getString(R.string.comm_status_online);
                device.deviceInfo.online = true;
                device.deviceInfo.offline = false;
                device.deviceInfo.lineing = false;
                device.deviceInfo.connect_count = 3;
                device.deviceInfo.isPublic = false;
                device.deviceInfo.type = 2;
                device.deviceInfo.viewPassword = passwordMD5;
                device.deviceInfo.owner = 1;
                device.deviceInfo.hardware_pkg = 19;
                // The row is keyed by selectUidStr and devName rather than the device argument's
                // own UID.
                if (isReplaceSetup) {
                    DeviceDB db = new DeviceDB(getApplication());
                    db.updateBoxDevice(devName, selectUidStr, passwordMD5, country, (short) localInfo.getZoneId(), familyId);
                } else {
                    DeviceDB db = new DeviceDB(getApplication());
                    db.addBoxDevice(devName, selectUidStr, passwordMD5, country, (short) localInfo.getZoneId(), familyId);
                }
                String kuid = getHelper().getConfig("USER_KUID_3");
                // If no password exists at this point a new one is generated for the setup call.
                if (TextUtils.isEmpty(passwordMD5)) {
                    initP4PPasswordMD5();
                }
                AdvancedSettings advancedSettings = device.advancedSettings;
                // Sends name, password, zone, country number, zj_token and the configured KUID to
                // the relay.
                advancedSettings.setupRelayDevice(devName, passwordMD5, 2, (short) lbsCode,
                        (short) localInfo.getZoneId(), "", "", boxToken, kuid);
                LogUtils.dTag(TAG, "setupRelayDevice 配置中继:" + device.getUid() + " ,passwordMD5=" + passwordMD5
                        + " ,Country_code()： lbsCode:" + lbsCode + ",boxToken=" + boxToken);
            }
        }.start();
    }

    /**
     * 延迟向服务器请求添加设备
     */

    private void addDeviceToServerDelay() {
        // Queues the add request 2 s later unless one is already pending; the message is handled
        // in the constructor's P4P handler.
        if (!setInfoP4PHandler.hasMessages(P4P_HANDLER_GET_TOKEN)) {
            setInfoP4PHandler.sendEmptyMessageDelayed(P4P_HANDLER_GET_TOKEN, CONNECT_TIME2000);
        }
    }

    /**
     * Only asks the screen for the network-check dialog; no task is stopped here.
     */
    public void bindFailed() {
        uiHandlerMessage.postValue(DIALOG_NET_CHECK);
    }

    @SuppressLint({})
    public void queryAddDevice() {
        UbiaApiType_DeviceTempTokenRequest devObj = new UbiaApiType_DeviceTempTokenRequest();
        devObj.request_id = addDeviceRequestId;  //设备校验的唯一ID

        ServerApiClient.getApiService().callDeviceTempToken(devObj).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                            if (result != null) {
                                try {
                                    int statusCode = result.getCode();
                                    if (statusCode == 0) {
                                        UbiaApiType_DeviceTempTokenReplyData.Data data = (UbiaApiType_DeviceTempTokenReplyData.Data) result.getData();
                                        if (data != null) {
                                            int status = data.status; // 1为检测成功
                                            alexa_is_bound = data.alexa_is_bound;
                                            alexa_service = data.alexa_service;
                                            if (status == 0) { // 服务器持续匹配中
                                                // 继续查询配置结果
                                                sendInfoToServerHandler.removeMessages(ADD_SERVER_HANDLER_CONTINUE);
                                                sendInfoToServerHandler.sendEmptyMessageDelayed(ADD_SERVER_HANDLER_CONTINUE, REQUEST_TIMEOUT_COUNT_TIME);

                                            } else if (status == 1) { // 服务器 设备信息已匹配查询成功
                                                // Calibration and preset flags for the returned UID
                                                // are reset so the new device starts from defaults.
                                                SharedPreferencesMaganger.setCalibration(getApplication(), data.device_uid, false);
                                                SharedPreferencesMaganger.setNewDeviceDeleteAllPresetToServer(getApplication(), data.device_uid, true);
                                                if (data.device_uid != null && data.device_uid.length() > 6) {
                                                    selectUidStr = data.device_uid;

                                                }
                                                // A missing dev_func is passed as 0, which makes
                                                // addSuccess skip the function query.
                                                addSuccess(data.dev_func != null ? data.dev_func : 0);
                                                submitTicket();
                                            } else if (status == 2) { //已经被绑定
                                                if (data.device_uid != null && data.device_uid.length() > 6) {
                                                    selectUidStr = data.device_uid;
                                                }
                                                failedAdd(927, "");
                                            }
                                        }
                                    } else {
                                        failedAdd(result.getCode(), result.getMsg());
                                    }
                                } catch (Exception e) {
                                    LogUtils.eTag(TAG, "queryAddDevice get Exception:" + e.getMessage() + e.getCause());

                                    e.printStackTrace();
                                }
                            }
                        }, // onNext
                        throwable -> {
                            LogUtils.eTag(TAG, "queryAddDevice onFailure =" + throwable.getMessage() + throwable.getCause());
                            sendInfoToServerHandler.removeMessages(ADD_SERVER_HANDLER_CONTINUE);
                            // After n ticks timeOut is 180 minus 5n, so network errors during the
                            // first 18 ticks, about 90 s, are retried silently and from the 19th
                            // tick on the network-check dialog is shown instead.
                            if (timeOut < 90) { //手机需要检测网络情况
                                uiHandlerMessage.postValue(DIALOG_NET_CHECK);
                            } else {
                                sendInfoToServerHandler.sendEmptyMessageDelayed(ADD_SERVER_HANDLER_CONTINUE, REQUEST_TIMEOUT_COUNT_TIME);
                            }
                        });
    }

    @SuppressLint({})
    public void updateAlexaStatus() {
        UbiaApiType_DeviceAlexaUstRequest devObj = new UbiaApiType_DeviceAlexaUstRequest();
        devObj.device_uid = currDevice.getUid();

        ServerApiClient.getApiService().callDeviceAlexaUst(devObj).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                            if (result == null) {
                                return;
                            }
                            try {
                                LogUtils.dTag(TAG, "updateAlexaStatus response:" + result.toString());
                                if (result.getCode() == 0) {
                                    UbiaApiType_DeviceAlexaUstReplyData.Data data = (UbiaApiType_DeviceAlexaUstReplyData.Data) result.getData();
                                    if (data != null) {
                                        currDevice.deviceInfo.alexaStatus = Math.toIntExact(data.alexa_status);
                                    }
                                }
                                addSuccess(currDevice.deviceInfo.dev_func);
                            } catch (Exception e) {
                                LogUtils.eTag(TAG, "updateAlexaStatus onSuccess but Exception:" + e.getMessage() + e.getCause());
                                e.printStackTrace();
                            }
                        }, // onNext
                        throwable -> {
                            LogUtils.eTag(TAG, "updateAlexaStatus throwable:" + throwable.getMessage() + throwable.getCause());
                            addSuccess(currDevice.deviceInfo.dev_func);
                        });
    }

    /**
     * Ends the attempt: all handler work is stopped first so no poll or reconnect can report a
     * failure afterwards, then the success is reported and published and AddevConfig's device is
     * cleared so the next attempt builds a new one.
     */
    public void addSuccess(long dev_func) {
        LogUtils.dTag(TAG, "addSuccess：================,selectUidStr=" + selectUidStr + ",function=" + dev_func);
        stopAllRunningTask();
        ReportAliUtil.getInstance().reportResult(selectUidStr, false, isBle, true, false, "success", "success", addDeviceRequestId, "device_bind", 0, "", 0L);
        congratulationsData.postValue(selectUidStr);
        UbiaApplication.isGetDeviceList = true;
        UbiaApplication.isJustFinishAddDevice = true;
        AddevConfig.get().currDevice = null;
        SoundPoolUtil.getInstance().play(getApplication(), SoundPoolUtil.SOUND_add10_success_fully_charged);
        // Uses selectUidStr, so the calibration flag is reset for the UID adopted last.
        cleanDevice();
        // 从设备获取相关属性
        if (currDevice == null) {
            return;
        }
        // The device function query needs the connected client, so it runs before the client is
        // stopped.
        if (dev_func != 0) {
            currDevice.getFunction(dev_func);
        }
        stopConnect();
    }

    public void cleanDevice() {
        SharedPreferencesMaganger.setCalibration(getApplication(), selectUidStr, false);
    }

    /**
     * Writes a failure log entry. An empty UID is replaced by relay_uid_null, the bind type is ble
     * or scan code from isBle, and the app version is app name plus version, a slash, then Android
     * plus the release, for example App1.2/Android13.
     */
    public void updateLog(int errorCode, String desc, String net_type, String temp_token, String err_scope_e) {
        String uid = selectUidStr;
        if (TextUtils.isEmpty(uid)) {
            uid = "relay_uid_null";
        }
        String bindType = "scan code";
        if (isBle) {
            bindType = "ble";
        }
        LogExtraInfo logExtraInfo = new LogExtraInfo();
        logExtraInfo.setBindType(bindType);
        String appKey = String.format("%s%s/%s%s", getString(cn.sylato.device.R.string.app_name), UbiaApplication.getVersionName(), "Android", Build.VERSION.RELEASE);
        logExtraInfo.setApp_version(appKey);
        if (currDevice != null && currDevice.deviceInfo != null) {
            logExtraInfo.setIs4GDevice(currDevice.deviceInfo.is4GDevice);
            logExtraInfo.setModelnum(currDevice.deviceInfo.modelNum);
            logExtraInfo.setDeviceType(currDevice.deviceInfo.deviceType);
            logExtraInfo.setSimStatus(currDevice.deviceInfo.net_status);
            logExtraInfo.setBleData(bleData);
        }
        logExtraInfo.setUser_loginID(getHelper().getConfig("LAST_USER_NAME"));
        // HTML escaping is disabled so characters such as = and < stay literal in the extra-info
        // JSON.
        String logExtraInfoString = new GsonBuilder().disableHtmlEscaping().create().toJson(logExtraInfo);
        uplogErrorCode = errorCode;
        SetupUtil.updateBeanLog(new AddDevFailBean().setErrCode(errorCode).setErr_desc(desc).setUid(uid)
                .setNet_type_e(net_type).setTemp_token(temp_token).setExtra_info(logExtraInfoString)
                .setTrack_id(UserManager.getInstance().getAddDeviceTrackId()).setErr_scope_e(err_scope_e));

    }

    /**
     * Code 0 is ignored. Otherwise the screen gets the mapped message, BLE scanning stops when
     * isBle is set, and all tasks stop; code 30011 is reported as 927 only after the message was
     * chosen, so the screen still shows the reset hint.
     */
    private void failedAdd(int errCode, String s) {
        if (errCode != 0) { //错误码
            String errMsg = getErrorMsg(errCode);

            LogUtils.dTag(TAG, "failed Add errCode=" + errCode + ",errMsg=" + errMsg + ",api msg=" + s);
            if (!TextUtils.isEmpty(errMsg)) {
                goFailInfoMsgData.postValue(errMsg);
                if (isBle) {
                    mRepository.stopBleScanAdvert();
                }
                stopAllRunningTask();

                if (errCode == 30011) { //错误码  30011 -- 设备已超时未重置，请重置之后再试
                    errCode = 927;
                }
                // errMsg is non-empty inside this block, so the condition holds and the server
                // message s is only logged, never reported.
                if (!TextUtils.isEmpty(errMsg) || TextUtils.isEmpty(s)) {
                    s = errMsg;
                }
                ReportAliUtil.getInstance().reportResult(selectUidStr, false, isBle, true, false, "fail", "fail", addDeviceRequestId, "device_bind", errCode, s, 0L);
                updateLog(errCode, s, "wifi", addDeviceTempToken, "");
            }
        }
    }

    /**
     * Unlisted codes get the generic retry text with the code appended, for example the retry text
     * followed by :927; codes 10015, 30003, 10004 and 30011 get their own strings without the
     * number.
     */
    public String getErrorMsg(int errCode) {
        String errMsg = getString(cn.sylato.device.R.string.add_device_setup_fail_retry) + ":" + errCode;
        switch (errCode) {
            case 10015:
                errMsg = getString(cn.sylato.device.R.string.add_device_gettoken_fail);
                break;
            case 30003:
                errMsg = getString(cn.sylato.device.R.string.login_fail_noexist);
                break;
            case 10004:
                errMsg = getString(cn.sylato.device.R.string.login_fail);
                break;
            case 30011: //错误码  30011 -- 设备已超时未重置，请重置之后再试
                errMsg = getString(cn.sylato.device.R.string.add_4g_noreset);
                break;

        }
        return errMsg;
    }


}
