/*
 * Backs a screen that plays live video from a device and works with its motion-detection zone. The
 * activity must supply device, advancedSettings and a LivePlayerManager through
 * setLivePlayerManager before the lifecycle calls run. onResume starts video on the chosen
 * channel, starts the device client and requests the motion-detection rectangle. onPause stops the
 * video, and onDestroy resets autoSleepTime and removes the settings handler. RxBus status and
 * login events are routed into the two callback methods: login re-requests the rectangle, and the
 * online session states reset the reconnection count.
 */
package cn.sylato.device;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.sylato.device.repository.SettingsRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.PlayerEventClientLoginCB;
import cn.sylato.mv.data.busevent.PlayerEventClientStatusCB;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;

import com.cysatec.Device;
import com.cysatec.bean.AdvancedSettings;
import com.cysatec.deviceHandle.LivePlayerManager;
import com.blankj.utilcode.util.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class DeviceSettingZoneViewModel extends BaseAbViewModel<SettingsRepository> {
    /**
     * The hash suffix keeps log lines from separate instances apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    public UIChangeObservable uc = new UIChangeObservable();

    //设备 UID
    public String uid;
    //设备实例
    public Device device;
    public AdvancedSettings advancedSettings;
    public int camType;
    public int incarCameraIndex;
    //视频播放
    private LivePlayerManager livePlayerManager;
    public String mDevUID;

    public DeviceSettingZoneViewModel(@NonNull Application application) {
        super(application);
        LogUtils.dTag(TAG, "initViewObservableSubLiveData this=" + this);
    }

    /**
     * onPause and onResume call this manager whenever device is set, without checking it for null,
     * so it must be supplied first.
     */
    public void setLivePlayerManager(LivePlayerManager mLivePlayerManager) {
        this.livePlayerManager = mLivePlayerManager;
    }

    public class UIChangeObservable {
        public SingleLiveEvent<Void> showDisconnectDialogEvent = new SingleLiveEvent<>();
    }

    /**
     * 设备的登入回调
     */
    public void DeviceLoginCallbackToUiInterface(String did, byte[] function, byte[] ex_function_1, String iccid) {
        LogUtils.dTag(TAG, "DeviceLoginCallbackToUiInterface()");
        //拉取 移动侦测坐标
        advancedSettings.getMoveDetRect();
    }

    /**
     * 客户端状态回调
     */
    public void DeviceStateCallbackToUiInterface(final String did, final int so_sid, final int status) {
        // A local copy keeps the checks and the switch on one device reference even if the field
        // changes.
        final Device currentDevice = device;
        // An event is dropped when no device is set, when did differs from the device uid, or when
        // the status is -2010 or -2005. did must not be null because equals is called on it.
        if (currentDevice != null && did.equals(currentDevice.getUid()) && status != -2010 && status != -2005) {
            switch (status) {
                case 3: // CLI_SESSION_ONLINE
                    LogUtils.dTag(TAG, "Live.DeviceStateCallbackToUiInterface.CLI_SESSION_ONLINE");
                    // Statuses 3, 4 and 5 each reset the reconnection count to 0. The only other
                    // effect is the log tag.
                    currentDevice.setReconnectionNumber(0);
                    break;
                case 4: // CLI_SESSION_P2P
                    LogUtils.dTag(TAG, "Live.DeviceStateCallbackToUiInterface.CLI_SESSION_P2P");
                    currentDevice.setReconnectionNumber(0);
                    break;
                case 5: // CLI_SESSION_LAN
                    LogUtils.dTag(TAG, "Live.DeviceStateCallbackToUiInterface.CLI_SESSION_LAN");
                    currentDevice.setReconnectionNumber(0);
                    break;
                default:
                    LogUtils.dTag(TAG, " CLI default ," + "isOnActive=" + isOnActive + ",did=" + did + ",so_sid=" + so_sid + ",now_sid=" + currentDevice.getSid());
                    if (isOnActive) {
                        currentDevice.getSid();
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.dTag(TAG, "onDestroy()");
        // These changes apply to the shared device object. The inner null check covers a device
        // with no advancedSettings.
        if (device != null) {
            device.deviceInfo.autoSleepTime = 0;
            if (device.advancedSettings != null) {
                device.advancedSettings.removeHandler();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.dTag(TAG, "onPause()");
        if (device != null) {
            // The label string only names the caller inside LivePlayerManager.
            livePlayerManager.stopVideo("DeviceSettingZoneViewModel#onPause()");
        }
    }

    @Override
    public void onResume() {
        LogUtils.dTag(TAG, "onResume()");
        if (device != null) {
            // The channel is incarCameraIndex for deviceType 19 and 0 otherwise. The client then
            // starts and the zone rectangle is requested.
            if (device.deviceInfo.deviceType == 19) {//车载摄像机
                livePlayerManager.startVideo(incarCameraIndex, "DeviceSettingZoneViewModel#onResume()");
            } else {
                livePlayerManager.startVideo(0, "DeviceSettingZoneViewModel#onResume()");
            }
            device.startClient(true, true);
            //拉取 移动侦测坐标
            advancedSettings.getMoveDetRect();
        }
        // Here super.onResume runs after the video starts, while onPause calls its super first.
        super.onResume();
    }

    // 注册RxBus
    @Override
    public void registerRxBus() {
        super.registerRxBus();
        LogUtils.dTag(TAG, "registerRxBus()");
        // Both subscriptions deliver on the main thread and pass the event fields in the order the
        // callback parameters expect.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventClientStatusCB.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerEventClientStatusCB -> {
                    DeviceStateCallbackToUiInterface(playerEventClientStatusCB.getDid(), playerEventClientStatusCB.getSid(),
                            playerEventClientStatusCB.getState());
                }));
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventClientLoginCB.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playerEventClientLoginCB -> {
                    DeviceLoginCallbackToUiInterface(playerEventClientLoginCB.getDid(),
                            playerEventClientLoginCB.getFunction(), playerEventClientLoginCB.getEx_function_1(),
                            playerEventClientLoginCB.getIccid());
                }));
    }
}
