/*
 * Sets Wi-Fi credentials on a relay device and fetches the relay's visible Wi-Fi list, going over
 * BLE GATT when isBle is set and over a P4P client session otherwise. onStart registers for
 * EventBus and either reports a setup that already finished or resets state and picks currDevice
 * through initDeviceAndConnect. onResume and the event callbacks schedule connects and follow-up
 * requests on two Handlers whose helpers drop a pending message before queuing the same one again.
 * onStop unregisters and clears both Handlers. P4P status, login and io-control events arrive
 * through RxBus and are dispatched to callbacks that parse byte payloads into wifiList and
 * relayDeviceList, and the UI reads results from the MutableLiveData fields. Separate helpers bind
 * the process to a Wi-Fi network through ConnectivityManager and fetch a temporary add-device
 * token from the server with limited retries.
 */
package cn.sylato.device.ui.relay;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.WifiInfo;
import cn.sylato.bean.json.InfoForAddBean;
import cn.sylato.device.R;
import cn.sylato.device.bean.WifiToken;
import cn.sylato.device.ble.BleGattModel;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.data.AddevConfig;
import cn.sylato.device.repository.DeviceRepository;
import cn.sylato.device.util.ReportAliUtil;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.BleGattStateEvent;
import cn.sylato.mv.data.busevent.BleSendWifiEvent;
import cn.sylato.mv.data.busevent.BleWifiListsDataEvent;
import cn.sylato.mv.data.busevent.IoCtrlEvent;
import cn.sylato.mv.data.busevent.PlayerEventClientLoginCB;
import cn.sylato.mv.data.busevent.PlayerEventClientStatusCB;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.util.MD5Util;
import cn.sylato.util.UbiaUtil;
import cn.sylato.util.WifiAdmin;

import com.cysatec.Device;
import com.cysatec.database.DeviceDB;
import com.blankj.utilcode.util.LogUtils;
import com.http.ServerApiClient;
import com.sylato.IOTC.IRegisterUBIAListener;
import com.sylato.IOTC.Packet;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddTokenReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddTokenRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Drives relay setup over one of two paths: BLE GATT when isBle is set, otherwise a P4P client
 * session. Either path fetches the relay's Wi-Fi list and sends it credentials. BLE results arrive
 * through EventBus on a background thread, except the BLE Wi-Fi list, which arrives on the main
 * thread; P4P results arrive through RxBus on the main thread.
 */
public class AddevRelayWifiSetupViewModel extends BaseAbViewModel<DeviceRepository> implements IRegisterUBIAListener {


    public static final int HANDLER_SET_DEV_INFO = 0;
    public static final int ADD_HANDLER_REQURY = 1;
    public static final int ADD_HANDLER_ADD_SERVER = 2;
    public static final int HANDLER_CHECK_GATT_BIND = 5;
    public static final int HANDLER_GATT_BINDING = 7;

    /**
     * what values dispatched by myBleHandler; BLE_HANDLER_CONNECTING and P4P_HANDLER_CONNECTING
     * share the value 8 without clashing because each is posted to its own Handler.
     */
    public static final int BLE_HANDLER_BINDING = 0;
    public static final int BLE_HANDLER_CONNECTING = 8;
    public static final int BLE_HANDLER_GET_LIST = 12;
    public static final int BLE_HANDLER_SET_WIFI_PW = 14;

    /**
     * Values of bleStepFlag; when GATT reports a completed connection, onBleGattStateEvent uses
     * the step to decide whether to request the Wi-Fi list again or to send the password again.
     */
    public static final int BLE_STEP_INIT = 0;
    public static final int BLE_STEP_CONNECTTING = 1;
    public static final int BLE_STEP_FINISH_CONNECT = 2;
    public static final int BLE_STEP_IN_GET_LIST = 3;
    public static final int BLE_STEP_IN_SET_PW = 4;
    public static final int BLE_STEP_FINISH_SET_PW = 5;

    /**
     * Posted only to myP4PHandler, so sharing the value 8 with BLE_HANDLER_CONNECTING is harmless.
     */
    public static final int P4P_HANDLER_CONNECTING = 8;

    private final String TAG = "RelayWifiSetupVM";

    public LocalInfo localInfo;
    public String country;
    public String scanResultString;
    public String selectUidStr;
    public String devName;
    public String inputPassword;
    public String addDeviceRequestId;
    public int familyId;
    public boolean needReflashSSID = false;
    public String addDeviceTempToken;
    public String boxToken;
    public boolean isReplaceSetup;
    /**
     * Each LiveData is set with postValue, so a value can be produced on the EventBus background
     * thread and still reach observers on the main thread.
     */
    public MutableLiveData<Boolean> formatQrcodeDialogData = new MutableLiveData<>();
    public MutableLiveData<Boolean> loginTimeoutDialogData = new MutableLiveData<>();
    public MutableLiveData<InfoForAddBean> mInfoForAddBean = new MutableLiveData<>();
    public MutableLiveData<WifiToken> mWifiToken = new MutableLiveData<>();
    public MutableLiveData<Boolean> gotoWifiDeviceData = new MutableLiveData<>();
    public MutableLiveData<String> haveSearchRelayUidData = new MutableLiveData<>();
    public MutableLiveData<Boolean> hasFinishLoginP4PData = new MutableLiveData<>();
    public MutableLiveData<Boolean> wifiListReflashData = new MutableLiveData<>();
    public MutableLiveData<Boolean> hasFinishSearchDeviceData = new MutableLiveData<>();
    public MutableLiveData<Boolean> hasFinishSetWifiToRelayData = new MutableLiveData<>();
    public MutableLiveData<Boolean> showSetWifiWaitingData = new MutableLiveData<>();


    /**
     * Attempts left for getTempToken2 on code 10002; retryGetToken decrements it and restores 3
     * once it reaches zero.
     */
    public int reTryCount = 3;
    /**
     * Incremented by each reConnect call; restarts stop once it exceeds MAX_CONNECT_P4P_COUNT,
     * which allows counts 0 through 6, so at most seven restarts.
     */
    public int reTryCountConnectP4P = 0;
    public String titleIM = "";

    public int searchType = 0;
    public boolean is4G = false;
    public boolean isBle = false;
    public boolean isRelay = false;
    public boolean isLineConnectNoWifi = false;

    public WifiAdmin wifiAdmin;
    public WifiInfo wifiInfo;
    public List<WifiInfo> wifiList = new ArrayList<>();

    /**
     * ssidName, ssidKey and ssidAuthMode are overwritten by setWifiPasswordToRelay with the
     * network the user picked.
     */
    public String ssidName = "Tenda_2021";
    public String ssidKey = "YOUR_WIFI_PASSWORD";
    public int ssidAuthMode = -1;
    public boolean hasDeviceInSearch = false;
    public boolean hasFinishLoginP4P = false;
    public boolean isStartLoginRelayDevice = false;
    public boolean isConnectRelayWifi = false;
    public List<Device> relayDeviceList = new ArrayList<>();
    public Device currDevice;
    public String saveOldWifiName = "";
    /**
     * Written by setWifiPasswordToRelay, gattGetWifiList and startGattSetWifiPw, and read when a
     * GATT connection completes.
     */
    public int bleStepFlag = BLE_STEP_INIT;
    /**
     * Set true after a successful BLE password event or io-control command 129, read by onStart to
     * report completion instead of reconnecting, and cleared at the end of onStart and in
     * onResume.
     */
    public boolean isSettingWifiFinish = false;
    public boolean isHasGotoResultPage = false;
    public boolean isHasGotoSystemWifiPage = false;
    /**
     * Upper bound checked by reConnect against reTryCountConnectP4P.
     */
    public int MAX_CONNECT_P4P_COUNT = 6;
    /**
     * Becomes true as soon as forceBindCurrentWifiNetwork issues its request, before onAvailable
     * has bound anything, and false in unbindAndDisconnectWifi and initRelayDevice.
     */
    public boolean isHasBindWifiNetwork = false;
    public String currURelayName = "";
    private DeviceRepository mRepository;
    /**
     * Random 16-character value made by initRelayDevice; it becomes the device view password when
     * io-control command 33 arrives.
     */
    public String password;

    /**
     * Page modes held in curFragmentMode; they decide whether onResume reconnects and which BLE
     * request follows a completed GATT connection.
     */
    public final int FRAGMENT_WIFI_CHECK = 1;
    public final int FRAGMENT_WIFI_LIST = 2;
    public final int FRAGMENT_WIFI_INPUT = 3;
    public final int FRAGMENT_WIFI_RETURN = 4;

    public int curFragmentMode = FRAGMENT_WIFI_CHECK;


    public AddevRelayWifiSetupViewModel(@NonNull Application application, DeviceRepository repository) {
        super(application, repository);
        this.mRepository = repository;
    }

    //======================================配网到中继相关代码=================================================================

    public void unbindAndDisconnectWifi(Context context) {

        // Undoes forceBindCurrentWifiNetwork or connectToWifiQPlus: the process goes back to the
        // default network and the pending request is released.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return;
            }

            // 1. 取消进程的网络绑定
            cm.bindProcessToNetwork(null);

            // 2. 注销网络回调（停止连接）
            if (networkCallback != null) {
                cm.unregisterNetworkCallback(networkCallback);
                networkCallback = null;
            }

            isHasBindWifiNetwork = false;
            Log.i(TAG, "unbindAndDisconnectWifi 网络解绑并断开完成");

        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();

        LogUtils.iTag(TAG, "onCreate================");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogUtils.iTag(TAG, "onDestroy==================");
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reconnects only on the list and input pages, because those are the pages that need a
        // live link to the relay.
        isSettingWifiFinish = false;
        LogUtils.iTag(TAG, "onResume curFragmentMode =" + curFragmentMode + ",hasFinishLoginP4P=" + hasFinishLoginP4P + ",isBle=" + isBle + ",btGattStep=" + BleManager.btGattStep);
        if(curFragmentMode== FRAGMENT_WIFI_LIST || curFragmentMode== FRAGMENT_WIFI_INPUT) {

            if (isBle) {
                // 没有绑定或者断开gatt时，重新连接
                if (BleManager.btGattStep == 0 && !BleManager.bleConnecting && !myBleHandler.hasMessages(BLE_HANDLER_CONNECTING)) {
                    setBleMessage(BLE_HANDLER_CONNECTING, 500);
                }
            } else {
                if (currDevice != null) {
                    LogUtils.iTag(TAG, "onResume, p4p isConnectSuccess=" + currDevice.isConnectSuccess() + ",p4p isConnected=" + currDevice.isConnected());

                    // Reconnects when either the login callback has not arrived or the client
                    // reports no working connection.
                    if (!hasFinishLoginP4P || !currDevice.isConnectSuccess()) {
                        //重连
                        setP4PMessage(P4P_HANDLER_CONNECTING, 500);
                    }

                }
            }
        }
    }

    /**
     * Callback of the most recent network request made by forceBindCurrentWifiNetwork or
     * connectToWifiQPlus; unbindAndDisconnectWifi unregisters it.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Requests any network with Wi-Fi transport; the ssid argument is used only in the log and
     * does not narrow the request.
     */
    public void forceBindCurrentWifiNetwork(Context context, String ssid) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return;
            }
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build();

            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // Binding the process sends this app's sockets over the Wi-Fi network, even
                    // when the system would otherwise prefer another network.
                    cm.bindProcessToNetwork(network);
                    LogUtils.iTag(TAG, "force Bind Current Wifi Network " + "成功绑定到 Wi-Fi 网络：" + network + ",ssid=" + ssid);
                }

                @Override
                public void onUnavailable() {
                    Log.e(TAG, "force Bind Current Wifi Network " + "请求的WiFi网络不可用");
                }
            };
            cm.requestNetwork(request, networkCallback);

            isHasBindWifiNetwork = true;
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so the @Subscribe methods receive events only between
        // start and stop.
        EventBus.getDefault().register(this);
        LogUtils.iTag(TAG, "onStart isSettingWifiFinish:" + isSettingWifiFinish + ",isLineConnectNoWifi=" + isLineConnectNoWifi + ",curFragmentMode=" + curFragmentMode);

        // Setup that finished while the screen was in the background, on the return page and not
        // on a wired connection, is reported to the UI instead of starting a new connection.
        if (isSettingWifiFinish && !isLineConnectNoWifi && curFragmentMode == FRAGMENT_WIFI_RETURN) {
            hasFinishSetWifiToRelayData.postValue(true);
        } else {
            initDeviceAndConnect();
        }
        isSettingWifiFinish = false;

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

        // Drops delayed connect, list and password messages so none of them fires after the screen
        // has stopped.
        myBleHandler.removeCallbacksAndMessages(null);
        myP4PHandler.removeCallbacksAndMessages(null);

    }


    /**
     * 初始化数据，然后连接P4P
     */
    public void initDeviceAndConnect() {

        // Resets the per-session flags, the GATT retry counter and the password cycle (back to
        // defaultPwdA), then picks currDevice; the P4P client itself is started later by
        // connectRelay.
        hasDeviceInSearch = false;
        isStartLoginRelayDevice = false;
        isConnectRelayWifi = false;
        connectGattCount = 0;
        defaultPwd = this.defaultPwdA;

        wifiAdmin = new WifiAdmin(getApplication());
        int wifiState = wifiAdmin.checkState();

        LogUtils.dTag(TAG, "connectAndAddCamera isRelay=" + isRelay + ",wifiState=" + wifiState + "，isBle=" + isBle + ",curFragmentMode=" + curFragmentMode + ",isLineConnectNoWifi=" + isLineConnectNoWifi);

        initRelayDevice();

    }

    public void initRelayDevice() {
        boxToken = "";
        // Expects devName to be non-null because length() is called on it.
        if (devName.length() > 32) {
            LogUtils.eTag(TAG, "initRelayDevice  too long return, devName=" + devName);
        }
        defaultPwd = defaultPwdA;

        // Device choice in priority order: the BLE manager's device, then the configured device
        // whose UID contains selectUidStr, then a device already stored in the database, and only
        // then a new Device.
        if (isBle && BleManager.currDevice != null) {
            currDevice = BleManager.currDevice;
        } else if (AddevConfig.get().currDevice != null && !TextUtils.isEmpty(selectUidStr) && AddevConfig.get().currDevice.getUid() != null && AddevConfig.get().currDevice.getUid().contains(selectUidStr)) {
            currDevice = AddevConfig.get().currDevice;
        } else {
            // 从数据库查找已添加过的设备
            currDevice = new DeviceDB(getApplication()).getLocalBoxDevice(selectUidStr);
            // A stored device means this is a replacement setup, and its view password is reset to
            // admin for the login.
            if (currDevice != null) {
                isReplaceSetup = true;
                // 已有设备使用admin登录
                currDevice.deviceInfo.viewPassword = "admin";
            } else {
                currDevice = new Device(getApplication(), selectUidStr, "admin", true);
                currDevice.deviceInfo.nickName = devName;
            }
        }


        // AP connect mode applies only on the P4P path while connected to the relay's own Wi-Fi.
        if (!isBle && isConnectRelayWifi) {
            currDevice.deviceInfo.isApConnectMode = true;
        } else {
            currDevice.deviceInfo.isApConnectMode = false;
        }


        // Hashes the configured user name joined with a SecureRandom long and keeps characters 8
        // to 23 of the result, giving 16 characters.
        password = MD5Util.string2MD5(getHelper().getConfig("USER_NAME") + new SecureRandom().nextLong()).substring(8, 24);
        LogUtils.dTag(TAG, "initRelayDevice devName=" + devName + ",isReplaceSetup=" + isReplaceSetup);

        isHasBindWifiNetwork = false;
    }


    public void connectRelay() {
        // initRelayDevice always assigns currDevice, so connectAndAddBox below gets a device.
        if (currDevice == null) {
            initRelayDevice();
        }
        // Stops a connected client first so that two client sessions are never open for the same
        // device.
        if (currDevice != null && currDevice.isConnected()) {
            currDevice.stopClient();
        }
        connectAndAddBox(currDevice);
    }

    /**
     * Takes no null check, so the caller must pass a device; it reapplies the AP-mode rule because
     * isConnectRelayWifi may have changed since initRelayDevice.
     */
    public void connectAndAddBox(Device device) {
        LogUtils.dTag(TAG, "connectAndAddBox getUid:" + device.getUid());
        if (!isBle && isConnectRelayWifi) {
            device.deviceInfo.isApConnectMode = true;
        } else {
            device.deviceInfo.isApConnectMode = false;
        }
        device.startClient(false, false);
        isStartLoginRelayDevice = true;
    }

    /**
     * Restarts the client with defaultPwd when it is non-empty and without a password when it is
     * null or empty; nothing happens without currDevice.
     */
    public void reConnect() {
        if (currDevice != null) {
            if (reTryCountConnectP4P <= MAX_CONNECT_P4P_COUNT) {
                reTryCountConnectP4P++;

                currDevice.stopClient();
                if (!TextUtils.isEmpty(defaultPwd)) {
                    currDevice.startClient(defaultPwd);
                } else {
                    currDevice.startClient(false, false);
                }
            }
        }
    }

    public void getP4PWifiLists() {
        // Cleared before the request because io-control command 45 appends to wifiList and does
        // not clear it.
        wifiList.clear();

        // Without advancedSettings no request can be sent, so the waiting dialog is closed right
        // away.
        if (currDevice == null || currDevice.advancedSettings == null) {
            LogUtils.eTag(TAG, "getWifiLists currDevice.advancedSettings ==null");
            dismissDialog();
            return;
        }

        LogUtils.dTag(TAG, "搜索Wifi列表");
        currDevice.advancedSettings.getSsidList();
    }

    /**
     * Creates a new WifiAdmin on every call and stores it in the wifiAdmin field.
     */
    public WifiAdmin getWifiAdmin() {
        wifiAdmin = new WifiAdmin(getApplication());
        return wifiAdmin;
    }


    /**
     * 判断当前的连接的wifi是否为5g
     */
    public boolean isWifiName5G(String wifiName) {

        // An empty or null name returns false without asking the system.
        if (!TextUtils.isEmpty(wifiName)) {
            // Case-insensitive suffix check, for example home_5g becomes HOME_5G, which contains
            // _5G, so it returns true; any other name falls back to WifiAdmin's check of the
            // current connection.
            if (wifiName.toUpperCase().contains("_5G") || wifiName.toUpperCase().contains("-5G")) {
                return true;
            }
            WifiAdmin wifiAdmin = getWifiAdmin();
            return wifiAdmin.isWifi5G(this.getApplication());
        }
        return false;
    }

    /**
     * Starting from 3, the first and second calls (3 to 2, 2 to 1) send a new request, and the
     * third (1 to 0) resets the counter and shows the failure, so at most two extra requests
     * follow the first one.
     */
    public void retryGetToken(String ssid, String pw, int authMode) {
        reTryCount--;
        if (reTryCount == 0) {
            reTryCount = 3;
            dismissDialog();
            getHelper().showMessage(R.string.add_device_gettoken_fail, 3);
            return;
        }
        getTempToken2(ssid, pw, authMode);
    }

    /**
     * With needPw the password moves through the cycle empty or null, then defaultPwdA, then
     * defaultPwdB, then empty, and back to defaultPwdA on the next failure; without needPw it
     * becomes null, so reConnect starts without a password.
     */
    public void retryConnectP4P(boolean needPw) {
        if (currDevice != null) {
            LogUtils.iTag(TAG, "retryConnectP4P selectUidStr=" + selectUidStr + ",defaultPwd=" + defaultPwd + ",retryCount=" + reTryCountConnectP4P + ",needPw=" + needPw);
        }
        if (needPw) {
            if (TextUtils.isEmpty(defaultPwd)) {
                defaultPwd = defaultPwdA;
            } else if (defaultPwd.equals(defaultPwdA)) {
                defaultPwd = defaultPwdB;
            } else if (defaultPwd.equals(defaultPwdB)) {
                defaultPwd = "";
            }
        } else {
            defaultPwd = null;
        }
        reConnect();
    }

    /**
     * 获取添加设备的临时token
     */
    @SuppressLint("CheckResult")
    public void getTempToken2(String ssid, String pw, int authMode) {
        // Needs localInfo to be set; a latitude or longitude of exactly 0 is left out of the
        // request.
        UbiaApiType_DeviceAddTokenRequest request = new UbiaApiType_DeviceAddTokenRequest();
        request.family_id = localInfo.getId();
        if (localInfo.getLatitude() != 0) {
            request.latitude = String.valueOf(localInfo.getLatitude());
        }
        if (localInfo.getLongitude() != 0) {
            request.longitude = String.valueOf(localInfo.getLongitude());
        }

        request.notice = !UbiaAppUtils.isUcon();
        request.name = devName;
        request.time_diff = UbiaUtil.getTimeZoneDiffSec();
        request.summer_time = UbiaUtil.isDaylightTime() ? 1 : 0;

        showDialog();

        // The request runs on the io scheduler and its result is handled on the main thread, where
        // the dialog is closed before the response code is examined.
        ServerApiClient.getApiService().callDeviceAddToken(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    dismissDialog();
                    if (response != null) {
                        try {
                            LogUtils.dTag(TAG, "getLocalTempToken response=" + response.toString());
                            // Code 0 posts a WifiToken only when a temp_token is present; a
                            // success without a token is only reported, and no message is shown.
                            if (response.getCode() == 0) {
                                UbiaApiType_DeviceAddTokenReplyData.Data data = (UbiaApiType_DeviceAddTokenReplyData.Data) response.getData();
                                //发送token和requestId
                                if (data != null && !TextUtils.isEmpty(data.temp_token)) {
                                    ReportAliUtil.getInstance().reportTokenRequest("relay_wifi_set", "relay_wireless", true, true, data.request_id, "", 0, "", "wireless");
                                    WifiToken wifiToken = new WifiToken(ssid, pw, authMode).setTempToken(data.temp_token).setRequestId(data.request_id).setZoneId(data.zone_id);
                                    mWifiToken.postValue(wifiToken);
                                } else {
                                    ReportAliUtil.getInstance().reportTokenRequest("relay_wifi_set", "relay_wireless", false, false, data == null ? "" : data.request_id, "invalid_response", 0, "", "wireless");
                                }
                            } else if (response.getCode() == 10004) {
                                ReportAliUtil.getInstance().reportTokenRequest("relay_wifi_set", "relay_wireless", false, false, "", "api_error", response.getCode(), response.getMsg(), "wireless");
                                //登录超时，需要弹框
                                loginTimeoutDialogData.postValue(true);
                            } else if (response.getCode() == 10002) {
                                // Reports only when reTryCount is 1: retryGetToken then brings it
                                // to 0 and shows the failure, so each run of retries is reported
                                // once.
                                if (reTryCount <= 1) {
                                    ReportAliUtil.getInstance().reportTokenRequest("relay_wifi_set", "relay_wireless", false, false, "", "api_error", response.getCode(), response.getMsg(), "wireless");
                                }
                                retryGetToken(ssid, pw, authMode);
                            } else if (response.getCode() == 30012) {
                                ReportAliUtil.getInstance().reportTokenRequest("relay_wifi_set", "relay_wireless", false, false, "", "api_error", response.getCode(), response.getMsg(), "wireless");
                                getHelper().showMessage(getString(R.string.add_device_setup_family_err), 3);
                            } else {
                                ReportAliUtil.getInstance().reportTokenRequest("relay_wifi_set", "relay_wireless", false, false, "", "api_error", response.getCode(), response.getMsg(), "wireless");
                                getHelper().showMessage(getString(R.string.add_device_gettoken_fail), 3);
                            }
                        } catch (Exception e) {
                            LogUtils.eTag(TAG, "getLocalTempToken onSuccess but Exception:" + e.getMessage() + e.getCause());
                            ReportAliUtil.getInstance().reportTokenRequest("relay_wifi_set", "relay_wireless", false, false, "", "invalid_response", 0, e.getMessage(), "wireless");
                            e.printStackTrace();
                        }
                    }
                }, throwable -> {
                    LogUtils.eTag(TAG, "getLocalTempToken throwable:" + throwable.getMessage() + throwable.getCause());
                    dismissDialog();
                    ReportAliUtil.getInstance().reportTokenRequest("relay_wifi_set", "relay_wireless", false, false, "", "api_error", 0, throwable.getMessage(), "wireless");
                }
        );
    }


    /**
     * 给预置设备设置wifi
     *
     * @param wifiInfoSetTo 要设置的wifi
     * @param pw            wifi密码
     */
    public void setWifiPasswordToRelay(WifiInfo wifiInfoSetTo, String pw) {
        // Stores the chosen network first, so ssidName, ssidKey and ssidAuthMode are current
        // whichever path runs.
        showSetWifiWaitingData.postValue(true);
        this.ssidName = wifiInfoSetTo.ssid;
        this.ssidKey = pw;
        this.ssidAuthMode = wifiInfoSetTo.authMode;
        // On BLE, the connect path does not pass these arguments on; the queued
        // BLE_HANDLER_SET_WIFI_PW message later reads the wifiInfo and inputPassword fields, so
        // the caller must set them as well.
        if (isBle) {
            // 没有绑定或者断开gatt时，重新连接
            if (BleManager.btGattStep == 0 && !BleManager.bleConnecting) {
                //先连接蓝牙，连接后再设置wifi密码
                bleStepFlag = BLE_STEP_IN_SET_PW;
                setBleMessage(BLE_HANDLER_CONNECTING, 500);
            } else {
                //蓝牙已连接，直接设置wifi密码
                LogUtils.dTag(TAG, "ble发送wifi到设备 setWifiPasswordToRelay ssid:" + wifiInfoSetTo.ssid);
                startGattSetWifiPw(wifiInfoSetTo.ssid, pw);
            }

        } else {
            //利用P4P配置wifi
            if (currDevice != null) {
                LogUtils.dTag(TAG, "P4P配置wifi到设备  ssid:" + wifiInfoSetTo.ssid + ",P4P isConnect=" + currDevice.isConnectSuccess() + ",hasFinishLoginP4P=" + hasFinishLoginP4P );
                // A connect is started only when both the login flag and the connection are
                // missing; that call sends no credentials, and addAp is sent on a later call once
                // either one is true.
                if (!hasFinishLoginP4P && !currDevice.isConnectSuccess()) {
                    connectRelay();
                } else {
                    //连接成功状态下直接设置wifi
                    if (currDevice.advancedSettings != null) {
                        currDevice.advancedSettings.addAp(wifiInfoSetTo.ssid, pw, wifiInfoSetTo.authMode);
                    }
                }
            }
        }
    }


    public void connectToWifiByVersion(Context context, String ssid, String password) {
        // From Android 10 on, apps connect through a WifiNetworkSpecifier request; older versions
        // add a saved network through WifiManager instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            connectToWifiQPlus(context, ssid, password);
        } else {
            connectToWifiPreQ(context, ssid, password);
        }
    }


    @TargetApi(29)
    public void connectToWifiQPlus(Context activity, String ssid, String password) {

        if (TextUtils.isEmpty(ssid)) {
            return;
        }
        try {

            // The system asks the user to approve the specifier request; no passphrase is set when
            // the password is null or empty, so the request targets an open network.
            WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder();

            builder.setSsid(ssid);
            if (null != password && !password.isEmpty()) {
                builder.setWpa2Passphrase(password);
            }

            WifiNetworkSpecifier specifier = builder.build();

            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .setNetworkSpecifier(specifier)
                    .build();

            ConnectivityManager connectivityManager = (ConnectivityManager) activity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return;
            }

            // Replaces the callback held in networkCallback with one whose onAvailable binds the
            // process to the requested network.
            if (networkCallback != null) {
                // Unregistering the old callback releases its network request before the new one
                // is registered.
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    connectivityManager.bindProcessToNetwork(network);
                }
            };
            connectivityManager.requestNetwork(request, networkCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @SuppressLint("MissingPermission")
    public void connectToWifiPreQ(Context context, String ssid, final String password) {
        // Deletes any saved network with the same SSID, then adds a WPA-PSK configuration and
        // connects to it.
        if (TextUtils.isEmpty(ssid)) {
            return;
        }

        try {

            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            if (wifiManager == null) {
                return;
            }

            // 启用 Wi-Fi 如果未启用
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }

            // 检查并删除旧的配置
            List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
            if (existingConfigs != null) {
                for (WifiConfiguration existingConfig : existingConfigs) {
                    // WifiConfiguration stores SSIDs wrapped in double quotes, so the comparison
                    // quotes the plain name, for example "home" with the quotes included.
                    if (existingConfig.SSID != null && existingConfig.SSID.equals("\"" + ssid + "\"")) {
                        wifiManager.removeNetwork(existingConfig.networkId);
                        wifiManager.saveConfiguration();
                    }
                }
            }

            WifiConfiguration config = new WifiConfiguration();
            config.SSID = "\"" + ssid + "\"";
            // Quoting marks the key as a text passphrase and not as a hex key.
            config.preSharedKey = "\"" + password + "\"";

            // 设置网络认证方式
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

            // 设置网络状态为启用
            config.status = WifiConfiguration.Status.ENABLED;

            // 添加网络配置并连接
            int netId = wifiManager.addNetwork(config);
            // addNetwork returns -1 on failure; passing true to enableNetwork disables the other
            // saved networks so the device joins this one.
            if (netId != -1) {
                wifiManager.enableNetwork(netId, true);
                wifiManager.reconnect();
                Log.d(TAG, "已连接到 Wi-Fi：" + ssid);
            } else {
                Log.e(TAG, "添加 Wi-Fi 配置失败");
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleGattStateEvent(BleGattStateEvent event) {
        // Runs on an EventBus background thread, so follow-up work is posted to myBleHandler
        // rather than sent from here.
        if (!isActivityRunning) {
            return;
        }

        if (!isBle) {
            return;
        }
        int gattState = event.getGattConnectState();

        LogUtils.iTag(TAG, "on StatusEvent Gatt : " + event.toString() + ",curFragmentMode=" + curFragmentMode + ",bleStepFlag=" + bleStepFlag);
        switch (gattState) {
            case 2: //"连接蓝牙完成";
                // After a connect, the list and check pages ask for the Wi-Fi list again and the
                // input and return pages send the password again, each only when bleStepFlag shows
                // that request was in progress.
                if (curFragmentMode == FRAGMENT_WIFI_LIST || curFragmentMode == FRAGMENT_WIFI_CHECK) {
                    if (bleStepFlag == BLE_STEP_CONNECTTING
                            || bleStepFlag == BLE_STEP_IN_GET_LIST
                    ) {
                        setBleMessage(BLE_HANDLER_GET_LIST, 500);
                    }
                } else if (curFragmentMode == FRAGMENT_WIFI_INPUT || curFragmentMode == FRAGMENT_WIFI_RETURN) {
                    if (bleStepFlag == BLE_STEP_CONNECTTING
                            || bleStepFlag == BLE_STEP_IN_SET_PW
                    ) {
                        setBleMessage(BLE_HANDLER_SET_WIFI_PW, 500);
                    }
                }
                break;
            case 3://"连接蓝牙失败";
            case 4://"连接蓝牙超时";
                // 没有绑定或者断开gatt时，重新连接
                if (BleManager.btGattStep == 0 && !BleManager.bleConnecting) {
                    reconnectBleGatt();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleWifiListsDataEvent(BleWifiListsDataEvent event) {
        // Delivered on the main thread; the list is replaced wholesale, and a null list keeps the
        // previous entries.
        if (!isActivityRunning || event == null) {
            return;
        }
        LogUtils.dTag(TAG, "onBle WifiLists Event : ");
        if (event.getWifiList() != null) {
            wifiList.clear();
            wifiList.addAll(event.getWifiList());
            wifiListReflashData.postValue(true);
        }
    }

    //=======================================================================
    public final long GATT_CONNECT_TIME3000 = 3 * 1000;
    public final long GATT_CONNECT_TIME2000 = 2 * 1000;
    public final long GATT_CONNECT_TIME1000 = 1 * 1000;
    public final long GATT_CONNECT_TIME500 = 500;

    /**
     * Built without an explicit Looper, so messages run on the looper of the thread that
     * constructed this view model.
     */
    private final Handler myBleHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case BLE_HANDLER_BINDING:
                    if (isActivityRunning) {

                    }
                    break;
                case BLE_HANDLER_CONNECTING:
                    // Drops a queued connect once the screen is gone or the flow is no longer BLE.
                    if (!isActivityRunning || !isBle) {
                        return false;
                    }
                    if (selectUidStr != null) {
                        BleManager.connectGattDevice(selectUidStr);
                    }
                    break;
                case BLE_HANDLER_GET_LIST:
                    gattGetWifiList();
                    break;
                case BLE_HANDLER_SET_WIFI_PW:
                    // Reads the wifiInfo and inputPassword fields, not ssidName and ssidKey, so
                    // nothing is sent until both are set.
                    if (wifiInfo != null && inputPassword != null) {
                        startGattSetWifiPw(wifiInfo.ssid, inputPassword);
                    }
                    break;
            }

            return false;
        }
    });

    public void gattGetWifiList() {
        // Records the step so that a later GATT connect re-requests the list; a failed send is
        // only logged, and the answer arrives as a BleWifiListsDataEvent.
        bleStepFlag = BLE_STEP_IN_GET_LIST;
        byte[] wifiScan = BleGattModel.getInstance().getRelayWifiList(0);
        boolean sendOk = BleGattModel.getInstance().sendDataToDevice(wifiScan);
        if (!sendOk) {
            LogUtils.eTag(TAG, "gattGetWifiList 发送失败,重连");
        }
    }


    /**
     * Reset to 0 by initDeviceAndConnect and capped by MAX_SET_GATT_COUNT inside reconnectBleGatt.
     */
    public int connectGattCount = 0;
    public int MAX_SET_GATT_COUNT = 5;

    private void reconnectBleGatt() {
        // A connect already queued is left alone, and after five attempts nothing more is
        // scheduled.
        if (myBleHandler.hasMessages(BLE_HANDLER_CONNECTING)) {
            return;
        }

        if (connectGattCount >= MAX_SET_GATT_COUNT) {
            return;
        }

        connectGattCount++;
        // Releases the old GATT link before queuing the new connect; attempts 1 to 3 wait 3000 ms
        // and attempts 4 and 5 wait 8000 ms.
        BleManager.releaseGattDev();
        long connectTime = GATT_CONNECT_TIME3000;
        if (connectGattCount > 3) {
            connectTime = 8000;
        }
        // Posts directly instead of through setBleMessage, since the hasMessages check above
        // already rules out a queued connect.
        myBleHandler.sendEmptyMessageDelayed(BLE_HANDLER_CONNECTING, connectTime);
    }


    public void startGattSetWifiPw(String ssid, String wifiPw) {
        // Sends the first five characters of addDeviceTempToken when it has at least five,
        // otherwise the fixed fallback token.
        bleStepFlag = BLE_STEP_IN_SET_PW;
        String token = "gXA2M";
        if (!TextUtils.isEmpty(addDeviceTempToken)) {
            if (addDeviceTempToken.length() >= 5) {
                token = addDeviceTempToken.substring(0, 5);
            }
        }
        byte ZONE_CHINA = 4;
        byte ZONE_INT = 4;
        // Both zone bytes come from the same zone id, and the cast keeps only its low 8 bits, for
        // example 260 becomes 4.
        if (localInfo != null) {
            ZONE_CHINA = (byte) localInfo.getZoneId();
            ZONE_INT = (byte) localInfo.getZoneId();
        }

        LogUtils.iTag(TAG, "start Gatt Bind wifi startGattSetWifiPw ssid=" + ssid + ",token=" + token);
        byte[] sendBLEPassword = BleGattModel.getInstance().getSsidPassword(ssid, wifiPw, token, ZONE_CHINA, ZONE_INT);
        // A failed send is only logged; the result arrives through onSetBleWifiPwDataEvent.
        boolean sendOk = BleGattModel.getInstance().sendDataToDevice(sendBLEPassword);
        if (!sendOk) {
            LogUtils.eTag(TAG, "start Gatt Bind wifi 发送失败,重新连接");
        }
    }

    /**
     * Needs currDevice to be set; it stores the flag and applies the same AP-mode rule as
     * initRelayDevice.
     */
    public void setApModeAndToDevice(boolean isConnectRelayWifi) {
        this.isConnectRelayWifi = isConnectRelayWifi;
        if (!isBle && isConnectRelayWifi) {
            currDevice.deviceInfo.isApConnectMode = true;
        } else {
            currDevice.deviceInfo.isApConnectMode = false;
        }
    }

    public void setBleMessage(int msgWhat, long delay) {

        // Removes a pending message with the same what, so calls repeated within the delay leave
        // one message, timed from the last call.
        if (myBleHandler.hasMessages(msgWhat)) {
            myBleHandler.removeMessages(msgWhat);
        }

        // A delay of 0 posts the message for the next loop pass instead of after a wait.
        if (delay == 0) {
            myBleHandler.sendEmptyMessage(msgWhat);
        } else {
            myBleHandler.sendEmptyMessageDelayed(msgWhat, delay);
        }
    }

    /**
     * 蓝牙设置wifi密码结果
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSetBleWifiPwDataEvent(BleSendWifiEvent event) {
        // Runs on a background thread; LiveData is set with postValue for that reason.
        if (!isActivityRunning || event == null) {
            return;
        }
        if (!isBle) {
            return;
        }
        LogUtils.dTag(TAG, "on SetBleWifiPw Event 设置wifi密码结果 event: " + event.toString());
        // Both outcomes post true, so observers learn only that the attempt ended;
        // isSettingWifiFinish is set only for status 1 and is what onStart checks.
        if (event.status == 1) {

            isSettingWifiFinish = true;
            hasFinishSetWifiToRelayData.postValue(true);

        } else {
            hasFinishSetWifiToRelayData.postValue(true);
        }
    }


    //=======================================================================
    private final Handler myP4PHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case P4P_HANDLER_CONNECTING:
                    // Drops the queued reconnect once the screen is no longer running.
                    if (!isActivityRunning) {
                        return false;
                    }
                    connectRelay();

                    break;
            }
            return false;
        }
    });

    public void setP4PMessage(int msgWhat, long delay) {

        // Same replace-then-post scheme as setBleMessage, applied to the P4P handler.
        if (myP4PHandler.hasMessages(msgWhat)) {
            myP4PHandler.removeMessages(msgWhat);
        }

        if (delay == 0) {
            myP4PHandler.sendEmptyMessage(msgWhat);
        } else {
            myP4PHandler.sendEmptyMessageDelayed(msgWhat, delay);
        }
    }

    //===================================================================

    @Override
    public void CallWifiConfigToAddDevice(int version , Bundle bundle) {

    }

    /**
     * Required by IRegisterUBIAListener; takes no action here.
     */
    @Override
    public void CallbackNetConfigStatus(int status, int ErrorCode, DeviceInfo deviceInfo, int nextStep) {


    }

    //设备配置结果回调
    public void IOCtrlResultCallback(int sId, int channel, int command, byte[] data, int len) {
        // Called from onIoCtrlEvent on the main thread and dispatches on the command value;
        // commands 35 and 45 carry list payloads, while 129 and 33 change session state.
        LogUtils.dTag(TAG, "设备配置结果回调 IOCtrlResultCallback  sid=" + sId + ",channel=" + channel + ",command=" + command);

        if (!isActivityRunning) {
            return;
        }

        byte result = 0;
        if (command == 69 && data.length > 6) {
            result = data[6];
        }

        // Command 129 reports completion, closes the P4P session and sets isSettingWifiFinish so
        // that onStart reports completion instead of reconnecting.
        if (command == 129) {
            LogUtils.dTag(TAG, "中继切网 设置wifi完成 IOCtrlResultCallback");
            hasFinishSetWifiToRelayData.postValue(true);
            if (currDevice != null && currDevice.isConnectSuccess()) {
                currDevice.stopClient(); // 关闭P4P连接
            }
            isSettingWifiFinish = true;
        }

        if (command == 43) {
            LogUtils.dTag(TAG, "配置设备完成 IOCtrlResultCallback");
        }

        if (command == 37) {
            LogUtils.dTag(TAG, "添加设备完成 IOCtrlResultCallback");
        }

        // Command 33 gives currDevice the random password from initRelayDevice for later logins;
        // currDevice must be set here.
        if (command == 33) {
            LogUtils.dTag(TAG, " 配置中继完成 IOCtrlResultCallback");
            currDevice.deviceInfo.viewPassword = password;
        }

        // 中继搜索到的设备列表
        if (command == 35) {
            // Count at byte 4; bellCount keeps its previous value when the payload has 4 bytes or
            // fewer.
            if (data.length > 4) {
                bellCount = data[4];
            }
            LogUtils.dTag(TAG, "IOCtrlResultCallback 中继搜索到设备列表,count=" + bellCount);

            byte[] bellDevData = new byte[192];
            byte[] uidBytes = new byte[20];
            byte bellDevForSearch[] = null;
            // Records start at byte 8 and at most 192 bytes are copied, which is eight 24-byte
            // records; for example, 56 bytes of data give 48 usable bytes.
            int bellDevAvailable = Math.max(0, Math.min(data.length - 8, bellDevData.length));
            if (bellDevAvailable > 0) {
                System.arraycopy(data, 8, bellDevData, 0, bellDevAvailable);
            }
            relayDeviceList.clear();
            // The loop stops at whichever runs out first, the count or the complete records, so
            // with 48 usable bytes and a count of 5 only 2 devices are read; a count byte of 128
            // or more is negative and reads none.
            for (int index = 0; index < bellCount && (index + 1) * 24 <= bellDevAvailable; index++) {
                try {
                    // 每个设备24字节：前20字节uid，第20字节类型，22-23字节状态
                    bellDevForSearch = new byte[24];
                    System.arraycopy(bellDevData, index * 24, bellDevForSearch, 0, 24);

                    System.arraycopy(bellDevForSearch, 0, uidBytes, 0, 20);
                    // Converts all 20 bytes, so zero bytes that pad a shorter UID stay in the
                    // string.
                    String uid = new String(uidBytes, "UTF-8");

                    byte uidBindState = bellDevForSearch[20];
                    // The state is a little-endian short at offsets 22 and 23 of the record.
                    int uidState = Packet.byteArrayToShort_Little(bellDevForSearch, 22);

                    LogUtils.dTag(TAG, "IOCtrlResultCallback 中继搜索到设备列表 1 uid=" + uid + ",type=" + uidBindState + ",state=" + uidState);
                    Device tempDevice = new Device(getApplication(), uid, "admin");
                    tempDevice.setUid(uid);
                    tempDevice.deviceInfo.UUID = uid;
                    tempDevice.deviceInfo.UID = uid;
                    tempDevice.deviceInfo.viewPassword = "admin"; // 默认密码
                    relayDeviceList.add(tempDevice);
                    // Posted once for each parsed device, not once after the whole list.
                    hasFinishSearchDeviceData.postValue(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!relayDeviceList.isEmpty()) {
            }
        }
        // 搜索到Wifi列表
        if (command == 45) {
            LogUtils.dTag(TAG, "搜索到Wifi列表");
            byte wifiListBytes[] = new byte[476];
            // Entries start at byte 8 and the buffer holds 476 bytes, which is seven 68-byte
            // entries; the count byte is only read, and the loop is bounded by 7 and by the bytes
            // available.
            byte wifiCount = data.length > 4 ? data[4] : 0;
            int wifiListAvailable = Math.max(0, Math.min(data.length - 8, wifiListBytes.length));
            if (wifiListAvailable > 0) {
                System.arraycopy(data, 8, wifiListBytes, 0, wifiListAvailable);
            }
            try {
                byte wifiSingle[] = null;
                int len_ssid = 0;
                for (int index = 0; index < 7 && (index + 1) * 68 <= wifiListAvailable; index++) {
                    // 每个wifi 68字节：前64字节ssid，64长度，65认证方式，66信号，67是否有效
                    wifiSingle = new byte[68];
                    System.arraycopy(wifiListBytes, index * 68, wifiSingle, 0, 68);
                    // The stored length is reduced by one and clamped to 0 to 64, for example 9
                    // gives an 8-byte SSID; a length byte of 128 or more is negative, is clamped
                    // to 0 and skips the entry.
                    len_ssid = wifiSingle[64];
                    if (len_ssid > 0) {
                        len_ssid -= 1;
                    }
                    if (len_ssid < 0) {
                        len_ssid = 0;
                    } else if (len_ssid > 64) {
                        len_ssid = 64;
                    }

                    byte[] ssid_arr = new byte[len_ssid];
                    System.arraycopy(wifiSingle, 0, ssid_arr, 0, len_ssid);
                    String ssid = new String(ssid_arr, "UTF-8");
                    int authMode = wifiSingle[65];
                    int signal = wifiSingle[66];
                    byte valid = wifiSingle[67];
                    //去重
                    if (len_ssid > 0 && valid == 1 && ssid.length() > 0) {
                        if (!isListsHasTheSSID(wifiList, ssid)) {
                            WifiInfo bellDevice = new WifiInfo(ssid, signal, authMode, 0);
                            wifiList.add(bellDevice);
                        } else {
                            LogUtils.iTag(TAG, "wifi 重复,,ssid=" + ssid);
                        }
                    }
                    LogUtils.dTag(TAG, "搜索到Wifi,ssidLen=" + len_ssid + ",ssid=" + ssid + " ,authMode=" + authMode + " ,rssi=" + signal + "， valid=" + valid);
                }
                // Posted even when no entry was added, so the UI refreshes after every list reply.
                wifiListReflashData.postValue(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Linear search using exact, case-sensitive SSID equality; a null or empty list or a null SSID
     * gives false.
     */
    private boolean isListsHasTheSSID(List<WifiInfo> list, String ssid) {
        if (list == null || list.isEmpty() || ssid == null) {
            return false;
        }
        for (WifiInfo wifiInfo : list) {
            if (wifiInfo != null && wifiInfo.ssid != null && wifiInfo.ssid.equals(ssid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Device count from the most recent command 35 payload.
     */
    public int bellCount;

    /**
     * State -2005 clears the login flag and retries with the next password in the cycle; states 3
     * to 5 are only logged; the last group retries without a password, but only if a login had
     * already completed.
     */
    public void DeviceStateCallbackToUiInterface(String did, int sId, int state) {
        if (!isActivityRunning) {
            return;
        }
        LogUtils.dTag(TAG, "设备连接状态回调 DeviceStateCallback  ,state=" + state + ",did=" + did + ",sid=" + sId);
        switch (state) {
            case -2005: //连接失败
                if (hasFinishLoginP4P) {
                    hasFinishLoginP4P = false;
                    hasFinishLoginP4PData.postValue(false);
                }
                LogUtils.dTag(TAG, "DeviceState 设备连接状态回调 state=" + state + ",defaultPwd=" + defaultPwd);
                retryConnectP4P(true);
                break;
            case 3:
            case 4:
            case 5:
                if (isRelay) {
                    LogUtils.dTag(TAG, "局域网上线  isRelay OK, selectUidStr=" + selectUidStr + ",did=" + did);
                }
                break;
            case -2013:
            case -2004:
            case -2003:
            case 6:
                LogUtils.dTag(TAG, "DeviceStateCallbackToUi  TIMEOUT,state=" + state+",is4G="+is4G);
                if(hasFinishLoginP4P){
                    hasFinishLoginP4P=false;
                    hasFinishLoginP4PData.postValue(false);

                    retryConnectP4P(false);
                }
                break;
        }
    }

    /**
     * Passwords tried in turn by retryConnectP4P after each -2005 state.
     */
    public String defaultPwdA = "admin";
    public String defaultPwdB = "iotCam31";
    /**
     * Null or empty makes reConnect start without a password; initDeviceAndConnect and
     * initRelayDevice set it to defaultPwdA.
     */
    public String defaultPwd;


    public void DeviceLoginCallbackToUiInterface(String did, byte[] ex_function, byte[] ex_function_1, String iccid) {
        if (!isActivityRunning) {
            return;
        }
        LogUtils.dTag(TAG, "登录回调 LoginCallback  did=" + did + ",iccid=" + iccid);
        if (currDevice != null) {
            if (currDevice.deviceInfo != null) {
                // The ICCID is stored for any device, while only the relay path marks the extended
                // function flag and completes the login.
                currDevice.deviceInfo.iccid = iccid;

                if (isRelay) {
                    // Applied only when ex_function_1 has more than 18 entries; it then sets index
                    // 18 and uboxProNewFunction to 1.
                    if (currDevice.deviceInfo.ex_function_1 != null && currDevice.deviceInfo.ex_function_1.length > 18) {
                        LogUtils.dTag(TAG, "登录回调 LoginCallback   did=" + did + ",iccid=" + iccid + ",ex_function1_18=" + currDevice.deviceInfo.ex_function_1[18]);
                        currDevice.deviceInfo.ex_function_1[18] = (byte) 1;
                        currDevice.deviceInfo.uboxProNewFunction = 1;
                    }
                    hasFinishLoginP4P = true;
                    if (!isActivityRunning) {
                        return;
                    }
                    hasFinishLoginP4PData.postValue(true);
                }
            }
        }
    }


    /**
     * Adapter from the RxBus IoCtrlEvent to the callback's parameter list.
     */
    private void onIoCtrlEvent(IoCtrlEvent event) {
        IOCtrlResultCallback(event.getSid(), event.getChannel(), event.getCommand(), event.getData(), event.getLen());
    }

    /**
     * PlayerEvent
     */
    private void onClientStatus(PlayerEventClientStatusCB action) {
        // Adapter that unpacks a client status event into DeviceStateCallbackToUiInterface.
        DeviceStateCallbackToUiInterface(action.getDid(), action.getSid(), action.getState());

    }

    /**
     * p4p登录回调
     * PlayerEvent
     */

    private void onClientLogin(PlayerEventClientLoginCB action) {
        // Adapter that unpacks a login event; getFunction is passed as ex_function.
        DeviceLoginCallbackToUiInterface(action.getDid(), action.getFunction(), action.getEx_function_1(), action.getIccid());

    }


    /**
     * 注册要接收的设备事件
     */
    @Override
    public void registerRxBus() {
        // Each subscription observes on the main thread, so the P4P callbacks and the Handler
        // timers they drive share one thread.
        super.registerRxBus();
        LogUtils.iTag(TAG, "registerRxBus==========");
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventClientStatusCB.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onClientStatus));

        addSubscribe(RxBus.getDefault().toObservable(PlayerEventClientLoginCB.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onClientLogin));

        addSubscribe(RxBus.getDefault().toObservable(IoCtrlEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onIoCtrlEvent));
    }
}
