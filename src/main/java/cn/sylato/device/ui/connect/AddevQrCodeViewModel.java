/*
 * Runs the add-device connection screen: it gets Wi-Fi credentials to a camera through a QR code
 * or sound wave built from LAN config socket data, BLE advertising packets or BLE GATT writes,
 * then logs in to the camera over P2P to push setup and registers it with the server. A
 * five-second server poll of the temp-token status and a three-minute timeout run beside these
 * paths on Handler queues. Results go into a lazily made connect tracker, and async callbacks
 * return early once it holds one. Success ends in addSuccess and failure in
 * doGotoFailPageAndReport, and both stop every handler, timer and LAN config listener. onCreate
 * must run before onStart, because it creates timeoutHandler.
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
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.LogExtraInfo;
import cn.sylato.bean.json.DeviceServiceNewJsonBean;
import cn.sylato.bean.result.ResultBase;
import cn.sylato.bean.result.ResultImGroupsItem;
import cn.sylato.device.R;
import cn.sylato.device.ble.BleAdvertisingModel;
import cn.sylato.device.ble.BleGattModel;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.data.AddevConfig;
import cn.sylato.device.local.LocalDeviceDataStore;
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
import cn.sylato.mv.data.busevent.PlayerEventClientLoginCB;
import cn.sylato.mv.data.busevent.PlayerEventClientStatusCB;
import cn.sylato.mv.data.busevent.RemoveRepairBleDeviceEvent;
import cn.sylato.mv.utils.ReportManager;
import cn.sylato.mv.utils.ThreadUtil;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.http.NetworkUtil;
import cn.sylato.util.ByteUtil;
import cn.sylato.util.MD5Util;
import cn.sylato.util.MyVoicePlayer;
import cn.sylato.util.SetupUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.SoundPoolUtil;
import cn.sylato.util.UbiaUtil;

import com.cysatec.Device;
import com.cysatec.database.DeviceDB;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.interfaceManager.IOCtrlCallBackInterface;
import com.cysatec.interfaceManager.IOCtrlCallbackInterface_Manager;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.VolumeUtils;
import com.google.gson.GsonBuilder;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.steelmate.androidbleadvertisesettings.AppCommonConvertUtils;
import com.sylato.IOTC.IRegisterUBIAListener;
import com.sylato.IOTC.Packet;
import com.sylato.IOTC.WiFiDirectConfig;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddV2ReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddV2Request;
import com.sylato.serverapi.type.UbiaApiType_DeviceCardInfo;
import com.sylato.serverapi.type.UbiaApiType_DeviceInfoV2;
import com.sylato.serverapi.type.UbiaApiType_DeviceTempTokenReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceTempTokenRequest;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceAddUsageRegionTipReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceAddUsageRegionTipRequest;
import com.sylato.serverapi.type.UbiaApiType_GetDevicesInfoReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDevicesInfoRequest;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddRequest;
import com.sylato.serverapi.type.UbiaApiType_ServiceTrialReplyData;
import com.sylato.serverapi.type.UbiaApiType_ServiceTrialRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import voice.StringEncoder;
import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;

/**
 * Takes LAN config results through CallbackNetConfigStatus and camera IO-control replies through
 * IOCtrlResultCallback, while EventBus subscribers take BLE events and RxBus subscribers take P2P
 * state. Most state sits in public fields that must be set before onStart, because the tracker
 * made there and startCurrentTask read selectUidStr, isBle, is4G, the Wi-Fi strings, the temp
 * token, the request id and localInfo.
 */
public class AddevQrCodeViewModel extends BaseAbViewModel<DeviceRepository> implements IRegisterUBIAListener, IOCtrlCallBackInterface

{
    private final String TAG = "AddevQrCodeVM";
    /**
     * Password for the next P2P login. initDelayRunningTask starts it at defaultPwdB, a LAN
     * broadcast switches it to defaultPwdA, and retryConnectP4P rotates or clears it. When it is
     * empty or null, reConnect uses the startClient(false, false) form.
     */
    public String defaultPwd;
    public String serialNumber;
    public DeviceInfo mDevInfo;

    public MutableLiveData<Boolean> loginTimeoutDialogData = new MutableLiveData<>();
    /**
     * Carries bare message codes to the screen. postValue lets any thread send, and LiveData keeps
     * only the latest value if several arrive before the main thread delivers them. The codes sent
     * are HANDLER_SET_DEV_INFO once the camera confirms setup and P4P_HANDLER_RECONNECT when
     * server polling fails late.
     */
    public MutableLiveData<Message> uiHandlerData =  new MutableLiveData<> ();

    /**
     * Codes are read per receiver: setInfoP4PHandler handles HANDLER_SET_DEV_INFO,
     * P4P_HANDLER_RECONNECT and HANDLER_GET_GATT_BIND_RESULT, and the screen reads what
     * uiHandlerData carries. Several constants share a number, so a code has meaning only for the
     * receiver it is sent to.
     */
    public static final int DIALOG_APP_LOGIN_OUT =  99;
    public static final int HANDLER_SET_DEV_INFO =  0;
    public static final int HANDLER_PAIRE_INFORM = 2;
    public static final int HANDLER_INVALID_FML_ADDR = 4;
    public static final int HANDLER_FAIL_BIND = 5;
    public static final int HANDLER_GET_GATT_BIND_RESULT = 5;
    public static final int P4P_HANDLER_RECONNECT= 6;
    public static final int HANDLER_NET_AB_CHECK = 6;
    public static final int HANDLER_SERVER_IS_AB = 7;
    public static final int HANDLER_GOTO_MAIN = 9;
    public static final int HANDLER_DIALOG_APP_NO_SUPPORT = 11;
    public static final int BLE_HANDLER_GET_DEV_INFO = 13;


    /**
     * Codes for myBleHandler. BLE_HANDLER_BINDING and HANDLER_SET_DEV_INFO are both 0, but they go
     * to different handlers and so never meet in one queue.
     */
    public static final int HANDLER_REMOVE_MSG = 0;
    public static final int BLE_HANDLER_BINDING = 0;
    public static final int BLE_HANDLER_CONNECTING = 8;

    /**
     * Codes for addRequestRetryHandler: ADD_HANDLER_REQURY polls the temp-token status, and
     * ADD_HANDLER_ADD_SERVER registers the device with the server.
     */
    public static final int ADD_HANDLER_REQURY = 1;

    public static final int ADD_HANDLER_ADD_SERVER = 2;

    /**
     * 局域网，收到获取云服务列表通知，   防止再次进入添加设备流程
     */
    public boolean isFinishGetUid;
    /**
     * Created on first use by connectTracker() from the values that selectUidStr, is4G, isBle,
     * isRelay4G and addDeviceRequestId hold at that moment. Once it holds a result, server polls,
     * retries and later reports return early.
     */
    private AddDeviceConnectTracker connectTracker;
    /**
     * Set by releaseConnectionForSimSettings and never reset in this class. While it is true,
     * reConnect and the P2P state callbacks do nothing, and onStop leaves the client running.
     */
    private boolean connectionReleasedForSimSettings;
    public volatile int messageCode =  0;
    /**
     * Drives the five-second countdown of voicePlayTimeCount. A java.util.Timer accepts no new
     * tasks after cancel, so initDelayRunningTask makes a new one each time before
     * startWifiConfigTimerCount schedules on it.
     */
    public Timer timeoutTimer;
    /**
     * Main-looper handler made in onCreate. It carries the three-minute timeout, the five-second
     * parameter checks, the delayed timer start and the sound start, and stopAllRunningTask clears
     * all of them at once.
     */
    public Handler timeoutHandler;
    /**
     * Two candidate default login passwords. retryConnectP4P(true) moves from defaultPwdB to
     * defaultPwdA and fails the flow once defaultPwdA has been tried.
     */
    public  String defaultPwdA ="admin";
    public String defaultPwdB ="iotCam31";
    /**
     * Counts setupDevice calls. With MAX_SETUP_COUNT at 10 and a 2-second interval, setup is sent
     * at most ten times, 2 seconds apart.
     */
    public int setupCount = 0;
    /**
     * reConnect runs while this is at most 5, so a flow gets six reconnects (counts 0 to 5) before
     * further calls are ignored.
     */
    public int retryCount = 0;
    /**
     * True when the local database already has the UID; setupDevice then refreshes only status,
     * connect count, type, view password and nickname.
     */
    public boolean isReplaceSetup;
    public int faceDirection  = -1;
    //延迟启动监听时间
    public final long WAIT_FOR_VOICE_PALY_TIME = 800;
    //返回的socket 端口号
    public short socket_src_port=0;
    //返回的外网ip地址
    public int socket_src_ipaddr=0;
    /**
     * Loop flag for getSocketInfo. It is volatile because the loop reads it on a pool thread while
     * other callers, such as onDestroy and IOCtrlResultCallback, clear it.
     */
    public volatile boolean isOnGettingSocket = false;
    /**
     * Encoded sound payload from deSonicConfig; startPlayVioce plays nothing while it is null.
     */
    public String encodeVioceData = null;
    public final long GATT_BINDING_TIME = 3000;
    public final long CONNECT_TIME3000 = 3000;
    public final long CONNECT_TIME2000 = 2000;
    public final long CONNECT_TIME1000 = 1000;
    public final long CONNECT_TIME500 = 500;
    public final long CHECK_WIFI_5G_TIME = 12000;
    /**
     * Screen signals: gotoFailInfoPageData carries the failure text, showCongratulationsData fires
     * on success with null or the UID, and createQRImageUrlData carries the QR text built by
     * getSendData.
     */
    public MutableLiveData<String> gotoFailInfoPageData =  new MutableLiveData<> ();
    public MutableLiveData<String> showCongratulationsData =  new MutableLiveData<> ();
    public MutableLiveData<String> createQRImageUrlData =  new MutableLiveData<> ();
    /**
     * Filled by getSnInfo with the server's device info for the scanned serial number or UID, or
     * with null on any error.
     */
    public MutableLiveData<UbiaApiType_GetInfoForDeviceAddReplyData.Data> mInfoForAddData =  new MutableLiveData<> ();
    /**
     * Temp token for this add attempt. startCurrentTask fails with 816 after five seconds unless
     * it has exactly five characters. startGattBind sends its first five characters, and
     * getSendData embeds it in the QR and sound data.
     */
    public String addDeviceTempToken;
    /**
     * Identifies the add attempt for the temp-token poll; when it is empty, startCurrentTask fails
     * with 814 after five seconds.
     */
    public String addDeviceRequestId;
    /**
     * Last intermediate error recorded by saveUpdateLog; setupTimout reports its code and text
     * instead of the generic timeout code.
     */
    public AddDevFailBean saveAddDevFailBean;
    /**
     * Posted true by getDeviceInfoFromServer only when the server reports that the eSIM is in use.
     */
    public MutableLiveData<Boolean> getDeviceInfoServerData =  new MutableLiveData<> ();
    public String titleIM ="";

    public MutableLiveData<ResultImGroupsItem> imGroupLiveData = new MutableLiveData<>();
    public String ssidStr = "";
    public String ssidKey = "";
    /**
     * Overall limit in seconds (180), used for both the timeout runnable and the sound-wave
     * budget.
     */
    public final int TIMEOUT_SECOND = 3 * 60;
    /**
     * Remaining seconds of sound-wave play. The timer task takes 5 every 5 seconds and stops the
     * player at zero or below. onStart resets it, setupTimout zeroes it, and after a network error
     * queryAddDevice treats a value under 60 as too late to keep polling.
     */
    public int voicePlayTimeCount = 3 * 60;

    /**
     * Camera UID. Throughout the class a value longer than six characters counts as a full UID;
     * anything shorter is treated as absent or as a prefix still to be completed over BLE.
     */
    public String selectUidStr="";
    /**
     * Sequence counter for advertising packets; only its low byte is sent, so it wraps every 256
     * packets.
     */
    public int seq=0;
    public final long REQUEST_TIMEOUT_COUNT_TIME = 1000 * 5;
    public final int MAX_RETRY_CONNECT_P4P = 5;
    public final int MAX_SETUP_COUNT = 10;

    /**
     * Two 16-byte chunks for an SSID or key longer than 16 bytes. getSsidSeg or getWifiKeySeg
     * makes them once, and they are cleared when the device acknowledges the field.
     */
    public List<byte[]> ssidSeg = null;
    public List<byte[]> keySeg = null;
    /**
     * Next advertising command: 0xF2 SSID, 0xF4 key, 0xF6 bind (0xFA for a 4G device), 0xF8 bind
     * query, 0xFB reset. perBle1Data advances it on each device reply, and sendAdvertising builds
     * the packet for it.
     */
    public int currSend = 0xF2;
    /**
     * Index of the chunk being sent for a long SSID or key: 0 for bytes 0 to 15, 1 for the rest.
     */
    public int segnum = 0;
    public VoicePlayer mPlayerVoice;
    /**
     * Family location: zone id, country code, coordinates and id. addDeviceToServer, setupDevice,
     * startAvBind and submitTicket read it with no null check.
     */
    public LocalInfo localInfo;
    public boolean isSendFreeTrialOk = false;
    /**
     * Last advertising reply. onScanResultEvent drops a reply whose hex form equals it, so a
     * repeated scan result does not advance the state machine twice.
     */
    public byte[] lastData;
    public boolean isBle = false;
    public boolean is4G = false;
    public boolean isRelay4G =  false;
    /**
     * 4G 下、没有uid、没有扫码，不能 开始发送声波
     */
    public boolean is4GAndNoScanNoUid = false;
    /**
     * Set on the first online state so the setup loop starts once; nothing in this class resets
     * it.
     */
    public boolean isConnected;
    public boolean isAddSuccess;
    /**
     * Holds getDeviceService's subscription so that onDestroy can dispose it.
     */
    public Disposable disposable;
    public String devAddSucessPassword ="";
    public String freeTrialContent = "Basic";
    public String devName;
    public int alexa_service;
    public int alexa_is_bound;
    /**
     * Device being added. initDeviceData fills it from BleManager, from AddevConfig or with a new
     * Device, and several flow methods read it without a null check.
     */
    public Device currDevice;
    public String videoUid;
    public boolean isNeedGotoQRcode = false;
    //是否需要播放声纹
    public boolean isNeedViocePlay = true;
    /**
     * Makes startPlayVioce start playback once per flow; initDeviceData clears it.
     */
    public boolean isHasStartViocePlay = false;
    public int bleBindCount = 0;
    /**
     * The BLE handler fails the flow on the connect message that follows this many attempts.
     */
    public final int MAX_BLE_CONNECT_COUNT =  5;
    public int gattConnectCount = 0;
    public int scanDevType =  -1;
    public String scanQrTips = "";
    /**
     * The 16-character view password pushed to the camera in setupDevice and sent to the server as
     * the login password.
     */
    public String passwordMD5;
    public String issueUid;
    public boolean isNeedBuyFourPlanPackage = false;
    public boolean isAddSucessFinish = false;
    /**
     * Latest error code chosen for reporting and for the fail guide.
     */
    public int uplogErrorCodeGuide = 0;

    public boolean is5gWifiDevice = false;

    public boolean isNeedTipUsageRegion = false;
    //区域不一致
    public boolean isRegionDiff = false;

    /**
     * Handler(Callback) binds to the looper of the thread that runs the constructor.
     */
    private final Handler myBleHandler;

    /**
     * Music volume from before autoSetAudioVolumn changed it, or -1 if it never ran.
     */
    public int lastVolume = -1;

    public DeviceRepository mRepository;

    public AddevQrCodeViewModel(@NonNull Application application, DeviceRepository repository) {
        super(application, repository);
        // Runs the BLE GATT steps. Each case re-checks that the screen is running, BLE is chosen
        // and the device is GATT, because a delayed message can arrive after any of these changed;
        // when a check fails, the message is simply dropped.
        myBleHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case BLE_HANDLER_CONNECTING:
                        if (isActivityRunning && isBle && currDevice!=null && currDevice.bleType ==  Device.BLE_TYPE_GATT
                                && selectUidStr != null) {
                            // Each CONNECTING message makes one connect attempt. After
                            // MAX_BLE_CONNECT_COUNT attempts, the next message fails the flow with
                            // 716 on 4G or 608 on Wi-Fi, but it logs and reports only while the
                            // tracker has no result yet.
                            if(gattConnectCount < MAX_BLE_CONNECT_COUNT){
                                BleManager.connectGattDevice(selectUidStr);
                                gattConnectCount++;
                            }else {
                                int errCode = 0;
                                if(is4G){
                                    errCode = 716;
                                }else {
                                    errCode = 608;
                                }
                                AddDeviceConnectTracker connectTracker = connectTrackerOf(AddevQrCodeViewModel.this);
                                if(!connectTracker.hasResult()){
                                    updateLogFor(AddevQrCodeViewModel.this, errCode, "蓝牙连接失败，已达到重试上限",
                                            is4G ? "4g":"wifi", addDeviceTempToken, "");
                                    doGotoFailPageAndReport(errCode, "蓝牙连接失败，已达到重试上限", "ble connect retry exhausted");
                                }
                            }
                        }
                        break;
                    case BLE_HANDLER_BINDING:
                        if (isActivityRunning && isBle && currDevice!=null && currDevice.bleType ==  Device.BLE_TYPE_GATT) {
                            // startGattBind ends by queuing BLE_HANDLER_BINDING again, so the
                            // credentials are rewritten every 3 or 6 seconds until
                            // stopAllRunningTask clears this handler.
                            bleBindCount++;
                            startGattBind();
                        }
                        break;
                    case BLE_HANDLER_GET_DEV_INFO:
                        if (isActivityRunning && isBle && currDevice!=null && currDevice.bleType ==  Device.BLE_TYPE_GATT) {
                            // startGattGetDeviceInfo re-queues itself every 3 seconds until
                            // selectUidStr holds a full UID.
                            startGattGetDeviceInfo();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        this.mRepository = repository;
    }

    /**
     * Handles the P2P setup loop, delayed reconnects and the one-shot GATT bind query. It is built
     * during construction, so like myBleHandler it uses that thread's looper.
     */
    Handler setInfoP4PHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(@NonNull Message msg) {

            switch (msg.what) {
                case HANDLER_SET_DEV_INFO:
                    // Each tick calls setupDevice and queues the next tick 2 seconds later, at
                    // most ten times in all. The hasMessages check stops a second chain from
                    // starting if a tick was queued in the meantime. IOCtrlResultCallback ends the
                    // loop early by removing the pending tick once the camera confirms setup.
                    if (setupCount < MAX_SETUP_COUNT) {
                        if (!setInfoP4PHandler.hasMessages(HANDLER_SET_DEV_INFO)) {
                            setupDevice();
                            setInfoP4PHandler.sendEmptyMessageDelayed(HANDLER_SET_DEV_INFO, 2000);
                            setupCount++;
                        }
                    } else {
                        LogUtils.dTag(TAG,"setupDevice 次数超了 setupCount="+setupCount);
                    }
                    break;
                case P4P_HANDLER_RECONNECT:
                    reConnect();
                    break;
                case HANDLER_GET_GATT_BIND_RESULT:
                    startGattCheckBindResult();
                    break;
                default:
                    break;
            }

            return false;
        }
    });

    /**
     * Callable from any thread because it posts through LiveData; queryAddDevice calls it from an
     * io thread.
     */
    public void setUiHandlerMessage(int  msgWhat) {
        Message message = new Message();
        message.what= msgWhat ;
        uiHandlerData.postValue(message);
    }

    /**
     * Runs the server-side steps. ADD_HANDLER_ADD_SERVER copies passwordMD5 into the device's view
     * password just before registering, so the local record matches the password setupDevice
     * pushed.
     */
    public Handler addRequestRetryHandler = new Handler(new Handler.Callback() {


        @Override
        public boolean handleMessage(@NonNull Message msg) {

            switch (msg.what) {
                case ADD_HANDLER_REQURY:
                    queryAddDevice();
                    break;
                case ADD_HANDLER_ADD_SERVER:
                    if(currDevice!=null && currDevice.deviceInfo!=null)
                        currDevice.deviceInfo.viewPassword = passwordMD5;
                    addDeviceToServer();
                    break;
                default:
                    break;
            }

            return false;
        }
    });

    public String buyFourPlanPromptText = null;

    /**
     * Returns false for the eleven status codes listed and true for any other value, zero
     * included.
     */
    public boolean is4GSimCardStatusOk(int sim_state) {
        boolean ok = true;
        switch ( sim_state) {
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
                ok = false;
                break;
            default:
                ok = true;
                break;
        }
        return  ok;
    }

 /**
  * Runs on a pool thread. The token is the first five characters of addDeviceTempToken, or a fixed
  * five-character token when it is shorter. Both zone bytes are the zone id plus 0x30, so zone 3
  * is sent as 0x33; without localInfo, both are the raw value 4.
  */
 public void startGattBind() {
     ThreadUtil.startInPool(() -> {
         String ssidStr = this.ssidStr;
         String ssidKey = this.ssidKey;
         String token = "gXA2M";
         if (!TextUtils.isEmpty(addDeviceTempToken) && addDeviceTempToken.length() >= 5) {
             token = addDeviceTempToken.substring(0, 5);
         }
         byte currLocalInfo = 4;
         byte zoneId = 4;
         if(localInfo!=null){
            currLocalInfo =  (byte) (localInfo.getZoneId()+0x30);
            zoneId = (byte) (localInfo.getZoneId()+0x30);

         }
         LogUtils.iTag(TAG, "start Gatt Bind wifi sendDataToDevice " + "ssid=" + ssidStr
                 + ",token=" + token+",bleBindCount="+bleBindCount);
         byte[] sendMessage = BleGattModel.getInstance().getSsidPassword(ssidStr, ssidKey, token, currLocalInfo, zoneId);
         // A true return takes the sent branch. Otherwise 608 is saved as the pending error for
         // the timeout report. When BleManager says GATT should reconnect, a connect is queued in
         // 3 seconds and the next bind is pushed to 6 seconds, so it runs after the reconnect.
         boolean sendFail = BleGattModel.getInstance().sendDataToDevice(sendMessage);
         long handleTime ;
         if (sendFail) {
             LogUtils.iTag(TAG, "start Gatt Bind wifi sendDataToDevice finish");
             handleTime = CONNECT_TIME3000;
         } else {
             LogUtils.iTag(TAG, "start Gatt Bind 4G 发送失败,重连");
             if(BleManager.isBleShouldConnectGatt()){
                 setBleMessage(BLE_HANDLER_CONNECTING, 3000 );
                 handleTime =  CONNECT_TIME3000 *2;
             }else {
                 handleTime =  CONNECT_TIME3000;
             }
             uplogErrorCodeGuide = 608;
             saveUpdateLog(608, "蓝牙连接失败");

         }

         // Asks for the bind result 2 seconds after each write unless a query is already queued;
         // onBleGattBindResultEvent removes a pending query when any result arrives.
         if(!setInfoP4PHandler.hasMessages(HANDLER_GET_GATT_BIND_RESULT)){
             setInfoP4PHandler.sendEmptyMessageDelayed(HANDLER_GET_GATT_BIND_RESULT, 2000);
         }
         // Re-queues this method and replaces any pending bind, so binding repeats until the flow
         // stops.
         setBleMessage(BLE_HANDLER_BINDING, handleTime);
     });
 }

    /**
     * 向设备查询 gatt 绑定结果
     */
    private void startGattCheckBindResult() {
        // Sends one request per call; the answer comes back as a BleGattBindEvent, not as a return
        // value.
        byte[] sendMessage = BleGattModel.getInstance().checkSsidPasswordBind();
        if(BleGattModel.getInstance().sendDataToDevice(sendMessage)){
            LogUtils.iTag(TAG,"getGattBindResult wifi send finish");
        }
    }

    /**
     * Keeps at most one queued message per code by removing a pending one before queuing the new
     * one. For example, a bind queued for 3000 ms followed by a call with 500 ms leaves only the
     * 500 ms bind. A time of 0 still goes through the queue rather than running inline.
     */
    public void setBleMessage(int what, long  time) {
        if(myBleHandler.hasMessages(what)){
            myBleHandler.removeMessages(what);
        }

        if(time ==0){
            myBleHandler.sendEmptyMessage(what);
        }else {
            myBleHandler.sendEmptyMessageDelayed(what, time);
        }
    }

    public void startGattGetDeviceInfo() {

        // Once a full UID is known, polling stops here because nothing is re-queued. Otherwise the
        // request is sent and repeated after 3 seconds, and the answer arrives as a
        // BleDeviceInfoDataEvent.
        if(selectUidStr!=null && selectUidStr.length() >6){
            LogUtils.iTag(TAG,"start GattGetDeviceInfo Uid.length()>6 ");
            isFinishGetUid =  true;
            return;
        }

        LogUtils.iTag(TAG,"start GattGetDeviceInfo ");
        BleGattModel.getInstance().startGetDeviceInfo(is4G);
        setBleMessage(BLE_HANDLER_GET_DEV_INFO, 3000 );
    }

    public boolean hasExist(){
        // Opens the local database on the calling thread on every call; a stored row for
        // selectUidStr marks the flow as a replacement setup.
        DeviceDB db = new DeviceDB(getApplication());
        Device device = db.getLocalDevice(selectUidStr);
        return  device  !=  null;
    }


    /**
     * Advances the advertising state machine on one device reply, and the caller then advertises
     * the packet for the new currSend. For example, with a 20-byte SSID: the first 0xF2 packet
     * carries bytes 0 to 15 as segment 0. A 0xF3 reply with a non-zero status switches to segment
     * 1 for bytes 16 to 19, and a 0xF3 reply with status 0 clears the chunks and moves on to the
     * key.
     */
    private void perBle1Data(int lastBytes,byte[] data) {
        if (lastBytes == 0xF1) {
            LogUtils.dTag(TAG,"receive type = 0xf1");
            // Reads a big-endian int at offset 10 and picks the first command only when it equals
            // BleManager.MIGICWORD and a UID prefix is known; any other 0xF1 reply leaves currSend
            // as it is.
            int  f1MigicWord  = Packet.byteArrayToInt_Big(data, 10);
            if(BleManager.currUidPrefix!=null && BleManager.MIGICWORD ==  f1MigicWord){
                if (is4G) {
                    currSend = 0xfA;
                }else {
                    currSend = 0xf2;
                }
            }
        }
        // Byte 11 holds the device's status for the SSID packet. An out-of-range read is caught
        // and logged, and the state stays unchanged.
        if (lastBytes == 0xF3) {
            try {
                byte statusBt = data[11];

                Log.d(TAG, "receive type = 0xf3,status=" + statusBt);
                if (statusBt == 0) {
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

        if (lastBytes == 0xf5) {
            LogUtils.dTag(TAG,"receive type = 0xf5");
            try {
                byte statusBt = data[11];
                // Key accepted: a 4G device goes on to 0xFA and any other device to 0xF6. A
                // non-zero status asks for the second key chunk instead.
                if (statusBt == 0) {
                    keySeg = null;
                    segnum = 0;
                    if(currDevice!=null&&currDevice.deviceInfo.is4GDevice) {
                        currSend = 0xfA;
                    }else {
                        currSend = 0xf6;
                    }
                } else {
                    segnum = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (lastBytes == 0xf7) {
            // Bind acknowledged: the following packets become 0xF8 queries, and this reply is
            // parsed for a result.
            currSend = 0xf8;
            LogUtils.dTag(TAG,"receive type = 0xf7");
            queryBle1BindResult(data);
        }

    }

    /**
     * 解析设备返回的绑定结果，失败时上报错误
     *
     * @param data
     */

    private void queryBle1BindResult(byte[] data) {
        // Byte 10 is the result: 0 means pending and does nothing, 0xFF means failure, and other
        // values are ignored. On failure the server poll stops, and the local code at offset 11
        // and the server code at offset 13 are read as shorts. Nothing is reported unless the
        // server code is positive. Local code 3 with a server code above 2000 takes the server
        // path, which reports it as 812 unless it is 30011; anything else goes to the BLE table.
        try {
            byte result = data[10];
            Log.d(TAG, "queryBindResult result=" + (int) result);

            if (result == 0) {
                return;
            }

            if (result == (byte) 0xff) {

                addRequestRetryHandler.removeCallbacksAndMessages(null);
                short errCode = Packet.byteArrayToShort(data, 11);
                short sericeErrCode = Packet.byteArrayToShort(data, 13);

                Log.d(TAG, "queryBindResult result=" + (int) result + ",errCode=" + (int) errCode + ",sericeErrCode=" + sericeErrCode);
                if (sericeErrCode > 0) {
                    if (errCode ==  3   &&  sericeErrCode > 2000 ) {
                        failedAddFromServerApi(sericeErrCode, "设备端返回的绑定服务端错误码", false);
                    } else {
                        bleBindFailed(errCode);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Layout: byte 0 is 0xF2, byte 1 is 1, bytes 2 to 7 are the first six bytes of the UID prefix,
     * byte 8 is the sequence, byte 9 is the full SSID length, byte 10 is the segment index, and
     * from byte 11 come at most 16 SSID bytes. A 10-byte SSID gives 21 bytes; a 20-byte SSID gives
     * 27 bytes per segment, padded to 16. The prefix needs at least six bytes or arraycopy throws.
     */
    private byte[] getSsid() {
        if (BleManager.currUidPrefix != null && ssidStr !=null) {
            byte[] command;
            if (ssidStr.getBytes().length > 16) {
                command = new byte[11 + 16];
            } else {
                command = new byte[11 + ssidStr.getBytes().length];
            }
            command[0] = (byte) 0xf2;
            command[1] = 0x01;
            System.arraycopy(BleManager.currUidPrefix.getBytes(), 0, command, 2, 6);
            command[8] = (byte) (seq++);
            command[9] = (byte) ssidStr.getBytes().length;
            command[10] = (byte) segnum;
            if (ssidStr.getBytes().length > 16) {
                getSsidSeg();

                if (ssidSeg != null && ssidSeg.size() > 0) {
                    byte[] data = ssidSeg.get(segnum);
                    System.arraycopy(data, 0, command, 11, data.length);
                }

            } else {
                byte[] ssid = ssidStr.getBytes();
                System.arraycopy(ssid, 0, command, 11, ssid.length);
            }

            return command;

        }
        return null;

    }

    /**
     * Builds the two chunks once and keeps them until the device acknowledges the SSID; the second
     * chunk is zero-padded to 16 bytes. Only two chunks exist, so the SSID must be 17 to 32 bytes
     * long, and longer input makes arraycopy throw.
     */
    private void getSsidSeg() {
        if(ssidStr ==null) {
            return;
        }
        byte[] ssidByte = ssidStr.getBytes();
        byte[] firstSeg = new byte[16];
        if (ssidSeg == null) {
            ssidSeg = new ArrayList<>();
            System.arraycopy(ssidByte, 0, firstSeg, 0, 16);
            ssidSeg.add(firstSeg);

            byte[] secondSeg = new byte[16];
            System.arraycopy(ssidByte, 16, secondSeg, 0, ssidByte.length - 16);
            ssidSeg.add(secondSeg);
        }

    }

    /**
     * Same layout as getSsid with 0xF4, but without its null checks, so the key and the UID prefix
     * must be non-null. perBle1Data selects 0xF4 only after the SSID has been acknowledged.
     */
    private byte[] getWifiKey() {
        byte[] command;
        if (ssidKey.getBytes().length > 16) {
            command = new byte[11 + 16];
        } else {
            command = new byte[11 + ssidKey.getBytes().length];
        }
        command[0] = (byte) 0xf4;
        command[1] = 0x01;
        System.arraycopy(BleManager.currUidPrefix.getBytes(), 0, command, 2, 6);
        command[8] = (byte) (seq++);
        command[9] = (byte) ssidKey.getBytes().length;
        command[10] = (byte) segnum;
        if (ssidKey.getBytes().length > 16) {
            getWifiKeySeg();
            byte[] data = keySeg.get(segnum);
            LogUtils.dTag(TAG,"getWifiKeySeg：length="+ data.length+",segnum="+segnum);
            System.arraycopy(data, 0, command, 11, data.length);
        } else {
            byte[] key = ssidKey.getBytes();
            System.arraycopy(key, 0, command, 11, key.length);


        }
        LogUtils.dTag(TAG,"getWifiKeyLength："+ command.length);

        return command;

    }

    /**
     * Key counterpart of getSsidSeg, with the same two-chunk limit of 32 bytes; the chunks stay
     * cached until a 0xF5 success clears them.
     */
    private void getWifiKeySeg() {
        if(ssidKey ==null) {
            return;
        }
        byte[] keyByte = ssidKey.getBytes();
        byte[] firstSeg = new byte[16];
        if (keySeg == null) {
            keySeg = new ArrayList<>();

            System.arraycopy(keyByte, 0, firstSeg, 0, 16);
            keySeg.add(firstSeg);

            byte[] secondSeg = new byte[16];
            System.arraycopy(keyByte, 16, secondSeg, 0, keyByte.length - 16);
            keySeg.add(secondSeg);
        }

    }

    /**
     * Layout: byte 0 is currSend (0xF6 or 0xFA), byte 1 is 1, bytes 2 to 7 are the UID prefix,
     * bytes 8 and 9 are the raw zone id, and every byte of the temp token follows. Unlike the GATT
     * bind, the zone gets no 0x30 offset. A missing token, localInfo or prefix is caught, and the
     * method returns null.
     */
    private byte[] startAvBind() {
        try {
            byte[] temToken = addDeviceTempToken.getBytes();
            byte[] command = new byte[10 + temToken.length];
            command[0] = (byte) currSend;
            command[1] = 0x01;
            System.arraycopy(BleManager.currUidPrefix.getBytes(), 0, command, 2, 6);
            command[8] = (byte) localInfo.getZoneId();
            command[9] = (byte) localInfo.getZoneId();
            System.arraycopy(temToken, 0, command, 10, temToken.length);
            return command;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Eight bytes: 0xF8, then 1, then the six-byte UID prefix. Returns null if the prefix is
     * missing or shorter than six bytes.
     */
    private byte[] queryAvBind() {
        try{
            byte[] command = new byte[8];
            command[0] = (byte) 0xf8;
            command[1] = 0x01;
            System.arraycopy(BleManager.currUidPrefix.getBytes(), 0, command, 2, 6);
            return command;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same eight-byte form as queryAvBind, with 0xFB as the command byte.
     */
    private byte[] resetBoardcastF1() {
        try {
            byte[] command = new byte[8];
            command[0] = (byte) 0xfb;
            command[1] = 0x01;
            System.arraycopy(BleManager.currUidPrefix.getBytes(), 0, command, 2, 6);
            return command;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the packet for currSend and starts advertising it. An unknown currSend keeps the
     * empty array, so nothing is sent. A null SSID packet makes it return before logging.
     */
    private void sendAdvertising() {
        LogUtils.dTag(TAG,"" +
                "==============sendAdvertising==============currSend=" + Integer.toHexString(currSend));
        byte[] message = new byte[0];
        if (currSend == 0xf2) {
            message = getSsid();
            if(message==null){
                return;
            }
            LogUtils.dTag(TAG,"sendAdvertising f3 发送SSID:" + AppCommonConvertUtils.bytes2HexString(message));
        } else if (currSend == 0xf4) {
            message = getWifiKey();
            LogUtils.dTag(TAG,"sendAdvertising f4 发送密码,length:" + message.length);

        } else if (currSend == 0xf6 || currSend == 0xfA) {
            message = startAvBind();
            LogUtils.dTag(TAG,"sendAdvertising f6 开始绑定:" + AppCommonConvertUtils.bytes2HexString(message));
        } else if (currSend == 0xf8) {
            message = queryAvBind();
            LogUtils.dTag(TAG,"sendAdvertising f8 查询绑定:" + AppCommonConvertUtils.bytes2HexString(message));
        } else if (currSend == 0xFb) {
            message = resetBoardcastF1();
            LogUtils.dTag(TAG,"sendAdvertising fb 重置到F1:" + AppCommonConvertUtils.bytes2HexString(message));
        }

        if(message !=null && message.length >0){
            BleAdvertisingModel.getInstance().startAdvertisingManufacturerData(message);
        }
    }

    /**
     * Synchronized because it is reached from the main thread, from pool threads and from the io
     * thread of queryAddDevice. The first call fixes the UID, network flags and request id the
     * tracker is made with, so callers must set those first.
     */
    private synchronized AddDeviceConnectTracker connectTracker() {
        if (connectTracker == null) {
            connectTracker = ReportAliUtil.getInstance().newConnectTracker(selectUidStr,
                    is4G, isBle, isRelay4G, addDeviceRequestId);
        }

        return connectTracker;
    }

    /**
     * Unlike connectTracker(), this never creates the tracker, so it shows whether any tracking
     * has started.
     */
    public synchronized boolean hasConnectionState() {
        return connectTracker != null;
    }

    /**
     * Static route into connectTracker() for the BLE handler callback.
     */
    private static AddDeviceConnectTracker connectTrackerOf(AddevQrCodeViewModel viewModel) {
        return viewModel.connectTracker();
    }

    /**
     * Returns whether the success path may go on. If a result is already recorded, it returns that
     * result's success flag, so a second success call continues but one after a failure stops.
     * Otherwise it asks the tracker to mark success. If the tracker declines, its success flag
     * decides; if it accepts, every running task is stopped before true is returned.
     */
    private boolean recordBindingSuccess(long addFunction) {
        AddDeviceConnectTracker connectTracker = connectTracker();
        if (connectTracker.hasResult()) {
            return connectTracker.isSuccess();
        }

        boolean needBindCode = !TextUtils.isEmpty(addDeviceTempToken);
        boolean marked = connectTracker.finishSuccess(addFunction, selectUidStr, isBle, needBindCode);
        if (!marked) {
            return connectTracker.isSuccess();
        }

        stopAllRunningTask();
        return true;
    }

    /**
     * Returns the tracker's answer; doGotoFailPageAndReport and the user-exit reports return early
     * when it is false.
     */
    private boolean reportConnectionResult(String finalStatus, String failReason,
                                           int uplogErrorCode, String description) {
        boolean needBindCode = !TextUtils.isEmpty(addDeviceTempToken);
        return connectTracker().finish(finalStatus, failReason, selectUidStr, isBle, needBindCode,
                uplogErrorCode, description);
    }

    /**
     * 初始化延迟启动 配置时间
     */
    private void initDelayRunningTask() {
        // Resets the per-attempt counters and state, makes a fresh Timer, and starts the Wi-Fi
        // config countdown 500 ms later on timeoutHandler, which onCreate must already have
        // created. The first P2P login tries defaultPwdB.
        LogUtils.iTag(TAG,"initDelayRunningTask is4GAndNoScanNoUid="+is4GAndNoScanNoUid);
        timeoutTimer = new Timer();
        timeoutHandler.postDelayed(() ->  startWifiConfigTimerCount(), 500);
        setupCount = 0;
        retryCount = 0;
        defaultPwd = defaultPwdB;
        isAddSucessFinish =  false;
        isSendFreeTrialOk =  false;
        saveAddDevFailBean = null;
    }

    private void initP4PPasswordMD5() {
        // Makes the 16-character view password from the middle of the MD5 of the user name plus a
        // SecureRandom long (hex characters 8 to 23 of 32). If passwordMD5 is still empty
        // afterwards, it takes the first 16 characters of a random MD5. connectCamera calls this
        // every time, so each new connection pushes a new password.
        try {
            String username = getHelper().getConfig("USER_NAME");
            SecureRandom random = new SecureRandom();
            passwordMD5 = MD5Util.string2MD5(username + random.nextLong()).substring(8, 24);
        }catch (Exception e) {
            e.printStackTrace();
        }
        if(TextUtils.isEmpty(passwordMD5)) {
            String randomMD5 = MD5Util.generateRandomMD5();
            if(randomMD5.length() > 16) {
                passwordMD5 = randomMD5.substring(0, 16);
            }
        }
    }

    /**
     * 启动延迟任务，
     * 根据是蓝牙、还是局域网 执行不同的操作
     */
    private void startCurrentTask() {
        // Order: queue the first server poll in 5 seconds, arm the three-minute timeout (replacing
        // any pending one), then branch on the UID. A full UID goes straight to getSnInfo;
        // otherwise a scanning prompt plays, except for GATT BLE devices.
        if(!addRequestRetryHandler.hasMessages(ADD_HANDLER_REQURY)){
            addRequestRetryHandler.sendEmptyMessageDelayed(ADD_HANDLER_REQURY, 5000);
        }


        timeoutHandler.removeCallbacks(mTimeoutRunable);
        timeoutHandler.postDelayed(mTimeoutRunable,
                1000* TIMEOUT_SECOND );


        if(!TextUtils.isEmpty(selectUidStr) && selectUidStr.length() >6 ){
            isFinishGetUid = true;
            getSnInfo(null, selectUidStr);
        }else {
            isFinishGetUid  = false;
            LogUtils.iTag(TAG, "onStart isBle="+isBle+",selectUidStr="+selectUidStr);
            if(isBle){
                if(currDevice==null ||  currDevice.bleType != Device.BLE_TYPE_GATT) {
                    SoundPoolUtil.getInstance().playDelay(getApplication(),SoundPoolUtil.SOUND_add7_dev_scanning10);
                }
            }else {
                SoundPoolUtil.getInstance().playDelay(getApplication(),SoundPoolUtil.SOUND_add7_dev_scanning10);
            }

        }
        // Sound data is built for LAN flows and for BLE flows without a UID; deSonicConfig decides
        // separately whether it is played.
        if ((TextUtils.isEmpty(selectUidStr) || !isBle) ) {
            checkAndStartViocePlay();
        }

        // Both checks run on timeoutHandler after 5 seconds. If the first check's failure report
        // is accepted, doGotoFailPageAndReport clears timeoutHandler, so the second check, queued
        // for the same moment, never runs. For example, an empty request id plus a four-character
        // token gives only the 814 failure.
        if(TextUtils.isEmpty(addDeviceRequestId)){
            // 5s 后仍缺少 RequestId，直接报错
            timeoutHandler.postDelayed(() -> {

                failedAddFromServerApi(814, "RequestId参数缺失", false);
            },5000);

        }
        if(addDeviceTempToken == null || addDeviceTempToken.length() !=5){
            timeoutHandler.postDelayed(() -> {

                failedAddFromServerApi(816, "TempToken参数异常：" + addDeviceTempToken, false);
            },5000);
        }
    }

    /**
     * 判断是否执行声波开始播放 逻辑
     */
    private void checkAndStartViocePlay() {
        // Skips building sound data once the budget has run out, as it has after setupTimout
        // zeroes it.
        if (voicePlayTimeCount > 0) {
            deSonicConfig();
        }
    }

    /**
     * 收到 服务端返回 成功，才提示 恭喜配置成功
     * 断开 APP 连接的设备
     */
    public void addSuccess(long addFunction) {
        // The tracker gate runs first, on whichever thread called. Off the main thread, the call
        // is re-posted to the main thread and the gate runs again there; by then a result exists,
        // so its success flag lets the call through.
        if (!recordBindingSuccess(addFunction)) {
            return;
        }

        if (Looper.myLooper() != Looper.getMainLooper()){
            new Handler(Looper.getMainLooper()).post(() -> {
                addSuccess(addFunction);
            });
            return;
        }

        // Guards the body so that it runs once even when several success callbacks arrive, such as
        // getDeviceService's onNext and onComplete.
        if(isAddSucessFinish) {
            return;
        }


        if(currDevice == null) {
            initDeviceData();
        }

        this.currDevice.getFunction(addFunction);
        LogUtils.iTag(TAG, "addSuccess："+ "long_power =" +currDevice.deviceInfo.long_power+",alexa_service="+alexa_service+",alexa_is_bound="+alexa_is_bound
        +",selectUidStr="+selectUidStr+",using_card_is_esim="+currDevice.deviceInfo.using_card_is_esim+",has_physical_card="+currDevice.deviceInfo.has_physical_card);
        isAddSucessFinish = true;
        SharedPreferencesMaganger.setCalibration(getApplication(), selectUidStr, false); // 清除校准

        SharedPreferencesMaganger.setNewDeviceDeleteAllPresetToServer(getApplication(), selectUidStr, true);

        // Shares the new device with the app-wide list and flags, drops the hand-off device from
        // AddevConfig and stops every task; the local currDevice stays for the eSIM check.
        checkAddDeviceInList();
        UbiaApplication.isGetDeviceList = true;
        UbiaApplication.isJustFinishAddDevice = true;
        AddevConfig.get().currDevice = null;
        stopAllRunningTask();


        boolean is_need_get_device_service = false;

        // The eSIM check runs only in 4G no-scan mode, with an eSIM in use and a physical card
        // present. It posts either the eSIM signal or the congratulations itself, and BLE is
        // released only when no such check follows.
        if(currDevice!=null && is4GAndNoScanNoUid) {
            DeviceInfo  info =  currDevice.deviceInfo;
            if(info.using_card_is_esim  && info.has_physical_card) {
                is_need_get_device_service =  true;
            }
        }

        if(is_need_get_device_service){
            getDeviceInfoFromServer();
        }else {
            showCongratulationsData.postValue(null);
        }

        RxBus.getDefault().post(new RemoveRepairBleDeviceEvent(0,selectUidStr));

        if(isBle && !is_need_get_device_service){
            releaseBleTask();
        }

    }

    /**
     * Adds the device to the app list if it is missing; otherwise copies its nickname onto each
     * listed device whose UID contains this UID.
     */
    private void   checkAddDeviceInList() {
        if(currDevice == null) {
            return;
        }
        if (!DeviceManagerment.isDeviceListHasThisCamera(currDevice.getUid())) {
            DeviceManagerment.addNewAddDeviceToList(currDevice);
        }
        else {
            for (Device camera : DeviceManagerment.DeviceList) {
                if (camera.getUid() == null)
                    continue;
                if (camera.getUid().contains(currDevice.getUid())) {
                    camera.deviceInfo.nickName = currDevice.deviceInfo.nickName;
                }
            }
        }
    }

    /**
     * Registers this object for IO-control replies before connecting, so the setup confirmation
     * reaches IOCtrlResultCallback. A UID already in the local database switches setupDevice to
     * the replacement branch.
     */
    public void connectAndAddCamera() {
        initCallback();
        LogUtils.dTag(TAG, "addCamera connectAndAddCamera");
        if (hasExist()) {
            isReplaceSetup = true;
        }
        connectCamera();
    }

    public void releaseBleTask(){
        mRepository.releaseBle();
    }

    /**
     * 使用默认密码 P2P 连接设备
     */
    public void connectCamera() {
        // Each call makes a new view password before the client starts with defaultPwd; currDevice
        // is created here if no earlier path set it.
        initP4PPasswordMD5();
        if(currDevice == null) {
            initDeviceData();
        }
        LogUtils.dTag(TAG, " connectCamera defaultPwd=" + defaultPwd + ",selectUidStr="+selectUidStr);
        currDevice.startClient(defaultPwd);
    }


    public void initCallback() {
        IOCtrlCallbackInterface_Manager.getInstance().setCallback(this);
    }



    public void initWiFiDirectConfig() {
        WiFiDirectConfig.registerUBICListener(this);
        // Registers this object as listener before starting, so status callbacks reach
        // CallbackNetConfigStatus; getSocketInfo later polls the same WiFiDirectConfig for its
        // socket.
        WiFiDirectConfig.StartnetConfig("", ssidStr, ssidKey, 2 * 60 * 1000, 1);
        LogUtils.iTag(TAG,"initWiFiDirectConfig ");
    }

    public void unInitWiFiDirectConfig() {
        // Several stop paths call this, so it can run many times in one flow.
        WiFiDirectConfig.StopConfig();
        WiFiDirectConfig.unregisterUBICListener(this);
    }

    /**
     * 局域网配网状态回调，收到设备 UID 后开始连接设备
     */
    @Override
    public void CallbackNetConfigStatus(final int callback_update_status, int channel, DeviceInfo dev, int errorCode) {
        // Ignored for BLE flows. A full UID from a broadcast is adopted only while no full UID is
        // held, or at any time in 4G no-scan mode; the login then uses defaultPwdA and connects.
        // Once a full UID is held in the other modes, later broadcasts are only logged.
        if (dev == null) return;
        if(isBle){
            return;
        }
        LogUtils.dTag(TAG, "局域网广播..CallbackNet,status=" + callback_update_status + ",UID=" + dev.UID +
                ",hardware_pkg=" + dev.hardware_pkg+",pcb="+( dev.pcb & 0x1000000)+",serverrspcode="+errorCode+",reasoncode="+channel + ",selectUidSt="+selectUidStr+",is4GAndNoScanNoUid="+is4GAndNoScanNoUid +",is4G="+is4G+",isBle="+isBle);
        if (dev.UID !=null && dev.UID.length() > 6) {
            if(selectUidStr==null ||  selectUidStr.length() <=6 || is4GAndNoScanNoUid) {
                selectUidStr = dev.UID;
                if(currDevice ==  null) {
                    initDeviceData();
                }
                if(currDevice.getUid() ==null) {
                    currDevice.setUid(dev.UID);
                }

                defaultPwd =  defaultPwdA;
                connectAndAddCamera();
            }
        }
    }

    /**
     * Picks the first advertising command from the device type. 4G types start at 0xFA, the bind
     * step, so they skip the SSID and key; other types start at 0xF2. Without BLE or a device,
     * currSend keeps its value.
     */
    public void initBleData(){
        if(isBle && currDevice !=null) {
            int device_type  =  currDevice.deviceInfo.deviceType;
            if (DeviceUtil.is4GDevice(device_type)) {
                currSend = 0xfA;
            }else {
                currSend = 0xf2;
            }
        }else{
            LogUtils.eTag(TAG, "initBleData failed currDevice = null or info ==null");
        }

    }
    /**
     * Busy-waits in 200 ms steps until LAN config reports a non-zero source port, so it must run
     * off the main thread. It then posts the QR text, unless in 4G no-scan mode, and releases
     * mCountDownLatch. If another thread clears isOnGettingSocket, the loop ends without posting,
     * and the latch is still counted down.
     */
    public void getSocketInfo() {
        isOnGettingSocket = true;
        while (isOnGettingSocket) {
            try {
                Thread.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // socket_src_port and socket_src_ipaddr hold the LAN config socket's port and address,
            // and a port of 0 means the socket is not ready yet; getSendData packs both into the
            // QR and sound data.
            socket_src_port = WiFiDirectConfig.GetSocketSrcPort();
            socket_src_ipaddr = WiFiDirectConfig.GetSocketSrcIPAddr();

            if (0 == socket_src_port) {
                continue;
            }
            isOnGettingSocket = false;
            // Key 1 selects the QR form of getSendData, which holds the zone digit, the full token
            // and a trailing CRC.
            String sendNetJson = getSendData(ssidStr, ssidKey, 1);
            if(!is4GAndNoScanNoUid) {
                createQRImageUrlData.postValue(sendNetJson);
            }

            break;
        }

        if(mCountDownLatch!=null) {
            mCountDownLatch.countDown();
        }

        LogUtils.dTag(TAG, "getSocketInfo socket_src_port.." + socket_src_port + ",,," + socket_src_ipaddr + ",ssidStr="+ssidStr);
    }
    /**
     * Made in startWifiConfigTimerCount and counted down by getSocketInfo; deSonicConfig waits on
     * it when another thread is already polling. In 4G no-scan mode nothing counts it down, and
     * deSonicConfig does not wait in that mode.
     */
    public CountDownLatch mCountDownLatch;

    private void startWifiConfigTimerCount() {
        // Zeroes the socket values so that getSocketInfo and deSonicConfig wait for the new
        // session's port.
        socket_src_port = 0;
        socket_src_ipaddr = 0;
        mCountDownLatch = new CountDownLatch(1);
        // In 4G no-scan mode the QR is built at once from fixed credential strings instead of the
        // user's Wi-Fi, and neither LAN config nor socket polling starts.
        if(is4GAndNoScanNoUid) {
            String qrTestUid = "UBIA21";
            String qrTestPassword = "ubia2108";
            String url = getSendData(qrTestUid, qrTestPassword, 1);
            createQRImageUrlData.postValue(url);
        }

        //启动异步线程，直到获取到 socket 信息，用来生成二维码里的内容
        if(!is4GAndNoScanNoUid) {
            ThreadUtil.startInPool(() ->  {
                initWiFiDirectConfig();
                getSocketInfo();
            });
        }
        // Ticks at once and then every 5 seconds. Starting from 180, the count reaches 0 on the
        // tick at 175 seconds, which stops the player and the sound pool. The task keeps running
        // until the timer is cancelled and repeats the stop on each later tick.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if ((voicePlayTimeCount -= 5) <= 0) {
                    stopWifiConfig();
                    SoundPoolUtil.getInstance().stop();
                }
            }
        }, 0, 5 * 1000);
    }


    /**
     * 停止声波播放
     */
    public void stopWifiConfig() {
        // Stops only the sound player; LAN config is stopped by unInitWiFiDirectConfig.
        if (mPlayerVoice != null) {
            mPlayerVoice.stop();
        }
    }


    /**
     * 切换到：f1 广播，重制状态
     */

    private void stopConnectAndResetBoastcast() {
        currSend = 0xFb;
        sendAdvertising();
    }


    /**
     * P4P 连接设备回调
     */
    @Override
    public void IOCtrlResultCallback(int devID, int type, int from_id_type, byte[] buffer, int size) {
        // Only type 43 is acted on; the code treats it as setup done. It ends the setup loop and
        // any pending reconnect, records passwordMD5 as the view password, and ends socket
        // polling. It also queues server registration in 3 seconds, unless registration is already
        // queued or success is finished.
        if (from_id_type == 43) {
            LogUtils.dTag(TAG, "配置设备完成:ICCID="+currDevice.deviceInfo.iccid);

            setUiHandlerMessage(HANDLER_SET_DEV_INFO);
            setInfoP4PHandler.removeMessages(HANDLER_SET_DEV_INFO);
            setInfoP4PHandler.removeMessages(P4P_HANDLER_RECONNECT);

            currDevice.deviceInfo.viewPassword = passwordMD5;


            if(!isAddSucessFinish){
               if(!addRequestRetryHandler.hasMessages(ADD_HANDLER_ADD_SERVER)){
                   addRequestRetryHandler.sendEmptyMessageDelayed(ADD_HANDLER_ADD_SERVER, 3000);
               }
            }

            isOnGettingSocket = false;
        }
    }

    public void addDeviceToServer() {

        // Registers with the P2P login details gathered so far; localInfo must be set, because its
        // country code is read without a check.
        String device_uid = selectUidStr;
        String devNickName =  devName;
        String location = localInfo.getCountry_code();
        String loginPwd = passwordMD5;
        addDeviceToServerV2(device_uid, devNickName, location, loginPwd);
    }

    @SuppressLint("CheckResult")
    public void addDeviceToServerV2(String device_uid, String devNickName,
                                    String location, String loginPwd) {
        // The tracker is read once here and reused in both callbacks, which drop any reply that
        // arrives after a result was recorded.
        AddDeviceConnectTracker connectTracker = connectTracker();
        if (connectTracker.hasResult()) {
            return;
        }

        UbiaApiType_DeviceAddV2Request deviceAddRequest = new UbiaApiType_DeviceAddV2Request();
        deviceAddRequest.device_uid = device_uid;
        deviceAddRequest.name = devNickName;
        deviceAddRequest.location = location;
        deviceAddRequest.login_id = "admin";
        deviceAddRequest.login_pwd = loginPwd;
        deviceAddRequest.time_diff = UbiaUtil.getTimeZoneDiffSec();
        deviceAddRequest.ver_mwifi = currDevice.advancedSettings.getFullVersion(getApplication(),
                currDevice.deviceInfo.fwVer4G, false, device_uid);
        deviceAddRequest.ver_mcu = "" + currDevice.deviceInfo.mcuVer;
        deviceAddRequest.version = currDevice.deviceInfo.firmwareVersion;
        deviceAddRequest.family_id = localInfo.getId();
        deviceAddRequest.latitude = String.valueOf(localInfo.getLatitude());
        deviceAddRequest.longitude = String.valueOf(localInfo.getLongitude());
        deviceAddRequest.dev_func = currDevice.deviceInfo.dev_func;
        deviceAddRequest.type = currDevice.deviceInfo.isVRDevice ? 2 : 0;
        deviceAddRequest.model_num = String.valueOf(currDevice.deviceInfo.modelNum);
        boolean isEnableAi = !UbiaAppUtils.isUcon();
        deviceAddRequest.notice = isEnableAi;
        if (!TextUtils.isEmpty(currDevice.deviceInfo.imei))
            deviceAddRequest.imei = currDevice.deviceInfo.imei;
        deviceAddRequest.dev_type = (long) currDevice.deviceInfo.modelType;
        deviceAddRequest.add_dev_op_id = UserManager.getInstance().getAddDeviceTrackId();
        deviceAddRequest.enable_dst = UbiaUtil.isDaylightTime() ? 1 : 0;

        ServerApiClient.getApiService().callDeviceAddV2(deviceAddRequest).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(response -> {
                    if (connectTracker.hasResult()) {
                        return;
                    }

                    try {
                        if(response!=null){
                            dismissDialog();
                            LogUtils.dTag(TAG,"addDevice To ServerDelay response="+response.toString());
                            int code = response.getCode();
                            // Code 0: a longer UID from the server replaces selectUidStr. A bird
                            // or animal capability hands over to getDeviceService, which records
                            // success and calls addSuccess itself, so on that path the 4G package
                            // fields and the timer cancel below are skipped.
                            if(code ==  0){
                                UbiaApiType_DeviceAddV2ReplyData.Data data = response.getData();
                                if(data!=null){
                                    if(data.device_uid!=null && data.device_uid.length() >6){
                                        selectUidStr = data.device_uid;
                                        if(currDevice!=null){
                                            currDevice.deviceInfo.iccid = selectUidStr;
                                        }
                                    }

                                    List<String> capabilities = data.capabilities;

                                    if(capabilities!=null && !capabilities.isEmpty()) {

                                        for (String capabilitie : data.capabilities)
                                        {
                                            if (capabilitie.contains("3_bird")
                                                    || capabilitie.contains("4_animal")) {
                                                getDeviceService(currDevice.deviceInfo.dev_func, capabilitie);
                                                return;
                                            }
                                        }
                                    }

                                    isNeedBuyFourPlanPackage = data.is_need_buy_4g_package;
                                    if(!TextUtils.isEmpty(data.buy_4g_prompt_text)){
                                        buyFourPlanPromptText =  data.buy_4g_prompt_text;
                                    }

                                    if(data.icc_id!=null && currDevice !=null){
                                        currDevice.deviceInfo.iccid = data.icc_id;
                                    }
                                }

                                timeoutTimer.cancel();
                                addRequestRetryHandler.removeMessages(ADD_HANDLER_REQURY);
                                addSuccess(0);

                            }else if(code  ==  10004){
                                // Code 10004 shows the login-expired dialog and reports without
                                // opening the fail page. Any other code goes to
                                // failedAddFromServerApi as a registration failure, so codes of
                                // 2000 and up, except 30011, become 813.
                                loginTimeoutDialogData.postValue(true);
                                reportConnectionResult("fail", "token_expired", 10004, response.getMsg());
                                stopAllRunningTask();
                            }else {
                                failedAddFromServerApi(code, response.getMsg(), true);
                            }
                        }
                    }catch (Exception e) {
                        LogUtils.eTag(TAG, "addDevice To ServerDelay onSuccess but Exception:" + e.getMessage() + e.getCause());
                        e.printStackTrace();
                    }

                }, throwable -> {
                    // A network error only dismisses the dialog. No retry is queued here, but the
                    // temp-token poll and the three-minute timeout keep running if they are still
                    // pending.
                    if (connectTracker.hasResult()) {
                        return;
                    }
                    LogUtils.eTag(TAG, "addDevice error:" + throwable.getMessage());
                    dismissDialog();
                });
    }

    /**
     * 30011 becomes 803 on 4G or 605 on Wi-Fi; any other code is reported as it is. An empty
     * server message is replaced by the local text for the code, which may itself be empty.
     */
    public void failedAddP4P(int errCode, String  serviceErrMsg) {

        String errMsg =  getErrorMsg(errCode);
        LogUtils.iTag(TAG,"failedAdd P4P "+" errCode："+errCode+
                ",errMsg："+errMsg+",serverMsg="+serviceErrMsg );

        if(TextUtils.isEmpty(serviceErrMsg)){
            serviceErrMsg = errMsg;
        }
        if(30011 == errCode)
        {
            if(is4G){
                uplogErrorCodeGuide = 803;
            }else {
                uplogErrorCodeGuide = 605;
            }
        }else {
            uplogErrorCodeGuide = errCode;
        }
        doGotoFailPageAndReport(uplogErrorCodeGuide, serviceErrMsg, "p4p fail");
    }

    /**
     * Codes 12 to 14 get specific texts, codes 1 to 11 a generic retry text, and anything else an
     * empty string.
     */
    public String getBleErrorMsg(int error) {
        String errMsg = "";
        switch (error) {
            case 12:
                errMsg = getString(R.string.add_unable_to_find_the_corresponding_wifi);
                break;
            case  13:
                errMsg = getString(R.string.add_wifi_password_is_incorrect);
                break;
            case  14:
                errMsg = getString(R.string.comm_no_wifi);
                break;
            default:
                errMsg = "";
                if(error>0 && error <=11) {
                    errMsg = getString(R.string.add_device_bind_fail_retry);
                }
                break;
        }
        return errMsg;
    }

    /**
     * Unknown codes give an empty string, so callers keep the server's message.
     */
    public String getErrorMsg(int error) {
        String errMsg = "";
        switch (error) {
            case 10004:
                errMsg = getString(R.string.login_fail);
                break;
            case 10015:
                errMsg = getString(R.string.add_device_gettoken_fail);
                break;
            case 30003:
                errMsg = getString(R.string.login_fail_noexist);
                break;
            case 30011:
            case 605:
            case 811:
                errMsg = getString(R.string.add_4g_noreset);
                break;
            case 30012:
                errMsg = getString(R.string.add_device_setup_family_err);
                break;
            default:
                break;
        }
        return errMsg;
    }

    public boolean   isWifi5G() {
        boolean isPhoneWifi5G;
        isPhoneWifi5G = NetworkUtil.is5GHz(getApplication());
        LogUtils.dTag(TAG,"isWifiName5G "+" isPhoneWifi5G:"+isPhoneWifi5G);

        if ( isPhoneWifi5G) {
            return true;
        }

        return false;
    }


    @SuppressLint("CheckResult")
    public void getSnInfo(String sn, String uid) {
        // A serial number wins over the UID, and with both empty the request carries only the
        // region. Each outcome posts exactly one value to mInfoForAddData: the data on code 0 with
        // a body, and null on any other code, an exception or a network error.
        UbiaApiType_GetInfoForDeviceAddRequest request = new UbiaApiType_GetInfoForDeviceAddRequest();
        request.country_region_code = AppLocationStore.regionCountryForRequest(getApplication());
        if(!TextUtils.isEmpty(sn)){
            this.serialNumber = sn;
            request.sn = this.serialNumber;
        }else  if(!TextUtils.isEmpty(uid)){
            request.uid = uid;
        }

        ServerApiClient.getApiService().callGetInfoForDeviceAdd(request).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(response -> {

                    try {
                        if(response!=null ){
                            if( response.getCode() ==  0) {
                                UbiaApiType_GetInfoForDeviceAddReplyData.Data data = response.getData();
                                if(data!=null) {
                                    // A missing model type becomes -1.
                                    scanDevType = data.model_type==null ? -1:data.model_type;
                                    LogUtils.dTag(TAG, "get SnInfo "+" uid："+data.uid+",net_type="+data.net_type+",model_type="+data.model_type);
                                    mInfoForAddData.postValue(data);
                                    return;
                                }
                            }
                        }
                    }catch (Exception e) {
                        LogUtils.eTag(TAG, "get SnInfo onSuccess but Exception:" + e.getMessage() + e.getCause());
                        e.printStackTrace();
                    }


                    mInfoForAddData.postValue(null);
                }, throwable -> {
                    LogUtils.eTag(TAG, "get SnInfo throwable:" + throwable.getMessage() + throwable.getCause());
                    mInfoForAddData.postValue(null);
                });
    }


    public void failedAddFromServerApi(int errCode, String  serviceErrMsg, boolean isAddServerFail) {
        // Code mapping: 30011 gives 803 on 4G or 605 on Wi-Fi, and codes below 2000 stay as they
        // are. Codes of 2000 and up become 813 when registration failed or 812 when the bind query
        // failed, and the message is replaced by a fixed text with the code. For example, 2105
        // from callDeviceAddV2 is reported as 813.
        String errMsg =  getErrorMsg(errCode);
        LogUtils.iTag(TAG,"failedAdd FromServerApi "+" errCode："+errCode+",errMsg："+errMsg+",serverMsg="+ serviceErrMsg);
        if(TextUtils.isEmpty(serviceErrMsg)){
            serviceErrMsg = errMsg;
        }
        if(30011 == errCode)
        {
            if(is4G){
                uplogErrorCodeGuide = 803;
            }else {
                uplogErrorCodeGuide = 605;
            }
        }
        else {
            if(errCode < 2000) {
                uplogErrorCodeGuide = errCode;
            }else {
                if(isAddServerFail) {
                    uplogErrorCodeGuide = 813;
                    serviceErrMsg = "添加设备到服务端失败:"+errCode;
                }else {
                    uplogErrorCodeGuide = 812;
                    serviceErrMsg = "查询绑定结果失败:"+errCode;
                }

            }
        }
        doGotoFailPageAndReport(uplogErrorCodeGuide,serviceErrMsg, "api_error");
    }

    public void doGotoFailPageAndReport(int errCode, String errorMsg, String fail_reason) {
        // Returns when the tracker refuses the result. Otherwise the code is kept for the guide,
        // the fail page gets the text, BLE scanning and advertising stop, and every task and the
        // LAN config are stopped.
        if(!reportConnectionResult("fail", fail_reason, errCode, errorMsg)) {
            return;
        }

        uplogErrorCodeGuide = errCode;
        LogUtils.iTag(TAG,"ble Failed "+" upload_code："+ errCode+",upload_detail:"+errorMsg+",fail_reason="+fail_reason);
        gotoFailInfoPageData.postValue(errorMsg);
        if(isBle){
            mRepository.stopBleScanAdvert();
        }
        stopAllRunningTask();
        unInitWiFiDirectConfig();

    }

    /**
     * 停止所有任务
     */
    public void stopAllRunningTask() {
        // Clears all four handlers, which stops the three-minute timeout, the parameter checks,
        // polls, reconnects and BLE steps. It does not stop the P2P client or the sound player;
        // onStop and stopWifiConfig handle those.
        addRequestRetryHandler.removeCallbacksAndMessages(null);
        setInfoP4PHandler.removeCallbacksAndMessages(null);
        timeoutHandler.removeCallbacksAndMessages(null);
        myBleHandler.removeCallbacksAndMessages(null);

        if(isBle) {
            BleManager.stopAdvertising();
        }
        try {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
        unInitWiFiDirectConfig();
    }

    /**
     * One shared instance, so removeCallbacks in startCurrentTask and onStop finds the pending
     * timeout.
     */
    private Runnable mTimeoutRunable = () -> {
        setupTimout();
    };

    /**
     * 查询设备云服务信息，判断是否赠送免费试用
     *
     * @param dev_func 设备功能位
     */
    public void getDeviceService(long dev_func, String capabilitie) {
        // Records success first, so the service query only picks the free-trial tier. The query
        // runs on an io thread with a 12-second timeout, and addSuccess is called from onNext,
        // onError and onComplete. A timeout, a non-zero code or a parse error therefore still ends
        // in success, and the isAddSucessFinish guard turns the double call on the normal path
        // into one.
        if(!recordBindingSuccess(dev_func)) {
            return;
        }

        Observable.create((ObservableOnSubscribe<ResultBase<DeviceServiceNewJsonBean>>) e -> {
            Map<String, Object> extra = new LinkedHashMap<>();
            extra.put("uids", selectUidStr);
            ResultBase<DeviceServiceNewJsonBean> resultBase = NewApiHttpClient.getInstance().getDevcieServiceList(extra);
            if (resultBase != null && resultBase.getCode() == 0){
                e.onNext(resultBase);
            }
            e.onComplete();

        }).subscribeOn(Schedulers.io())
                .timeout(12, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe( new Observer<ResultBase<DeviceServiceNewJsonBean>>()
                {
                    @Override
                    public void onSubscribe(Disposable disposable)
                    {
                        AddevQrCodeViewModel.this.disposable = disposable;
                                    }

                    @Override
                    public void onNext(ResultBase<DeviceServiceNewJsonBean> result)
                    {
                        try {

                            if(result.getData() != null && result.getData().getItems() != null
                                    && !result.getData().getItems().isEmpty() && result.getData().getItems().get(0) != null
                                    && result.getData().getItems().get(0).getServices() !=null) {

                                if(result.getData().getItems().get(0).getServices().getCloudV2() != null
                                        && result.getData().getItems().get(0).getServices().getCloudV2().isHas_trial())
                                {
                                    // Tier rule: a cloud trial gives Standard, lowered to Basic
                                    // when bird or animal detection is prepaid or free for life.
                                    // For example, a cloud trial plus prepaid bird detection sends
                                    // Basic.
                                    freeTrialContent = "Standard";
                                    DeviceServiceNewJsonBean.ItemsBean.ServicesBean.BirdDetectionBean  birdDecection =  result.getData().getItems().get(0).getServices().getBirdDetection();
                                    DeviceServiceNewJsonBean.ItemsBean.ServicesBean.AnimalDetectionBean  animalDecection =  result.getData().getItems().get(0).getServices().getAnimalDetection();

                                    if(birdDecection!=null){
                                        if(birdDecection.isIs_prepaid() || birdDecection.isIs_lifetime_free_bird())
                                        {
                                            freeTrialContent = "Basic";
                                        }
                                    }
                                    if(animalDecection!=null){
                                        if(animalDecection.isIs_prepaid() || animalDecection.isIs_lifetime_free_bird())
                                        {
                                            freeTrialContent = "Basic";
                                        }
                                    }
                                    isSendFreeTrialOk =  true;
                                    // The capability string picks which detection flag is set to
                                    // 2: animal when it contains 4_animal, bird otherwise.
                                    if(capabilitie!=null &&  capabilitie.contains("4_animal")) {
                                        currDevice.deviceInfo.animal=  2;
                                    }else {
                                        currDevice.deviceInfo.bird =  2;
                                    }
                                    freeTrial(freeTrialContent);
                                    LogUtils.dTag(TAG, "获取云服务信息 "+"赠送 freeTrialContent="+freeTrialContent);
                                }
                            }

                        }catch (Exception  e) {
                            e.printStackTrace();
                        }
                        addSuccess(dev_func);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        addSuccess(dev_func);
                    }

                    @Override
                    public void onComplete()
                    {
                        addSuccess(dev_func);
                        dismissDialog();
                    }
                });
    }

    @SuppressLint("CheckResult")
    public void freeTrial(String serviceName) {

        if(TextUtils.isEmpty(serviceName)){
            serviceName = "Standard";
        }
        UbiaApiType_ServiceTrialRequest trialRequest = new UbiaApiType_ServiceTrialRequest();
        trialRequest.device_uid = selectUidStr;
        trialRequest.service_ident = serviceName;

        ServerApiClient.getApiService().callServiceTrial(trialRequest).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(response -> {
                    if(response!=null ){
                        UbiaApiType_ServiceTrialReplyData.Data data = response.getData();
                        if(data!=null) {
                            LogUtils.dTag(TAG, "freeTrial "+"赠送套餐服务,data.status="+data.status);
                            isSendFreeTrialOk =  true;
                        }
                    }
                }, throwable ->
                        LogUtils.dTag(TAG, "freeTrial "+",bind="+throwable.getMessage()+",isReplaceSetup="+isReplaceSetup));
    }

    public void setupTimout() {

        // Prefers the last saved intermediate error, such as a SIM or P2P state code. If its code
        // does not parse, the previous guide code stays and the description keeps the default
        // text. Without a saved error the code is 501 (Wi-Fi) or 502 (4G) for LAN, and 601 or 701
        // for BLE.
        String failDesc = "配置超时";
        if(saveAddDevFailBean!=null) {
            try {
                uplogErrorCodeGuide = Integer.parseInt(saveAddDevFailBean.getErr_code());
                failDesc =  saveAddDevFailBean.getErr_desc();
                LogUtils.iTag(TAG,"setupTimout "+" saveAddDevFailBean："+ saveAddDevFailBean.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            int errorcode =  is4G? 502:501;
            if(isBle) {
                errorcode =  is4G? 701:601;
            }
            LogUtils.iTag(TAG,"setupTimout "+"ErrorCode"+" 配置超时：addDeviceTempToken"+addDeviceTempToken+",error code="
                    +errorcode+",is4G="+is4G);

            uplogErrorCodeGuide = errorcode;
        }
        //取消配网
        voicePlayTimeCount = 0;
        doGotoFailPageAndReport(uplogErrorCodeGuide, failDesc, "bind time out");
    }



    /**
     * Layout: a length character, the first string, a length character, the second string, then
     * the port and the address in network byte order, padded to at least 4 and 8 hex digits, then
     * the token part. Each length character is the byte length plus 0x30, so 8 bytes give '8' and
     * 12 bytes give '<'. Returns an empty string if either credential is null, and leaves out the
     * token part when there is no token or localInfo.
     */
    public String getSendData(String caUid, String caPwd, int key) {

        LogUtils.dTag(TAG,"getSendData "+"ssidStr="+caUid+",token :"+addDeviceTempToken);
        if (caUid == null || caPwd == null) {
            return "";
        }
        StringBuilder jsonString = new StringBuilder();
        short mPort =  socket_src_port;
        try {
            String utf8Name = new String(caUid.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
            int caUid_l = utf8Name.getBytes().length;//数据长度  1位
            int caPwd_l = caPwd.getBytes(StandardCharsets.UTF_8).length;//数据机制  1位

            jsonString.append((char) (caUid_l + 0x30));//添加字符
            jsonString.append(utf8Name);
            jsonString.append((char) (caPwd_l + 0x30));
            jsonString.append(caPwd);

        } catch (Exception e) {
            e.printStackTrace();
        }

        int mIpAddr = socket_src_ipaddr;
        String data =
                String.format("%s%04x%08x", jsonString.toString(), ByteUtil.htons(mPort), ByteUtil.htonl(mIpAddr));


        //添加 临时token，
        //locationized  4bit  临时token 1bit
        if (addDeviceTempToken != null && localInfo != null) {
            try {

                StringBuilder tokenJson = new StringBuilder();
                int zoneid = localInfo.getZoneId();
                // Key 1 (QR) adds the low nibble of the zone as a digit character plus the whole
                // token, so zone 3 gives '3'. Key 2 (sound) reads the first token character as a
                // hex digit and packs it into one character with the zone in the high nibble: zone
                // 3 with first character 'b' (11) gives 0x3B, and the rest of the token follows.
                if (key == 1) {
                    tokenJson.append((char) ((zoneid & 0xF) + 0x30));
                    tokenJson.append(addDeviceTempToken);
                } else {
                    // token 首字符按十六进制字符转换为数值
                    int sh = addDeviceTempToken.charAt(0);
                    if (sh >= (byte) 'a') {
                        sh = sh - (byte) 'a' + 10;
                    } else {
                        sh = sh - (byte) '0';
                    }

                    tokenJson.append((char) (zoneid << 4 | (sh & 0xF)));
                    String tokenString = addDeviceTempToken.substring(1);
                    tokenJson.append(tokenString);
                }
                data += tokenJson.toString();

                // The CRC covers everything built so far. The '4' is appended after the bytes are
                // taken, so it sits before the CRC but is not covered by it.
                if (key == 1) {

                    byte[] baseArray = data.getBytes(StandardCharsets.UTF_8);
                    data += "4";
                    String cbc = AppCommonConvertUtils.calculateCRC32Check(baseArray);

                    data += cbc;
                }

            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        LogUtils.dTag(TAG,"type="+key+",getSendData "+"生成码内容长度："+data.length());

        return data;
    }


    /**
     * 根据 retry 切换默认密码后，延迟重连 P4P
     */
    public void retryConnectP4P(boolean retry) {
        // Every call in this class passes false, which clears the password so that reConnect uses
        // startClient(false, false). With true the password rotates: empty goes to defaultPwdB,
        // defaultPwdB to defaultPwdA, and after defaultPwdA the flow fails with 803 or 605. The
        // reconnect is queued 2 seconds out and replaces any pending one.
        if (setInfoP4PHandler.hasMessages(P4P_HANDLER_RECONNECT)) {
            setInfoP4PHandler.removeMessages(P4P_HANDLER_RECONNECT);
        }

        if (currDevice != null) {
            LogUtils.iTag(TAG, "retryConnectP4P currRouter=" + currDevice.getUid() + ",defaultPwd="+defaultPwd+",retryCount="+retryCount);

        }

        if(retry){
            if(TextUtils.isEmpty(defaultPwd)){
                defaultPwd =  defaultPwdB;
            }else  if(defaultPwd.equals(defaultPwdA) ){
                defaultPwd = "";
                failedAddP4P(is4G? 803:605, "");
                return;
            }else  if(defaultPwd.equals(defaultPwdB) ){
                defaultPwd = defaultPwdA;
            }
        }else {
            defaultPwd = null;
        }


        setInfoP4PHandler.sendEmptyMessageDelayed(P4P_HANDLER_RECONNECT, 2000);
    }

    public void reConnect() {
        // No reconnect happens after the connection has been handed to SIM settings.
        if(connectionReleasedForSimSettings) {
            return;
        }
        // Each reconnect stops the client first. After six reconnects, calls are ignored and the
        // flow waits for the timeout or a server result.
        if (currDevice != null && retryCount <= 5) {
            retryCount++;
            currDevice.stopClient();
            if(!TextUtils.isEmpty(defaultPwd)) {
                currDevice.startClient(defaultPwd);
            }else {
                currDevice.startClient(false, false);
            }

        }
    }

    public void setupDevice() {


        // The country code is parsed as hexadecimal, so 1A gives 26; it must parse or the handler
        // tick throws, and localInfo must be set.
        int lspCode = Integer.parseInt(localInfo.getCountry_code(), 16);
        // A replacement refreshes only the fields a reconnect needs, while a new device gets its
        // full local record. Both store defaultPwd as the view password until IOCtrlResultCallback
        // replaces it with passwordMD5, the password the camera is given here.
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
            currDevice.deviceInfo.hardware_pkg = 0x13;
            currDevice.deviceInfo.nickName = devName;
            currDevice.deviceInfo.viewPassword = defaultPwd;
            currDevice.deviceInfo.owner = 1;
            currDevice.deviceInfo.type = 1;
        }

        if (TextUtils.isEmpty(passwordMD5)) {
            initP4PPasswordMD5();
        }
        LogUtils.dTag(TAG, "setup "+"zoneid=" + localInfo.getZoneId() + ".lbsCode=" + lspCode);
        String auth= getHelper().getConfig("USER_KUID_3");
        currDevice.advancedSettings.setupDevice(devName,
                passwordMD5,
                faceDirection,
                (short) lspCode,
                (short) localInfo.getZoneId(),
                auth
        );
    }

    /**
     * 生成声波数据，满足条件时开始播放
     */

    public void deSonicConfig() {

        // Runs on a pool thread. It waits WAIT_FOR_VOICE_PALY_TIME, sets 19 tones from 4000 to
        // 6700 Hz in 150 Hz steps, and installs a UTF-8 string encoder on DataEncoder that every
        // later encode uses.
        ThreadUtil.startInPool(() -> {
            try {
                Thread.sleep(WAIT_FOR_VOICE_PALY_TIME);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //开始声波配网
            mPlayerVoice = MyVoicePlayer.getInstance();
            int nBeginFreq = 4000;
            int nGap = 150;
            int freq[] = new int[19];
            for (int i = 0; i < 19; i++) {
                freq[i] = nBeginFreq + i * nGap + 0;
            }
            mPlayerVoice.setFreqs(freq);

            LogUtils.dTag(TAG, "deSonicConfig"+",,,,"+ssidStr);
            StringEncoder stringEncoder = new StringEncoder() {
                @Override
                public String bytes2String(byte[] bytes, int offset, int length) {
                    String ret = null;
                    try {
                        ret = new String(bytes, offset, length, (String) "utf-8");
                    } catch (UnsupportedEncodingException unsupportedEncodingException) {
                        // ignore, return null
                    }
                    return ret;
                }

                @Override
                public byte[] string2Bytes(String value) {
                    byte[] ret = null;
                    try {
                        ret = value.getBytes("utf-8");
                    } catch (UnsupportedEncodingException unsupportedEncodingException) {
                        // ignore, return null
                    }
                    return ret;
                }
            };

            DataEncoder.setStringEncoder(stringEncoder);
            // Sound data needs the socket port. If there is none yet, this thread polls for it, or
            // waits on the latch when getSocketInfo is already running elsewhere. 4G no-scan mode
            // skips both and encodes with the stored port.
            if (!is4GAndNoScanNoUid) {
                if (socket_src_port == 0) {
                    if (!isOnGettingSocket) {
                        getSocketInfo();
                    } else {
                        if(mCountDownLatch!=null){
                            try {
                                mCountDownLatch.await();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }

            String sendNetJson = getSendData(ssidStr, ssidKey, 2);
            encodeVioceData = DataEncoder.encodeString(sendNetJson);
            LogUtils.iTag(TAG,"deSonicConfig,,,encodeData="+encodeVioceData +",isNeedViocePlay="+isNeedViocePlay+",selectUidStr="+selectUidStr);

            // Plays when no UID is known yet, or for a LAN flow with a full UID while
            // isNeedViocePlay is set; a BLE flow that has any UID never plays.
            if (TextUtils.isEmpty(selectUidStr) || (!isBle && !TextUtils.isEmpty(selectUidStr) && selectUidStr.length() > 6 && isNeedViocePlay)) {
                startPlayVioce();
            }
        });

    }
    public void startPlayVioce() {
        LogUtils.iTag(TAG, "start PlayVioce"+", ,,,encodeData=" + encodeVioceData +",isHasStartViocePlay="+isHasStartViocePlay);

        // Posted to the main thread, where isHasStartViocePlay makes playback start once per flow;
        // the volume is saved and set to half before playing.
        timeoutHandler.post(()  -> {
            if (!isHasStartViocePlay && encodeVioceData != null && mPlayerVoice != null) {
                autoSetAudioVolumn();
                mPlayerVoice.play(encodeVioceData, 100, 3000);
                isHasStartViocePlay =  true;
            }
        });
    }

    @SuppressLint("CheckResult")
    public void getDeviceInfoFromServer() {

        // Returns without posting anything for a short UID. Otherwise it posts exactly one of two
        // signals: getDeviceInfoServerData true when the server says the eSIM is in use, or the
        // congratulations for any other result or error.
        if(TextUtils.isEmpty(selectUidStr) || selectUidStr.length()<=6) {
            return;
        }

        LogUtils.iTag(TAG, "getDeviceInfoFromServer"+",selectUidStr="+selectUidStr);

        UbiaApiType_GetDevicesInfoRequest  getinfo = new UbiaApiType_GetDevicesInfoRequest();
        getinfo.uids =  new ArrayList<>();
        getinfo.uids.add(selectUidStr);
        ServerApiClient.getApiService().callGetDevicesInfo(getinfo).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(response -> {

                    try {
                        if(response!=null ){
                            if( response.getCode() ==  0) {
                                UbiaApiType_GetDevicesInfoReplyData.Data data = response.getData();
                                if(data!=null && data.items!=null && !data.items.isEmpty()) {
                                    UbiaApiType_DeviceInfoV2 devInfo = data.items.get(0);
                                    if(devInfo!=null ){
                                        devAddSucessPassword = devInfo.device_pwd;
                                        UbiaApiType_DeviceCardInfo cardInfo =  devInfo.card_info;
                                        if(cardInfo!=null){
                                            Boolean using_card_is_esim =  cardInfo.using_card_is_esim;
                                            if(using_card_is_esim!=null){
                                                boolean  using_card_is_esim2 =  cardInfo.using_card_is_esim;
                                                if(currDevice!=null){
                                                    currDevice.deviceInfo.using_card_is_esim = using_card_is_esim2;
                                                }
                                                LogUtils.iTag(TAG, "首次获取服务端设备信息,"+"device_pwd="+devInfo.device_pwd+",using_card_is_esim="+using_card_is_esim2);
                                                if(using_card_is_esim2) {
                                                    getDeviceInfoServerData.postValue(true);
                                                    return;
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }catch (Exception e) {
                        LogUtils.eTag(TAG, "getEleFanceFromServer onSuccess but Exception:" + e.getMessage() + e.getCause());
                        e.printStackTrace();
                    }

                    showCongratulationsData.postValue(null);

                }, throwable -> {
                    LogUtils.eTag(TAG, "getEleFanceFromServer throwable:" + throwable.getMessage() + throwable.getCause());
                    showCongratulationsData.postValue(null);
                });


    }

    @SuppressLint("CheckResult")
    public void getDeviceUsageRegionTip() {
        // Clears isNeedTipUsageRegion before asking, and posts the congratulations with the UID
        // exactly once per request. The tip is stored and the flag set only for
        // add_success_region_recommended. A null body or currDevice throws inside the try and
        // still ends in the plain post.
        if(TextUtils.isEmpty(selectUidStr) || selectUidStr.length()<=6) {
            return;
        }

        isNeedTipUsageRegion = false;
        UbiaApiType_GetDeviceAddUsageRegionTipRequest request = new UbiaApiType_GetDeviceAddUsageRegionTipRequest();
        request.device_uid = selectUidStr;
        ServerApiClient.getApiService().callGetDeviceAddUsageRegionTip(request).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(response -> {

                    try {
                        if(response!=null && response.getCode() ==  0) {
                            UbiaApiType_GetDeviceAddUsageRegionTipReplyData.Data data =
                                    (UbiaApiType_GetDeviceAddUsageRegionTipReplyData.Data) response.getData();
                            String usage_region_error_code = data.usage_region_error_code;
                            if(usage_region_error_code!=null) {
                                currDevice.deviceInfo.usage_region_error_code = usage_region_error_code;
                                if("add_success_region_recommended".equals(usage_region_error_code)) {
                                    isNeedTipUsageRegion = true;
                                    String usage_region_error_tip = data.usage_region_error_tip;
                                    if(usage_region_error_tip!=null) {
                                        currDevice.deviceInfo.usage_region_error_tip = usage_region_error_tip;
                                        showCongratulationsData.postValue(selectUidStr);
                                        return;
                                    }
                                }
                            }
                        }
                    }catch (Exception e) {
                        LogUtils.eTag(TAG, "getEleFanceFromServer onSuccess but Exception:" + e.getMessage() + e.getCause());
                        e.printStackTrace();
                    }

                    showCongratulationsData.postValue(selectUidStr);

                }, throwable -> {
                    LogUtils.eTag(TAG, "getEleFanceFromServer throwable:" + throwable.getMessage() + throwable.getCause());
                    showCongratulationsData.postValue(selectUidStr);
                });
    }

    public void initDeviceData() {
        LogUtils.dTag(TAG, "initDeviceData.." +"selectUidStr="+selectUidStr+",is4GAndNoScanNoUid="+is4GAndNoScanNoUid+",is4G="+is4G+",isBle="+isBle);
        // Device source, in order: the device BleManager holds for a BLE flow; then the device
        // handed over in AddevConfig whose UID contains selectUidStr; else a new Device, built
        // with the UID and defaultPwdB when a UID is known. Device type 101 sets isRelay4G.
        if( BleManager.currDevice!=null  &&  isBle) {
            this.currDevice = BleManager.currDevice;
            isRelay4G = (101 ==  currDevice.deviceInfo.deviceType);
        }else  if(AddevConfig.get().currDevice!=null && !TextUtils.isEmpty(selectUidStr) &&
                AddevConfig.get().currDevice.getUid()!=null && AddevConfig.get().currDevice.getUid().contains(selectUidStr)) {
            this.currDevice = AddevConfig.get().currDevice;
            isRelay4G = (101 ==  currDevice.deviceInfo.deviceType);
        } else {
            if(!TextUtils.isEmpty(selectUidStr)){
                this.currDevice = new Device(getApplication(), selectUidStr, defaultPwdB);
            }else {
                this.currDevice = new Device(getApplication());
            }

            this.currDevice.deviceInfo.owner = 1;

        }
        if(!TextUtils.isEmpty(devName)) {
            this.currDevice.deviceInfo.nickName = devName;
        }

        // Clears the per-attempt flags so that a device set up again after a finished add can
        // reach success once more.
        isAddSucessFinish =  false;
        isNeedBuyFourPlanPackage = false;
        buyFourPlanPromptText = null;
        isHasStartViocePlay = false;
        isNeedTipUsageRegion = false;
        isRegionDiff = false;

        ReportAliUtil.getInstance().updateAddContext(isBle ? "ble":"app_qr", "",
                selectUidStr, is4G, isBle, isRelay4G, false, currDevice);
    }

    /**
     * Creates timeoutHandler before anything uses it and registers for EventBus events. When the
     * tracker already holds a result, the timers are not armed again.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.iTag(TAG, "onCreate===============");
        UbiaApplication.isSetupDevice = true;
        timeoutHandler = new Handler(Looper.getMainLooper());
        EventBus.getDefault().register(this);
        if(connectTracker == null || !connectTracker.hasResult()) {
            initDelayRunningTask();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // With a recorded result, only a confirmed success for this request and UID is shown again
        // through addSuccess, and nothing restarts. Otherwise this first call creates the tracker,
        // so the flow fields must be set before it. BLE flows start tracking here, start scanning,
        // and run the scan runnable after 300 ms.
        if(connectTracker().hasResult()) {
            Long addFunction = connectTracker().confirmedSuccessFunction(addDeviceRequestId, selectUidStr,
                    currDevice==null ? null:currDevice.getUid());
            if(addFunction !=null && !isAddSucessFinish) {
               //连接、绑定都完成了，再次回到页面时 直接显示添加成功，
                addSuccess(addFunction);
            }
            return;
        }

        if(isBle) {
            connectTracker().start(!TextUtils.isEmpty(addDeviceTempToken));
        }
        LogUtils.iTag(TAG, "onStart===============");
        voicePlayTimeCount=   TIMEOUT_SECOND ;
        if(isBle){
            mRepository.startScanBleCheck();
            myBleHandler.postDelayed(mStartBleScanRunable, 300);
        }

        startCurrentTask();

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
     * For GATT, the counters reset first. With a ready session (id 0 or more), device info is
     * fetched at once when no full UID is held, and the bind starts after 500 ms; without one, a
     * connect starts at once and the bind is queued for 3 seconds. Other BLE devices start
     * advertising with the current currSend.
     */
    private Runnable mStartBleScanRunable = () ->
    {
        if(isBle  && currDevice !=null) {
            LogUtils.dTag(TAG, "mStartBleScanRunable,,,,bleType="+currDevice.bleType);
            if(currDevice.bleType == Device.BLE_TYPE_GATT){

                LogUtils.iTag(TAG,"mStartBleScanRunable btGattStep="+BleManager.btGattStep + ",bleConnecting="+BleManager.bleConnecting);
                bleBindCount = 0;
                gattConnectCount =  0;
                long sessionId = BleManager.getReadyGattSessionId(selectUidStr);
                if( sessionId >=0){
                    if(selectUidStr ==null  || selectUidStr.length() <= 6) {
                        setBleMessage(BLE_HANDLER_GET_DEV_INFO, 0);
                    }
                    setBleMessage(BLE_HANDLER_BINDING, 500);
                }else {
                    setBleMessage(BLE_HANDLER_CONNECTING, 0);
                    setBleMessage(BLE_HANDLER_BINDING, CONNECT_TIME3000);

                }
            } else{
                sendAdvertising();
            }
        }
    };

    /**
     * Each exit report stops tasks only when the tracker takes the result. User exits are reported
     * as abort with code 0, and a network exit as failure 812.
     */
    public void reportUserCancel() {
        if(!reportConnectionResult("abort", "user_back", 0, "用户主动返回")) {
            return;
        }
        stopAllRunningTask();
    }

    public void reportNetworkExit() {
        if(!reportConnectionResult("fail", "network_exit", 812, "网络异常退出连接页")) {
            return;
        }
        stopAllRunningTask();
    }

    public void reportHomeExit() {
        if(!reportConnectionResult("abort", "back_to_home", 0, "用户返回首页")) {
            return;
        }
        stopAllRunningTask();
    }

    /**
     * Stops all tasks and the client and sets connectionReleasedForSimSettings, so later state
     * callbacks, reconnects and onStop leave the connection alone.
     */
    public void releaseConnectionForSimSettings() {
        connectionReleasedForSimSettings = true;
        stopAllRunningTask();
        if (currDevice != null) {
            currDevice.stopClient();
        }
    }

    @Override
    public  void onStop() {
        super.onStop();
        LogUtils.iTag(TAG, "onStop==================");
        if (currDevice != null) {
            if(!connectionReleasedForSimSettings) {
                currDevice.stopClient();
            }
        }
        stopWifiConfig();
        timeoutHandler.removeCallbacks(mTimeoutRunable);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.iTag(TAG, "onDestroy==================");
        stopAllRunningTask();
        EventBus.getDefault().unregister(this);
        isOnGettingSocket = false;
        if (disposable != null) {
            disposable.dispose();
        }
        restoreAudioVolume();
    }

    public void onQrCodeGenerated(String qrCodeString) {
        // The screen calls this once the QR is shown, and the QR text is handed to the tracker.
        boolean needBindCode = !TextUtils.isEmpty(addDeviceTempToken);
        connectTracker().qrGenerated(qrCodeString, selectUidStr, needBindCode);
    }

    public void onQrCodeGenerationFailed() {
        // Records an empty QR, then fails the flow with 814.
        onQrCodeGenerated("");
        doGotoFailPageAndReport(814, "二维码生成失败", "qr_generate_failed");
    }

    /**
     * Subscribes on and observes an io thread, so the callbacks post to LiveData and handlers
     * instead of touching the UI. Status 0 re-queues the poll in 5 seconds, 1 means success, and 2
     * fails with 605 as a bind-query failure. Any other status ends polling without a report.
     */
    @SuppressLint("CheckResult")
    public void queryAddDevice() {
        if (connectTracker().hasResult()) {
            return;
        }

        UbiaApiType_DeviceTempTokenRequest request = new UbiaApiType_DeviceTempTokenRequest();
        request.request_id =  addDeviceRequestId;

        ServerApiClient.getApiService().callDeviceTempToken(request).subscribeOn(Schedulers.io()).
                observeOn(Schedulers.io()).
                subscribe(response -> {
                    if (connectTracker().hasResult()) {
                        return;
                    }

                    try {
                        if(response!=null ){
                            if( response.getCode() ==  0) {
                                UbiaApiType_DeviceTempTokenReplyData.Data data = response.getData();
                                if(data!=null){
                                    int status =  data.status;
                                    alexa_is_bound = data.alexa_is_bound;
                                    alexa_service = data.alexa_service;
                                    if(currDevice ==  null) {
                                        initDeviceData();
                                    }

                                    if(status  ==  0) {     // 扫码中
                                        addRequestRetryHandler.removeMessages(ADD_HANDLER_REQURY);
                                        addRequestRetryHandler.sendEmptyMessageDelayed(ADD_HANDLER_REQURY, 5000);
                                    }
                                    else if (status  ==  1) {
                                        stopWifiConfig();
                                        isAddSuccess =  true;
                                        if(data.device_uid != null && data.device_uid.length() > 6) {
                                            selectUidStr =  data.device_uid;
                                            currDevice.setUid(selectUidStr);
                                        }
                                        if(data.has_physical_card!=null && currDevice !=null){
                                            currDevice.deviceInfo.has_physical_card = data.has_physical_card;
                                        }
                                        if(data.using_card_is_esim!=null && currDevice !=null){
                                            currDevice.deviceInfo.using_card_is_esim = data.using_card_is_esim;
                                        }

                                        List<String> capabilities = data.capabilities;

                                        if(capabilities!=null && !capabilities.isEmpty()) {

                                            for (String capabilitie : data.capabilities)
                                            {
                                                if (capabilitie.contains("3_bird")
                                                        || capabilitie.contains("4_animal")) {
                                                    getDeviceService(data.dev_func, capabilitie);
                                                    return;
                                                }
                                            }
                                        }
                                        isNeedBuyFourPlanPackage = data.is_need_buy_4g_package;
                                        if(!TextUtils.isEmpty(data.buy_4g_prompt_text)){
                                            buyFourPlanPromptText =  data.buy_4g_prompt_text;
                                        }

                                        if(data.icc_id!=null){
                                            currDevice.deviceInfo.iccid = data.icc_id;
                                        }

                                        addSuccess(data.dev_func==null?0:data.dev_func);
                                        submitTicket();
                                    }
                                    else if(status  ==  2){
                                        if(data.device_uid != null && data.device_uid.length() > 6 ) {
                                            this.selectUidStr = data.device_uid;
                                        }
                                        failedAddFromServerApi(605, response.getMsg(), false);
                                    }
                                }
                            }else {
                                // A non-zero code first stops the sound, the timer, timeoutHandler
                                // and the poll handler. 30011 is reported as 811, which stays as
                                // it is because it is under 2000. 10004 opens the login dialog,
                                // and any other code takes the bind-query mapping.
                                stopWifiConfig();
                                if(timeoutTimer !=null) {
                                    timeoutTimer.cancel();
                                }
                                timeoutHandler.removeCallbacksAndMessages(null);
                                addRequestRetryHandler.removeCallbacksAndMessages(null);
                                if (response.getCode() == 30011)
                                {
                                    failedAddFromServerApi(811, response.getMsg(),false);
                                }else  if(response.getCode()  ==  10004)
                                {
                                    loginTimeoutDialogData.postValue(true);
                                    stopAllRunningTask();
                                    reportConnectionResult("fail", "token_expired", 10004, response.getMsg());
                                }
                                else {
                                    failedAddFromServerApi(response.getCode(),response.getMsg(),false);
                                }
                            }
                        }
                    }catch (Exception e) {
                        LogUtils.eTag(TAG, "queryAddDevice get Exception:" + e.getMessage() + e.getCause());
                        e.printStackTrace();
                    }
                },
                throwable -> {
                    if (connectTracker().hasResult()) {
                        return;
                    }
                    LogUtils.eTag(TAG, "queryAddDevice onFailure throwable:" + throwable.getMessage() + throwable.getCause());
                    // A network error drops any queued poll. With under 60 seconds of sound budget
                    // left, it stops LAN config and tells the screen to reconnect; otherwise it
                    // polls again in 5 seconds.
                    addRequestRetryHandler.removeMessages(ADD_HANDLER_REQURY);
                    if(voicePlayTimeCount < 60) {
                        unInitWiFiDirectConfig();
                        setUiHandlerMessage(P4P_HANDLER_RECONNECT);
                    }else {
                        addRequestRetryHandler.sendEmptyMessageDelayed(ADD_HANDLER_REQURY, 5000);
                    }
                });
    }

    public void submitTicket() {
        if(currDevice !=null){
            // Sends the zone id with the ticket; localInfo must be set.
            currDevice.submitTicket(localInfo.getZoneId(),"");
        }
    }


    public void setDeviceNoSleep(){
        // Acts only for a BLE GATT flow that has a UID while BleManager.btGattStep is 2. A non-BLE
        // or UID-less flow is logged, and a GATT flow at another step does nothing.
        if(!TextUtils.isEmpty(selectUidStr) && isBle) {
            if(currDevice!=null &&  currDevice.bleType ==  Device.BLE_TYPE_GATT && BleManager.btGattStep ==  2) {
                BleGattModel.getInstance().setDeviceNoSleep();
            }
        }
        else {
            LogUtils.dTag(TAG, "setApnInfoEsim " +" return,selectUidStr="+selectUidStr+",isBle="+isBle);
        }
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventClientStatusCB.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    DeviceStateCallbackToUiInterface(event.getDid(), event.getSid(), event.getState());
                }));
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventClientLoginCB.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    DeviceLoginCallbackToUiInterface(event.getDid(), event.getFunction(), event.getEx_function_1(),event.getIccid());
                }));

    }


    public void DeviceStateCallbackToUiInterface(String did, int sid, int state) {
        if (connectionReleasedForSimSettings) {
            return;
        }

        // Events for other UIDs are ignored, and did must be non-null. Codes -2013, -2004, -2003
        // and 6 save a pending error (806, 802, 805, 815) for the timeout report and retry. -2007
        // and -2006 fail at once with 809. Online states 3 to 5 start the setup loop in 2 seconds,
        // once per flow through isConnected.
        if (did.equals(selectUidStr))
        {
            switch (state) {
                case -2013:
                    saveUpdateLog(806, null);
                    retryConnectP4P(false);
                    break;
                case -2007:
                case -2006:
                    failedAddP4P(809, "");
                    break;
                case -2004:
                    saveUpdateLog(802, null);
                    retryConnectP4P(false);
                    break;
                case -2003:
                    saveUpdateLog(805, null);
                    retryConnectP4P(false);
                    break;
                case 3:
                case 4:
                case 5:
                    LogUtils.dTag(TAG, "局域网上线，开始配置设备");
                    if (!isConnected) {
                        isConnected = true;
                        setInfoP4PHandler.removeMessages(HANDLER_SET_DEV_INFO);
                        setInfoP4PHandler.sendEmptyMessageDelayed(HANDLER_SET_DEV_INFO, 2000);
                    }

                    break;
                case 6:
                {
                    saveUpdateLog(815, null);
                    LogUtils.dTag(TAG, "DeviceStateCallbackToUi  TIMEOUT,state="+state+",isConnected="+isConnected+",defaultPwd="+defaultPwd+",retryCount="+retryCount);
                    retryConnectP4P(false);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 摄像机登陆回调
     *
     * @param did           did
     * @param function      function
     * @param ex_function_1 ex_function_1
     * @param iccid
     */
    public void DeviceLoginCallbackToUiInterface(String did, byte[] function, byte[] ex_function_1, String iccid)
    {
        // Only logs; the login result plays no part in the flow.
        if (currDevice != null && currDevice.deviceInfo!=null ) {
            LogUtils.dTag(TAG, "DeviceLoginCallbackToUiInterface " + " did=" + did + ",iccid="+iccid+",uboxProNewFunction=" + currDevice.deviceInfo.uboxProNewFunction );
        }
    }

    /**
     * Runs on an EventBus background thread and handles only the advertising flow, since GATT
     * devices use the GATT events. A reply equal to the last one is dropped; otherwise the state
     * machine advances and the next packet is advertised, and any error is caught and logged.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onScanResultEvent(BleResultEvent event) {

        if (!isActivityRunning) {
            return;
        }

        if(!isBle){
            return;
        }

        //gatt  方式连接的蓝牙
        if(currDevice!=null &&  currDevice.bleType ==  Device.BLE_TYPE_GATT)
        {
            return;
        }

        int stepType = event.getCallbackType();
        byte[] data = event.getResult();

        try {

            String rawDataString = AppCommonConvertUtils.bytes2HexString(data);
            String lastDataString = AppCommonConvertUtils.bytes2HexString(lastData);

            if (rawDataString.equals(lastDataString)) {
                return;
            }
            LogUtils.dTag(TAG,"绑定返回 stepType="+Integer.toHexString(stepType)+",rawDataString.equals(lastDataString):"+ rawDataString.equals(lastDataString)+",rawDataString"+rawDataString);
            this.lastData = data;
            perBle1Data(stepType, data);
            sendAdvertising();
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the main thread. A reported UID that contains the current one, such as a full UID
     * extending a prefix, replaces it and is saved with its ICCID; getSnInfo then runs once,
     * guarded by isFinishGetUid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetDeviceInfoEvent(BleDeviceInfoDataEvent event) {

        if (!isActivityRunning) {
            return;
        }

        if(event==null){
            return;
        }

        if(event.getUid()!=null && event.getUid().contains(selectUidStr)){
            selectUidStr =  event.getUid();
            LocalDeviceDataStore.saveBleIdentity(getApplication(), event.getUid(), event.getIccid());
            LogUtils.iTag(TAG,"on GetDeviceInfoEvent "+" 得到完整camera uid: " + event.getUid());
            if(!isFinishGetUid){
                isFinishGetUid = true;
                getSnInfo(null, selectUidStr);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleGattStateEvent(BleGattStateEvent event) {

        if (!isActivityRunning) {
            return;
        }

        if(!isBle){
            return;
        }

        LogUtils.dTag(TAG,"onBleGattStateEvent : " + event.toString());
        int gattConnectState = event.getGattConnectState();
        // State 2 requests device info in 500 ms while no full UID is held. States 3 and 4 save
        // 608 and queue a reconnect in 3 seconds unless one is pending, and the BLE handler counts
        // it against MAX_BLE_CONNECT_COUNT.
        if(gattConnectState == 2) {
            if(selectUidStr ==null || selectUidStr.length() <= 6) {
                setBleMessage(BLE_HANDLER_GET_DEV_INFO, 500);
            }
        } else if(gattConnectState == 3 || gattConnectState == 4) {
            uplogErrorCodeGuide = 608;
            saveUpdateLog(608, "蓝牙连接失败");
            if(!myBleHandler.hasMessages(BLE_HANDLER_CONNECTING)) {
                myBleHandler.sendEmptyMessageDelayed(BLE_HANDLER_CONNECTING, CONNECT_TIME3000);
            }
        }
    }

   /**
    * Any result first cancels the pending bind-result query. 0 means still pending. -1 with local
    * error 3 and a server error code fails through the server path; -1 with any other positive
    * local error fails through the BLE error table.
    */
   @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleGattBindResultEvent(BleGattBindEvent event) {

       if (!isActivityRunning) {
           return;
       }

       if(event==null){
           return;
       }

       LogUtils.iTag(TAG,"onBleGattBindResultEvent : "  + event.toString());

       if(setInfoP4PHandler.hasMessages(HANDLER_GET_GATT_BIND_RESULT)){
           setInfoP4PHandler.removeMessages(HANDLER_GET_GATT_BIND_RESULT);
       }

       switch (event.resultCode) {
           case 0:
               return;
           case -1:{
               if(event.localErrCode > 0 && !(event.localErrCode == 3 && event.serErrCode > 0)){
                   bleBindFailed(event.localErrCode);
                   return;
               }
           }
       }

       // Reaching here with -1 and local error 3 means the server code is positive, because a zero
       // or negative one took the BLE path above. -1 with a local code of zero or less, and any
       // other result code, end without action.
       if(event.resultCode == -1  && event.localErrCode == 3) {
           failedAddFromServerApi(event.serErrCode, "设备端返回的绑定服务端错误码"+event.serErrCode, false);
       }
    }

    private void bleBindFailed(int localErrCode) {
        // Only local codes 1 to 14 are mapped, through BleManager's tables with the Wi-Fi variant;
        // a mapped code of zero or less leaves the flow running.
        if(localErrCode > 0 && localErrCode <=14) {
            int errroCode = BleManager.getBleBindErrorUploadCode(localErrCode, "wifi");

            String    desc = BleManager.getBleBindErrorUploadString(localErrCode, "wifi");
            LogUtils.iTag(TAG,"ble Failed  upload_code："+ errroCode+",upload_detail:"+desc);

            if(errroCode>0) {
                uplogErrorCodeGuide = errroCode;
                updateLog(errroCode, desc, is4G ? "4g" : "wifi", addDeviceTempToken, "F8");
                doGotoFailPageAndReport(uplogErrorCodeGuide,  desc, "ble bind fail");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceV2StateEvent(BleDeviceStateEvent_V2 event) {
    }

    /**
     * Runs on a background thread. It handles only GATT devices (or any device when none is set)
     * whose UID matches. On 4G, any positive status other than 2 is stored as the SIM error and
     * mapped. On Wi-Fi, any non-zero status also stops scanning and the server poll, so the flow
     * then ends at the timeout with the mapped code, if one was saved.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleDeviceStateEvent(BleDeviceStateEvent event) {

        if (!isActivityRunning) {
            return;
        }

        if(!isBle){
            return;
        }

        //只处理 gatt 方式连接的蓝牙
        if(currDevice!=null &&  currDevice.bleType !=  Device.BLE_TYPE_GATT)
        {
            return;
        }
        
        if(currDevice!=null && currDevice.getUid() !=null  && event.getUid()!=null && !currDevice.getUid().contains(event.getUid())) {
            return;
        }

        int status = event.getStatus();
        LogUtils.dTag(TAG,"onStatusEvent : " + event.toString());

        if(is4G) {
            if(status >0 && status != 2) {
                if(currDevice != null){
                    currDevice.deviceInfo.sim_error_code = status;
                    checkBleFailedState(status, event.getUid());
                }
            }
        }else {

            if(status !=  0) {
                BleManager.stopScanBle();
                addRequestRetryHandler.removeCallbacksAndMessages(null);
                checkBleFailedState(status, event.getUid());
            }

        }
    }

    /**
     * Static bridge that lets the BLE handler, an anonymous callback, call the instance method
     * through a view model reference.
     */
    static private  void updateLogFor(AddevQrCodeViewModel model, int uplogErrorCodeGuide,
                                      String description, String is4g, String addDeviceTempToken, String networkQuality) {
        model.updateLog(uplogErrorCodeGuide, description, is4g, addDeviceTempToken, networkQuality);
    }


    private void updateLog(int uplogErrorCodeGuide, String description,
                           String is4g, String addDeviceTempToken, String networkQuality) {
        // The parameters shadow the fields of the same names, so the values passed in are the ones
        // reported. A missing UID is replaced by a network-specific track key, and ReportManager
        // may drop a report for that key and code.
        String track = selectUidStr;
        if(TextUtils.isEmpty(track)){
            if(is4G) {
                track = "4g_uid_null";
            }else {
                track = "wifi_uid_null";
            }
        }
        if(!ReportManager.get().isCanReport(track, uplogErrorCodeGuide, System.currentTimeMillis() )) {
            return;
        }
        String bindType = !isBle ? "scan code":  "ble";
        LogExtraInfo info = new LogExtraInfo();
        info.setBindType(bindType);
        info.setApp_version(String.format("%s%s/%s%s", getString(R.string.app_name),
                UbiaApplication.getVersionName(),
                "Android",
                Build.VERSION.RELEASE));
        String extraJson = new GsonBuilder().disableHtmlEscaping().create().toJson(info);

        AddDevFailBean saveAddDevFailBean2 = new AddDevFailBean();
        saveAddDevFailBean2.setErrCode(uplogErrorCodeGuide).
                setErr_desc(description).
                setUid(selectUidStr).
                setNet_type_e(is4g).
                setTemp_token(addDeviceTempToken).
                setExtra_info(extraJson).
                setTrack_id(UserManager.getInstance().getAddDeviceTrackId()).
                setErr_scope_e(networkQuality);

        SetupUtil.updateBeanLog(saveAddDevFailBean2);
    }

    private void saveUpdateLog(int errorCode, String s) {
        // Keeps a single bean and overwrites its code and text, so only the latest intermediate
        // error is reported at timeout; initDelayRunningTask clears it.
        if(saveAddDevFailBean == null){
            saveAddDevFailBean = new AddDevFailBean();
        }
        this.saveAddDevFailBean.setErrCode(errorCode).setErr_desc(s);
    }


    private void checkBleFailedState(int status, String event_uid) {

        // Only records a pending error and never fails the flow itself. On 4G, statuses 1, 6, 13,
        // 14 and 17 count only when the event UID equals the device UID, while 9 and 16 always
        // count. Unlisted statuses change nothing.
        LogUtils.iTag(TAG, "checkBleState  status："+status+",event_uid："+event_uid);

        if(is4G) {
            switch (status){
                case 1: {
                    if(event_uid.equals(currDevice.getUid())) {
                        uplogErrorCodeGuide = 717;
                        saveUpdateLog(717, "设备故障");
                    }
                    break;
                }
                case 6:
                {
                    if(event_uid.equals(currDevice.getUid())) {
                        uplogErrorCodeGuide = 702;
                        saveUpdateLog(702, "server初始化错误");
                    }
                    break;
                }
                case 9:{
                    uplogErrorCodeGuide = 704;
                    saveUpdateLog(704, "4G信号弱");
                    break;
                }
                case 13:
                {
                    if(event_uid.equals(currDevice.getUid())) {
                        uplogErrorCodeGuide = 707;
                        saveUpdateLog(707, "设备未插SIM卡");
                    }
                    break;
                }
                case 14:
                {
                    if(event_uid.equals(currDevice.getUid())) {
                        uplogErrorCodeGuide = 708;
                        saveUpdateLog(708, "主机丢失连接");
                    }
                    break;
                }
                case 16:{
                    uplogErrorCodeGuide = 710;
                    saveUpdateLog(710, "没有uid");
                    break;
                }
                case 17: {
                    if(event_uid.equals(currDevice.getUid())) {
                        uplogErrorCodeGuide = 711;
                        saveUpdateLog(711, "测试uid");
                    }
                    break;
                }
            }
        }else {
            switch (status){
                case 102: {
                    uplogErrorCodeGuide = 721;
                    saveUpdateLog(721, "蓝牙扫描初始化失败");
                    break;
                }
                case 1: {
                    uplogErrorCodeGuide = 602;
                    saveUpdateLog(602, "没有uid");
                    break;
                }
                case 3: {
                    uplogErrorCodeGuide = 609;
                    saveUpdateLog(609, "主机丢失连接");
                    break;

                }
                case 2:
                {
                    uplogErrorCodeGuide = 603;
                    saveUpdateLog(603, "测试uid");
                    break;
                }
            }
        }
    }


    public void restoreAudioVolume()
    {
        // getMaxVolume(3) reads the same stream, because STREAM_MUSIC is 3. If the level is still
        // the half that autoSetAudioVolumn chose and a saved level exists, the saved level is
        // restored; a level the user has changed is kept. For example, with max 15, half 7 and
        // saved 12, a level of 7 goes back to 12.
        int stream = AudioManager.STREAM_MUSIC;
        int currentVolume = VolumeUtils.getVolume(stream);
        int halfMax = VolumeUtils.getMaxVolume(3) / 2;
        if (currentVolume == halfMax && lastVolume >= 0) {
            VolumeUtils.setVolume(stream, lastVolume, 0);
        }
        else if (currentVolume != lastVolume) {
            VolumeUtils.setVolume(stream, currentVolume, 0);
        }
    }


    public void autoSetAudioVolumn() {
        // Saves the music volume and sets it to half the maximum, rounded down. startPlayVioce
        // calls this once per flow, so the saved level is the one from before playback.
        int stream = AudioManager.STREAM_MUSIC;
        LogUtils.dTag(TAG,"maxvolume="+VolumeUtils.getMaxVolume(3)+":"+(VolumeUtils.getMaxVolume(3)/2));
        lastVolume = VolumeUtils.getVolume(stream);
        VolumeUtils.setVolume(stream, VolumeUtils.getMaxVolume(3)/2, 0);
    }

    @Override
    public void CallWifiConfigToAddDevice(int errorCode, Bundle bundle) {

    }

}
