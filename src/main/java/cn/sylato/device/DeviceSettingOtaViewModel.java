/*
 * Drives the firmware upgrade screen for one device. It tracks the flow through the UPDATE_*
 * states in updateState and shows progress text through bindable fields. When the upgrade button
 * is tapped, it sends the update request through AdvancedSettings. Main-firmware download progress
 * arrives as IoCtrlEvent packets on the RxBus, while upgrade progress is simulated by a Timer. A
 * device connection state of 3, 4 or 5 while that timer runs ends the upgrade. Completion clears
 * the pending requests, stores the new version, posts a sticky SettingGetOtaEvent and emits a
 * success result to the view.
 */
package cn.sylato.device;

import android.app.Application;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import cn.sylato.device.repository.SettingsRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.IoCtrlEvent;
import cn.sylato.mv.data.busevent.PlayerEventClientStatusCB;
import cn.sylato.mv.data.busevent.SettingGetOtaEvent;
import cn.sylato.mv.data.busevent.SettingOtaResultEvent;
import cn.sylato.mvvm.binding.command.BindingAction;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.settings.R;

import com.cysatec.Device;
import com.cysatec.bean.AdvancedSettings;
import com.cysatec.deviceHandle.DeviceUtil;
import com.blankj.utilcode.util.LogUtils;
import com.sylato.IOTC.Packet;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Timer;
import java.util.TimerTask;

public class DeviceSettingOtaViewModel extends BaseAbViewModel<SettingsRepository> {
    /**
     * The hex hash code in the tag tells log lines from separate instances apart.
     */
    private final String TAG = "DeviceSettingOtaViewModel@" + Integer.toHexString(hashCode());
    public Device device;
    public AdvancedSettings advancedSettings;
    public byte[] settingData;

    /**
     * Selects the module path over the main-firmware path in three places: the click command, the
     * upgrading text, and which version field upgradeFinish updates.
     */
    public boolean isModule;
    public String uid;
    public boolean isRelayRouter = false;//是否是路由器设备
    public boolean isRelayCamera = false;//是否是中继摄像头
    /**
     * Non-null only between upgrading() creating it and its cancellation on finish or destroy.
     * DeviceStateCallbackToUiInterface treats non-null as proof that an upgrade is in progress.
     */
    private Timer timer;

    private int upgradeProgress;// 因为设备没有上报升级进度，所以MUI自己模拟升级进度。
    private int downloadProgress;// 记录上一次的进度，不让进度回退。


    // ota 结果
    public static final int OTA_RESULT_FAILED = 0; // OTA 结果失败
    public static final int OTA_RESULT_SUCCESS = 1; // OTA 结果成功

    /**
     * Values held by updateState, which the layout binds to choose which phase to display.
     */
    public final static int UPDATE_DOWNLOAD = 0;
    public final static int UPDATE_UPGRADE = 1;
    public final static int UPDATE_SUCCESS = 2;
    public final static int UPDATE_FAILED = 3;
    // UI声明一对一的发布者
    public UIChangeObservable uc;

    /**
     * Holds the one-shot events the view observes. resultEvent carries the final OTA outcome and
     * whether it was a module upgrade.
     */
    public class UIChangeObservable {
        public SingleLiveEvent<SettingOtaResultEvent> resultEvent = new SingleLiveEvent<>();
    }

    public ObservableBoolean btnClickable = new ObservableBoolean(false);// 控制升级按钮的点击事件

    public ObservableField<String> fwNewVersion = new ObservableField<>("");//最新版本
    public ObservableField<String> fwCurrentVersion = new ObservableField<>("");//当前版本
    public ObservableField<String> moduleNewVersion = new ObservableField<>("");// 最新模块版本
    public ObservableField<String> moduleCurrentVersion = new ObservableField<>("");// 当前模块版本
    public ObservableField<String> downloadProgressMsg = new ObservableField<>("");//下载进度
    public ObservableField<String> upgradeTip = new ObservableField<>(getString(R.string.setting_donot_power_off_during_update));//升级提示信息
    public ObservableField<String> upgradeContent = new ObservableField<>("");//升级内容
    public ObservableField<Integer> upgradeContentVisibility = new ObservableField<>(View.VISIBLE);//升级内容是否显示
    public ObservableInt updateState = new ObservableInt(UPDATE_DOWNLOAD);//更新状态 download/Upgrade/Success/Failed
    public ObservableField<Integer> upgradeTipVisibility = new ObservableField<>(View.VISIBLE);//升级提示信息UpgradeTip是否显示


    /**
     * Ok按钮点击事件
     */
    public BindingCommand otaOnItemClickCommand = new BindingCommand<String>(new BindingAction() {
        @Override
        public void call() {
            // Clearing the flag before sending the request makes repeated taps send only one
            // update request.
            if (btnClickable.get()) {
                btnClickable.set(false);
                // No download progress is reported for a module, so that path goes straight to the
                // simulated upgrade phase. The main-firmware path starts in the download phase and
                // advances through IOCtrlResultCallback.
                if (isModule) {
                    upgrading();
                    advancedSettings.updateFw(isModule);
                } else {
                    upgrade();
                }
            }
        }
    });

    @Override
    public void registerRxBus() {
        super.registerRxBus();
        //注册RxBus
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventClientStatusCB.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PlayerEventClientStatusCB>() {
                    @Override
                    public void accept(PlayerEventClientStatusCB event) throws Exception {
                        DeviceStateCallbackToUiInterface(event.getDid(), event.getSid(), event.getState());
                    }
                }));

        addSubscribe(RxBus.getDefault().toObservable(IoCtrlEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<IoCtrlEvent>() {
                    @Override
                    public void accept(IoCtrlEvent event) throws Exception {
                        Log.d(TAG, event.toString());
                        IOCtrlResultCallback(event.getSid(), event.getChannel(), event.getCommand(), event.getData(), event.getLen());
                    }
                }));
    }

    /**
     * Events for other devices and events that arrive before uid is set are dropped by the first
     * check.
     */
    public void DeviceStateCallbackToUiInterface(String did, int sid, int state) {
        if (uid == null || !uid.equals(did)) {
            return;
        }
        // 状态3、4、5时结束升级，其余状态重连
        if (state != 3 && state != 4 && state != 5) {
            // Every state other than 3, 4 or 5 triggers a reconnect, whether or not an upgrade is
            // running.
            device.reConnect(false, false);//重连
        } else {
            // The timer check makes finishing happen at most once, and only after upgrading() has
            // started. A state 3 before that point does nothing.
            if (timer != null) {
                timer.cancel();
                timer = null;
                upgradeFinish();//升级完成
            }
        }
    }

    // IOCtrl结果回调
    public void IOCtrlResultCallback(int sid, int channel, int command, byte[] data, int len) {
        // 升级状态上报，偏移4处为下载进度
        if (command == 4630) {
            // The progress value is an int read from the payload starting at byte offset 4. The
            // first four bytes are not used here.
            int update = Packet.byteArrayToInt_Little(data, 4);
            Log.d(TAG, "update=" + update);

            // Module upgrades ignore these reports.
            if (!isModule) {
                // 下载进度，升级进度只做一次
                if (update > downloadProgress) {
                    downloadProgress = update;

                    downloadProgressMsg.set(String.format(getString(R.string.setting_ota_download_android), update + "%"));
                    // A report of 99 or more is treated as the end of the download and switches to
                    // the simulated upgrade phase.
                    if (update >= 99) {
                        upgrading();
                    }
                }
            }
        }
    }

    public DeviceSettingOtaViewModel(@NonNull Application application, SettingsRepository repository) {
        super(application);
        uc = new UIChangeObservable();
    }

    public DeviceSettingOtaViewModel(@NonNull Application application) {
        super(application);
        uc = new UIChangeObservable();
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Stops the background ticks so they no longer write to the fields after the view model is
        // gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void checkNewFw() {
        //检查更新
        LogUtils.dTag(TAG, "checkNewFw()");
        advancedSettings = device.advancedSettings;
        advancedSettings.getLastVersionV3(getApplication(), device, device.deviceInfo.firmwareVersion, advancedSettings.getFullVersion(getApplication(), device.deviceInfo.fwVer4G, false, null), null);
    }

    /**
     * Resets the screen to the download phase at 0% before sending the main-firmware request.
     * Later reports then raise it from there.
     */
    public void upgrade() {
        updateState.set(UPDATE_DOWNLOAD);
        downloadProgressMsg.set(String.format(getString(R.string.setting_ota_download_android), "0%"));
        upgradeTip.set(getString(R.string.setting_ota_download_tip));

        advancedSettings.updateFw(isModule);
    }

    public void upgradeFinish() {
        // Acts only while a request is still pending. Because both requests are then cleared, a
        // second call does nothing and posts no second result.
        if (advancedSettings.UpdateReq != null || advancedSettings.UpdateModuleReq != null) {
            advancedSettings.UpdateReq = null;
            advancedSettings.UpdateModuleReq = null;

            //设置新版本
            if (isModule) {
                // The newly installed version is taken from the latest-version fields on
                // deviceInfo. Those fields are nulled afterwards so the device no longer appears
                // to have an update.
                advancedSettings.firmwareVersion4G = device.deviceInfo.lastModuleVersion;
            } else {
                advancedSettings.firmwareVersion = device.deviceInfo.lastVersion;
            }
            device.deviceInfo.lastModuleVersion = null;
            device.deviceInfo.lastVersion = null;

            // The sticky post lets subscribers that register later still receive the refreshed OTA
            // state.
            RxBus.getDefault().postSticky(new SettingGetOtaEvent());
            uc.resultEvent.postValue(new SettingOtaResultEvent(OTA_RESULT_SUCCESS, isModule));//升级完成
        }
    }

    /**
     * Sets the upgrade phase and shows 0% with text chosen by module type: 4G module, Wi-Fi module
     * or main firmware.
     */
    public void upgrading() {
        updateState.set(UPDATE_UPGRADE);
        upgradeTip.set(getString(R.string.setting_ota_upgrade_tip));
        downloadProgressMsg.set(String.format(isModule ? (DeviceUtil.is4GDevice(device.deviceInfo) ? getString(R.string.setting_ota_4gmodule_upgrade) : getString(R.string.setting_ota_wifimodule_upgrade)) : getString(R.string.setting_ota_upgrade), "0%"));

        // The null check stops a second call from starting a parallel timer. A second call still
        // resets the text to 0%.
        if (timer == null) {
            timer = new Timer();
            // Adds one percent every 3000 ms, starting 3 s after scheduling and stopping at 100.
            // Example: after 30 s the text reads 10%, and 100% is reached after about 300 s.
            // upgradeProgress is not reset here.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (upgradeProgress < 100) {
                        ++upgradeProgress;
                        downloadProgressMsg.set(String.format(isModule ? (DeviceUtil.is4GDevice(device.deviceInfo) ? getString(R.string.setting_ota_4gmodule_upgrade) : getString(R.string.setting_ota_wifimodule_upgrade)) : getString(R.string.setting_ota_upgrade), upgradeProgress + "%"));
                    }

                }
            }, 3000, 3000);
        }
    }


}
