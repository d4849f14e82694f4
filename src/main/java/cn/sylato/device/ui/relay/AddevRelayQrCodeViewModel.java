/*
 * Adds a camera behind a relay router: it logs in to the router through the P4P client, asks the
 * router to add the camera's UID, and polls the router's camera list until the camera appears.
 * Optionally, a Bluetooth GATT link first fetches the camera's full UID and then pushes the router
 * UID to the camera. Server calls register the devices and poll the add-request status, and
 * results reach the screen only through LiveData. Four Handlers carry the steps and share flags
 * and counters such as cameraUid, hasFinishLoginP4P and retryCount: setInfoP4PHandler drives
 * router reconnects, setup and list polling, myBleHandler drives the Bluetooth steps,
 * addRequestRetryHandler drives server requests, and timeoutHandler enforces the overall deadline.
 * Device callbacks arrive through RxBus and EventBus subscriptions. onCreate must run before
 * onStart, which starts everything, and stopAllRunningTask cancels every pending step on success,
 * failure, timeout or destroy.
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
import cn.sylato.bean.BoxBell;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.LogExtraInfo;
import cn.sylato.bean.json.DeviceListJsonBean;
import cn.sylato.bean.json.DeviceServiceNewJsonBean;
import cn.sylato.bean.result.ResultBase;
import cn.sylato.bean.result.ResultImGroupsItem;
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
import cn.sylato.mv.data.busevent.BleDeviceStateEvent;
import cn.sylato.mv.data.busevent.BleGattBindEvent;
import cn.sylato.mv.data.busevent.BleGattStateEvent;
import cn.sylato.mv.data.busevent.BleResultEvent;
import cn.sylato.mv.data.busevent.BleSendRouterUidEvent;
import cn.sylato.mv.data.busevent.IoCtrlEvent;
import cn.sylato.mv.data.busevent.PlayerEventClientLoginCB;
import cn.sylato.mv.data.busevent.PlayerEventClientStatusCB;
import cn.sylato.mv.data.busevent.RemoveRepairBleDeviceEvent;
import cn.sylato.mv.utils.ReportManager;
import cn.sylato.mv.utils.ThreadUtil;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.util.MD5Util;
import cn.sylato.util.SetupUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.UbiaUtil;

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
import com.sylato.IOTC.IRegisterUBIAListener;
import com.sylato.IOTC.Packet;
import com.sylato.p4p.UBICAPIs;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddV2ReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddV2Request;
import com.sylato.serverapi.type.UbiaApiType_DeviceTempTokenReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceTempTokenRequest;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddReplyData;
import com.sylato.serverapi.type.UbiaApiType_ServiceTrialReplyData;
import com.sylato.serverapi.type.UbiaApiType_ServiceTrialRequest;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.security.SecureRandom;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import voice.encoder.VoicePlayer;

/**
 * The login, state and IO-control callbacks of IRegisterUBIAListener do the real work here;
 * registerRxBus also routes the matching RxBus events into them on the main thread, while the two
 * network-config callbacks are empty.
 */
public class AddevRelayQrCodeViewModel extends BaseAbViewModel<DeviceRepository> implements IRegisterUBIAListener {
 private final String TAG = "RelayQrCodeModel";
    /**
     * DeviceInfo Callback
     */
    public void DeviceInfoCallbackInterface(String did, byte[] xmlBuf) {
        // Only logs the DID; the XML buffer is not read.
        LogUtils.dTag(TAG, "DeviceInfo Callback  did=" + did);
    }

    /**
     * 登录Callback
     */
  public void DeviceLoginCallbackToUiInterface(String did, byte[] function, byte[] ex_function_1, String iccid) {
      // Callbacks that arrive after the screen stops running are dropped, so a late login from a
      // stopped client cannot restart the camera association.
      if (!isActivityRunning) return;
      LogUtils.dTag(TAG, "登录回调 LoginCallback  did=" + did+",iccid="+iccid);
      // Without a router Device and its deviceInfo the login is ignored and hasFinishLoginP4P
      // stays false, which lets setCameraToRouter schedule a reconnect later instead of assuming a
      // session.
      if (currRouter != null && currRouter.deviceInfo != null) {
          currRouter.deviceInfo.iccid = iccid;
          hasFinishLoginP4P = true;
          // Byte 18 of ex_function_1 is forced to 1 only when the array holds at least 19 entries,
          // and uboxProNewFunction is set together with it; addDeviceToServerDelay later logs the
          // same byte.
          if (currRouter.deviceInfo.ex_function_1 != null && currRouter.deviceInfo.ex_function_1.length > 18) {
              LogUtils.dTag(TAG, "DeviceLoginCallback did=" + did+",iccid="+iccid+",ex_function1_18=" + currRouter.deviceInfo.ex_function_1[18]);
              currRouter.deviceInfo.ex_function_1[18]=1;
              currRouter.deviceInfo.uboxProNewFunction=1;
          }
          // A login goes straight to setCameraToRouter, which either sends addDevice to the router
          // or, for a partial camera UID, waits for Bluetooth to supply the full one.
          loginRelayFinish(true);
      }
    }

    /**
     * P2P设备状态Callback
     */
    public void DeviceStateCallbackToUiInterface(String did, int SID, int state) {
        if (!isActivityRunning) return;
        LogUtils.dTag(TAG, "设备连接状态回调 DeviceStateCallback  ,state=" + state + ",did=" + did+",sid="+SID);

        // Every negative code listed here, and state 6, counts as a lost connection and leads to
        // the same delayed reconnect; only states 3, 4 and 5 count as online, and any other state
        // is ignored.
        switch (state) {

            case -2007:
            case -2006:
                hasFinishLoginP4P = false;
                // retryConnectP4P removes and re-posts the reconnect with a fresh 2 s delay, so
                // this guard stops a burst of failure callbacks from pushing an already queued
                // reconnect further back; the burst yields one reconnect.
                if (!setInfoP4PHandler.hasMessages(P4P_HANDLER_RECONNECT)) {
                    retryConnectP4P(false);
                }
                break;

            case -2005:
                hasFinishLoginP4P = false;
                if (!setInfoP4PHandler.hasMessages(P4P_HANDLER_RECONNECT)) {
                    retryConnectP4P(false);
                }
                break;

            case -2013:
            case -2004:
            case -2003:
            case 6:
                LogUtils.dTag(TAG, "设备连接状态回调 DeviceStateCallback  TIMEOUT,state=" + state+",is4G="+is4G);
                hasFinishLoginP4P = false;
                if (!setInfoP4PHandler.hasMessages(P4P_HANDLER_RECONNECT)) {
                    retryConnectP4P(false);
                }
                break;

            case 3:
            case 4:
            case 5:
                LogUtils.dTag(TAG, "局域网上线  isRelay OK, selectUidStr=" + cameraUid+",did="+did);
                // Both this state callback and the login callback call loginRelayFinish, so the
                // router can receive addDevice twice for one connection.
                isConnected = true;

                loginRelayFinish(true);
                break;
        }
    }

    /**
     * P2P暴露给UI的命令
     */
    public void IOCtrlResultCallback(int sid, int avChannel, int ioType, byte[] data, int dataSize) {

        // The 0x2b reply ends router configuration: the UI is told to remove its message, pending
        // setup and reconnect steps are cancelled, and the new password is stored so that later
        // logins match. Server registration is then queued. The reply dereferences
        // currRouter.deviceInfo, so the router Device must already exist.
        if (ioType == 0x2b) { //--设置完成回调
            LogUtils.dTag(TAG, "配置设备完成:ICCID=" + currRouter.deviceInfo.iccid);
            setUiHandlerMessage(HANDLER_REMOVE_MSG);
            setInfoP4PHandler.removeMessages(HANDLER_SET_DEV_INFO);
            setInfoP4PHandler.removeMessages(P4P_HANDLER_RECONNECT);
            currRouter.deviceInfo.viewPassword = passwordMD5;//更新手机登录密码，下次自动连接密码一致
            addRequestRetryHandler.sendEmptyMessage(ADD_HANDLER_ADD_SERVER);
            isOnGettingSocket = false;
        }

        // The 0x23 reply is the router's camera list: byte 4 holds the count and entries start at
        // byte 8. Each 24-byte entry holds a 20-byte UID name and, at offset 22, a little-endian
        // short state, and 192 bytes fit eight entries.
        if (ioType == 0x23 && data.length > 4) {
            LogUtils.dTag(TAG, "摄像头列表返回 camera数=" + data[4]);
            int num = data[4];
            //数据
            byte[] tmp = new byte[192];
            //设备名
            byte[] szName = new byte[20];
            // The copy length is clamped to 0..192: a reply of 5 to 7 bytes copies nothing, and a
            // 56-byte reply copies 48 bytes, which is two entries.
            System.arraycopy(data, 8, tmp, 0, Math.max(0, Math.min(192, data.length - 8)));

            // Both lists are rebuilt from scratch on each reply, so they mirror only the latest
            // list the router sent.
            cameraDeviceList.clear();
            currRouter.boxBellList.clear();
            boolean isAdded = false;
            // With a count above eight, the copy for those indexes runs past tmp and throws, and
            // the catch skips them. Names shorter than 20 bytes keep their zero padding, which is
            // why checkCameraListIsAdd matches with contains instead of equals.
            for (int i = 0; i < num; i++) {
                try {
                    byte[] tmpCameraName = new byte[24];
                    System.arraycopy(tmp, 24 * i, tmpCameraName, 0, 24);
                    System.arraycopy(tmpCameraName, 0, szName, 0, 20);
                    String strName = new String(szName, "UTF-8");
                    short state = Packet.byteArrayToShort_Little(tmpCameraName, 22);
                    if (checkCameraListIsAdd(strName, state)) {
                        LogUtils.dTag(TAG, "添加摄像头成功  uid.contains uid=" + strName + ",state=" + state+",curr-camera="+cameraUid);
                        isAdded = true;
                    } else {
                        LogUtils.dTag(TAG, "摄像头index：" + i + "， uid=" + strName + ",state=" + state+",curr-camera="+cameraUid);
                    }

                    // A Device the manager already knows for this UID is reused, which keeps its
                    // nickName for the BoxBell; otherwise a new one is made with defaultPwd.
                    // Either way it is tagged deviceType 35 before it is listed.
                    Device camera = DeviceManagerment.getDevice(strName);
                    if (camera == null) {
                        camera = new Device(getApplication(), strName, defaultPwd, false);
                    }
                    if (camera.deviceInfo == null) {
                        camera.deviceInfo = new DeviceInfo();
                    }
                    camera.setUid(strName);
                    camera.deviceInfo.deviceType = 35;
                    cameraDeviceList.add(camera);

                    BoxBell boxBell = new BoxBell(strName, camera.deviceInfo.nickName, state, 1);
                    currRouter.boxBellList.add(boxBell);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Once the camera shows up with state 1 or 3, list polling stops and the flow
            // completes through addSuccess(0), with no server request on this path.
            if (isAdded) {
                setInfoP4PHandler.removeMessages(P4P_HANDLER_GET_CAMERA_LIST);
                addSuccess(0);
            }
        }


        // The 0x25 reply answers addDevice. State 1 fails the setup with 30011, state 2 is
        // ignored, and any other state starts polling the camera list. On the Bluetooth path, the
        // router UID is also pushed to the camera 500 ms later.
        if (ioType == 0x25 && data != null && data.length > 5) {
            int devNum = data[4];
            int state = data[5];
            LogUtils.iTag(TAG, "添加摄像头到路由 完成 IOCtrlResultCallback dev_num=" + devNum + ",0=成功 state=" + state);
            if (state == 1) {
                //添加失败
                setupFail(30011, "");
            } else if (state != 2) {
                // Polling starts only if none is queued; getRouterCameraLists then re-queues
                // itself every 3 s.
                if (!setInfoP4PHandler.hasMessages(P4P_HANDLER_GET_CAMERA_LIST)) {
                    setInfoP4PHandler.sendEmptyMessage(P4P_HANDLER_GET_CAMERA_LIST);
                }
                if (isBle) {
                    setBleMessage(HANDLER_BLE_SEND_UID, 500);
                }
            }
        }
    }

    @Override
    public void CallbackNetConfigStatus(int WifiConnectStatus, int socketTCPStatus, DeviceInfo devInfo, int dhcp) {

    }

    @Override
    public void CallWifiConfigToAddDevice(int wifi_state, Bundle data) {

    }

    /**
     * A code is only meaningful to the handler whose switch reads it, and several values repeat.
     * For example, 0 is HANDLER_SET_DEV_INFO on setInfoP4PHandler but BLE_HANDLER_BINDING on
     * myBleHandler, and 8 is P4P_HANDLER_GET_TOKEN there but BLE_HANDLER_CONNECTING on the
     * Bluetooth handler. Always send a code to its own handler.
     */
    public static final int ADD_HANDLER_ADD_SERVER = 2;
    public static final int ADD_HANDLER_REQURY = 1;
    public static final int BLE_HANDLER_BINDING = 0;
    public static final int BLE_HANDLER_CONNECTING = 8;
    public static final int HANDLER_BLE_GET_DEV_INFO = 13;
    public static final int HANDLER_BLE_SEND_UID = 16;
    public static final int HANDLER_DIALOG_APP_NO_SUPPORT = 11;
    public static final int HANDLER_FAIL_BIND = 5;
    public static final int HANDLER_GET_GATT_BIND = 5;
    public static final int HANDLER_GOTO_MAIN = 9;
    public static final int HANDLER_INVALID_FML_ADDR = 4;
    public static final int HANDLER_NET_AB_CHECK = 6;
    public static final int HANDLER_PAIRE_INFORM = 2;
    public static final int HANDLER_REMOVE_MSG = 0;
    public static final int HANDLER_SERVER_IS_AB = 7;
    public static final int HANDLER_SET_DEV_INFO = 0;
    public static final int P4P_HANDLER_GET_CAMERA_LIST = 14;
    public static final int P4P_HANDLER_GET_TOKEN = 8;
    public static final int P4P_HANDLER_RECONNECT = 6;

    /**
     * Static, so every instance shares this router Device and it outlives the ViewModel. It is
     * replaced in initConnectData, in connectRelayRouter when null, and in
     * loadMyCameraListFromWebServer.
     */
    public static Device currRouter;  //wifi 的路由器
    public Device currCameraDevice;  //解析到的camera

    public String routerUid = "";
    /**
     * This may hold only a short part of the camera UID. Values of 6 characters or fewer are
     * treated as partial throughout, and setCameraToRouter waits until the Bluetooth device-info
     * event or a server reply supplies the full UID.
     */
    public String cameraUid ="";    //需要靠扫码或蓝牙得到，否则无法关联路由器

    /**
     * The 16-character router login password. connectRelayRouter and initP4PPasswordMD5 regenerate
     * it, the setup and server requests send it, and after configuration it is copied into the
     * router's viewPassword.
     */
    public String passwordMD5;
    private String country;
    private int familyId;
    public DeviceDB deviceDB;
    public DeviceInfo mDevInfo;
    /**
     * reConnect accepts retryCount values 0, 1 and 2, so the client is restarted three times
     * before the connection-failed dialog.
     */
    public final int MAX_RETRY_CONNECT_P4P = 2;
    /**
     * Caps the setupDevice calls driven by HANDLER_SET_DEV_INFO, which run 2 s apart, to ten.
     */
    public final int MAX_SETUP_COUNT =10;
    public int setupCount = 0;
    public int retryCount = 0;
    public String defaultPwd;
    public final String defaultPwdA = "admin";
    public final String defaultPwdB = "iotCam31";
    public String ssidName;  //wifi 名称
    public String wifiKey;
    public String devName;
    public LocalInfo localInfo;
    public int faceDirection =-1;
    public VoicePlayer player;
    public MutableLiveData<Boolean> showTimeOutDialogData = new MutableLiveData<>();
    public MutableLiveData<Boolean> loginTimeoutDialogData = new MutableLiveData<>();
    /**
     * The UI receives handler-style codes here. postValue keeps only the newest value until the
     * main thread delivers it, so two quick posts can arrive as one.
     */
    public MutableLiveData<Message> uiHandlerData = new MutableLiveData<>();
    public volatile int messageCode = 0;
    public int alexa_service;
    public int alexa_is_bound;
    public int bellCount;
    public boolean isConnected;
    public boolean isLineConnectNoWifi;
    public boolean isReplaceSetup;
    public boolean isAddSuccess;
    public String addDeviceTempToken = "";
    public String boxToken;
    public String addDeviceRequestId;
    public Disposable disposable;
    public Handler timeoutHandler;
    public DeviceRepository mRepository;

    public volatile boolean isOnGettingSocket =false;
    public final long GATT_CONNECT_TIME1000 =1000;
    public final long GATT_CONNECT_TIME2000 =2000;
    public final long GATT_CONNECT_TIME3000 =3000;

    /**
     * -------------蓝牙类型的有些功能
     */
    public final int MAX_BLE_BIND_COUNT = 12;
    public int bleBindCount =0;
    public final int MAX_BLE_CONNECT_COUNT =12;
    public int gattConnectCount =0;
    public int scanDevType = -1;
    public String scanQrTips = "";

    public boolean isBle =false;
    public boolean isRelayCamera=false;
    public boolean isRelay=false;
    public boolean is4G =false;

    public List<Device> relayDeviceList = new ArrayList<>();
    public List<Device> cameraDeviceList = new ArrayList<>();
    public boolean hasFinishLoginP4P = false;
    public boolean isFinishGetUid = false;
    public int uplogErrorCode = 0;

    /***
     * ----GATT 相关-----
     */
    public boolean hasBleFinishSendUid = false;//从蓝牙app发送路由id是否完成
    public int connectGattCount = 0;
    /**
     * Caps reconnectBleGatt; connectGattCount is reset only in initConnectData.
     */
    public int MAX_SET_GATT_COUNT = 5;

    public boolean isSendFreeTrialOk = false;
    public String freeTrialContent="Basic";

    public String titleIM = "";

    public MutableLiveData<String> gotoFailInfoPageData = new MutableLiveData<>();
    public MutableLiveData<String> showCongratulationsData = new MutableLiveData<>();
    public MutableLiveData<String> showMsgTipData = new MutableLiveData<>();
    public MutableLiveData<String> createQRImageUrlData = new MutableLiveData<>();
    public MutableLiveData<UbiaApiType_GetInfoForDeviceAddReplyData.Data> mInfoForAddData  = new MutableLiveData<>();
    public MutableLiveData<String> showErrorMsgDialogData = new MutableLiveData<>();
    public MutableLiveData<String> showBleTipData = new MutableLiveData<>();
    public MutableLiveData<ResultImGroupsItem> imGroupLiveData = new MutableLiveData<>();

    public MutableLiveData<TempLocalToken> mTempTokenData = new MutableLiveData<>();
    public final long REQUEST_TIMEOUT_COUNT_TIME = 5000;
    /**
     * Overall deadline in seconds. onStart posts mTimeoutRunable after timeOut*1000L ms, which is
     * 300000 ms by default, and queryAddDevice compares timeOut with 90 to choose between retrying
     * and a network check.
     */
    public int timeOut = 60  * 5; //先定为5分

    /**
     * These static helpers give the handlers, lambdas and the inner Thread access to private state
     * through an explicit instance.
     */
    public static Handler getSetInfoP4PHandler(AddevRelayQrCodeViewModel model) {

        return model.setInfoP4PHandler;
    }
    public static int getFamilyId(AddevRelayQrCodeViewModel model) {

        return model.familyId;
    }
    public static String getCountry(AddevRelayQrCodeViewModel model) {

        return model.country;
    }

    public static void callAddDeviceToServerDelay(AddevRelayQrCodeViewModel model, String uid, String devName, String country, String passwordMD5, String modelNum) {

        model. addDeviceToServerDelay(uid, devName, country, passwordMD5, modelNum);
    }
    public static void resetP4PPasswordMD5(AddevRelayQrCodeViewModel model) {

         model. initP4PPasswordMD5();
    }
    public static void callStartGattCheckBindResult(AddevRelayQrCodeViewModel model) {

        model.startGattCheckBindResult();
    }

    /**
     * Any pending message with the same code is replaced, so each Bluetooth step has at most one
     * queued copy and the newest delay wins; a delay of 0 sends it at once.
     */
    public void setBleMessage(int whatMsg, long delayMillis) {
        if (myBleHandler.hasMessages(whatMsg)) {
            myBleHandler.removeMessages(whatMsg);
        }
        if (delayMillis == 0) {
            myBleHandler.sendEmptyMessage(whatMsg);
        }else {
            myBleHandler.sendEmptyMessageDelayed(whatMsg,delayMillis);
        }
    }

    /**
     * A fresh Message is posted through LiveData, so background threads may call this and the
     * observer still runs on the main thread.
     */
    public void setUiHandlerMessage(int whatMsg) {
        Message msg = new Message();
        msg.what = whatMsg;
        uiHandlerData.postValue(msg);
    }

    /**蓝牙用的到handler*/
    private final Handler myBleHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {


                case BLE_HANDLER_BINDING: // 绑定
                    // Binding is attempted at most MAX_BLE_BIND_COUNT times. The start is reported
                    // only on the first attempt, and whether a temp token exists is passed along
                    // with it.
                    if (isActivityRunning && isBle) {
                        if (bleBindCount < MAX_BLE_BIND_COUNT) {
                            if (bleBindCount == 0) {
                                ReportAliUtil.getInstance().reportRelayConnectStart("relay_camera_qrcode_connecting", "relay_lan", !TextUtils.isEmpty(addDeviceTempToken), addDeviceRequestId, "", "");
                            }
                            bleBindCount++;
                            startGattBind();
                        }
                    }
                    break;

                case HANDLER_BLE_GET_DEV_INFO:
                    startGattGetDeviceInfo();
                    break;
                case BLE_HANDLER_CONNECTING: // 连接
                    if (isActivityRunning) {
                        if (isBle) {
                            // Connection attempts stop after MAX_BLE_CONNECT_COUNT, but device
                            // info is still requested on every BLE_HANDLER_CONNECTING message,
                            // which keeps the UID lookup alive.
                            if (gattConnectCount < MAX_BLE_CONNECT_COUNT) {
                                if (cameraUid != null) {
                                    BleManager.connectGattDevice(cameraUid);
                                    gattConnectCount++;
                                }
                            }
                        }
                        startGattGetDeviceInfo();
                    }

                    break;
                case HANDLER_BLE_SEND_UID:
                    startGattSendRouterUid();
                    break;

                case HANDLER_GET_GATT_BIND:
                    callStartGattCheckBindResult(AddevRelayQrCodeViewModel.this);
                    break;
            }
            return false;
        }
    });

    private Runnable mStartBleScanRunable = () -> {

        if (isBle) {
            LogUtils.iTag("RelayQrCodeModel", "mStartBleScanRunable btGattStep=" + BleManager.btGattStep + ",bleConnecting=" + BleManager.bleConnecting);
            bleBindCount = 0;
            gattConnectCount = 0;
            long delay = GATT_CONNECT_TIME1000;
            // With no GATT link yet, the connect step is queued at 500 ms and the device-info step
            // at 3 s so the link has time to come up; with a link already present or connecting,
            // device info follows after 1 s.
            if (BleManager.btGattStep == 0 && !BleManager.bleConnecting) {//没有链接的情况下
                setBleMessage(BLE_HANDLER_CONNECTING, 500);
                delay = GATT_CONNECT_TIME3000;
            }
            isFinishGetUid = false;

            setBleMessage(HANDLER_BLE_GET_DEV_INFO, delay);
        }

    };

    /**
     * Needs timeoutHandler from onCreate. After 500 ms it posts the QR content "relay:" followed
     * by routerUid, and it resets the counters and the login flag before the connection starts.
     */
    private void initDelayRunningTask() {
        LogUtils.iTag(TAG, "initDelayRunningTask routerUid=" + routerUid);
        timeoutHandler.postDelayed(() -> {
            if (routerUid != null) {
                String mCode = "relay:" + routerUid;
                createQRImageUrlData.postValue(mCode);
            }
        },500);
        setupCount = 0;
        retryCount = 0;
        hasFinishLoginP4P = false;

    }

    /**
     * Picks the camera Device and the router Device, giving both defaultPwdA. On the Bluetooth
     * path the camera is the one BleManager holds; otherwise a new Device is made for cameraUid.
     * The router is a matching box from the local list, or a new Device. A fresh router password
     * is then generated and the per-attempt Bluetooth and trial flags are cleared.
     */
    public void initConnectData() {
        retryCount = 0;
        setupCount = 0;
        defaultPwd = defaultPwdA;
        if (BleManager.currDevice != null && isBle) {
            currCameraDevice = BleManager.currDevice;
            currCameraDevice.deviceHandleInfo.setBox(true);
            currCameraDevice.deviceInfo.viewPassword = defaultPwd;
        } else {
            if (!TextUtils.isEmpty(cameraUid)) {
                currCameraDevice = new Device(getApplication(), cameraUid, defaultPwd, true);
            }
        }

        if (!TextUtils.isEmpty(routerUid)) {
            currRouter = getRouterFromLocalList();
            if (currRouter == null) {
                currRouter = new Device(getApplication(), routerUid, defaultPwd, true);
            }
            currRouter.deviceHandleInfo.setBox(true);
            LogUtils.iTag(TAG, "initConnectData routerUid="+routerUid+",cameraUid="+cameraUid);
        }
        // An empty devName falls back to the router name stored in the router's zjInfo.
        if (TextUtils.isEmpty(devName) && currRouter != null && currRouter.zjInfo != null) {
            devName = currRouter.zjInfo.getRouter_device_name();
        }
        initP4PPasswordMD5();
        //蓝牙相关
        hasBleFinishSendUid = false;
        connectGattCount = 0;
        isSendFreeTrialOk = false;
        relayDeviceList.clear();
        // A snapshot of the manager's box devices that loadMyCameraListFromWebServer searches
        // later.
        relayDeviceList.addAll(DeviceManagerment.getBoxDeviceList());
    }

    /**
     * Hashes the configured user name plus a SecureRandom long and keeps the 16 characters at
     * positions 8 to 23 of the hash string, so each call yields a different password.
     */
    private String createP4PPasswordMD5() {
        return MD5Util.string2MD5(getHelper().getConfig("USER_NAME") + new SecureRandom().nextLong()).substring(8, 24);
    }

    private void initP4PPasswordMD5() {
        try {
            passwordMD5 = createP4PPasswordMD5();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If hashing left the password empty, the first 16 characters of a random MD5 are used;
        // the password stays empty only if that string is 16 characters or shorter.
        if (TextUtils.isEmpty(passwordMD5)) {
            String randomMD5 = MD5Util.generateRandomMD5();
            if (randomMD5.length() > 16) {
                passwordMD5 = randomMD5.substring(0, 16);
            }
        }
    }

    public void connectP4PAddCamera() {
        LogUtils.dTag(TAG, "connectP4PAddCamera isRelay=" + isRelay);
        connectRelayRouter();
    }

    /**
     * Reconnects are debounced here: any queued reconnect is replaced by one that is due in 2 s
     * and runs reConnect on setInfoP4PHandler.
     */
    public void retryConnectP4P(boolean isTimeForceLogin) {

        if (setInfoP4PHandler.hasMessages(P4P_HANDLER_RECONNECT)) {
            setInfoP4PHandler.removeMessages(P4P_HANDLER_RECONNECT);
        }
        if (currRouter != null) {
            LogUtils.iTag(TAG, "retry ConnectP4P currRouter=" + currRouter.getUid() + ",defaultPwd=" + defaultPwd + ",retryCount="+retryCount);
        }
        setInfoP4PHandler.sendEmptyMessageDelayed(P4P_HANDLER_RECONNECT, 2000);
    }

    private void connectBoxClient(Device device) {
        LogUtils.iTag(TAG, "startClient router Uid:" + device.getUid());
        device.startClient(false, false);

    }

    /**
     * boxToken is cleared so that only a token from this attempt's server reply reaches
     * setupRelayDevice.
     */
    private void connectRelayRouter() {
        boxToken = "";
        if (currRouter == null) {
            currRouter = new Device(getApplication(), routerUid, defaultPwdA, true);
        }
        if (currRouter.deviceInfo != null) {
            // A nickname longer than 32 characters is cut to its first 31, so a 40-character name
            // becomes 31, while a name of exactly 32 is kept whole.
            if (devName != null && devName.length() > 32) {
                currRouter.deviceInfo.nickName = devName.substring(0, 31);
            } else {
                currRouter.deviceInfo.nickName = devName;
            }
        }
        //连接局域网路由器
        passwordMD5 = createP4PPasswordMD5();

        LogUtils.dTag(TAG, "connectRelayRouter routerUid="+routerUid+",devName="+devName);
        connectBoxClient(currRouter);
        // With a full camera UID already known, addDevice is also tried after 2 s without waiting
        // for login; if the router's advancedSettings is still null then, setCameraToRouter
        // schedules a reconnect instead.
        if (cameraUid != null && cameraUid.length() > 6) {
            setInfoP4PHandler.postDelayed(() -> {
                setCameraToRouter();
            },2000);
        }

    }

    public void addDeviceToServer() {

        // Runs from ADD_HANDLER_ADD_SERVER after the router confirms configuration, and needs
        // localInfo for the country code.
        addDeviceToServerV2(cameraUid, devName, localInfo.getCountry_code(), passwordMD5);
    }

    @SuppressLint({})
    public void addDeviceToServerV2(String uid, String mdevName, String coutry_code, String password) {
        // Registers the camera UID with the server, using the router's firmware, function and IMEI
        // data and the camera's model number, so currRouter and currCameraDevice must both exist.
        // The login uses defaultPwdA as the ID and the given password.
        showDialog();
        UbiaApiType_DeviceAddV2Request requestBodyMap = new UbiaApiType_DeviceAddV2Request();
        requestBodyMap.device_uid = uid;
        requestBodyMap.name = mdevName;
        requestBodyMap.location = coutry_code;
        requestBodyMap.login_id = defaultPwdA;
        requestBodyMap.login_pwd = password;
        requestBodyMap.time_diff = UbiaUtil.getTimeZoneDiffSec();

        AdvancedSettings advanceSetting = currRouter.advancedSettings;
        int  fwVer4G = currRouter.deviceInfo.fwVer4G;
        requestBodyMap.ver_mwifi = advanceSetting.getFullVersion(getApplication(), fwVer4G, false, uid);
        requestBodyMap.ver_mcu = currRouter.deviceInfo.mcuVer + "";

        requestBodyMap.version = currRouter.deviceInfo.firmwareVersion;

        requestBodyMap.family_id = localInfo.getId();
        requestBodyMap.latitude = String.valueOf(localInfo.getLatitude());
        requestBodyMap.longitude = String.valueOf(localInfo.getLongitude());
        requestBodyMap.dev_func = currRouter.deviceInfo.dev_func;
        // type becomes 2 for a VR router and stays 0 otherwise.
        int type = 0;
        if (currRouter.deviceInfo.isVRDevice) {
            type = 2;
        }
        requestBodyMap.type = type;
        requestBodyMap.model_num =""+currCameraDevice.deviceInfo.modelNum;
        requestBodyMap.dev_type = currRouter.deviceInfo.modelType;
        requestBodyMap.ver_m4g = currRouter.advancedSettings.getFullVersion(getApplication(), currRouter.deviceInfo.fwVer4G, false, uid);
        // dev_func_ex carries the router's extended-function flags as SettingUtil parses them,
        // widened one by one from Integer to Long for the request.
        List<Integer> exFunc = SettingUtil.getExFuncPram(currRouter.deviceInfo.dev_ex_func_1);
        List<Long> dev_func_ex = new ArrayList<>();
        int val = 0;
        for (int i = 0; i < exFunc.size(); i++) {
            val = exFunc.get(i);
            dev_func_ex.add((long) val);
        }
        requestBodyMap.dev_func_ex = dev_func_ex;

        requestBodyMap.enable_dst = UbiaUtil.isDaylightTime() ? 1 : 0;
        if (!TextUtils.isEmpty(currRouter.deviceInfo.imei)) {
            requestBodyMap.imei = currRouter.deviceInfo.imei;
        }
        // Server notifications are requested unless UbiaAppUtils.isUcon() is true.
        requestBodyMap.notice = !UbiaAppUtils.isUcon();
      
        ServerApiClient.getApiService().callDeviceAddV2(requestBodyMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response != null) {
                        try {
                            dismissDialog();
                            addRequestRetryHandler.removeMessages(ADD_HANDLER_REQURY);
                            LogUtils.dTag(TAG, "addDevice To ServerDelay response=" + response.toString());
                            int code = response.getCode();
                            if (code == 0) {
                                UbiaApiType_DeviceAddV2ReplyData.Data data = response.getData();
                                if (data != null) {
                                    //设置默认删除
                                    SharedPreferencesMaganger.setCalibration(getApplication(), data.device_uid, false);
                                    SharedPreferencesMaganger.setNewDeviceDeleteAllPresetToServer(getApplication(), data.device_uid, true);
                                    // The server's UID replaces cameraUid only when it is longer
                                    // than 6 characters, that is a full UID; a null or shorter
                                    // value keeps the local one.
                                    if (data.device_uid != null && data.device_uid.length() > 6) {
                                        cameraUid = data.device_uid;
                                        if (currCameraDevice != null) {
                                            currCameraDevice.setUid(cameraUid);
                                        }
                                    }
                                    ReportAliUtil.getInstance().reportRelayBindResult(cameraUid, "relay_camera_qrcode_connecting", "add_device_for_relay",
                                            true, addDeviceRequestId, routerUid, "", 0, "", "");
                                    // The first capability containing 3_bird or 4_animal hands off
                                    // to getDeviceService, which ends in addSuccess itself;
                                    // returning here keeps addSuccess from running twice.
                                    if (data.capabilities != null && !data.capabilities.isEmpty() && currCameraDevice != null) {
                                        for(String m:data.capabilities){
                                            if (m.contains("3_bird") || m.contains("4_animal")) {
                                                 getDeviceService(currCameraDevice.deviceInfo.dev_func, m);
                                                 return;
                                            }
                                        }
                                    }
                                }
                                addSuccess(0);
                            } else {
                                ReportAliUtil.getInstance().reportRelayBindResult(uid, "relay_camera_qrcode_connecting", "add_device_for_relay",
                                        false, addDeviceRequestId, routerUid, "", code, response.getMsg(), "api_error");
                                // setupFail ignores codes below 10000, so a small non-zero API
                                // code only produces the report above.
                                setupFail(code, response.getMsg());
                            }
                        } catch (Exception e) {
                            LogUtils.eTag(TAG, "addDevice To ServerDelay onSuccess but Exception:" + e.getMessage() + e.getCause());
                            ReportAliUtil.getInstance().reportRelayBindResult(uid, "relay_camera_qrcode_connecting", "add_device_for_relay",
                                    false, addDeviceRequestId, routerUid, "", 0, e.getMessage(), "relay_add_failed");
                            e.printStackTrace();
                        }
                    }
                }, throwable -> {
                    // A network error only reports and dismisses the dialog; no retry is queued
                    // here.
                    LogUtils.eTag(TAG, "addDevice error:" + throwable.getMessage());
                    ReportAliUtil.getInstance().reportRelayBindResult(uid, "relay_camera_qrcode_connecting", "add_device_for_relay",
                            false, addDeviceRequestId, routerUid, "", 0, throwable.getMessage(), "network_error");
                    dismissDialog();
                });
    }

    /**
     * Runs from P4P_HANDLER_GET_TOKEN. It registers with type 1, an empty belong and a zj_type
     * chosen by isRelayCamera, and it records familyId for the database write in setupRelayDevice.
     */
    private void addDeviceToServerDelay(String uid, String mdevName, String coutry_code, String password, String modelNum) {

        LogUtils.dTag(TAG, "addDevice To ServerDelay modelNum=" + modelNum+",devicUid="+uid+",deviceName="+mdevName+",deviceLocation="+coutry_code);
        UbiaApiType_DeviceAddV2Request requestBodyMap = new UbiaApiType_DeviceAddV2Request();
        requestBodyMap.device_uid = uid;
        requestBodyMap.type = 1;
        requestBodyMap.name = mdevName;
        requestBodyMap.location = coutry_code;
        requestBodyMap.model_num = modelNum;
        requestBodyMap.belong = "";
        requestBodyMap.login_id = defaultPwdA;
        requestBodyMap.login_pwd = password;
        requestBodyMap.time_diff = UbiaUtil.getTimeZoneDiffSec();

        requestBodyMap.family_id = localInfo.getId();
        familyId = localInfo.getId();
        requestBodyMap.version = currRouter.deviceInfo.firmwareVersion;
        requestBodyMap.dev_func = currRouter.deviceInfo.dev_func;
        requestBodyMap.latitude = String.valueOf(localInfo.getLatitude());
        requestBodyMap.longitude = String.valueOf(localInfo.getLongitude());

        List<Integer> exFunc = SettingUtil.getExFuncPram(currRouter.deviceInfo.dev_ex_func_1);
        List<Long> dev_func_ex = new ArrayList<>();
        int val = 0;
        for (int i = 0; i < exFunc.size(); i++) {
            val = exFunc.get(i);
            dev_func_ex.add((long) val);
        }
        requestBodyMap.dev_func_ex = dev_func_ex;
        // The log reads ex_function_1[18], so the router's ex_function_1 must already hold at
        // least 19 bytes when this request is built.
        LogUtils.dTag(TAG, "addDevice  ex_function_1[18]:" + currRouter.deviceInfo.ex_function_1[18]);

        if (isRelayCamera) {
            requestBodyMap.zj_type = "zj_camera";
        } else {
            requestBodyMap.zj_type = "zj_router";
        }
        ServerApiClient.getApiService().callDeviceAddV2(requestBodyMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response != null) {
                        try {
                            LogUtils.dTag(TAG, "addDevice To ServerDelay response=" + response.toString());
                            int code = response.getCode();
                            if (code == 0) {
                                UbiaApiType_DeviceAddV2ReplyData.Data data = response.getData();

                                if (data != null) {
                                    // The zj_token from the reply becomes boxToken, which
                                    // setupRelayDevice then sends to the router, so setup must
                                    // follow this reply and not precede it.
                                    boxToken = data.zj_token;

                                    ReportAliUtil.getInstance().reportRelayBindResult(uid, "relay_camera_qrcode_connecting", "add_device_for_relay",
                                            true, addDeviceRequestId, routerUid, "", 0, "", "");
                                    LogUtils.dTag(TAG, "添加设备到服务端完成，开始配置中继");
                                    setupRelayDevice(currRouter);
                                }
                            }else {
                                ReportAliUtil.getInstance().reportRelayBindResult(uid, "relay_camera_qrcode_connecting", "add_device_for_relay",
                                        false, addDeviceRequestId, routerUid, "", code, response.getMsg(), "api_error");
                                // A non-zero code only shows a retry message with the code;
                                // setupFail is not called, so handlers and the timeout keep
                                // running.
                                getHelper().showMessage(getString(R.string.add_device_bind_fail_retry)+":"+code);
                            }
                        } catch (Exception e) {
                            LogUtils.eTag(TAG, "addDevice To ServerDelay onSuccess but Exception:" + e.getMessage() + e.getCause());
                            ReportAliUtil.getInstance().reportRelayBindResult(uid, "relay_camera_qrcode_connecting", "add_device_for_relay",
                                    false, addDeviceRequestId, routerUid, "", 0, e.getMessage(), "relay_add_failed");
                            e.printStackTrace();
                        }
                    }
                }, throwable -> {
                    LogUtils.eTag(TAG, "addDevice To ServerDelay throwable:" + throwable.getMessage() + throwable.getCause());
                    ReportAliUtil.getInstance().reportRelayBindResult(uid, "relay_camera_qrcode_connecting", "add_device_for_relay",
                            false, addDeviceRequestId, routerUid, "", 0, throwable.getMessage(), "network_error");
                });
    }

    private void updateLog(int code, String err_desc, String net_type_e, String temp_token, String errScope) {
        String uid;
        // When cameraUid is empty, the throttle check uses a placeholder UID chosen by is4G, but
        // the logged bean still takes cameraUid as it is.
        if (TextUtils.isEmpty(cameraUid)) {
            if (is4G) {
                uid = "4g_uid_null";
            } else {
                uid = "wifi_uid_null";
            }
        }else {
            uid = cameraUid;
        }
        // ReportManager decides whether this UID and code may be reported now; if not, nothing is
        // logged and uplogErrorCode keeps its previous value.
        if (!ReportManager.get().isCanReport(uid, code, System.currentTimeMillis())) {
            return;
        }
        String bindType = isBle ? "ble":"scan code";
        LogExtraInfo logExtraInfo = new LogExtraInfo();
        logExtraInfo.setBindType(bindType);
        // The app version takes the form of app name and version name, a slash, "Android" and the
        // OS release, and it is serialised without HTML escaping.
        String appName = String.format("%s%s/%s%s", getString(R.string.app_name) , UbiaApplication.getVersionName(), "Android", Build.VERSION.RELEASE);
        logExtraInfo.setApp_version(appName);
        String extraInfo =new GsonBuilder().disableHtmlEscaping().create().toJson(logExtraInfo);
        uplogErrorCode = code;
        SetupUtil.updateBeanLog(new AddDevFailBean().setErrCode(code).setErr_desc(err_desc)
                .setUid(cameraUid).setNet_type_e(net_type_e)
                .setTemp_token(temp_token).setExtra_info(extraInfo)
                .setTrack_id(UserManager.getInstance().getAddDeviceTrackId()).setErr_scope_e(errScope));
    }
    /**
     * 赠送免费试用
     */
    @SuppressLint({})
    public void freeTrial(String service_ident) {
        LogUtils.dTag(TAG, "freeTrial 赠送免费 ,service_ident="+service_ident+",isReplaceSetup="+isReplaceSetup);
        // An empty service identifier falls back to "Standard". isSendFreeTrialOk is set only when
        // the reply carries data, and failures are only logged.
        String trialIdentStr="Standard";
        if (!TextUtils.isEmpty(service_ident)) {
            trialIdentStr = service_ident;
        }
        UbiaApiType_ServiceTrialRequest requestBodyMap = new UbiaApiType_ServiceTrialRequest();
        requestBodyMap.device_uid = cameraUid;
        requestBodyMap.service_ident = trialIdentStr;

        ServerApiClient.getApiService().callServiceTrial(requestBodyMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response != null) {
                        UbiaApiType_ServiceTrialReplyData.Data data = response.getData();
                        if (data != null) {
                            LogUtils.dTag(TAG, "freeTrial 赠送套餐服务,data.status="+data.status);
                            isSendFreeTrialOk = true;
                        }
                    }
                }, throwable -> LogUtils.dTag(TAG, "add Device To Database ,bind=" + throwable.getMessage()+",isReplaceSetup="+isReplaceSetup));
    }
    /**
     * -------蓝牙发送iccid，及SSID等数据------------
     */
    public void startGattBind() {

        // Runs on the thread pool because the GATT write blocks. Each result re-queues through
        // setBleMessage: on success the bind result is checked after 3 s, and on failure the
        // binding is retried after 3 s.
        ThreadUtil.startInPool(() -> {
            String mToken = "gXA2M";
            // The first 5 characters of the temp token are used when it has at least 5, otherwise
            // a fixed 5-character fallback; the SSID and key also fall back to built-in values
            // when empty.
            if (!TextUtils.isEmpty(addDeviceTempToken) && addDeviceTempToken.length() >= 5) {
                mToken = addDeviceTempToken.substring(0, 5);
            }
            String switchWifiName = "Tenda_2021";
            if (!TextUtils.isEmpty(ssidName)) {//wifi 信息
                switchWifiName = ssidName;
            }
            String switchWifiPWD = "ubia1803";
            if (!TextUtils.isEmpty(wifiKey)) {//wifi 信息
                switchWifiPWD = wifiKey;
            }
            // Both day bytes carry the zone id narrowed to a byte, or 4 without localInfo; the
            // cast wraps any zone id above 127 to a negative value.
            byte getOneDay = 4;
            byte getEndDay = 4;
            if (localInfo != null) {
                getOneDay = (byte) localInfo.getZoneId();
                getEndDay = (byte) localInfo.getZoneId();
            }
            LogUtils.iTag(TAG, "start Gatt Bind wifi sendDataToDevice ssid="+switchWifiName);
            byte[] connectSSIDTokenSendBLE = BleGattModel.getInstance().getSsidPassword(switchWifiName, switchWifiPWD, mToken, getOneDay, getEndDay);
            if (BleGattModel.getInstance().sendDataToDevice(connectSSIDTokenSendBLE)) {
                LogUtils.iTag(TAG, "start Gatt Bind wifi sendDataToDevice finish");
                setBleMessage(HANDLER_GET_GATT_BIND, GATT_CONNECT_TIME3000);
            }else {
                LogUtils.iTag(TAG, "start Gatt Bind 4G 发送失败,重连");
                setBleMessage(BLE_HANDLER_BINDING, GATT_CONNECT_TIME3000);
            }
        });
    }

    public void startGattSendRouterUid() {
        // Only a router UID of exactly 20 characters is sent; any other length ends the loop at
        // once.
        if (routerUid != null && routerUid.length() == 20) {
            byte[] connectSSIDTokenSendBLE2 = BleGattModel.getInstance().setRouterUidToCamera(routerUid);
            if (connectSSIDTokenSendBLE2 != null && !BleGattModel.getInstance().sendDataToDevice(connectSSIDTokenSendBLE2)) {
                LogUtils.eTag(TAG, "start GattSendRouterUid failed,retry connect");
            }
            // Re-posts itself every 2 s whether or not the write succeeded. The loop ends only
            // when onBleSendRouterUidEvent reports status 1 and clears the Bluetooth handler, or
            // when stopAllRunningTask runs.
            setBleMessage(HANDLER_BLE_SEND_UID, GATT_CONNECT_TIME2000);
        }else {
            LogUtils.iTag(TAG, "startGattSendRouterUid routerUid.length()!=20 return");
        }

    }

    /**
     * 获取 云服务信息及查询赠送试用
     * @param cap
     */
    public void getDeviceService(long dev_func, String cap) {
        // The service list for cameraUid is fetched on an IO thread. A null result or a non-zero
        // code calls addSuccess directly from that thread and emits nothing, and a code-0 result
        // goes to handleServiceInfo on the main thread.
        Observable.create(e -> {
            Map<String,Object> queryParams = new LinkedHashMap<>();
            queryParams.put("uids", cameraUid);
            ResultBase<DeviceServiceNewJsonBean> base = NewApiHttpClient.getInstance().getDevcieServiceList(queryParams);
            if (base != null) {
                if (base.getCode() == 0) {
                    e.onNext(base);
                }else {
                    addSuccess(dev_func);
                }
            } else {
                addSuccess(dev_func);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(Object o) {
                handleServiceInfo((ResultBase)o);
            }

            @Override
            public void onError(Throwable e) {
                addSuccess(dev_func);
            }

            @Override
            public void onComplete() {

                dismissDialog();

            }

            // Only the first item's services are examined. When cloudV2 offers a trial, the
            // package is Standard unless bird or animal detection is prepaid or lifetime free,
            // which gives Basic; for example, a prepaid bird_detection gives Basic. The camera
            // gets animal=2 for a 4_animal capability and bird=2 otherwise, and the trial is
            // requested. addSuccess runs in every case, even after an exception.
            private void handleServiceInfo( ResultBase  base) {
                try {
                    if (base.getData() != null && ((DeviceServiceNewJsonBean) base.getData()).getItems() != null && !((DeviceServiceNewJsonBean) base.getData()).getItems().isEmpty() &&
                            ((DeviceServiceNewJsonBean) base.getData()).getItems().get(0) != null && ((DeviceServiceNewJsonBean) base.getData()).getItems().get(0).getServices() != null
                        ) {
                        //套餐信息
                        if (((DeviceServiceNewJsonBean) base.getData()).getItems().get(0).getServices().getCloudV2() != null) {
                            if (((DeviceServiceNewJsonBean) base.getData()).getItems().get(0).getServices().getCloudV2().isHas_trial()) {
                                if (currCameraDevice == null) {
                                    currCameraDevice = new Device(getApplication());
                                }
                                freeTrialContent = "Standard";
                                DeviceServiceNewJsonBean.ItemsBean.ServicesBean.BirdDetectionBean bird_detection = ((DeviceServiceNewJsonBean) base.getData()).getItems().get(0).getServices().getBirdDetection();
                                if (bird_detection != null) {
                                    if (bird_detection.isIs_prepaid() || bird_detection.isIs_lifetime_free_bird()) {
                                        freeTrialContent = "Basic";
                                    }
                                }
                                DeviceServiceNewJsonBean.ItemsBean.ServicesBean.AnimalDetectionBean animal_detection = ((DeviceServiceNewJsonBean) base.getData()).getItems().get(0).getServices().getAnimalDetection();
                                if (animal_detection != null) {
                                    if (animal_detection.isIs_prepaid() || animal_detection.isIs_lifetime_free_bird()) {
                                        freeTrialContent = "Basic";
                                    }
                                }
                                isSendFreeTrialOk = true;
                                if (currCameraDevice != null) {
                                    if (cap != null && cap.contains("4_animal")) {
                                        currCameraDevice.deviceInfo.animal=2;
                                    }else {
                                        currCameraDevice.deviceInfo.bird=2;
                                    }
                                }
                                freeTrial(freeTrialContent);
                                LogUtils.dTag(TAG, "获取云服务信息 赠送 freeTrialContent="+freeTrialContent);
                            }
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }

                addSuccess(dev_func);
            }
        });
    }
    public void startGattGetDeviceInfo() {
        // With a full UID this goes straight to the router association; with a partial one it asks
        // the camera over GATT for its info and polls again every 3 s until onGetDeviceInfoEvent
        // or setCameraToRouter removes the poll.
        if (cameraUid != null && cameraUid.length() > 6) {
            LogUtils.iTag(TAG, "start GattGetDeviceInfo cameraUid.length()>6 start add to router");
            setCameraToRouter();
        }else {
            LogUtils.iTag(TAG, "start GattGetDeviceInfo ");
            BleGattModel.getInstance().startGetDeviceInfo(is4G);
            setBleMessage(HANDLER_BLE_GET_DEV_INFO, GATT_CONNECT_TIME3000);
        }
    }
    private void startGattCheckBindResult() {
        // The bind result is polled every 3 s until onBleGattBindResultEvent sees resultCode 0 and
        // removes HANDLER_GET_GATT_BIND.
        byte[] connectSSIDTokenSendBLE = BleGattModel.getInstance().checkSsidPasswordBind();
        if (BleGattModel.getInstance().sendDataToDevice(connectSSIDTokenSendBLE)) {
            LogUtils.iTag(TAG, "getGattBindResult wifi send finish");
        }
        setBleMessage(HANDLER_GET_GATT_BIND, GATT_CONNECT_TIME3000);
    }


    public String getErrorMsg(int errno) {
        // Unknown codes get the generic setup-failed text, so the message is always a string
        // resource.
        String errMsg = getString(R.string.add_device_setup_fail_retry);

        switch (errno) {
            case 10004:
                errMsg=getString(R.string.login_fail);
                break;
            case 10015:
                errMsg=getString(R.string.add_device_gettoken_fail);
                break;
            case 30012:
                errMsg=getString(R.string.add_device_setup_family_err);
                break;
            case 30003:
                errMsg=getString(R.string.login_fail_noexist);
                break;
            case 30011:
                errMsg=getString(R.string.add_4g_noreset);
                break;
        }

        return errMsg;
    }

    /**
     * 路由器添加摄像头列表
     */
    public void getRouterCameraLists() {

        // Asks the router for its camera list, which arrives as the 0x23 IO-control reply, and
        // re-queues itself every 3 s. The poll stops when that reply shows cameraUid added or when
        // all tasks are stopped.
        if (currRouter != null && currRouter.advancedSettings != null) {
            currRouter.advancedSettings.getDeviceList();
        } else {
            LogUtils.eTag(TAG, "getRouter CameraLists currDevice.advancedSettings ==null");
        }
        if (setInfoP4PHandler.hasMessages(P4P_HANDLER_GET_CAMERA_LIST)) {
            setInfoP4PHandler.removeMessages(P4P_HANDLER_GET_CAMERA_LIST);
        }
        setInfoP4PHandler.sendEmptyMessageDelayed(P4P_HANDLER_GET_CAMERA_LIST, 3000);
    }

    /**
     * 判断摄像头是否加入
     */
    public boolean checkCameraListIsAdd(String mCameraUid, int state) {

        boolean isAdded = false;
        // A row counts as added when its name contains cameraUid and its state is 1 or 3; for
        // example, a zero-padded row for the same UID with state 3 matches, while state 2 does
        // not.
        if (cameraUid != null && mCameraUid != null) {
            if (mCameraUid.contains(cameraUid) && (state == 1 || state == 3)) {
                isAdded = true;
            }
        }
        return isAdded;
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onScanResultEvent(BleResultEvent event) {
        // Runs on an EventBus background thread and only logs; GATT-type routers return before
        // that.
        if (!isActivityRunning) return;
        if (!isBle) return;

        if (currRouter != null&&currRouter.bleType==Device.BLE_TYPE_GATT) {
            return;
        }
        Log.i(TAG, "onScanResultEvent : " + event.toString());
        event.getCallbackType();
        event.getResult();
    }

    /**
     * 连接状态
     * @param event event
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleGattStateEvent(BleGattStateEvent event) {
        if (!isActivityRunning) return;
        if (!isBle) return;
        LogUtils.dTag(TAG, "onBleGattStateEvent : " + event.toString()+",isFinishGetUid="+isFinishGetUid+",hasBleFinishSendUid="+hasBleFinishSendUid);

        switch (event.getGattConnectState()) {
            case 2:
                // State 2 starts the next step. With a full UID in hand, the router UID is sent
                // after 2 s unless that is already done; otherwise device info is requested after
                // 2 s. cameraUid must be non-null here.
                if (isFinishGetUid && cameraUid.length() > 6) {
                        if (!hasBleFinishSendUid) {
                            setBleMessage(HANDLER_BLE_SEND_UID, GATT_CONNECT_TIME2000);
                        }
                } else {
                    setBleMessage(HANDLER_BLE_GET_DEV_INFO, GATT_CONNECT_TIME2000);
                }
                break;
            case 3:
            case 4:
                // On state 3 or 4 the link is rebuilt, unless the router UID has already reached a
                // camera whose UID is full.
                if (hasBleFinishSendUid && cameraUid.length() > 6) {
                    return;
                }

                //断开后重新链接
                reconnectBleGatt();
                break;
        }
    }
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleGattBindResultEvent(BleGattBindEvent event) {
        if (!isActivityRunning) return;
        if (event == null) {
            return;
        }
        if (!isBle) return;

        Log.i(TAG, "onBleGattBindResultEvent : " + event.toString());
        // Only resultCode 0 is acted on: it stops the bind-result poll and leaves other codes to
        // the poll.
        switch (event.resultCode) {
            case 0: //ble绑定成功
                if (myBleHandler.hasMessages(HANDLER_GET_GATT_BIND)) {
                    myBleHandler.removeMessages(HANDLER_GET_GATT_BIND);
                }
                break;
        }
    }

    /**
     * 发送UID
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleSendRouterUidEvent(BleSendRouterUidEvent event) {
        if (!isActivityRunning) return;
        if (!isBle) return;
        LogUtils.iTag(TAG, "Ble 发送成功 SendRouterUidEvent : " + event.toString());
        if (event.getStatus() == 1) {
            hasBleFinishSendUid = true;
            // Clearing every Bluetooth message stops the UID resend loop and any pending GATT
            // step, because the camera now knows its router. The link is then released if it is up
            // or still connecting.
            myBleHandler.removeCallbacksAndMessages(null);
            if (BleManager.btGattStep == 2 || BleManager.bleConnecting) {
                BleManager.releaseGattDev();
            }
        } else {
            //发送失败
            setBleMessage(HANDLER_BLE_SEND_UID, GATT_CONNECT_TIME3000);
        }

    }

    /**
     * 获取到完整的CameraUid
     *
     * @param event
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetDeviceInfoEvent(BleDeviceInfoDataEvent event) {
        if (!isActivityRunning) return;
        if (event == null || event.getUid() == null) {
            return;
        }
        // An event UID that contains the current, possibly partial, cameraUid is taken as the full
        // UID of the same camera; for example, a partial ABCDEF and an event UID ABCDEF1234 make
        // cameraUid ABCDEF1234. currCameraDevice must exist here.
        if (event.getUid().contains(cameraUid)) {
            cameraUid =event.getUid();
            currCameraDevice.setUid(event.getUid());
            LogUtils.iTag(TAG, "on GetDeviceInfoEvent  得到完整camera uid: " + event.getUid());
            isFinishGetUid = true;
        }
        // The association is retried whether or not the UIDs matched; with a still-partial UID,
        // setCameraToRouter just re-queues the device-info step.
        setCameraToRouter();

        //更新camera列表中第一个有效的bell对象
        if (cameraDeviceList != null) {
            // Only the first bell with a non-null UID is examined, because the break ends the
            // loop. It is renamed when its UID is a prefix of 6 characters or fewer of the event
            // UID, or equal to it.
            for (Device bell : cameraDeviceList) {
                if (bell != null && bell.getUid() != null) {
                if (((bell.getUid().length() <= 6 && event.getUid().startsWith(bell.getUid())) || event.getUid().equals(bell.getUid()))) {
                    bell.setUid(event.getUid());
                }
                break;
                }
            }
        }
    }

    /**
     * 蓝牙设备状态
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleDeviceStateEvent(BleDeviceStateEvent event) {
        if (!isActivityRunning) return;
        if (!isBle) return;
        // The handler acts only for Wi-Fi, GATT-type cameras. An event is also dropped when the
        // current camera UID does not contain the event's UID.
        if (is4G) {
            return;
        }
        if (currCameraDevice != null && currCameraDevice.bleType != Device.BLE_TYPE_GATT) {
            return;
        }
        if (currCameraDevice != null && currCameraDevice.getUid() != null && event.getUid() != null) {
            if (!currCameraDevice.getUid().contains(event.getUid())) {
                return;
            }
        }
        LogUtils.dTag(TAG, "onStatusEvent : " + event.toString());
        int status = event.getStatus();
        // Any non-zero status stops scanning and the server retries. Statuses 1, 2 and 3 each show
        // a tip and log codes 602, 603 and 609 respectively.
        if (status != 0) {
            BleManager.stopScanBle();
            addRequestRetryHandler.removeCallbacksAndMessages(null);
            switch (status) {
                case 1://无Uid
                    // The tip ends with a full-width stop for Chinese and with ". " otherwise.
                    String tips = ". ";
                    if (UbiaUtil.isLanguageCns()) {
                        tips="。";
                    }
                    showBleTipData.postValue(getString(R.string.add_the_device_does_not_have_a_uid)+tips);
                    BleManager.updateLog(602, "没有uid", "wifi", addDeviceTempToken, "F1");
                    break;
                case 2:
                    showBleTipData.postValue(getString(R.string.add_ble_4g_uid_fff));
                    BleManager.updateLog(603, "测试uid", "wifi", addDeviceTempToken, "F1");
                    break;
                case 3:
                    showBleTipData.postValue(getString(R.string.add_wifi_disconnect));
                    BleManager.updateLog(609, "主机丢失连接", "wifi", addDeviceTempToken, "F1");
                    break;
            }
        }
    }

    /**
     * 关联摄像头
     */
    public void setCameraToRouter() {
        // Cancels a pending device-info step first so the association and the UID lookup do not
        // both run.
        if (myBleHandler.hasMessages(HANDLER_BLE_GET_DEV_INFO)) {
            myBleHandler.removeMessages(HANDLER_BLE_GET_DEV_INFO);
        }
        //添加设备
        if (cameraUid != null && cameraUid.length() <= 6) {
            LogUtils.iTag(TAG, "setCameraToRouter cameraUid.length() <=6 GET_DEV_INFO");
            myBleHandler.sendEmptyMessageDelayed(HANDLER_BLE_GET_DEV_INFO, GATT_CONNECT_TIME1000);
            return;
        }
        if (currRouter != null && currRouter.advancedSettings != null) {
            LogUtils.iTag(TAG, "添加摄像头到路由器 cameraUid="+cameraUid);
            // The router answers addDevice with the 0x25 IO-control reply handled in
            // IOCtrlResultCallback.
            currRouter.advancedSettings.addDevice(cameraUid);
        } else {
            LogUtils.eTag(TAG, "setCameraToRouter currDevice.advancedSettings ==null");
            if (currRouter != null) {
                // Without advancedSettings, the router is still not logged in; a reconnect in 2 s
                // is queued only if login has not finished and none is pending.
                if (!hasFinishLoginP4P &&!setInfoP4PHandler.hasMessages(P4P_HANDLER_RECONNECT)) {
                    setInfoP4PHandler.sendEmptyMessageDelayed(P4P_HANDLER_RECONNECT, 2000);
                }
            }
        }
    }
    /**
     * 重连GATT
     */
    private void reconnectBleGatt() {
        // Reconnects are capped at MAX_SET_GATT_COUNT. Attempts 1 to 3 wait 3 s and attempts 4 and
        // 5 wait 8 s; after the fifth, nothing is scheduled, and a pending connect message also
        // blocks a new attempt.
        if (!myBleHandler.hasMessages(BLE_HANDLER_CONNECTING)) {
            if (connectGattCount < MAX_SET_GATT_COUNT) {
                connectGattCount++;
                //断开重连
                BleManager.releaseGattDev();
                long delay = GATT_CONNECT_TIME3000;
                if (connectGattCount > 3) {
                    delay = 8000;
                }
                myBleHandler.sendEmptyMessageDelayed(BLE_HANDLER_CONNECTING, delay);
            }
        }
    }
    /**
     * 配置中继设备
     *
     * @param router router
     */
    private void setupRelayDevice(Device router) {
        // The database and router writes run on a new thread so they stay off the handler's
        // thread.
        new Thread() {
            @Override
            public void run() {
                int lbsCode;
                try {
                    // The country code is parsed as hexadecimal, so "9C" gives 156; a non-hex code
                    // logs and ends the thread before anything is written.
                    lbsCode = Integer.valueOf(localInfo.getCountry_code(), 16);
                } catch (NumberFormatException e) {
                    LogUtils.eTag(TAG, "setupRelayDevice country code not hex:" + localInfo.getCountry_code());
                    return;
                }
                router.deviceInfo.Status = getString(cn.sylato.UBell.R.string.comm_status_online);
                router.deviceInfo.online = true;
                router.deviceInfo.offline = false;
                router.deviceInfo.lineing = false;
                router.deviceInfo.connect_count = 3;
                router.deviceInfo.isPublic = false;
                router.deviceInfo.type = 2;
                router.deviceInfo.viewPassword = passwordMD5;
                router.deviceInfo.owner = 1;
                router.deviceInfo.hardware_pkg = 0x13;
                // A replacement updates the existing box record and a new setup adds one; both
                // store cameraUid, passwordMD5 and the country, zone and family captured in
                // addDeviceToServerDelay.
                if (isReplaceSetup ) {
                    DeviceDB deviceDB = new DeviceDB(getApplication());
                    deviceDB.updateBoxDevice(devName, cameraUid, passwordMD5,
                            getCountry(AddevRelayQrCodeViewModel.this), (short) localInfo.getZoneId(), getFamilyId(AddevRelayQrCodeViewModel.this));
                } else {
                    DeviceDB deviceDB = new DeviceDB(getApplication());
                    deviceDB.addBoxDevice(devName, cameraUid, passwordMD5,
                            getCountry(AddevRelayQrCodeViewModel.this), (short) localInfo.getZoneId(), getFamilyId(AddevRelayQrCodeViewModel.this));
                }
                // The password is regenerated only after the database write, so a new value
                // reaches the router but not the record just written.
                if (TextUtils.isEmpty(passwordMD5)) {
                    AddevRelayQrCodeViewModel.resetP4PPasswordMD5(AddevRelayQrCodeViewModel.this);
                }
                String mKuid = getHelper().getConfig("USER_KUID_3");
                // boxToken from the server reply and the configured KUID go to the router together
                // with mode 2, the name, password, LBS code and zone.
                router.advancedSettings.setupRelayDevice(devName, passwordMD5, 2, (short) lbsCode, (short) localInfo.getZoneId(), "", "", boxToken,mKuid);
                LogUtils.dTag(TAG, "setupRelayDevice 配置中继:" + router.getUid() + " ,Country_code()： lbsCode:" + lbsCode);

            }
        }.start();

    }

    /**
     * 成功
     * @param devFunc
     */

    public void addSuccess(long devFunc) {
        // Every handler is stopped first so that no poll, retry or timeout fires after success.
        // This method can run on the IO thread used by getDeviceService, which is why the UI is
        // reached only through postValue.
        stopAllRunningTask();
        LogUtils.dTag(TAG, "addSuccess cameraUid="+cameraUid);
        SharedPreferencesMaganger.setCalibration(getApplication(), cameraUid, false);
        SharedPreferencesMaganger.setNewDeviceDeleteAllPresetToServer(getApplication(), cameraUid, true);
        ReportAliUtil.getInstance().reportResult(cameraUid, false, isBle, false, true, "success", "success", addDeviceRequestId, "device_bind", 0, "", 0);
        showCongratulationsData.postValue(null);
        UbiaApplication.isGetDeviceList = true;
        UbiaApplication.isJustFinishAddDevice = true;
        // Clears the device AddevConfig holds and posts RemoveRepairBleDeviceEvent for cameraUid;
        // Bluetooth resources are released only on the Bluetooth path.
        AddevConfig.get().currDevice = null;
        RxBus.getDefault().post(new RemoveRepairBleDeviceEvent(0, cameraUid));
        if (isBle) {
            releaseBleTask();
        }
    }

    public AddevRelayQrCodeViewModel(@NonNull Application application, DeviceRepository repository) {
        super(application, repository);
        // The handlers and runnables are field initializers, so they exist before this body runs.
        mRepository = repository;
    }

    /**
     * 配置设备超时
     */
    private Runnable mTimeoutRunable = () -> {
        setupTimout();
    };

    public void setupTimout() {
        // Logs and reports code 901 and sends the user to the fail page before stopping all tasks.
        updateLog(901,"配置超时", "wifi", addDeviceTempToken, "");
        ReportAliUtil.getInstance().reportResult(cameraUid, false, isBle, false, true, "fail", "timeout", addDeviceRequestId, "device_connect", 901, "timeout", 0);
        // With timeOut at 0, any later queryAddDevice network failure asks for a network check
        // instead of retrying.
        timeOut=0;
        gotoFailInfoPageData.postValue(null);

        stopAllRunningTask();
    }

    /**
     * 查询添加路由器设备信息到服务器
     */
    @SuppressLint({})
    public void queryAddDevice() {
        // Polls the status of the add request identified by addDeviceRequestId, storing the Alexa
        // flags from every successful reply.
        UbiaApiType_DeviceTempTokenRequest requestBodyMap = new UbiaApiType_DeviceTempTokenRequest();
        requestBodyMap.request_id = addDeviceRequestId;
         ServerApiClient.getApiService().callDeviceTempToken(requestBodyMap).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((response -> {
                    try {
                        if (response != null) {
                            if (response.getCode() == 0) {
                                UbiaApiType_DeviceTempTokenReplyData.Data data = response.getData();
                                if (data != null) {
                                    int type = data.status;
                                    alexa_is_bound = data.alexa_is_bound;
                                    alexa_service = data.alexa_service;
                                    LogUtils.iTag(TAG, "queryAddDevice onSuccess");
                                     // Status 0 means still pending, so another query follows in 5
                                     // s. Status 1 means done: cameraUid is taken from the reply,
                                     // and either a bird or animal capability leads to
                                     // getDeviceService or addSuccess follows directly. Status 2
                                     // stops everything and asks the UI to show the pairing
                                     // notice.
                                     if (type == 0) {//status 0=正常 1=完成
                                        addRequestRetryHandler.removeMessages(ADD_HANDLER_REQURY);//取消上一个请求
                                        addRequestRetryHandler.sendEmptyMessageDelayed(ADD_HANDLER_REQURY, REQUEST_TIMEOUT_COUNT_TIME);
                                    } else if (type == 1) {
                                         isAddSuccess = true;
                                        cameraUid = data.device_uid;
                                        long dev_func_long = 0;
                                        if (data.capabilities != null && !data.capabilities.isEmpty()) {
                                            for(String m:data.capabilities){
                                                if (m.contains("3_bird") || m.contains("4_animal")) {
                                                     dev_func_long = 0;
                                                    // A null dev_func in the reply becomes 0 before it
                                                    // is passed on.
                                                    if (data.dev_func != null) {
                                                        dev_func_long =  data.dev_func;
                                                    }
                                                    getDeviceService(dev_func_long, m);
                                                    return;
                                                }
                                            }
                                        }
                                        dev_func_long = 0;
                                        if (data.dev_func != null) {
                                            dev_func_long =  data.dev_func;
                                        }
                                        addSuccess(dev_func_long);
                                    } else if (type == 2) {
                                        cameraUid = data.device_uid;
                                        stopAllRunningTask();
                                        setUiHandlerMessage(HANDLER_PAIRE_INFORM);
                                    }
                                }
                            } else {
                                // A non-zero code cancels the timeout and retries before
                                // reporting, so setupFail's check for codes of 10000 and above
                                // decides whether the user sees an error.
                                timeoutHandler.removeCallbacksAndMessages(null);
                                addRequestRetryHandler.removeCallbacksAndMessages(null);
                                setupFail(response.getCode(),response.getMsg());
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, "queryAddDevice get Exception:" + e.getMessage() + e.getCause());
                        e.printStackTrace();
                    }
                }), throwable -> {
                    LogUtils.eTag(TAG, "queryAddDevice onFailure throwable:" + throwable.getMessage() + throwable.getCause());
                    addRequestRetryHandler.removeMessages(ADD_HANDLER_REQURY);//取消上一个请求
                    // With the default timeOut of 300, a network failure retries after 5 s; below
                    // 90, as after setupTimout sets it to 0, the UI is asked for a network check
                    // instead.
                    if (timeOut < 90) {
                        setUiHandlerMessage(HANDLER_NET_AB_CHECK);
                    }else {
                        addRequestRetryHandler.sendEmptyMessageDelayed(ADD_HANDLER_REQURY, REQUEST_TIMEOUT_COUNT_TIME);
                    }
                });
    }

    /**
     * Server-side steps: ADD_HANDLER_REQURY polls the add status, and ADD_HANDLER_ADD_SERVER
     * stores the new password on the router before registering the camera.
     */
    public Handler addRequestRetryHandler = new Handler(msg -> {
        switch (msg.what) {
            case ADD_HANDLER_REQURY:
                queryAddDevice();
                break;
            case ADD_HANDLER_ADD_SERVER:
                if (currRouter != null) {
                    if (currRouter.deviceInfo != null) {
                        currRouter.deviceInfo.viewPassword = passwordMD5;
                    }
                }
                addDeviceToServer();
                break;
        }
        return false;
    });

    /**
     * Router steps run on the Looper of the thread that builds the ViewModel: setup retries,
     * reconnects, server registration with relay setup, and camera-list polling.
     */
    private Handler setInfoP4PHandler = new Handler(msg -> {

        switch (msg.what) {
            case HANDLER_SET_DEV_INFO:
                if (setupCount < MAX_SETUP_COUNT) {
                    // The message being handled is already off the queue, so this check only skips
                    // a step when another one was queued meanwhile. Otherwise setupDevice runs and
                    // the next attempt is due in 2 s, up to MAX_SETUP_COUNT.
                    if (!getSetInfoP4PHandler(this).hasMessages(HANDLER_SET_DEV_INFO)) {
                        setupDevice();
                        getSetInfoP4PHandler(this).sendEmptyMessageDelayed(HANDLER_SET_DEV_INFO, 2000);
                        setupCount++;
                    }
                }
                break;
            case P4P_HANDLER_RECONNECT:
                reConnect();
                break;
            case P4P_HANDLER_GET_TOKEN:
                // Country code and router model number are read at send time, so localInfo and
                // currRouter.deviceInfo must exist.
                country = localInfo.getCountry_code();
                addDeviceToServerDelay(cameraUid, devName, country, passwordMD5, String.valueOf(currRouter.deviceInfo.modelNum));
                break;
            case P4P_HANDLER_GET_CAMERA_LIST:
                getRouterCameraLists();
                break;
        }
        return false;
    });

    public void reConnect() {

        if (currRouter != null) {
            // retryCount moves from 0 to 3 across three stop-and-start cycles; at 3 the
            // connection-failed dialog is shown and all tasks stop, and only initConnectData or
            // initDelayRunningTask reset the count.
            if (retryCount <= MAX_RETRY_CONNECT_P4P) {
                retryCount++;
                currRouter.stopClient();
                currRouter.startClient(false, false);
            } else {
                showErrorMsgDialogData.postValue(getString(R.string.add_connect_failed));
                stopAllRunningTask();
            }
        }

    }

    public void loginRelayFinish(boolean isOK) {
        LogUtils.dTag(TAG, "loginRelayFinish isOk:" + isOK);
        // A false result does nothing; only a successful login continues to the camera
        // association.
        if (isOK) {
            setCameraToRouter();
        }
    }

    /**
     * 配置路由器
     */
    public void setupDevice() {
        // The LBS code and zone come from localInfo, whose country code must be hex because there
        // is no catch here, or else from the router's stored values.
        int lbsCode = 0;
        int zoneId = 0;
        if (localInfo != null) {
            lbsCode = Integer.parseInt(localInfo.getCountry_code(), 16);
            zoneId = localInfo.getZoneId();
        } else {
            LogUtils.eTag(TAG, "setupDevice localInfo=null ");
            if (currRouter.deviceInfo != null) {
                lbsCode = currRouter.deviceInfo.country;
                zoneId = currRouter.deviceInfo.zoneid;
            }
        }
        // A replacement only refreshes status, name and login fields, while a new setup also marks
        // the router online, owned and connected and records cameraUid and faceDirection.
        if (isReplaceSetup) {
            currRouter.deviceInfo.Status = getString(R.string.comm_status_online);
            currRouter.deviceInfo.connect_count = 3;
            currRouter.deviceInfo.type = 1;

            currRouter.deviceInfo.viewPassword = defaultPwdA;
            currRouter.deviceInfo.nickName = devName;
        } else {
            currRouter.deviceInfo.Status = getString(R.string.comm_status_online);
            currRouter.deviceInfo.online = true;
            currRouter.deviceInfo.UUID = cameraUid;
            currRouter.deviceInfo.offline = false;
            currRouter.deviceInfo.lineing = false;
            currRouter.deviceInfo.device_connect_state = 3;
            currRouter.deviceInfo.isPublic = false;
            currRouter.deviceInfo.installmode = faceDirection;
            currRouter.deviceInfo.hardware_pkg = 0x13;
            currRouter.deviceInfo.nickName = devName;
            currRouter.deviceInfo.viewPassword = defaultPwdA;
            currRouter.deviceInfo.owner = 1;
            currRouter.deviceInfo.type = 1;
        }

        LogUtils.dTag(TAG, "setup zoneid=" + zoneId + ".lbsCode=" + lbsCode);
        String mKuid = getHelper().getConfig("USER_KUID_3");

        // Requires currRouter.advancedSettings; the router login ID stays defaultPwdA while
        // passwordMD5 becomes its new password.
        currRouter.advancedSettings.setupDevice(devName, passwordMD5, faceDirection, (short) lbsCode, (short) zoneId, mKuid);

    }

    public void setupFail(int errorCode, String msg) {
        // Codes below 10000 are ignored entirely. For example, 30011 shows the add_4g_noreset text
        // but is reported and logged as 927.
        if (errorCode < 10000) {
            return;
        }
        if (isBle) {
            mRepository.stopBleScanAdvert();
        }
        stopAllRunningTask();
        String errMsg = getErrorMsg(errorCode);
        LogUtils.dTag(TAG, "failed Add errCode=" + errorCode + ",errMsg=" + errMsg +",api msg="+msg);
        showErrorMsgDialogData.postValue(errMsg);
        int errCode = errorCode;
        if (errorCode == 30011) {
            errCode = 927;
        }
        if (TextUtils.isEmpty(errMsg) &&!TextUtils.isEmpty(msg)) {
            errMsg = msg;
        }
        ReportAliUtil.getInstance().reportResult(cameraUid, false, isBle, false, true, "fail", "fail", addDeviceRequestId, "device_bind", errCode, errMsg, 0);
        updateLog(errCode, errMsg, "wifi", addDeviceTempToken, "");
    }
    public void releaseBleTask() {

        mRepository.releaseBle();
    }

    public void stopAllRunningTask() {
        // timeoutHandler is created in onCreate, so this may only run after onCreate.
        addRequestRetryHandler.removeCallbacksAndMessages(null);
        setInfoP4PHandler.removeCallbacksAndMessages(null);
        timeoutHandler.removeCallbacksAndMessages(null);
        myBleHandler.removeCallbacksAndMessages(null);
    }

    public void searchRepeater() {
        LogUtils.dTag(TAG, "searchRepeater::::::::: isBle:"+isBle);
        // Starts the native client's LAN search; stopSearchRepeater ends it.
        UBICAPIs.p4p_client_startlansearch(2, 60, 1000);
    }

    public void stopSearchRepeater() {
        LogUtils.dTag(TAG, "stopSearchRepeater");
        UBICAPIs.p4p_client_stoplansearch();
    }

    public Device getRouterFromLocalList() {
        // Returns the first box device whose UID contains routerUid, so a shorter routerUid
        // matches a longer stored UID.
        if (DeviceManagerment.BoxDeviceList != null && !DeviceManagerment.BoxDeviceList.isEmpty() && !TextUtils.isEmpty(routerUid)) {
            for (Device device:DeviceManagerment.BoxDeviceList) {
                if (device.getUid().contains(routerUid)) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * 从服务器获取设备列表并保存归属当前camera的设备
     */
    private void loadMyCameraListFromWebServer() {
        // Fetches page 1 of the user's devices with the stored token.
        if (deviceDB == null) {
            deviceDB = new DeviceDB(getApplication());
        }
        String token = getHelper().getConfig("TOKEN");
        DeviceListJsonBean.DeviceList deviceList = new DeviceListJsonBean().new DeviceList();
        deviceList.setPage(1);
        deviceList.setToken(token);
        NewApiHttpClient.getInstance().getMyDeviceList(getApplication(), deviceList, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                LogUtils.dTag("dev..getMyDeviceList", error.getMessage());
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                try {
                    JSONObject object = new JSONObject(json);
                    String resultJson = object.toString();
                    LogUtils.dTag(TAG, "getMyDeviceList");
                    // Only a reply with code 0 is parsed; any exception during parsing is
                    // swallowed after printing.
                    if (object.optInt("code") == 0) {
                        DeviceListJsonBean.DeviceList.Result result = new Gson().fromJson(resultJson, DeviceListJsonBean.DeviceList.Result.class);
                        if (result.getData() != null) {
                            List<DeviceListJsonBean.DeviceList.Result.DData.DList> list = result.getData().getList();
                            if (list != null) {
                                for (int i = 0; i < list.size(); i++) {
                                    DeviceListJsonBean.DeviceList.Result.DData.DList item = list.get(i);
                                    String device_uid = item.getDevice_uid();
                                    String name = item.getName();
                                    String cam_pwd = item.getCam_pwd();
                                    String cam_user = item.getCam_user();
                                    String location = item.getLocation();
                                    int zone_id = item.getZone_id();
                                    int family = item.getFamily();
                                    int model_dev_type = item.getModel_dev_type();
                                    Device device = new Device(getApplication());
                                    device.setUid(device_uid);
                                    device.deviceInfo.nickName = name;
                                    device.deviceInfo.viewAccount = cam_user;
                                    device.deviceInfo.viewPassword = cam_pwd;
                                    device.deviceInfo.UID = device_uid;
                                    device.deviceInfo.location = location;
                                    device.deviceInfo.zoneid = zone_id;
                                    device.deviceInfo.familyId = family;
                                    device.deviceInfo.deviceType = model_dev_type;
                                    // Only devices whose belong field equals cameraUid are stored.
                                    // A new one is added with its parsed model number, and an
                                    // existing one has its name, password and zone updated.
                                    if (cameraUid.equals(item.getBelong())) {
                                        if (deviceDB.getLocalDevice(device_uid) == null) {
                                            int modelNum = Integer.valueOf(item.getModel_num());
                                            deviceDB.addDevice(name, device_uid, cameraUid, "admin",
                                                    cam_pwd, 2, 3, 19, 1, "1", "admin", 1, zone_id, "", modelNum,
                                                    family, UbiaUtil.isDaylightTime() ? 1 : 0, model_dev_type, 0);
                                        } else {
                                            deviceDB.updateDeviceInfo(device_uid, name, cam_pwd, 1, zone_id, "", true);
                                        }
                                        // A matching relay device becomes currRouter and its UID
                                        // becomes cameraUid; if several match, the last one wins.
                                        for (Device relayDevice : relayDeviceList) {
                                            if (device_uid.equals(relayDevice.getUid())) {
                                                LogUtils.dTag(TAG, "添加设备 :" + name);
                                                relayDevice.deviceInfo.nickName = name;
                                                cameraUid = device_uid;
                                                currRouter = relayDevice;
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
                // The parent onSuccess runs after processing, including when parsing failed.
                super.onSuccess(statusCode, headers, responseBody);
            }
        });
    }

    @Override
    public void registerRxBus() {
        // IO-control, login and state events from the P4P client are delivered on the main thread
        // and passed to the callbacks above.
        super.registerRxBus();
        LogUtils.iTag(TAG, "registerRxBus==========");
        //注册监听连接状态
        Disposable mPlayerEventClientStatusCB = RxBus.getDefault().toObservable(PlayerEventClientStatusCB.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerEventClientStatusCB -> DeviceStateCallbackToUiInterface(playerEventClientStatusCB.getDid(), playerEventClientStatusCB.getSid(), playerEventClientStatusCB.getState()));
        addSubscribe(mPlayerEventClientStatusCB);
        //注册监听登录消息状态 DeviceLoginCallback
        Disposable mLoginCallback = RxBus.getDefault().toObservable(PlayerEventClientLoginCB.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginCB -> DeviceLoginCallbackToUiInterface(loginCB.getDid(), loginCB.getFunction(), loginCB.getEx_function_1(), loginCB.getIccid()));
        addSubscribe(mLoginCallback);

        Disposable mIoCtrBus = RxBus.getDefault().toObservable(IoCtrlEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ioCtrlEvent -> IOCtrlResultCallback(ioCtrlEvent.getSid(), ioCtrlEvent.getChannel(), ioCtrlEvent.getCommand(), ioCtrlEvent.getData(), ioCtrlEvent.getLen()));
        addSubscribe(mIoCtrBus);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.iTag(TAG, "onCreate===============");
        // Marks the app as in device setup, creates the main-thread timeoutHandler needed by
        // onStart and stopAllRunningTask, and registers for EventBus Bluetooth events.
        UbiaApplication.isSetupDevice = true;
        timeoutHandler = new Handler(Looper.getMainLooper());
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.iTag(TAG, "onStart===============");
        // Order matters: QR content and counters first, then the Bluetooth start after 100 ms, the
        // router connection, and the overall deadline.
        initDelayRunningTask();
        if (isBle) {
            myBleHandler.postDelayed(mStartBleScanRunable,100);
        }
        connectP4PAddCamera();
        // Each onStart posts a full new deadline, because onStop removes the previous one.
        timeoutHandler.postDelayed(mTimeoutRunable,timeOut*1000L);
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.iTag(TAG, "onStop==================");
        // The router client is stopped when the screen stops; the next onStart reconnects it.
        if (currRouter != null) {
            currRouter.stopClient();
        }
        timeoutHandler.removeCallbacks(mTimeoutRunable);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
         // Bluetooth scanning stops while paused, but pending GATT steps on myBleHandler are left
         // queued.
         if (isBle && mRepository != null) {
            mRepository.stopBleScan();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.iTag(TAG, "onDestroy==================");
        // All handlers are cleared before EventBus is released, and the getDeviceService
        // subscription is disposed if one was made.
        stopAllRunningTask();
        EventBus.getDefault().unregister(this);
        isOnGettingSocket = false;
        if (disposable != null) {
            disposable.dispose();
        }
        
    }

}
