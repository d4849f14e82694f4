/*
 * Drives the relay-device add screen. getTempToken2 asks the server for a temporary add token and,
 * on success, publishes it as a WifiToken through mWifiToken; failure codes raise dialogs or
 * messages, and code 10002 triggers retries. Every outcome is reported through ReportAliUtil. For
 * BLE relay devices that are not cameras, onStart and onResume schedule messages on myBleHandler,
 * which connects GATT and requests device info. GATT-state and device-info events from EventBus
 * feed back into that handler and into getBleDeviceInfoData. localInfo must be set before
 * getTempToken2 runs, and EventBus registration in onCreate is paired with unregistering in
 * onDestroy.
 */
package cn.sylato.device.ui.relay;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.json.InfoForAddBean;
import cn.sylato.bean.result.ResultImGroupsItem;
import cn.sylato.device.R;
import cn.sylato.device.bean.WifiToken;
import cn.sylato.device.ble.BleGattModel;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.repository.DeviceRepository;
import cn.sylato.device.util.ReportAliUtil;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.BleDeviceInfoDataEvent;
import cn.sylato.mv.data.busevent.BleGattStateEvent;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.util.WifiAdmin;

import com.blankj.utilcode.util.LogUtils;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddTokenReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddTokenRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddevRelaySellectTypeViewModel extends BaseAbViewModel<DeviceRepository> {
    private final String TAG = "RelaySellectTypeVM";
    public WifiAdmin wifiAdmin;
    public String selectUidStr;
    public String devName;
    public String addDeviceTempToken;
    public String addDeviceRequestId;
    public boolean needReflashSSID = false;
    public boolean isHasGotoSystemWifiPage = false;
    public LocalInfo localInfo;
    public MutableLiveData<Boolean> formatQrcodeDialogData = new MutableLiveData<>();
    public MutableLiveData<Boolean> loginTimeoutDialogData = new MutableLiveData<>();
    public MutableLiveData<Integer> getBleDeviceInfoData = new MutableLiveData();
    public MutableLiveData<InfoForAddBean> mInfoForAddBean = new MutableLiveData<>();
    public MutableLiveData<WifiToken> mWifiToken = new MutableLiveData<>();
    public MutableLiveData<Boolean> gotoWifiDeviceData = new MutableLiveData<>();
    /**
     * Attempts left for the token request on code 10002; retryGetToken decrements it and resets it
     * to 3 once it reaches 0.
     */
    public int reTryCount = 3;
    public String titleIM = "";
    public MutableLiveData<ResultImGroupsItem> imGroupLiveData = new MutableLiveData<>();
    public int searchType = 0;
    public boolean is4G = false;
    public boolean isBle = false;
    public boolean isRelay = false;
    public boolean isRelayCamera = false;
    /**
     * Signal value from the last matching device-info event (event.ble_sq); onStart resets it to
     * 0.
     */
    public int bleConnectLineState = 0;
    public boolean isHasBlePermission = false;
    public volatile boolean isWaitForNext = false;
    /**
     * Built with the Handler(Callback) constructor, so it runs messages on the Looper of the
     * thread that constructs this ViewModel.
     */
    private final Handler myBleHandler;
    private DeviceRepository mRepository;

    public AddevRelaySellectTypeViewModel(@NonNull Application application, DeviceRepository model) {
        super(application, model);
        mRepository = model;
        myBleHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // Messages that arrive while the activity is not running are dropped
                        // without any work.
                        if (!isActivityRunning) {
                            return false;
                        }
                        break;
                    case BLE_HANDLER_CONNECTING:
                        if (!isActivityRunning) {
                            return false;
                        }
                        LogUtils.iTag(TAG, "connectGattDevice isBle:" + isBle + "，isHasBlePermission=" + isHasBlePermission);
                        // The connect call needs both BLE mode and permission, but device info is
                        // still requested in either case.
                        if (isBle && isHasBlePermission) {
                            BleManager.connectGattDevice(selectUidStr);
                        }
                        // after connecting, fall through to fetch the device info
                    case BLE_HANDLER_GET_DEV_INFO:
                        startGattGetDeviceInfo();
                        break;

                }
                return false;
            }
        });
    }

    /**
     * Used as Message.what values; setBleMessage uses them to keep at most one pending message of
     * each kind.
     */
    public static final int BLE_HANDLER_CONNECTING = 8;
    public static final int BLE_HANDLER_GET_DEV_INFO = 13;

    /**
     * Creates the WifiAdmin lazily with the Application context, then returns the same instance on
     * later calls.
     */
    public WifiAdmin getWifiAdmin() {
        if (wifiAdmin == null) {
            wifiAdmin = new WifiAdmin(getApplication());
        }
        return wifiAdmin;
    }

    @SuppressLint({})
    public void getTempToken2(String ssid, String password, int encrptype) {
        UbiaApiType_DeviceAddTokenRequest params = new UbiaApiType_DeviceAddTokenRequest();
        params.family_id = localInfo.getId();
        // A coordinate of exactly 0.0 counts as unset and is left out of the request.
        if (localInfo.getLatitude() != 0.0) {
            params.latitude = String.valueOf(localInfo.getLatitude());
        }
        if (localInfo.getLongitude() != 0.0) {
            params.longitude = String.valueOf(localInfo.getLongitude());
        }
        if (UbiaAppUtils.isUcon()) {
            params.notice = false;
        } else {
            params.notice = true;
        }

        params.name = devName;
        params.time_diff = UbiaUtil.getTimeZoneDiffSec();
        // Sent as 1 while daylight saving time is in effect, otherwise 0.
        params.summer_time = UbiaUtil.isDaylightTime() ? 1 : 0;

        showDialog();

        ServerApiClient.getApiService().callDeviceAddToken(params)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    response -> {
                        dismissDialog();

                        // A null response only dismisses the dialog; nothing is reported or shown.
                        if (response != null) {
                            try {
                                LogUtils.dTag(TAG, "getLocalTempToken response=" + response.toString());
                                int code = response.getCode();
                                switch (code) {
                                    case 0:
                                        UbiaApiType_DeviceAddTokenReplyData.Data data = response.getData();
                                        // A success code without a temp_token is reported as
                                        // invalid_response, and no token is published.
                                        if (data
                                                == null || TextUtils.isEmpty(data.temp_token)) {
                                            ReportAliUtil.getInstance().reportTokenRequest(
                                                    "relay_network_select", "relay_wired", false,
                                                    false, data == null ? "" : data.request_id,
                                                    "invalid_response", 0, "", "wired");
                                        } else {
                                            ReportAliUtil.getInstance().reportTokenRequest(
                                                    "relay_network_select", "relay_wired", true,
                                                    true, data.request_id, "", 0, "", "wired");

                                            WifiToken token = new WifiToken(ssid, password,
                                                  encrptype).setTempToken(data.temp_token)
                                                  .setRequestId(data.request_id)
                                                  .setZoneId(data.zone_id);

                                            // Observers of mWifiToken receive the SSID, password
                                            // and encryption type together with the server's
                                            // token, request id and zone id.
                                            mWifiToken.postValue(token);
                                        }
                                        break;
                                    case 10004:
                                        ReportAliUtil.getInstance().reportTokenRequest(
                                                "relay_network_select", "relay_wired", false, false,
                                                "", "api_error", code, response.getMsg(), "wired");
                                        // Code 10004 leaves the user-facing handling to whoever
                                        // observes loginTimeoutDialogData.
                                        loginTimeoutDialogData.postValue(true);
                                        break;
                                    case 10002:
                                        // Only the last attempt is reported. Trace: the count goes
                                        // 3, 2, 1, so the third 10002 is reported, then
                                        // retryGetToken drops it to 0, resets it to 3 and shows
                                        // the failure message. That makes three requests in total.
                                        if (reTryCount <= 1) {
                                            ReportAliUtil.getInstance().reportTokenRequest(
                                                    "relay_network_select", "relay_wired", false, false,
                                                    "", "api_error", code, response.getMsg(), "wired");
                                        }
                                        retryGetToken(ssid, password, encrptype);
                                        break;
                                    case 30012:
                                        ReportAliUtil.getInstance().reportTokenRequest(
                                                "relay_network_select", "relay_wired", false, false,
                                                "", "api_error", code, response.getMsg(), "wired");
                                        // Code 30012 shows the family-setup error message with
                                        // argument 3.
                                        getHelper().showMessage(getString(R.string.add_device_setup_family_err),
                                                3);
                                        break;

                                    default:
                                        ReportAliUtil.getInstance().reportTokenRequest(
                                                "relay_network_select", "relay_wired", false, false,
                                                "", "api_error", code, response.getMsg(), "wired");
                                        getHelper().showMessage(getString(R.string.add_device_gettoken_fail),
                                                3);
                                        break;
                                }


                            } catch (Exception e) {
                                // An exception raised while handling a reply is logged and
                                // reported as invalid_response; the user sees no message.
                                LogUtils.eTag(TAG,
                                        "getLocalTempToken onSuccess but Exception:" + e.getMessage() + e.getCause());
                                ReportAliUtil.getInstance().reportTokenRequest(
                                        "relay_network_select", "relay_wired", false, false, "",
                                        "invalid_response", 0, e.getMessage(), "wired");

                                e.printStackTrace();
                            }
                        }
                    }, throwable -> {
                        // A transport failure only dismisses the dialog and reports api_error with
                        // code 0; no message is shown.
                        LogUtils.eTag(TAG,
                                "getLocalTempToken throwable:" + throwable.getMessage() + throwable.getCause());
                        dismissDialog();
                        ReportAliUtil.getInstance().reportTokenRequest("relay_network_select",
                                "relay_wired", false, false, "", "api_error", 0,
                                throwable.getMessage(), "wired");
                    });

    }

    /**
     * Re-sends the request until the counter runs out, then resets it so the next user attempt
     * gets three tries again.
     */
    public void retryGetToken(String ssid, String password, int encrptype) {
        reTryCount--;
        if (reTryCount == 0) {
            reTryCount = 3;
            dismissDialog();
            getHelper().showMessage(R.string.add_device_gettoken_fail, 3);
        } else {
            getTempToken2(ssid, password, encrptype);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The two @Subscribe methods below receive events only after this registration.
        EventBus.getDefault().register(this);
    }


    @Override
    public void registerRxBus() {
        super.registerRxBus();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears pending connect and info messages so that none fire after the ViewModel is
        // destroyed.
        myBleHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Runs off the main thread; scheduling through setBleMessage moves the device-info work onto
     * the handler's thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBleGattStateEvent(BleGattStateEvent event) {
        if (!isActivityRunning) {
            return;
        }
        if (!isBle) {
            return;
        }

        LogUtils.dTag(TAG, "onStatusEvent : " + event.toString());
        // 2: GATT connected
        if (event.getGattConnectState() == 2) {
            // If several connected events arrive within 100 ms, setBleMessage collapses them into
            // one info request.
            setBleMessage(BLE_HANDLER_GET_DEV_INFO, 100);
        }
    }

    /**
     * Delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetDeviceInfoEvent(BleDeviceInfoDataEvent event) {
        if (!isActivityRunning) {
            return;
        }

        if (event == null) {
            return;
        }
        if (event.getUid() == null) {
            return;
        }
        // Matching is by substring, so an event uid that merely contains selectUidStr is also
        // accepted.
        if (!event.getUid().contains(selectUidStr)) {
            return;
        }

        LogUtils.iTag(TAG, "on GetDeviceInfoEvent  得到设备信息: " + event.toString());
        bleConnectLineState = event.ble_sq;
        getBleDeviceInfoData.postValue(bleConnectLineState);

    }


    @Override
    public void onResume() {
        super.onResume();
        // The same gate as in onStart: BLE relay devices that are not cameras.
        if (isBle && isRelay && !isRelayCamera) {
            LogUtils.iTag(TAG, "onResume btGattStep=" + BleManager.btGattStep);
            // With btGattStep at 2, device info is requested again after 200 ms whenever the
            // screen resumes.
            if (BleManager.btGattStep == 2) {
                setBleMessage(BLE_HANDLER_GET_DEV_INFO, 200);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the previous signal value so a stale reading is not carried into this session.
        bleConnectLineState = 0;
        if (isBle && isRelay && !isRelayCamera) {
            LogUtils.iTag(TAG, "onStart btGattStep=" + BleManager.btGattStep);
            if (BleManager.btGattStep == 0) {
                // Does nothing while BleManager reports a connection already in progress, so no
                // second connect is started.
                if (!BleManager.bleConnecting) {
                    // connect at once if the last release was more than 3 s ago, else wait a second
                    if (BleManager.releaseLastTime > 0 && (System.currentTimeMillis() - BleManager.releaseLastTime >
                            3000)) {
                        // Example: released 5000 ms ago, 5000 > 3000, so the connect message is
                        // sent with no delay.
                        setBleMessage(BLE_HANDLER_CONNECTING, 0);
                    } else {
                        // A releaseLastTime of 0, or a release within the last 3000 ms, leads to a
                        // 1000 ms delay.
                        setBleMessage(BLE_HANDLER_CONNECTING, 1000);
                    }
                }
            } else if (BleManager.btGattStep == 2) {
                setBleMessage(BLE_HANDLER_GET_DEV_INFO, 200);
            }
        }
    }

    /**
     * Any pending message with the same code is removed first, so the later call wins. Example: a
     * call with 200 ms followed by one with 100 ms leaves only the 100 ms message.
     */
    public void setBleMessage(int code, long delayTime) {
        if (myBleHandler.hasMessages(code)) {
            myBleHandler.removeMessages(code);
        }
        // A delay of 0 still goes through the queue and runs on the handler's Looper rather than
        // inline.
        if (delayTime == 0) {
            myBleHandler.sendEmptyMessage(code);

        } else {
            myBleHandler.sendEmptyMessageDelayed(code, delayTime);
        }
    }

    public void startGattGetDeviceInfo() {
        // Without a selected uid no request is made; is4G is passed to the GATT request.
        if (selectUidStr == null) {
            return;
        }
        LogUtils.iTag(TAG, "开始GATT获取设备信息 ");
        BleGattModel.getInstance().startGetDeviceInfo(is4G);
    }
}
