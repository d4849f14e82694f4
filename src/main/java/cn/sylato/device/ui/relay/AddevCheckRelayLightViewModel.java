/*
 * Backs a screen that checks a relay or router device while it is being added. It picks the
 * current Device from one of several sources, fetches add-device info and help-document images
 * from the server, and lowers and later restores the music-stream volume. getSnInfo posts its
 * reply to mInfoForAddData and then always calls getDeviceImg with selectUidStr. getDeviceImg
 * fills imageAppearance and currDevice and posts true or false to reflashImageData.
 * autoSetAudioVolumn saves the old volume, and restoreAudioVolume, which onDestroy also runs,
 * writes it back.
 */
package cn.sylato.device.ui.relay;

import android.annotation.SuppressLint;
import android.app.Application;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.bean.DeviceImageBean;
import cn.sylato.bean.LocalInfo;
import cn.sylato.device.R;
import cn.sylato.device.ble.BleManager;
import cn.sylato.device.data.AddevConfig;
import cn.sylato.device.repository.DeviceRepository;
import cn.sylato.device.util.AppLocationStore;
import cn.sylato.mv.app.BaseAbViewModel;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.VolumeUtils;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceAddHelpDocReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceAddHelpDocRequest;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddRequest;
import com.sylato.serverapi.type.UbiaApiType_ImgUrlItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import voice.encoder.VoicePlayer;

public class AddevCheckRelayLightViewModel extends BaseAbViewModel<DeviceRepository> {
    /**
     * Codes in different groups share values: 0 is both BLE_HANDLER_BINDING and
     * HANDLER_SET_DEV_INFO, and 8 is both BLE_HANDLER_CONNECTING and P4P_HANDLER_GET_TOKEN, so a
     * code only has meaning within its own group.
     */
    public static final int BLE_HANDLER_BINDING = 0;
    public static final int BLE_HANDLER_CONNECTING = 8;
    public static final int HANDLER_SET_DEV_INFO = 0;
    public static final int P4P_HANDLER_GET_CAMERA_LIST = 14;
    public static final int P4P_HANDLER_GET_TOKEN = 8;
    public static final int P4P_HANDLER_RECONNECT = 6;
    private static final String TAG = "ConnectWifiVM";
    public LocalInfo localInfo;
    /**
     * Music-stream volume saved by autoSetAudioVolumn before it changes the volume;
     * restoreAudioVolume writes it back.
     */
    public int lastVolume;
    public String defaultPwd;
    /**
     * Expected to be "A" or "B". initConnectData turns null into "A" and uses it to pick
     * defaultPwd.
     */
    public String suffix;
    /**
     * Matched with contains() against device UIDs, so a partial UID can select a device; it is
     * also sent as device_id in every image lookup.
     */
    public String selectUidStr;
    public String apn;
    public String deviceShapeId;
    /**
     * Replaced with a new bean on each successful getDeviceImg and also attached to
     * currDevice.deviceInfo.
     */
    public DeviceImageBean imageAppearance;
    public VoicePlayer player;
    public final long P4P_GET_LIST_TIME=3000L;
    public MutableLiveData<Boolean> loginTimeoutDialogData=new MutableLiveData<>();
    public MutableLiveData<Integer> deleteServerDeviceData=new MutableLiveData<>();
    public MutableLiveData<UbiaApiType_GetInfoForDeviceAddReplyData.Data> mInfoForAddData=new MutableLiveData<>();
    public boolean is4G=false;
    public boolean isBle=false;
    public String scanResultString=null;
    public boolean isRelay=false;
    public int listIndex=0;
    public boolean isRelayCamera=false;
    public long deviceShapeId_Long=0L;
    /**
     * Set to true once getDeviceImg has stored images and URLs, and to false on an error reply, an
     * empty reply or a request failure.
     */
    public MutableLiveData<Boolean> reflashImageData=new MutableLiveData<>();
    /**
     * -1 means no type was scanned; only values above 0 are copied into the device type, and only
     * when the device did not come over BLE.
     */
    public int scanDevType=-1;
    /**
     * initConnectData uses literals with the same values rather than these two fields.
     */
    public final String defaultPwdA="admin";
    public final String defaultPwdB="iotCam31";
    /**
     * Both lists are cleared on each initConnectData; only this one is then refilled from
     * BoxDeviceList.
     */
    public List<Device> relayDeviceLists=new ArrayList<>();
    public List<Device> relayDeviceListsOnline=new ArrayList<>();
    public boolean hasFinishLoginP4P=false;
    public boolean isAddRouterCamera=false;
    public boolean isNeedGotoQrcodePage=false;
    public String routerUid="";
    public String cameraUid="";
    public Device currDevice;

    private DeviceRepository mRepository;
    public AddevCheckRelayLightViewModel(@NonNull Application application, DeviceRepository repository) {
        super(application, repository);
        mRepository = repository;
    }

    @SuppressLint("CheckResult")
    public void getDeviceImg(String device_sn, String device_id, String device_shape_id) {
        // Null or empty arguments are left off the request, so only the identifiers the caller
        // gave are sent.
        final UbiaApiType_GetDeviceAddHelpDocRequest request = new UbiaApiType_GetDeviceAddHelpDocRequest();
        if (!TextUtils.isEmpty(device_sn))
            request.device_sn = device_sn;
        if (!TextUtils.isEmpty(device_id))
            request.device_id = device_id;
        if (!TextUtils.isEmpty(device_shape_id))
            request.device_shape_id = device_shape_id;

        // The network call runs on an IO thread, and both callbacks run on the main thread.
        ServerApiClient.getApiService().callGetDeviceAddHelpDoc(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    try {
                        if (response != null) {
                            if (response.getCode() == 0) {
                                UbiaApiType_GetDeviceAddHelpDocReplyData.Data d = (UbiaApiType_GetDeviceAddHelpDocReplyData.Data) response.getData();
                                if (d != null) {
                                    // Only the first item is used. Its img_urls are sorted by name
                                    // into four slots; unknown names are skipped, and a repeated
                                    // name overwrites the earlier URL.
                                    if (d.items != null && !d.items.isEmpty()) {
                                        imageAppearance = new DeviceImageBean();
                                        if (d.items.get(0).img_urls != null && !d.items.get(0).img_urls.isEmpty()) {
                                            for (UbiaApiType_ImgUrlItem i : d.items.get(0).img_urls) {
                                                if (i != null && i.name != null) {
                                                    if (i.name.equals("device_appearance_light")) {
                                                        imageAppearance.appearance_light = i.url;
                                                    } else if (i.name.equals("device_appearance_dark")) {
                                                        imageAppearance.appearance_dard = i.url;
                                                    } else if (i.name.equals("device_status_demo_light")) {
                                                        imageAppearance.gif_light = i.url;
                                                    } else if (i.name.equals("device_status_demo_dark")) {
                                                        imageAppearance.gif_dark = i.url;
                                                    }
                                                }
                                            }
                                        }

                                        // Creates a blank Device if none exists yet, so the
                                        // reply's URLs and shape id always have somewhere to go.
                                        if (currDevice == null) {
                                            currDevice = new Device(getApplication());
                                        }
                                        currDevice.deviceInfo.videoUrl = d.items.get(0).demo_video_url;
                                        currDevice.deviceInfo.imgUrl = d.items.get(0).img_url;
                                        currDevice.deviceInfo.shape_id = d.items.get(0).device_shape_id;
                                        currDevice.deviceInfo.imageAppearance = imageAppearance;
                                        // deviceShapeId keeps the first item's shape id as a
                                        // string, the same value written to currDevice above.
                                        deviceShapeId = d.items.get(0).device_shape_id;
                                        reflashImageData.postValue(true);
                                        return;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.eTag(TAG, "getDeviceImg get Exception:" + e.getMessage() + e.getCause());
                        e.printStackTrace();
                    }
                    // Reached when the response is null, the code is non-zero, the data is null,
                    // the items are empty, or parsing throws; observers then get false. For
                    // example, code 0 with an empty items list ends here.
                    reflashImageData.postValue(false);
                }, throwable -> {
                    LogUtils.eTag(TAG, "getDeviceImg onFailure throwable:" + throwable.getMessage() + throwable.getCause());
                    reflashImageData.postValue(false);
                });
    }

    @SuppressLint("CheckResult")
    public void getSnInfo(String sn, String uid) {
        final UbiaApiType_GetInfoForDeviceAddRequest request = new UbiaApiType_GetInfoForDeviceAddRequest();
        // The region code is always sent. sn wins over uid, and if both are empty neither is set.
        request.country_region_code = AppLocationStore.regionCountryForRequest(getApplication());
        if (!TextUtils.isEmpty(sn))
            request.sn = sn;
        else if (!TextUtils.isEmpty(uid))
            request.uid = uid;

        // Every path below calls dismissDialog, so the dialog opened here is always closed.
        showDialog();
        ServerApiClient.getApiService().callGetInfoForDeviceAdd(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    dismissDialog();
                    if (response != null) {
                        try {
                            if (response.getCode() == 0) {
                                UbiaApiType_GetInfoForDeviceAddReplyData.Data d = (UbiaApiType_GetInfoForDeviceAddReplyData.Data) response.getData();
                                if (d != null) {
                                    // shape_id is boxed, so null and values of 0 or less are
                                    // skipped. It only updates a currDevice that already exists
                                    // and never creates one.
                                    if (d.shape_id != null && d.shape_id > 0) {
                                        if (currDevice != null) {
                                            currDevice.deviceInfo.shape_id = String.valueOf(d.shape_id);
                                        }
                                    }
                                    // A non-null value means the server returned data; null at the
                                    // later posts means failure.
                                    mInfoForAddData.postValue(d);
                                    // The image lookup uses selectUidStr, not the sn or uid
                                    // arguments. It runs on every path, so reflashImageData is
                                    // posted after each getSnInfo.
                                    getDeviceImg(null, selectUidStr, null);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.eTag(TAG, "getSnInfo onSuccess but Exception:" + e.getMessage() + e.getCause());
                            e.printStackTrace();
                        }
                    }
                    mInfoForAddData.postValue(null);
                    getDeviceImg(null, selectUidStr, null);
                }, throwable -> {
                    LogUtils.eTag(TAG, "getSnInfo throwable:" + throwable.getMessage() + throwable.getCause());
                    dismissDialog();
                    // Only a request failure shows the network-error message; a non-zero server
                    // code posts null without any message.
                    getHelper().showMessage(getString(R.string.login_neterror));
                    mInfoForAddData.postValue(null);
                    getDeviceImg(null, selectUidStr, null);
                });
    }

    /**
     * Returns the first box device, in list order, whose UID contains selectUidStr. It returns
     * null when the list is null or empty or selectUidStr is empty.
     */
    public Device getRouterFromLocalList() {
        if (DeviceManagerment.BoxDeviceList != null && !DeviceManagerment.BoxDeviceList.isEmpty()) {
            if (!TextUtils.isEmpty(selectUidStr)) {
                for (Device d : DeviceManagerment.BoxDeviceList) {
                    if (d.getUid().contains(selectUidStr)) {
                        return d;
                    }
                }
            }
        }
        return null;
    }

    public void initConnectData() {
        // Any suffix other than "B", including the "A" default set for null, keeps the first
        // default password.
        defaultPwd = "admin";
        if (suffix == null) {
            suffix = "A";
        }
        if (suffix.equals("B")) {
            defaultPwd = "iotCam31";
        }
        // Both lists are rebuilt from scratch, so calling this again does not add duplicates.
        relayDeviceListsOnline.clear();
        relayDeviceLists.clear();
        if (DeviceManagerment.BoxDeviceList != null && !DeviceManagerment.BoxDeviceList.isEmpty()) {
            relayDeviceLists.addAll(DeviceManagerment.BoxDeviceList);
        }
        // Pick the device from BLE, the add-device config, the local router list, or create a new one
        if (isBle && BleManager.currDevice != null) {
            currDevice = BleManager.currDevice;
        } else if (AddevConfig.get().currDevice != null && !TextUtils.isEmpty(selectUidStr)
                && AddevConfig.get().currDevice.getUid() != null
                && AddevConfig.get().currDevice.getUid().contains(selectUidStr)) {
            currDevice = AddevConfig.get().currDevice;
        } else if (selectUidStr != null && selectUidStr.length() > 6) {
            currDevice = getRouterFromLocalList();
            if (currDevice == null) {
                // No local router matched, so a new Device is built from the UID and the chosen
                // default password.
                currDevice = new Device(getApplication(), selectUidStr, defaultPwd);
            }
        } else {
            currDevice = new Device(getApplication());
        }
        // A device that came over BLE keeps its own type; otherwise a scanned type above 0
        // overrides it.
        if (!isBle && scanDevType > 0) {
            currDevice.deviceInfo.deviceType = scanDevType;
        }
        // Reset because currDevice may have just changed, so any earlier login state no longer
        // applies.
        hasFinishLoginP4P = false;
    }

    public void autoSetAudioVolumn() {
        // Sets the volume to half the maximum using integer division; for example, a maximum of 15
        // gives 7.
        int maxVolume = VolumeUtils.getMaxVolume(AudioManager.STREAM_MUSIC);
        lastVolume = VolumeUtils.getVolume(AudioManager.STREAM_MUSIC);
        Log.d("ConnectWifiVM", "maxvolume=" + maxVolume + ":" + maxVolume / 2 + ",mlastVolume=" + lastVolume);
        VolumeUtils.setVolume(AudioManager.STREAM_MUSIC, maxVolume / 2, 0);
    }

    public void restoreAudioVolume() {
        int maxVolume = VolumeUtils.getMaxVolume(AudioManager.STREAM_MUSIC);
        int currVolume = VolumeUtils.getVolume(AudioManager.STREAM_MUSIC);
        Log.d("ConnectWifiVM", "currVolume=" + currVolume + ",lastVolume=" + lastVolume);
        // Restores only while the volume still equals half the maximum. With a maximum of 15, a
        // current value of 7 is restored, but 10 is left alone, which keeps any change the user
        // made in between.
        if (currVolume == maxVolume / 2) {
            Log.d("ConnectWifiVM", "restoreAudioVolume=" + currVolume);
            VolumeUtils.setVolume(AudioManager.STREAM_MUSIC, lastVolume, 0);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.iTag(TAG, "onCreate===============");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restoring here puts the volume back when the screen is destroyed, after any lowering by
        // autoSetAudioVolumn.
        restoreAudioVolume();
        LogUtils.iTag(TAG, "onDestroy==================");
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
    public void onCleared() {
        super.onCleared();
        LogUtils.iTag(TAG, "onCleared==================");
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
        LogUtils.iTag(TAG, "registerRxBus==========");
    }
}
