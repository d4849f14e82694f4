/*
 * Holds the state of the reset screen. The activity sets the public flags from intent extras and
 * then calls initConnectData. That method picks currDevice from the BLE manager, the shared
 * add-device config, the local box list, or a new Device, and then requests the add-help document
 * from the server. A successful reply fills an image bean, currDevice.deviceInfo and
 * deviceShapeId, which the activity reads when reflashImageData fires.
 */
package cn.sylato.device.ui.config;

import android.annotation.SuppressLint;
import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.bean.DeviceImageBean;
import cn.sylato.bean.LocalInfo;
import cn.sylato.bean.result.ResultImGroupsItem;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.data.AddevConfig;
import cn.sylato.device.repository.DeviceRepository;
import cn.sylato.mv.app.BaseAbViewModel;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceAddHelpDocReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceAddHelpDocRequest;
import com.sylato.serverapi.type.UbiaApiType_ImgUrlItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Description : Refresh UI
 */

public class AddevResetViewModel extends BaseAbViewModel<DeviceRepository> {

    private final static String TAG = "AddCameraMainVM";

    /**
     * Empty by default. initConnectData fills it from the BLE device when the intent gave no uid.
     */
    public String selectUidStr = "";

    public int deviceMode = 0;
    public boolean needGotoSelType = false;
    public boolean isShowNextBtn = false;
    public boolean isBle = false;
    public boolean is4G = false;
    public boolean isFromTimeout = false;
    public boolean isRelayCamera = false;
    public boolean isRelay = false;
    public long deviceShapeId_Long = 0;//For reflashing image, shape id passed in by the caller
    public int scanDevType = -1;

    /**
     * Receives TRUE once server images are stored. It receives FALSE when the reply has a non-zero
     * code or no items, when processing throws, or when the request fails.
     */
    public MutableLiveData<Boolean> reflashImageData = new MutableLiveData<>();//for refresh ui

    private DeviceRepository mRepository;

    public LocalInfo localInfo;
    public Device currDevice;//for device image and other info

    public AddevResetViewModel(@NonNull Application application, DeviceRepository repository) {
        super(application);
        mRepository = repository;
    }

    /**
     * Replaced with a new bean on each successful reply and also attached to
     * currDevice.deviceInfo, which is where the activity reads it.
     */
    public DeviceImageBean imageAppearance;//images from the server
    public String titleIM;
    public MutableLiveData<ResultImGroupsItem> imGroupLiveData = new MutableLiveData<>();
    public String deviceShapeId;//device_shape_id from the server

    /**
     * Only non-empty ids are put on the request. The call runs on an io thread and its result is
     * handled on the main thread. Only the first returned item is used.
     */
    @SuppressLint("CheckResult")
    public void getDeviceImg(String device_sn, String device_id) {
        UbiaApiType_GetDeviceAddHelpDocRequest request = new UbiaApiType_GetDeviceAddHelpDocRequest();
        if (!TextUtils.isEmpty(device_sn)) {
            request.device_sn = device_sn;
        }
        if (!TextUtils.isEmpty(device_id)) {
            request.device_id = device_id;
        }
        ServerApiClient.getApiService().callGetDeviceAddHelpDoc(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    try {
                        if (response != null && response.getCode() == 0) {
                            UbiaApiType_GetDeviceAddHelpDocReplyData.Data data = response.getData();
                            if (data != null && data.items != null && !data.items.isEmpty()) {
                                // Creates a blank device if none was resolved, so the reply's
                                // fields have somewhere to go.
                                if (currDevice == null) {
                                    currDevice = new Device(getApplication());
                                }
                                imageAppearance = new DeviceImageBean();
                                List<UbiaApiType_ImgUrlItem> img_urls = data.items.get(0).img_urls;
                                if (img_urls != null && !img_urls.isEmpty()) {
                                    String name;
                                    for (UbiaApiType_ImgUrlItem item : img_urls) {
                                        // Unknown image names are skipped. If a name repeats, the
                                        // later URL wins.
                                        if (item != null && (name = item.name) != null) {
                                            if (name.equals("device_appearance_light")) {
                                                imageAppearance.appearance_light = item.url;
                                            } else if (item.name.equals("device_appearance_dark")) {
                                                imageAppearance.appearance_dard = item.url;
                                            } else if (item.name.equals("device_status_demo_light")) {
                                                imageAppearance.gif_light = item.url;
                                            } else if (item.name.equals("device_status_demo_dark")) {
                                                imageAppearance.gif_dark = item.url;
                                            } else if (item.name.equals("device_reset_dark")) {
                                                imageAppearance.device_reset_dark = item.url;
                                            } else if (item.name.equals("device_reset_light")) {
                                                imageAppearance.device_reset_light = item.url;
                                            }
                                        }
                                    }
                                }
                                // Overwrites the device's video, image URL, shape id and image
                                // bean with the first item's values.
                                currDevice.deviceInfo.videoUrl = data.items.get(0).demo_video_url;
                                currDevice.deviceInfo.imgUrl = data.items.get(0).img_url;
                                currDevice.deviceInfo.shape_id = data.items.get(0).device_shape_id;
                                currDevice.deviceInfo.imageAppearance = imageAppearance;
                                // Kept as a string. The activity parses it and falls back to the
                                // passed shape id when parsing fails.
                                deviceShapeId = data.items.get(0).device_shape_id;

                                reflashImageData.postValue(Boolean.TRUE);
                                // Returning here skips the FALSE post that follows.
                                return;
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, "getDeviceImg get Exception:" + e.getMessage() + e.getCause());
                        e.printStackTrace();
                    }
                    // Reached when the code is non-zero, when data or items are missing or empty,
                    // or after a caught exception.
                    reflashImageData.postValue(Boolean.FALSE);
                }, e -> {
                    // The request itself failed.
                    LogUtils.eTag(TAG, "getDeviceImg onFailure throwable:" + e.getMessage() + e.getCause());
                    reflashImageData.postValue(Boolean.FALSE);
                });
    }


    /**
     * Returns the first local box whose uid contains selectUidStr as a substring. It returns null
     * when the list is empty or the uid is empty.
     */
    public Device getRouterFromLocalList() {
        if (DeviceManagerment.BoxDeviceList != null && !DeviceManagerment.BoxDeviceList.isEmpty() && !TextUtils.isEmpty(selectUidStr)) {
            for (Device device : DeviceManagerment.BoxDeviceList) {
                if (device.getUid().contains(selectUidStr)) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * distinguish scan page to different connection methods
     */
    public void initConnectData() {
        // Order of preference: the BLE manager's device; the config's current device when its uid
        // contains the selected uid; a local box or a new admin Device for uids longer than 6
        // characters; otherwise a blank Device.
        Device device = null;
        if (isBle && BleManager.currDevice != null) {
            currDevice = BleManager.currDevice;
            if (TextUtils.isEmpty(selectUidStr)) {
                selectUidStr = currDevice.getUid();
            }
        } else {
            if (AddevConfig.get().currDevice != null && !TextUtils.isEmpty(selectUidStr) && AddevConfig.get().currDevice.getUid() != null && AddevConfig.get().currDevice.getUid().contains(selectUidStr)) {
                currDevice = AddevConfig.get().currDevice;
            } else {
                // For example, "ABC1234" (7 characters) is looked up in the local list, while
                // "ABC123" (6 characters) gives a blank Device.
                if (selectUidStr != null && selectUidStr.length() > 6) {//look up the device in the local list
                    device = getRouterFromLocalList();
                    if (device == null) {
                        device = new Device(getApplication(), selectUidStr, "admin");
                    }
                    currDevice = device;
                } else {
                    currDevice = new Device(getApplication());
                }
            }
        }
        //fill wifi scan Device_type even if not client mode
        if (!isBle && scanDevType > 0) {
            currDevice.deviceInfo.deviceType = scanDevType;
        }
        // Every call starts a network request, using selectUidStr as device_id and no serial
        // number.
        getDeviceImg(null, selectUidStr);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.iTag(TAG, "onCreate===============");
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.iTag(TAG, "onDestroy==================");
    }
}
