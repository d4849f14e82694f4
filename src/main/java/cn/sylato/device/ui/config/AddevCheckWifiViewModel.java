/*
 * Keeps the state for the Wi-Fi check step of adding a device. The screen reads and writes its
 * public fields; the class also fetches the device's help images and saves and restores the music
 * stream volume. getDeviceImg sends the device's serial, id and shape id to the server. It fills
 * imageAppearance, currDevice and deviceShapeId from the first returned item and reports the
 * outcome through reflashImageData as true or false. autoSetAudioVolumn stores the current music
 * volume in lastVolume before setting half the maximum. restoreAudioVolume, which onDestroy also
 * calls, puts it back under the condition stated at its check.
 */
package cn.sylato.device.ui.config;

import android.annotation.SuppressLint;
import android.app.Application;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.bean.DeviceImageBean;
import cn.sylato.bean.LocalInfo;
import cn.sylato.device.repository.DeviceRepository;
import cn.sylato.mv.app.BaseAbViewModel;

import com.cysatec.Device;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.VolumeUtils;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.BaseResponse;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceAddHelpDocReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceAddHelpDocRequest;
import com.sylato.serverapi.type.UbiaApiType_ImgUrlItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import voice.encoder.VoicePlayer;

public class AddevCheckWifiViewModel extends BaseAbViewModel<DeviceRepository> {

    private DeviceRepository mRepository;
    private static final String TAG = "ConnectWifiVM";
    public String selectUidStr;
    public String apn;
    public LocalInfo localInfo;
    public VoicePlayer player;
    public MutableLiveData<Boolean> loginTimeoutDialogData = new MutableLiveData<>();
    /**
     * Music volume saved by autoSetAudioVolumn. -1 means nothing has been saved, and
     * restoreAudioVolume then has nothing to restore.
     */
    public int lastVolume = -1;
    public Device currDevice;
    public boolean is4G = false;
    public DeviceImageBean imageAppearance;
    public String deviceShapeId;
    public String scanResultString = null;
    public int scanDevType = -1;
    public boolean is5gWifiDevice = false;
    public boolean isBle = false;
    public long deviceShapeId_Long =0;

    /**
     * Receives true once getDeviceImg has filled imageAppearance, currDevice and deviceShapeId. It
     * receives false on a non-zero code, an empty reply, an exception or a request failure.
     */
    public MutableLiveData<Boolean> reflashImageData = new MutableLiveData<>();

    public AddevCheckWifiViewModel(@NonNull Application application, DeviceRepository repository) {
        super(application, repository);
        mRepository = repository;

    }

    /**
     * Saves the current level, then sets the music stream to half its maximum using integer
     * division; with a maximum of 15 the new volume is 7. A flags value of 0 asks for no volume
     * UI.
     */
    public void autoSetAudioVolumn() {
        int maxVolume = VolumeUtils.getMaxVolume(AudioManager.STREAM_MUSIC);
        lastVolume = VolumeUtils.getVolume(AudioManager.STREAM_MUSIC);
        int newVolume = maxVolume / 2;
        Log.d(TAG, "maxvolume=" + maxVolume + ":" + newVolume + ",mlastVolume=" + lastVolume);
        VolumeUtils.setVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
    }

    /**
     * The Disposable returned by subscribe below is not kept, hence the suppression.
     */
    @SuppressLint("CheckResult")
    public void getDeviceImg(String device_sn, String device_id, String device_shape_id) {
        UbiaApiType_GetDeviceAddHelpDocRequest param = new UbiaApiType_GetDeviceAddHelpDocRequest();
        // Only non-empty arguments are copied into the request.
        if (!TextUtils.isEmpty(device_sn))
            param.device_sn = device_sn;
        if (!TextUtils.isEmpty(device_id))
            param.device_id = device_id;
        if (!TextUtils.isEmpty(device_shape_id)) {
            param.device_shape_id = device_shape_id;
        }
        // The call runs on the io scheduler, and its result is handled on the main thread, where
        // the fields below are written.
        ServerApiClient.getApiService().callGetDeviceAddHelpDoc(param).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((BaseResponse<UbiaApiType_GetDeviceAddHelpDocReplyData.Data> deviceAddHelpDocReplyDataBaseResponse) -> {
                try {
                    if (deviceAddHelpDocReplyDataBaseResponse != null && deviceAddHelpDocReplyDataBaseResponse.getCode() == 0) {
                        UbiaApiType_GetDeviceAddHelpDocReplyData.Data data = deviceAddHelpDocReplyDataBaseResponse.getData();
                        // Only a reply with code 0 and at least one item is used. Every other
                        // outcome falls through to the false posted at the end.
                        if (data != null && data.items != null && !data.items.isEmpty()) {
                            imageAppearance = new DeviceImageBean();
                            // Only the first item is read. Its image list is matched by name, and
                            // null entries, null names and unrecognised names are skipped. A name
                            // repeated in the list overwrites the earlier URL.
                            List<UbiaApiType_ImgUrlItem> itemList = data.items.get(0).img_urls;
                            if (itemList != null && !itemList.isEmpty()) {
                                for (UbiaApiType_ImgUrlItem item : itemList) {
                                    if (item == null || item.name == null) {
                                        continue;
                                    } else {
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
                            }
                            // A Device is created here when none has been set, so the URLs and
                            // shape id below always have an object to land on.
                            if (currDevice == null) {
                                currDevice = new Device(getApplication());
                            }
                            currDevice.deviceInfo.videoUrl = data.items.get(0).demo_video_url;
                            currDevice.deviceInfo.imgUrl = data.items.get(0).img_url;
                            currDevice.deviceInfo.shape_id = data.items.get(0).device_shape_id;
                            currDevice.deviceInfo.imageAppearance = imageAppearance;
                            deviceShapeId=data.items.get(0).device_shape_id;
                            reflashImageData.postValue(true);
                            // Returning here skips the false posted below, so a usable reply posts
                            // exactly one value, true.
                            return;
                        }
                    }
                } catch (Exception e) {
                    LogUtils.eTag(TAG, "getDeviceImg get Exception:" + e.getMessage() + e.getCause());
                    e.printStackTrace();
                }
                reflashImageData.postValue(false);

        }, throwable -> {
            LogUtils.eTag(TAG, "getDeviceImg onFailure throwable:" + throwable.getMessage() + throwable.getCause());
            reflashImageData.postValue(false);
        });
    }

    @Override
    public void onCleared() {
        super.onCleared();
        LogUtils.iTag(TAG, "onCleared==================");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.iTag(TAG, "onCreate===============");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the volume changed by autoSetAudioVolumn when the screen is destroyed.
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
    public void registerRxBus() {
        super.registerRxBus();
    }

    public void restoreAudioVolume() {
        int maxVolume = VolumeUtils.getMaxVolume(AudioManager.STREAM_MUSIC);
        // lastvolue holds the current level, not the saved one. Example: max 15, saved 10:
        // autoSetAudioVolumn sets 7. If the level is still 7 here, it goes back to 10; if the user
        // moved it to 9, it stays at 9.
        int lastvolue = VolumeUtils.getVolume(AudioManager.STREAM_MUSIC);
        Log.d(TAG, "currVolume=" + lastvolue + ",lastVolume=" + lastVolume);
        // Restores only if a volume was saved and the volume is still exactly max/2, the value
        // autoSetAudioVolumn set. If the user changed the volume since then, it is left alone.
        if (lastVolume >= 0 && lastvolue == maxVolume / 2) {
            Log.d(TAG, "restoreAudioVolume=" + lastvolue);
            int newVolume = lastVolume;
            VolumeUtils.setVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
        }
    }


}
