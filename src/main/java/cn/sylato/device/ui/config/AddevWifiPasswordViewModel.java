/*
 * Holds the state for the Wi-Fi password step of adding a device and fetches the server data that
 * step needs. initExtraData must run after the caller has set the public fields (isBle,
 * selectUidStr, scanDevType, currWifi5GMode, fromPage). It chooses the Device object, the fragment
 * mode and the display name, and may start getDeviceImg, which fills in image URLs and shape id
 * and reports success on reflashImageData. getTempToken2 asks the server for a temporary add token
 * using localInfo and devName. It publishes a WifiToken, a login-timeout signal or a message, and
 * retries through retryGetToken on code 10002.
 */
package cn.sylato.device.ui.config;

import android.annotation.SuppressLint;
import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.bean.DeviceImageBean;
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.json.InfoForAddBean;
import cn.sylato.bean.result.ResultImGroupsItem;
import cn.sylato.device.R;
import cn.sylato.device.bean.WifiToken;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.data.AddevConfig;
import cn.sylato.device.repository.DeviceRepository;
import cn.sylato.device.util.ReportAliUtil;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.util.WifiAdmin;

import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.blankj.utilcode.util.LogUtils;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.BaseResponse;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddTokenReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddTokenRequest;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceAddHelpDocReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceAddHelpDocRequest;
import com.sylato.serverapi.type.UbiaApiType_ImgUrlItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AddevWifiPasswordViewModel extends BaseAbViewModel<DeviceRepository> {
    /**
     * The hex hash code in the tag tells apart log lines from different instances of this view
     * model.
     */
    private final String TAG = "WifiPasswordVM@" + Integer.toHexString(this.hashCode());
    public String selectUidStr;
    public Device currDevice;
    public LocalInfo localInfo;

    public String deviceShapeId;
    /**
     * A value of 0 means no numeric shape id has been taken yet; initExtraData sets it only while
     * it is still 0.
     */
    public long deviceShapeId_Long = 0;

    public boolean is4G = false;
    public boolean isBle = false;
    /**
     * -1 means no type is known from scanning, and only values above 0 are used.
     */
    public int scanDevType = -1;

    public String devName = "";
    public String fromPage;
    public WifiAdmin wifiAdmin;

    public final int FRAGMENT_INPUT = 1;
    public final int FRAGMENT_CHECK = 2;
    /**
     * Starts in check mode and is switched to input mode by initExtraData in the 5G and retry-page
     * cases.
     */
    public int curFragmentMode = FRAGMENT_CHECK;

    public boolean needReflashSSID = false;
    public boolean isWifiClose;

    /**
     * A value of 1 sends the flow to the input fragment and is copied into the device's wifi_mode.
     */
    public int currWifi5GMode = 0;

    public MutableLiveData<Boolean> loginTimeoutDialogData = new MutableLiveData<>();
    public MutableLiveData<InfoForAddBean> mInfoForAddBean = new MutableLiveData<>();
    public MutableLiveData<WifiToken> mWifiToken = new MutableLiveData<>();
    public MutableLiveData<Boolean> gotoWifiDeviceData = new MutableLiveData<>();
    public MutableLiveData<Boolean> reflashImageData = new MutableLiveData<>();
    public MutableLiveData<ResultImGroupsItem> imGroupLiveData = new MutableLiveData<>();
    /**
     * This counts the requests left for the 10002 retry loop. retryGetToken decrements it and puts
     * it back to 3 once it runs out, so each new attempt starts fresh.
     */
    public int reTryCount = 3;
    public int searchType = 0;
    private DeviceRepository mRepository;
    public DeviceImageBean imageAppearance;
    public String titleIM = "";


    public AddevWifiPasswordViewModel(@NonNull Application application, DeviceRepository repository) {
        super(application, repository);
        this.mRepository = repository;
    }

    /**
     * Chooses the user-facing device name from a name flag. It uses the BLE device's info first
     * and the scanned type if that gives no flag. Any flag not listed keeps the generic
     * smart-device name.
     */
    private void reflashDeviceInfoName() {
        String name = getString(R.string.add_add_smart_device);
        int flag;
        if (isBle && currDevice != null && currDevice.deviceInfo != null) {
            flag = DeviceUtil.getDeviceNameFlag(currDevice.deviceInfo);
            LogUtils.dTag(TAG, "getDeviceNameFlag,flag=" + flag + ",type=" + currDevice.deviceInfo.type);
        } else {
            // A non-BLE flow or a missing device gives -1, which triggers the scanned-type
            // fallback below.
            flag = -1;
        }
        // fall back to the type found by the scan
        if (flag <= 0) {
            if (scanDevType > 0) {
                flag = DeviceUtil.getDeviceNameFlag(scanDevType);
            }
        }
        if (flag == DeviceUtil.DEVICE_NAME_FLAG_RELAY) {
            name = getString(R.string.add_add_relay_device);
        } else if (flag == DeviceUtil.DEVICE_NAME_FLAG_RELAY_CAMERA) {
            name = getString(R.string.add_add_relay_camera);
        } else if (flag == DeviceUtil.DEVICE_NAME_FLAG_HUTER) {
            name = getString(R.string.add_smart_hunting_machine);
        } else if (flag == DeviceUtil.DEVICE_NAME_FLAG_INCAR) {
            name = getString(R.string.add_car_sentry_surveillance);
        } else if (flag == DeviceUtil.DEVICE_NAME_FLAG_ZX) {
            name = getString(R.string.add_intelligent_surveillance_device);
        }
        devName = name;
    }

    /**
     * Looks up help and image data by serial, id or shape id. It posts true on reflashImageData
     * only when the reply has code 0 and at least one item. A null result, another code, empty
     * items, an exception or a network failure all post false.
     */
    @SuppressLint("CheckResult")
    public void getDeviceImg(String device_sn, String device_id, String device_shape_id) {
        UbiaApiType_GetDeviceAddHelpDocRequest reqData = new UbiaApiType_GetDeviceAddHelpDocRequest();
        // Empty arguments are left out of the request instead of being sent as empty fields.
        if (!TextUtils.isEmpty(device_sn)) {
            reqData.device_sn = device_sn;
        }
        if (!TextUtils.isEmpty(device_id)) {
            reqData.device_id = device_id;
        }
        if (!TextUtils.isEmpty(device_shape_id)) {
            reqData.device_shape_id = device_shape_id;
        }
        ServerApiClient.getApiService().callGetDeviceAddHelpDoc(reqData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse<UbiaApiType_GetDeviceAddHelpDocReplyData.Data>>() {
                    @Override
                    public void accept(BaseResponse<UbiaApiType_GetDeviceAddHelpDocReplyData.Data> result) throws Exception {
                        try {
                            if (result != null && result.getCode() == 0) {
                                UbiaApiType_GetDeviceAddHelpDocReplyData.Data data = result.getData();
                                if (data != null && data.items != null && !data.items.isEmpty()) {
                                    imageAppearance = new DeviceImageBean();
                                    // Only the first returned item is used; any later items are
                                    // ignored.
                                    List<UbiaApiType_ImgUrlItem> imgItems = data.items.get(0).img_urls;
                                    if (imgItems != null && !imgItems.isEmpty()) {
                                        for (UbiaApiType_ImgUrlItem item : imgItems) {
                                            // Entries with no name are skipped, and names that
                                            // match none of the four keys below leave the bean
                                            // unchanged.
                                            if (item == null || item.name == null) {
                                                continue;
                                            }
                                            if (item.name.equals("device_appearance_light")) {
                                                imageAppearance.appearance_light = item.url;
                                            } else if (item.name.equals("device_appearance_dark")) {
                                                imageAppearance.appearance_dard = item.url;
                                            } else if (item.name.equals("device_status_demo_light")) {
                                                imageAppearance.gif_light = item.url;
                                            } else if (item.name.equals("device_status_demo_dark")) {
                                                imageAppearance.gif_dark = item.url;
                                            }
                                        }
                                    }
                                    // A blank Device is created so the image data has somewhere to
                                    // go when initExtraData has not set one.
                                    if (currDevice == null) {
                                        currDevice = new Device(getApplication());
                                    }
                                    currDevice.deviceInfo.videoUrl = data.items.get(0).demo_video_url;
                                    currDevice.deviceInfo.imgUrl = data.items.get(0).img_url;
                                    currDevice.deviceInfo.shape_id = data.items.get(0).device_shape_id;
                                    currDevice.deviceInfo.imageAppearance = imageAppearance;
                                    deviceShapeId = data.items.get(0).device_shape_id;

                                    // The true result is posted and the method returns here, so
                                    // the false post at the end runs only for every other outcome.
                                    reflashImageData.postValue(true);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.eTag(TAG, "getDeviceImg get Exception:" + e.getMessage() + e.getCause());
                            e.printStackTrace();

                        }
                        reflashImageData.postValue(false);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.eTag(TAG, "getDeviceImg onFailure throwable:" + throwable.getMessage() + throwable.getCause());
                        reflashImageData.postValue(false);
                    }
                });
    }


    @SuppressLint("CheckResult")
    public void getTempToken2(String SSID, final String pwd, final int encyPost) {
        UbiaApiType_DeviceAddTokenRequest reqData = new UbiaApiType_DeviceAddTokenRequest();
        reqData.family_id = localInfo.getId();
        // A coordinate of exactly 0 is treated as unknown and left out of the request.
        if (localInfo.getLatitude() != 0) {
            reqData.latitude = String.valueOf(localInfo.getLatitude());
        }
        if (localInfo.getLongitude() != 0) {
            reqData.longitude = String.valueOf(localInfo.getLongitude());
        }
        // Notification is requested in every build except the one that UbiaAppUtils.isUcon
        // identifies.
        reqData.notice = !UbiaAppUtils.isUcon() ? true : false;
        reqData.name = devName;
        reqData.time_diff = UbiaUtil.getTimeZoneDiffSec();
        reqData.summer_time = UbiaUtil.isDaylightTime() ? 1 : 0;

        // Every attempt, retries included, shows the progress dialog, and each reply or error
        // dismisses it.
        showDialog();
        ServerApiClient.getApiService().callDeviceAddToken(reqData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse<UbiaApiType_DeviceAddTokenReplyData.Data>>() {
                    @Override
                    public void accept(BaseResponse<UbiaApiType_DeviceAddTokenReplyData.Data> result) throws Exception {
                        dismissDialog();
                        if (result != null) {
                            try {
                                final int code = result.getCode();
                                if (code == 0) {
                                    UbiaApiType_DeviceAddTokenReplyData.Data tmpBean = result.getData();
                                    if (tmpBean != null && !TextUtils.isEmpty(tmpBean.temp_token)) {
                                        ReportAliUtil.getInstance().reportTokenRequest("wifi_network_config",
                                                "wifi", true, true,
                                                tmpBean.request_id, "", 0, "", "");

                                        WifiToken wifiToken = new WifiToken(SSID, pwd, encyPost)
                                                .setTempToken(tmpBean.temp_token)
                                                .setRequestId(tmpBean.request_id)
                                                .setZoneId(tmpBean.zone_id);
                                        mWifiToken.postValue(wifiToken);
                                        return;
                                    }
                                    // Code 0 with a missing or empty token counts as an invalid
                                    // response and falls through to the generic failure message
                                    // below.
                                    ReportAliUtil.getInstance().reportTokenRequest("wifi_network_config",
                                            "wifi", false, false,
                                            tmpBean == null ? "" : tmpBean.request_id, "invalid_response", 0, "", "");
                                } else {
                                    // Code 10004 raises the login-timeout dialog instead of
                                    // showing a message.
                                    if (code == 10004) {
                                        ReportAliUtil.getInstance().reportTokenRequest("wifi_network_config",
                                                "wifi", false, false,
                                                "", "api_error", code, result.getMsg(), "");
                                        loginTimeoutDialogData.postValue(true);
                                        return;
                                    } else if (code == 10002) {
                                        // A failure is reported only on the last allowed attempt.
                                        // With reTryCount at 3, the third 10002 reply in a row is
                                        // reported, and then retryGetToken shows the failure
                                        // message.
                                        if (reTryCount <= 1) {
                                            ReportAliUtil.getInstance().reportTokenRequest("wifi_network_config",
                                                    "wifi", false, false,
                                                    "", "api_error", code, result.getMsg(), "");
                                        }
                                        retryGetToken(SSID, pwd, encyPost);
                                        return;
                                    } else if (code == 30012) {
                                        ReportAliUtil.getInstance().reportTokenRequest("wifi_network_config",
                                                "wifi", false, false,
                                                "", "api_error", code, result.getMsg(), "");
                                        getHelper().showMessage(getString(R.string.add_device_setup_family_err), 3);
                                        return;
                                    } else {
                                        ReportAliUtil.getInstance().reportTokenRequest("wifi_network_config",
                                                "wifi", false, false,
                                                "", "api_error", code, result.getMsg(), "");
                                    }
                                }
                            } catch (Exception e) {
                                LogUtils.eTag(TAG, "getLocalTempToken onSuccess but Exception:" + e.getMessage() + e.getCause());
                                ReportAliUtil.getInstance().reportTokenRequest("wifi_network_config",
                                        "wifi", false, false,
                                        "", "invalid_response", 0, e.getMessage(), "");
                                e.printStackTrace();
                            }
                        }
                        // Reached for a null result, an unlisted error code, an empty token or an
                        // exception in handling the reply.
                        getHelper().showMessage(getString(R.string.add_device_gettoken_fail), 3);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.eTag(TAG, "getLocalTempToken throwable:" + throwable.getMessage() + throwable.getCause());
                        dismissDialog();
                        ReportAliUtil.getInstance().reportTokenRequest("wifi_network_config",
                                "wifi", false, false,
                                "", "api_error", 0, throwable.getMessage(), "");
                        // Transport errors get the network-error message rather than the
                        // token-failure one.
                        getHelper().showMessage(getString(R.string.login_neterror), 3);
                    }
                });
    }


    /**
     * Creates the WifiAdmin lazily on first use and reuses it afterwards.
     */
    public WifiAdmin getWifiAdmin() {
        if (wifiAdmin == null) {
            wifiAdmin = new WifiAdmin(getApplication());
        }
        return wifiAdmin;
    }

    /**
     * Resets the per-entry flags, then picks the Device in this order: the BLE manager's device in
     * BLE mode, the configured device whose uid contains selectUidStr, a new device for a uid
     * longer than 6 characters, and otherwise a blank device. The last step also fires
     * getDeviceImg for the middle two cases. After that it applies the 5G and return-page rules,
     * the name and the scanned type.
     */
    public void initExtraData() {
        isWifiClose = false;
        needReflashSSID = false;
        curFragmentMode = FRAGMENT_CHECK;
        if (isBle && BleManager.currDevice != null) {
            this.currDevice = BleManager.currDevice;
            DeviceImageBean bean = currDevice.deviceInfo.imageAppearance;
            if (bean != null) {
                LogUtils.dTag(TAG, "initExtraData  Ble currDevice shape_id\uff1a" + this.currDevice.deviceInfo.shape_id +
                        ", appearance_light =" + bean.appearance_light);
            }
            String shapeID = this.currDevice.deviceInfo.shape_id;
            // The string shape id is always copied when present. The numeric copy is kept only if
            // the string parses to a positive number and none is stored yet; a value that does not
            // parse is logged and ignored.
            if (shapeID != null) {
                deviceShapeId = shapeID;
                try {
                    long shapeIdLong = Long.parseLong(shapeID);
                    if (shapeIdLong > 0 && deviceShapeId_Long == 0) {
                        deviceShapeId_Long = shapeIdLong;
                        LogUtils.dTag(TAG, "initExtraData Ble  set deviceShapeId_Long\uff1a" + deviceShapeId_Long);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (AddevConfig.get().currDevice != null && !TextUtils.isEmpty(selectUidStr) &&
                AddevConfig.get().currDevice.getUid() != null && AddevConfig.get().currDevice.getUid().contains(selectUidStr)) {
            this.currDevice = AddevConfig.get().currDevice;
            getDeviceImg(null, selectUidStr, null);
        } else {
            if (selectUidStr != null && selectUidStr.length() > 6) {
                this.currDevice = new Device(getApplication(), selectUidStr, "admin");
                getDeviceImg(null, selectUidStr, null);
            } else {
                this.currDevice = new Device(getApplication());
            }

        }
        // An incoming 5G mode of 1 overrides the device's wifi_mode. Otherwise the device's own
        // wifi_mode of 1 turns 5G mode on; either way the input fragment is shown.
        if (currWifi5GMode == 1) {
            this.currDevice.deviceInfo.wifi_mode = 1;
            curFragmentMode = FRAGMENT_INPUT;
        } else if (this.currDevice.deviceInfo.wifi_mode == 1) {
            currWifi5GMode = 1;
            curFragmentMode = FRAGMENT_INPUT;
        }
        // Returning from the failure or timeout page always forces 5G mode and the input fragment,
        // whatever the device reports.
        if ("form_fail_page".equals(fromPage) || "form_timeout_page".equals(fromPage)) {
            currWifi5GMode = 1;
            curFragmentMode = FRAGMENT_INPUT;
        }
        // A name already set by the caller is kept; only an empty devName is worked out again.
        if (TextUtils.isEmpty(devName)) {
            this.reflashDeviceInfoName();
        }
        // In BLE mode the device keeps its own type; a scanned type is applied only to non-BLE
        // devices.
        if (!isBle && scanDevType > 0) {
            this.currDevice.deviceInfo.deviceType = scanDevType;
        }

        LogUtils.dTag(TAG, "initExtraData ,isble\uff1a" + isBle + ",uid:" + selectUidStr +
                ",ShapeId_Long=" + deviceShapeId_Long + ", scanDevType" + scanDevType +
                ", is4G=" + is4G + ",wifiMode=" + currWifi5GMode + ",fromPage=" + fromPage +
                ",curFragmentMode=" + curFragmentMode + "\uff0cdevName=" + devName);
    }

    /**
     * Matches "5G" anywhere in the SSID without regard to case, so "Home_5g" gives true; a null or
     * empty SSID gives false.
     */
    public boolean isWifiName5G(String ssid) {
        if (!TextUtils.isEmpty(ssid)) {
            ssid = ssid.toUpperCase();
            if (ssid.contains("5G") || ssid.contains("5g")) {
                return true;
            }
        }
        return false;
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
    }

    /**
     * Counts down reTryCount and either requests again or gives up. Starting from 3, the first two
     * calls lead to new requests. On the third call the count reaches 0, is reset to 3 for the
     * next attempt, and the dialog is closed and the failure message shown.
     */
    public void retryGetToken(String SSID, final String pwd, final int encyPost) {
        reTryCount--;
        if (reTryCount == 0) {
            reTryCount = 3;
            dismissDialog();
            getHelper().showMessage(R.string.add_device_gettoken_fail, 3);
        } else {
            getTempToken2(SSID, pwd, encyPost);
        }
    }
}
