/*
 * Backs the device settings screen: it holds one Device with its AdvancedSettings, exposes
 * bindable fields and click commands, and turns device replies and server responses into UI
 * events. Device replies arrive through the RxBus subscriptions made in registerRxBus.
 * IOCtrlResultCallback passes the advanced-settings reply through a main-looper Handler into
 * handleSettingMessage, and asks the device to reload its settings after most other reply types.
 * handleSettingMessage fills the labels, decides whether the motion row shows, and snapshots the
 * settings so that onDestroy can report any change to the server through infoChanged. The fields
 * device and uid are never assigned in this class, advancedSettings is set only by a settings
 * reply, and most commands read them without null checks.
 */
package cn.sylato.device;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;
import androidx.lifecycle.MutableLiveData;

import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.DeviceListJsonV2Bean;
import cn.sylato.bean.PirTime;
import cn.sylato.bean.json.InfoChangedBean;
import cn.sylato.device.repository.SettingsRepository;
import cn.sylato.device.ui.SettingMainAdapter;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.AppOnBackgroundEvent;
import cn.sylato.mv.data.busevent.DeleteDeviceEvent;
import cn.sylato.mv.data.busevent.IoCtrlEvent;
import cn.sylato.mv.data.busevent.PlayerEventClientStatusCB;
import cn.sylato.mv.data.busevent.PlayerEventFinishLiveActivity;
import cn.sylato.mv.data.busevent.SettingAovTimeEvent;
import cn.sylato.mv.data.busevent.SettingGetOtaEvent;
import cn.sylato.mv.data.busevent.SettingMotionStatusEvent;
import cn.sylato.mv.data.busevent.SettingPfEvent;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.binding.command.BindingConsumer;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.settings.R;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.SharedPreferencesMaganger;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.bean.AdvancedSettings;
import com.cysatec.database.DeviceDB;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.LogUtils;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sylato.IOTC.AVIOCTRLDEFs;
import com.sylato.serverapi.type.UbiaApiType_CheckVersionRequest;
import com.sylato.serverapi.type.UbiaApiType_DeviceDelV2Request;
import com.sylato.serverapi.type.UbiaApiType_DeviceExtraUpdateRequest;
import com.sylato.util.IOTypeRespHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceSettingViewModel extends BaseAbViewModel<SettingsRepository> {
    /**
     * Appending the identity hash lets log lines from two live instances of this model be told
     * apart.
     */
    private final String TAG = "DeviceSettingViewModel" + "@" + Integer.toHexString(hashCode());
    /**
     * The device whose settings are shown; nearly every command, callback and server request
     * dereferences it, and getRouterFromCamera shadows this name with its loop variable.
     */
    public Device device;
    /**
     * Sent as "device_uid" (or "uid" for share and OTA) to every screen opened from here, and
     * placed in each server request.
     */
    public String uid;
    /**
     * Reboot watchdog created by restart; non-null means a reboot is being awaited, which is the
     * only case in which DeviceStateCallbackToUiInterface reports success.
     */
    public Timer timer;
    /**
     * Set by restartDevice and cleared only on the success path of
     * DeviceStateCallbackToUiInterface; while true, every other connection status triggers a
     * reconnect.
     */
    public boolean isRestartDevice;
    /**
     * Assigned to device.advancedSettings each time a settings reply is handled, so it stays null
     * until the first reply and several commands use it from then on.
     */
    public AdvancedSettings advancedSettings;
    /**
     * Seconds counted by the watchdog task; reset to 0 when the device comes back or each time the
     * count reaches 120.
     */
    private int rebootProgress;
    /**
     * When true, onPause stops the device client; every navigation command clears it so the client
     * keeps running under the child screen, and onResume sets it back.
     */
    public boolean isPauseShouldStopClient = true;
    /**
     * toString snapshot of the settings taken right after each reply is parsed; onDestroy compares
     * the current string against it to decide whether to report.
     */
    private String originalAdvancedSettings;
    /**
     * The delayed delete scheduled by removeDevice; non-null only while that delete is waiting,
     * and the runnable clears it when it runs.
     */
    private Runnable pendingDelete;
    /**
     * Rows for settingOnItemClickCommand, which reads the clicked position from its DataSource.
     */
    public SettingMainAdapter adapter;
    /**
     * This collects schedule blocks from the latest reply. Only the first entry is ever written back.
     */
    private List<PirTime.Task> taskList = new ArrayList<>();
    /**
     * Constructor taking a repository; all other state comes from field initializers, which run
     * before this body.
     */
    public DeviceSettingViewModel(@NonNull Application application, SettingsRepository model) {
        super(application, model);

    }

    /**
     * Events the screen observes; the model only calls or posts them and never reads them back.
     */
    public static class UIChangeObservable {
        //显示重启超时弹框
        public SingleLiveEvent<Void> showRestartFailDialogEvent = new SingleLiveEvent<>();
        //显示重启确认弹框
        public SingleLiveEvent<Void> showRestartDialogEvent = new SingleLiveEvent<>();
        //显示当前已是最新版本
        public SingleLiveEvent<Void> showUpdateToastEvent = new SingleLiveEvent<>();
        //显示删除确认弹框
        public SingleLiveEvent<Void> showRemoveDialogEvent = new SingleLiveEvent<>();
        //显示断开确认弹框
        public SingleLiveEvent<Void> showDisconnectDialogEvent = new SingleLiveEvent<>();
        //显示等待progress
        public SingleLiveEvent<Void> showWaitDialogEvent = new SingleLiveEvent<>();
        //关闭等待progress
        public SingleLiveEvent<Void> dismissWaitDialogEvent = new SingleLiveEvent<>();
        //Token 失效
        public SingleLiveEvent<Void> showLoginTimeoutData = new SingleLiveEvent<>();
        //弹出提示
        public SingleLiveEvent<String> showToastEvent = new SingleLiveEvent<>();
        //显示或者隐藏motion
        public SingleLiveEvent<Integer> setMotionEvent = new SingleLiveEvent<>();
        //显示所有需要的菜单数据
        public SingleLiveEvent<Void> showSettingMainEvent = new SingleLiveEvent<>();
        //工作模式设置成功
        public MutableLiveData<Integer> workModeSuccessData = new MutableLiveData<>();

    }

    public DeviceSettingViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Single event holder shared by all commands and callbacks of this instance.
     */
    public UIChangeObservable uc = new UIChangeObservable();

    /**
     * Bound switch values, written by handleSettingMessage; workMode keeps its initial 0 because
     * this class never writes it.
     */
    public ObservableField<Integer> led = new ObservableField<>(0);
    public ObservableField<Integer> gsensorRecord = new ObservableField<>(0);
    public ObservableField<Integer> workMode = new ObservableField<>(0);

    //motion detection
    public ObservableField<String> motion = new ObservableField<>("");
    //device name
    public ObservableField<String> deviceName = new ObservableField<>("");


    /**
     * Row visibility flags bound in the layout; all start visible except redSpotVisibility, which
     * marks an available update and is toggled by the version check and by SettingGetOtaEvent.
     */
    public ObservableField<Integer> resetVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> generalVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> shareVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> otaVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> workModeVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> redSpotVisibility = new ObservableField<>(View.GONE);
    public ObservableField<Integer> removeVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> aovVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> audioVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> positioningFrequencyVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> gsensorRecordVisibility = new ObservableField<>(View.VISIBLE);

    /**
     * Labels of the current AOV interval and positioning frequency, filled from each settings
     * reply.
     */
    public ObservableField<String> aovTime = new ObservableField<>("");
    public ObservableField<String> positioningFrequency = new ObservableField<>("");

    //全局点击事件
    public BindingCommand<Void> resetOnClickCommand = new BindingCommand<>(() -> uc.showRestartDialogEvent.call());

    /**
     * Only raises the confirmation event; the deletion itself is done by removeDevice.
     */
    public BindingCommand<Void> removeOnClickCommand = new BindingCommand<>(() -> uc.showRemoveDialogEvent.call());

    /**
     * Toggles the device's LED value: 0 becomes 1 and any other value becomes 0. It reads
     * device.advancedSettings directly rather than the advancedSettings field.
     */
    public BindingCommand<Void> ledOnClickCommand = new BindingCommand<>(() -> {
        device.advancedSettings.setLed(device.advancedSettings.led == 0 ? 1 : 0);
    });

    /**
     * Same toggle for the G-sensor record value: 0 becomes 1, anything else becomes 0.
     */
    public BindingCommand<Void> gsensorRecordOnClickCommand = new BindingCommand<>(() -> {
        device.advancedSettings.setGsensorRecord(device.advancedSettings.gsensor_record == 0 ? 1 : 0);
    });

    /**
     * Marks the new work mode as requested on the device info, then either updates the server at
     * once or first asks the device for its schedule.
     */
    public BindingCommand<Void> workModeOnClickCommand = new BindingCommand<>(() -> {
        device.deviceInfo.uConWorkModeNew = 1;
        if (device.advancedSettings.pir == 0 &&
                device.deviceInfo.uboxProNewFunction == 0) {
            //开启一个默认的motion detection
            advancedSettings.setPir(3);
        }
        // With defence 0 the server update runs immediately; otherwise the wait dialog stays up
        // until IOCtrlResultCallback handles a reply of type 57 or 59 while workMode is 1.
        if (device.deviceInfo.defence == 0) {
            setUConWorkMode(1);
        } else {
            uc.showWaitDialogEvent.call();
            advancedSettings.getPirValidTime(false);
        }
    });
    /**
     * Main-looper handler that holds this model only weakly; it moves settings replies onto the UI
     * thread and also carries the delayed delete from removeDevice, which onDestroy clears.
     */
    private final Handler settingHandler = new SettingHandler(this);
    //跳转页面
    public BindingCommand<Void> infoOnClickCommand = new BindingCommand<>(() -> {
        // Every navigation command below clears the stop-on-pause flag before leaving, so the
        // device connection survives while the child screen is open.
        isPauseShouldStopClient = false;
        Bundle bundle = new Bundle();
        bundle.putString("device_uid", uid);
        startActivity(DeviceSettingInfoActivity.class, bundle);
    });

    public BindingCommand<Void> motionOnClickCommand = new BindingCommand<>(() -> {
        isPauseShouldStopClient = false;
        Bundle bundle = new Bundle();
        bundle.putString("device_uid", uid);
        startActivity(DeviceSettingMotionActivity.class, bundle);
    });

    public BindingCommand<Void> shareOnClickCommand = new BindingCommand<>(() -> {
        isPauseShouldStopClient = false;
        // Share opens through an ARouter path and passes the UID under the key "uid" instead of
        // "device_uid".
        ARouter.getInstance().build("/main/Share").withString("uid", uid).navigation();
    });

    public BindingCommand<Void> updateOnClickCommand = new BindingCommand<>(() -> {
        isPauseShouldStopClient = false;
        // Opens the OTA screen with whatever update requests the version check has stored on
        // advancedSettings.
        getOtaVersion();
    });

    public BindingCommand<Void> notiOnClickCommand = new BindingCommand<>(() -> {
        isPauseShouldStopClient = false;
        Bundle bundle = new Bundle();
        bundle.putString("device_uid", uid);
        startActivity(DeviceSettingNotiActivity.class, bundle);
    });

    /**
     * Opens the shared picker with code 4, the option labels and the label of the current value.
     * The SettingPfEvent handler in registerRxBus maps the chosen index back to seconds in the
     * same order.
     */
    public BindingCommand<Void> positioningFrequencyOnClickCommand = new BindingCommand<>(() -> {
        isPauseShouldStopClient = false;

        String[] item = getStringArray(R.array.positioning_frequency_time);

        int resid = advancedSettings.positioningFrequency;
        String itemTxt = "";

        // Only 2, 10, 20, 30, 60 and 120 have labels; any other stored value passes an empty
        // "text" to the picker.
        if (resid == 2)
            itemTxt = getString(R.string.setting_dormancytime_2s);
        else if (resid == 10)
            itemTxt = getString(R.string.setting_dormancytime_10s);
        else if (resid == 20)
            itemTxt = getString(R.string.setting_dormancytime_20s);
        else if (resid == 30)
            itemTxt = getString(R.string.setting_dormancytime_30s);
        else if (resid == 60)
            itemTxt = getString(R.string.setting_dormancytime_60s);
        else if (resid == 120) {
            itemTxt = getString(R.string.setting_dormancytime_120s);
        }

        Bundle bundle = new Bundle();
        bundle.putString("device_uid", uid);
        bundle.putInt("code", 4);
        bundle.putStringArray("item", item);
        bundle.putString("text", itemTxt);
        bundle.putString("title", getString(R.string.player_positioning_frequency));
        startActivity(SettingSelectActivity.class, bundle);
    });

    /**
     * Opens the same picker with code 3 for the AOV interval; the SettingAovTimeEvent handler maps
     * the chosen index back to seconds.
     */
    public BindingCommand<Void> aovOnClickCommand = new BindingCommand<>(() -> {
        isPauseShouldStopClient = false;
        String[] item = getStringArray(R.array.aov_interval_time);

        int resid = advancedSettings.aovIntervalTime;
        String itemTxt = "";
        // Labels exist for 1, 2, 3, 5, 10, 20, 30 and 60; any other stored value passes an empty
        // label.
        if (resid == 1)
            itemTxt = getString(R.string.setting_dormancytime_1);
        else if (resid == 2)
            itemTxt = getString(R.string.setting_dormancytime_2s);
        else if (resid == 3)
            itemTxt = getString(R.string.setting_dormancytime_3s);
        else if (resid == 5)
            itemTxt = getString(R.string.setting_dormancytime_5s);
        else if (resid == 10)
            itemTxt = getString(R.string.setting_dormancytime_10s);
        else if (resid == 20)
            itemTxt = getString(R.string.setting_dormancytime_20s);
        else if (resid == 30)
            itemTxt = getString(R.string.setting_dormancytime_30s);
        else if (resid == 60)
            itemTxt = getString(R.string.setting_dormancytime_60s);

        Bundle bundle = new Bundle();
        bundle.putString("device_uid", uid);
        bundle.putInt("code", 3);
        bundle.putStringArray("item", item);
        bundle.putString("text", itemTxt);
        bundle.putString("title", getString(R.string.setting_aov_setting));
        startActivity(SettingSelectActivity.class, bundle);
    });

    public BindingCommand<Void> genOnClickCommand = new BindingCommand<>(() -> {
        isPauseShouldStopClient = false;
        Bundle bundle = new Bundle();
        bundle.putString("device_uid", uid);
        startActivity(DeviceSettingGeneralActivity.class, bundle);
    });

    public BindingCommand<Void> audioOnClickCommand = new BindingCommand<>(() -> {
        isPauseShouldStopClient = false;
        Bundle bundle = new Bundle();
        bundle.putString("device_uid", uid);
        startActivity(DeviceSettingAudioActivity.class, bundle);
    });

    public BindingCommand<Void> videoOnClickCommand = new BindingCommand<>(() -> {
        isPauseShouldStopClient = false;
        Bundle bundle = new Bundle();
        bundle.putString("device_uid", uid);
        startActivity(DeviceSettingVideoActivity.class, bundle);
    });

    public BindingCommand<Void> ptzClickCommand = new BindingCommand<>(() -> {
        isPauseShouldStopClient = false;
        Bundle bundle = new Bundle();
        bundle.putString("device_uid", uid);
        startActivity(DeviceSettingPtzActivity.class, bundle);
    });

    public BindingCommand<Void> recordClickCommand = new BindingCommand<>(() -> {
        isPauseShouldStopClient = false;
        Bundle bundle = new Bundle();
        bundle.putString("device_uid", uid);
        startActivity(DeviceSettingRecordActivity.class, bundle);
    });

    /**
     * Chooses the screen by comparing the clicked row's settingName with localized labels, so what
     * matters is the row's text, not its position. A label that matches none of the checks does
     * nothing.
     */
    public BindingCommand<Integer> settingOnItemClickCommand = new BindingCommand<>(new BindingConsumer<Integer>() {
        @Override
        public void call(Integer postion) {
            // The position must be valid for DataSource, since List.get throws
            // IndexOutOfBoundsException otherwise.
            String clickName = adapter.DataSource.get(postion).settingName;
            if (clickName.equals(getString(R.string.setting_motion_detection))) {
                isPauseShouldStopClient = false;
                Bundle bundle = new Bundle();
                bundle.putString("device_uid", uid);
                startActivity(DeviceSettingMotionActivity.class, bundle);
            }
            if (clickName.equals(getString(R.string.setting_record))) {
                isPauseShouldStopClient = false;
                Bundle bundle = new Bundle();
                bundle.putString("device_uid", uid);
                startActivity(DeviceSettingRecordActivity.class, bundle);
            }
            if (clickName.equals(getString(R.string.setting_notification))) {
                isPauseShouldStopClient = false;
                Bundle bundle = new Bundle();
                bundle.putString("device_uid", uid);
                startActivity(DeviceSettingNotiActivity.class, bundle);
            }
            if (clickName.equals(getString(R.string.setting_video))) {
                isPauseShouldStopClient = false;
                Bundle bundle = new Bundle();
                bundle.putString("device_uid", uid);
                startActivity(DeviceSettingVideoActivity.class, bundle);
            }
            if (clickName.equals(getString(R.string.setting_ptz))) {
                isPauseShouldStopClient = false;
                Bundle bundle = new Bundle();
                bundle.putString("device_uid", uid);
                startActivity(DeviceSettingPtzActivity.class, bundle);
            }
            if (clickName.equals(getString(R.string.setting_audio))) {
                isPauseShouldStopClient = false;
                Bundle bundle = new Bundle();
                bundle.putString("device_uid", uid);
                startActivity(DeviceSettingAudioActivity.class, bundle);
            }
            // The work-mode row opens the AOV work-mode screen instead of running
            // workModeOnClickCommand.
            if (clickName.equals(getString(R.string.setting_workmode))) {
                isPauseShouldStopClient = false;
                Bundle bundle = new Bundle();
                bundle.putString("device_uid", uid);
                startActivity(DeviceSettingAovWorkModeActivity.class, bundle);
            }
        }
    });


    /**
     * Chooses the OTA screen arguments from the update requests left by the version check.
     */
    private void getOtaVersion() {
        // With neither request stored the screen still opens, with empty versions and isModule
        // false.
        if (advancedSettings.UpdateReq != null || advancedSettings.UpdateModuleReq != null) {
            // A device not on long power, below 50 percent battery and with battery_flag false
            // gets a toast instead of the OTA screen.
            if (device.deviceInfo.long_power == 0
                    && device.deviceInfo.battery < 50 && !device.deviceInfo.battery_flag) {
                uc.showToastEvent.postValue(getString(R.string.setting_lowpower_ota));
            } else {
                // Example: with only a module update stored, version is "", isModule becomes true
                // and the module version is passed; with both stored, the host version is passed,
                // isModule is false, and the module version still goes along.
                String version = advancedSettings.UpdateReq != null ? device.deviceInfo.lastVersion : "";
                String moduleVersion = "";
                boolean isNeedModule = false;
                if (advancedSettings.UpdateModuleReq != null) {
                    isNeedModule = version.isEmpty();
                    moduleVersion = device.deviceInfo.lastModuleVersion;
                }
                gotoOta(version, moduleVersion, isNeedModule);
            }
        } else {
            gotoOta("", "", false);
        }
    }

    /**
     * Asks the server for newer firmware and stores the result on device.advancedSettings as
     * update requests, which getOtaVersion() then reads.
     */
    private void getOtaVersion(boolean showToast) {
        UbiaApiType_CheckVersionRequest mUbiaApiType_CheckVersionRequest = new UbiaApiType_CheckVersionRequest();
        mUbiaApiType_CheckVersionRequest.device_uid = uid;
        mUbiaApiType_CheckVersionRequest.host_version = device.deviceInfo.firmwareVersion;
        // The same full version string goes out as version_4g for 4G devices and as wifi_version
        // for all others.
        String version_4g = DeviceUtil.getFullVersion(device.deviceInfo.fwVer4G);
        if (device.deviceInfo.is4GDevice) {
            mUbiaApiType_CheckVersionRequest.version_4g = version_4g;
        } else {
            mUbiaApiType_CheckVersionRequest.wifi_version = version_4g;
        }
        mUbiaApiType_CheckVersionRequest.is_lite = false;
        mUbiaApiType_CheckVersionRequest.zone_id = String.valueOf(device.deviceInfo.zoneid);
        addSubscribe(ServerApiClient.getApiService().callCheckVersion(mUbiaApiType_CheckVersionRequest)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // The dialog is dismissed only for a non-null response; a null response leaves
                    // the dialog, red spot and stored requests as they were.
                    if (response != null) {
                        dismissDialog();
                        LogUtils.dTag(TAG, "callCheckVersion() response:" + response);
                        if (response.getCode() == 0) {
                            // A newer host firmware wins; the module branch runs only when no host
                            // update is offered.
                            if (response.getData().result.host != null
                                    && response.getData().result.host.is_newer_verison) {
                                String appSwVer = response.getData().result.host.version;
                                device.deviceInfo.lastVersion = appSwVer;
                                // The version must have four dot-separated numbers; fewer parts or
                                // a non-number makes this lambda throw, and RxJava then routes the
                                // exception to the error handler below.
                                String[] vs = appSwVer.split("\\.");
                                int appsoftwareversion = 0;
                                if (response.getData().result.host.file_type == 2) {
                                    appsoftwareversion = (1 << 24)
                                            | Integer.parseInt(vs[1]) << 16
                                            | Integer.parseInt(vs[2]) << 8
                                            | Integer.parseInt(vs[3]);
                                } else {
                                    appsoftwareversion = Integer.parseInt(vs[0]) << 24
                                            | Integer.parseInt(vs[1]) << 16
                                            | Integer.parseInt(vs[2]) << 8
                                            | Integer.parseInt(vs[3]);
                                }
                                // Replaces any earlier host request, so the OTA screen always sees
                                // the latest offer.
                                device.advancedSettings.UpdateReq = new AVIOCTRLDEFs.SMsgAVIOCtrlFirmwareUpdateReq();
                                device.advancedSettings.UpdateReq.setVersion(appsoftwareversion);
                                device.advancedSettings.UpdateReq.setFile_type((byte) response.getData().result.host.file_type.longValue());
                                device.advancedSettings.UpdateReq.setFile_size(response.getData().result.host.file_size.intValue());
                                device.advancedSettings.UpdateReq.setFile_md5_len((byte) response.getData().result.host.md5.length());
                                device.advancedSettings.UpdateReq.setMd5sum(response.getData().result.host.md5.getBytes());
                                device.advancedSettings.UpdateReq.setFile_url(response.getData().result.host.filename.getBytes());
                                device.advancedSettings.UpdateReq.setFile_url_len((byte) response.getData().result.host.filename.length());
                                device.advancedSettings.UpdateReq.setContent(response.getData().result.host.dsc);
                                redSpotVisibility.set(View.VISIBLE);
                            } else if ((response.getData().result.wifi != null
                                    && response.getData().result.wifi.is_newer_verison)
                                    || (response.getData().result.f_4G.version != null
                                    && response.getData().result.f_4G.is_newer_verison)) {
                                String appSwVer;
                                device.advancedSettings.UpdateModuleReq = new AVIOCTRLDEFs.SMsgAVIOCtrlFirmwareUpdateReq();
                                // Module details come from f_4G when it carries a version,
                                // otherwise from wifi.
                                if (response.getData().result.f_4G != null
                                        && response.getData().result.f_4G.version != null) {
                                    appSwVer = response.getData().result.f_4G.version;
                                    device.advancedSettings.UpdateModuleReq.setFile_type((byte) response.getData().result.f_4G.file_type.longValue());
                                    device.advancedSettings.UpdateModuleReq.setFile_size(response.getData().result.f_4G.file_size.intValue());
                                    device.advancedSettings.UpdateModuleReq.setMd5sum(response.getData().result.f_4G.md5.getBytes());
                                    device.advancedSettings.UpdateModuleReq.setFile_url(response.getData().result.f_4G.filename.getBytes());
                                    device.advancedSettings.UpdateModuleReq.setFile_md5_len((byte) response.getData().result.f_4G.md5.length());
                                    device.advancedSettings.UpdateModuleReq.setFile_url_len((byte) response.getData().result.f_4G.filename.length());
                                } else {
                                    appSwVer = response.getData().result.wifi.version;
                                    device.advancedSettings.UpdateModuleReq.setFile_type((byte) response.getData().result.wifi.file_type.longValue());
                                    device.advancedSettings.UpdateModuleReq.setFile_size(response.getData().result.wifi.file_size.intValue());
                                    device.advancedSettings.UpdateModuleReq.setMd5sum(response.getData().result.wifi.md5.getBytes());
                                    device.advancedSettings.UpdateModuleReq.setFile_url(response.getData().result.wifi.filename.getBytes());
                                    device.advancedSettings.UpdateModuleReq.setFile_md5_len((byte) response.getData().result.wifi.md5.length());
                                    device.advancedSettings.UpdateModuleReq.setFile_url_len((byte) response.getData().result.wifi.filename.length());
                                }
                                // Module versions always pack all four parts; there is no
                                // file_type special case here.
                                String[] vs = appSwVer.split("\\.");
                                int appsoftwareversion = Integer.parseInt(vs[0]) << 24
                                        | Integer.parseInt(vs[1]) << 16
                                        | Integer.parseInt(vs[2]) << 8
                                        | Integer.parseInt(vs[3]);

                                device.deviceInfo.lastModuleVersion = appSwVer;
                                device.advancedSettings.UpdateModuleReq.setVersion(appsoftwareversion);
                                // The description is taken from f_4G whenever that object exists,
                                // else from wifi.
                                if (response.getData().result.f_4G != null) {
                                    device.advancedSettings.UpdateModuleReq.setContent(response.getData().result.f_4G.dsc);
                                } else if (response.getData().result.wifi != null) {
                                    device.advancedSettings.UpdateModuleReq.setContent(response.getData().result.wifi.dsc);
                                }
                                redSpotVisibility.set(View.VISIBLE);
                            } else {
                                // No newer version of any kind: the red spot is hidden and the
                                // "already latest" toast shows only when the caller asked for it.
                                if (showToast) uc.showUpdateToastEvent.call();
                                redSpotVisibility.set(View.GONE);
                            }
                        }
                    }
                }, throwable -> {
                    // On a failed call any stored update requests and the red spot are left
                    // unchanged.
                    dismissDialog();
                    LogUtils.dTag(TAG, "callCheckVersion() throwable:" + throwable.getMessage());
                    if (showToast) uc.showUpdateToastEvent.call();
                }));


    }

    /**
     * Local cleanup after the server delete: database row, in-memory list, live view, calibration
     * flag and per-device cache and config keys, then the screen finishes last.
     */
    private void doDeleteMyDevice() {
        DeviceDB db = new DeviceDB(getApplication());
        db.removeDeviceByUID(uid);
        DeviceManagerment.DeviceList.remove(device);
        RxBus.getDefault().post(new PlayerEventFinishLiveActivity());
        SharedPreferencesMaganger.setCalibration(getApplication(), uid, false);
        // These cache and config keys embed the UID, so only this device's entries are removed.
        CacheDoubleUtils.getInstance().remove("freq_pir_battery_week_" + device.getUid());
        getHelper().removeConfig("freq_pir_battery_once_" + device.getUid());
        getHelper().saveConfig(device.getUid() + "EURO_CARD_COUNT", 0);
        getHelper().saveConfig(device.getUid() + "EURO_CARD_TIME", 0);
        finish();
    }

    /**
     * Parses the schedule reply into taskList. Returns true as soon as a block's enable flag is 1,
     * and false when no block is enabled.
     */
    private boolean getPirValidTime(byte[] data) {
        /** byte 0       -- num
         * byte 1       -- day
         * byte 2       -- is open (01表示有一个开启)
         * byte 4~35    -- 时间段 (start hour, start min, end hour, end min)
         * */
        /**
         * 一天时间  4 条    (0, 36, 72, 108)
         */
        taskList.clear();
        // Copies 144 bytes starting at offset 8: four blocks of 36, each a 4-byte header followed
        // by 32 bytes of times. Data shorter than 152 bytes makes arraycopy throw.
        byte[] bys = new byte[144];
        System.arraycopy(data, 8, bys, 0, 144);
        {
            int index = 0;
            for(int h = 0; h < 4; h++) {
                PirTime pirTime = new PirTime();
                // Task is an inner class, so each one needs its own PirTime outer instance.
                PirTime.Task task = pirTime.new Task();
                byte _task_num = bys[index];
                byte _task_day = bys[index+1];
                byte _is_open = bys[index+2];
                task.num = _task_num;
                task.day = _task_day;
                task.valid = _is_open;
                // This return comes before the block's times are read, so taskList then holds only
                // earlier blocks and the caller goes on to update the work mode instead of writing
                // the schedule.
                if(_is_open == 1) {
                    return true;
                }
                {
                    LogUtils.dTag("dbg..Pir", "num="+_task_num);
                    LogUtils.dTag("dbg..Pir", "day="+_task_day);
                    LogUtils.dTag("dbg..Pir", "valid="+_is_open);
                    LogUtils.dTag("dbg..Pir", "-------------");
                }
                // Skips the 4-byte header; the fourth header byte is never read.
                index = index+4;
                List<PirTime> timeList = new ArrayList<>();
                byte[] timesArr = new byte[32];
                // Of the 32 time bytes, only the first 16 are read, as four slots of start hour,
                // start minute, end hour and end minute.
                System.arraycopy(bys, index, timesArr, 0, 32);
                int timeIndex = 0;
                for(int n = 0; n < 4; n++) {
                    PirTime pirTime1 = new PirTime();
                    byte _sHour = timesArr[timeIndex];
                    byte _sMin = timesArr[timeIndex+1];
                    byte _eHour = timesArr[timeIndex+2];
                    byte _eMin = timesArr[timeIndex+3];
                    // Hours are capped at 24 and minutes at 59; for example bytes 30 and 70 become
                    // 24:59.
                    pirTime1.startHour = Math.min(_sHour, 24);
                    pirTime1.startMin = Math.min(_sMin, 59);
                    pirTime1.endHour = Math.min(_eHour, 24);
                    pirTime1.endMin = Math.min(_eMin, 59);
                    pirTime1.valid = 1;
                    timeIndex = timeIndex+4;
                    // A slot of four zero bytes counts as empty and is dropped; all others are
                    // kept with valid set to 1.
                    if(_sHour == 0 && _sMin == 0 && _eHour == 0 && _eMin == 0) {
                        // 时间为空
                    }else{
                        LogUtils.dTag("dbg..Pir", "start="+_sHour+":"+_sMin);
                        LogUtils.dTag("dbg..Pir", "end="+_eHour+":"+_eMin);
                        LogUtils.dTag("dbg..Pir", "valid="+_is_open);
                        timeList.add(pirTime1);
                    }
                }
                // Together with the earlier +4, each pass advances exactly one 36-byte block.
                index = index+32;
                // A block is kept only if its flag or its day is non-zero; one with both zero is
                // ignored even when it holds times.
                if(_is_open != 0 || _task_day != 0) {
                    task.timeList = timeList;
                    taskList.add(task);
                    LogUtils.dTag("dbg..Pir", "========================="+index);
                }
            }
        }
        return false;
    }

    /**
     * Host and module versions travel as separate extras, and isModule tells the OTA screen which
     * one to act on.
     */
    private void gotoOta(String version, String moduleVersion, boolean isModule) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("device_version", version);
        bundle.putString("device_version_module", moduleVersion);
        bundle.putBoolean("isModule", isModule);
        startActivity(DeviceSettingOtaActivity.class, bundle);
    }

    /**
     * Runs on the main looper via settingHandler; only the advanced-settings reply type is handled
     * and any other message is ignored.
     */
    private void handleSettingMessage(@NonNull Message msg) {
        byte[] data;
        data = (byte[]) msg.obj;

        if (msg.what == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_RESP) {
            uc.dismissWaitDialogEvent.call();
            //赋值新的设置
            IOTypeRespHelper.onGetAdvancedSettings(device, data, uid);
            // Taken right after parsing, so edits made later on this screen show up as a
            // difference in onDestroy.
            originalAdvancedSettings = device.advancedSettings.toString();
            // Tells the screen to build its menu rows now that settings are known.
            uc.showSettingMainEvent.postCall();
            advancedSettings = device.advancedSettings;
            // The LED switch is bound to 1 when the setting is 0 and to 0 when it is 1 or more;
            // the G-sensor switch mirrors its setting directly.
            led.set(advancedSettings.led >= 1 ? 0 : 1);
            gsensorRecord.set(advancedSettings.gsensor_record >= 1 ? 1 : 0);

            // Only 2, 10, 20, 30, 60 and 120 get a label here; any other value sets an empty
            // label.
            int dormancyTimeV = advancedSettings.positioningFrequency;
            String dormancyTimeS = "";
            if (dormancyTimeV == 2)
                dormancyTimeS = getString(R.string.setting_dormancytime_2s);
            else if (dormancyTimeV == 10)
                dormancyTimeS = getString(R.string.setting_dormancytime_10s);
            else if (dormancyTimeV == 20)
                dormancyTimeS = getString(R.string.setting_dormancytime_20s);
            else if (dormancyTimeV == 30)
                dormancyTimeS = getString(R.string.setting_dormancytime_30s);
            else if (dormancyTimeV == 60)
                dormancyTimeS = getString(R.string.setting_dormancytime_60s);
            else if (dormancyTimeV == 120) {
                dormancyTimeS = getString(R.string.setting_dormancytime_120s);
            }
            positioningFrequency.set(dormancyTimeS);
            // The same variable is reused for the AOV interval; a value with no case leaves the
            // previous label in place.
            dormancyTimeV = advancedSettings.aovIntervalTime;
            switch (dormancyTimeV) {
                case 1:
                    aovTime.set(getString(R.string.setting_dormancytime_1));
                    break;
                case 2:
                    aovTime.set(getString(R.string.setting_dormancytime_2s));
                    break;
                case 3:
                    aovTime.set(getString(R.string.setting_dormancytime_3s));
                    break;
                case 5:
                    aovTime.set(getString(R.string.setting_dormancytime_5s));
                    break;
                case 10:
                    aovTime.set(getString(R.string.setting_dormancytime_10s));
                    break;
                case 15:
                    aovTime.set(getString(R.string.setting_dormancytime_15s));
                    break;
                case 20:
                    aovTime.set(getString(R.string.setting_dormancytime_20s));
                    break;
                case 30:
                    aovTime.set(getString(R.string.setting_dormancytime_30s));
                    break;
                case 60:
                    aovTime.set(getString(R.string.setting_dormancytime_60s));
                    break;
            }

            // Decides whether the motion row shows, posting 1 to show and 0 to hide, by branching
            // on incar, uboxProNewFunction and the device type.
            if (device.deviceInfo.incar == 0) {
                if (device.deviceInfo.uboxProNewFunction == 0) {
                    // IVS-capable devices are checked first and use isAllClose, whatever their
                    // other type.
                    if (advancedSettings.isSupportIvs) {
                        if (isAllClose()) {
                            uc.setMotionEvent.postValue(0);
                        } else {
                            uc.setMotionEvent.postValue(1);
                        }
                    } else if (DeviceUtil.isAovDevice(device.deviceInfo)) {
                        if (advancedSettings.pir > 0 || advancedSettings.humanDet == 1) {
                            uc.setMotionEvent.postValue(1);
                        } else {
                            uc.setMotionEvent.postValue(0);
                        }
                    } else if (DeviceUtil.is2EyeHunter(device.deviceInfo)) {
                        if (advancedSettings.pir > 0 || advancedSettings.rearRadar > 0) {
                            uc.setMotionEvent.postValue(1);
                        } else {
                            uc.setMotionEvent.postValue(0);
                        }
                    } else {
                        if (isAllClose()) {
                            uc.setMotionEvent.postValue(0);
                        } else {
                            uc.setMotionEvent.postValue(1);
                        }
                    }
                } else {
                    if (advancedSettings.isSupportIvs) {
                        if (isAllClose()) {
                            uc.setMotionEvent.postValue(0);
                        } else {
                            uc.setMotionEvent.postValue(1);
                        }
                    } else if (DeviceUtil.is2EyeHunter(device.deviceInfo)) {
                        // Newer-function devices use the radar toggles instead of the PIR and
                        // rear-radar levels used above.
                        if (advancedSettings.frontRadarToggle == 1 || advancedSettings.rearRadarToggle == 1) {
                            uc.setMotionEvent.postValue(1);
                        } else {
                            uc.setMotionEvent.postValue(0);
                        }
                    } else if (DeviceUtil.isAovDevice(device.deviceInfo)) {
                        if (advancedSettings.frontRadarToggle == 1 || advancedSettings.humanDet == 1) {
                            uc.setMotionEvent.postValue(1);
                        } else {
                            uc.setMotionEvent.postValue(0);
                        }
                    } else {
                        if (isAllClose()) {
                            uc.setMotionEvent.postValue(0);
                        } else {
                            uc.setMotionEvent.postValue(1);
                        }
                    }
                }
            } else {
                // For in-car devices the row shows whenever isAllClose reports any detector on;
                // otherwise only the PIR or front-radar setting decides, and AOV in-car devices
                // hide it.
                if (device.deviceInfo.uboxProNewFunction == 0) {
                    if (!isAllClose()) {
                        uc.setMotionEvent.postValue(1);
                    } else {
                        if (!DeviceUtil.isAOVInCar(device.deviceInfo)) {
                            if (advancedSettings.pir > 0) {
                                uc.setMotionEvent.postValue(1);
                            } else {
                                uc.setMotionEvent.postValue(0);
                            }
                        } else {
                            uc.setMotionEvent.postValue(0);
                        }
                    }
                } else {
                    if (!isAllClose()) {
                        uc.setMotionEvent.postValue(1);
                    } else {
                        if (!DeviceUtil.isAOVInCar(device.deviceInfo)) {
                            if (advancedSettings.frontRadarToggle == 1) {
                                uc.setMotionEvent.postValue(1);
                            } else {
                                uc.setMotionEvent.postValue(0);
                            }
                        } else {
                            uc.setMotionEvent.postValue(0);
                        }
                        uc.setMotionEvent.postValue(0);
                    }
                }
            }

            // Posted after the branch result, so for chips other than T31L, T40L and T31LNew a
            // dormancyTime of 255 is the later of the two values posted and hides the row.
            if (!DeviceUtil.isT31L(device.deviceInfo)
                    && !DeviceUtil.isT40L(device.deviceInfo)
                    && !DeviceUtil.isT31LNew(device.deviceInfo)) {
                if (advancedSettings.dormancyTime == 255) {
                    uc.setMotionEvent.postValue(0);
                }
            }
        }
    }

    /**
     * Builds a text report of the current settings and sends it to the server without looking at
     * the answer; called only from onDestroy.
     */
    private void infoChanged() {
        try {

            // Each label array is indexed by a raw setting value, so a value outside its array
            // throws ArrayIndexOutOfBoundsException and the catch below drops the whole report.
            String[] valuezeroone = {"on", "off"};
            String[] valueonezero = {"off", "on"};
            String[] flipsarr = {"normal", "rotate", "mirror", "mirror_rotate"};
            String[] envarr = {"normal", "light"};
            String[] radararr = {"off", "low", "medium", "high"};
            String[] motionarr = {"off", "low", "medium_low", "medium", "medium_high", "high"};
            String[] snarr = {"1h", "2h", "4h", "8h", "16h"};
            String[] speedarr = {"km/h", "mi/h"};
            String[] freqarr = {"50Hz", "60Hz"};
            InfoChangedBean info = new InfoChangedBean();
            info.setDevice_uid(device.getUid());
                InfoChangedBean.AdvancedSettingBean advanced_seting = new InfoChangedBean.AdvancedSettingBean();
                // valueonezero maps 0 to "off" and 1 to "on"; valuezeroone, used for videoToSd,
                // maps the other way.
                advanced_seting.setAlarm(valueonezero[advancedSettings.alarmMode]);
                advanced_seting.setImage_flip(flipsarr[advancedSettings.videoFlips]);
                advanced_seting.setPower_frequency(freqarr[advancedSettings.acPowerFreq]);
                advanced_seting.setLed_indicator(valueonezero[advancedSettings.led]);
                // simRetry 2, 4, 8 and 16 pick "2h", "4h", "8h" and "16h"; any other value,
                // including 1, reports "1h".
                advanced_seting.setRetry_time(snarr[advancedSettings.simRetry == 2 ? 1 :
                        advancedSettings.simRetry == 4 ? 2 :
                                advancedSettings.simRetry == 8 ? 3 : advancedSettings.simRetry == 16 ? 4 : 0]);
                advanced_seting.setScene_mode(envarr[advancedSettings.envMode]);
                if (device.deviceInfo.incar == 1) {
                    // The speed unit is reported only for devices with incar equal to 1.
                    advanced_seting.setSpeed_unit(speedarr[advancedSettings.speedUnit]);
                }
                InfoChangedBean.AdvancedSettingBean.SdCardInfoBean card = new InfoChangedBean.AdvancedSettingBean.SdCardInfoBean();
                // Sizes are divided by 1024 and printed with two decimals in US format; for
                // example 30720 becomes "30.00GB".
                card.setStorage_free(String.format(Locale.US, "%.2f", advancedSettings.freeSize / 1024F) + "GB");
                card.setStorage_capacity(String.format(Locale.US, "%.2f", advancedSettings.totalSize / 1024F) + "GB");
                card.setStorage(valuezeroone[advancedSettings.videoToSd]);

                // Duration, record time and delay are left out of the report when they are zero or
                // less.
                if (device.deviceInfo.recduration > 0) {
                    advanced_seting.setRecord_duration((device.deviceInfo.recduration) + "s");
                }
                if (advancedSettings.dormancyTime > 0) {
                    // 0xff is reported as "full_time" instead of a number of seconds.
                    if (advancedSettings.dormancyTime == 0xff) {
                        advanced_seting.setRecord_time("full_time");
                    } else {
                        advanced_seting.setRecord_time(advancedSettings.dormancyTime + "s");
                    }
                }
                if (advancedSettings.delayTime > 0) {
                    advanced_seting.setDelay_time(advancedSettings.delayTime + "s");
                }
                // The clamps write into advancedSettings itself: newer-function devices cap pir at
                // 5 and report "off" unless frontRadarToggle is 1, while older ones cap it at 3.
                if (device.deviceInfo.uboxProNewFunction == 1) {
                    if (advancedSettings.pir >= 6) {
                        advancedSettings.pir = 5;
                    }
                    advanced_seting.setPir_detection(motionarr[advancedSettings.frontRadarToggle == 1 ? advancedSettings.pir : 0]);
                } else {
                    if (advancedSettings.pir >= 4) {
                        advancedSettings.pir = 3;
                    }
                    advanced_seting.setPir_detection(radararr[advancedSettings.pir]);
                }

                // Motion sensitivity is reported only when the device info has motion_sensitivity
                // set to 1, with the same clamping and toggle rules as PIR.
                if (device.deviceInfo.motion_sensitivity == 1) {
                    if(device.deviceInfo.uboxProNewFunction == 1) {
                        if (advancedSettings.motionSensitivity >= 6) {
                            advancedSettings.motionSensitivity = 5;
                        }
                        advanced_seting.setMotion_detection(motionarr[advancedSettings.frontMotionToggle == 1 ? advancedSettings.motionSensitivity : 0]);
                    } else {
                        if (advancedSettings.motionSensitivity >= 4) {
                            advancedSettings.motionSensitivity = 3;
                        }
                        advanced_seting.setMotion_detection(radararr[advancedSettings.motionSensitivity]);
                    }
                }

                String notice = "";
                // Notification values 0 to 3 map to the four mode names; any other value sends an
                // empty string.
                switch (advancedSettings.notification) {
                    case 0:
                        notice = "quiet";
                        break;
                    case 1:
                        notice = "text";
                        break;
                    case 2:
                        notice = "push";
                        break;
                    case 3:
                        notice = "snap";
                        break;
                }
                advanced_seting.setNotice_mode(notice);
                // Cloud storage counts as on for any providerCloud above zero.
                advanced_seting.setCloud_storage(valueonezero[advancedSettings.providerCloud > 0 ? 1 : 0]);
                advanced_seting.setSd_card_info(card);

                info.setAdvanced_setting(advanced_seting);
                // Both callbacks are empty, so a failed upload is neither retried nor shown.
                NewApiHttpClient.getInstance().infoChanged(info, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int code, org.apache.http.Header[] headers, byte[] responseBody) {
                        // 不处理结果
                    }

                    @Override
                    public void onFailure(int code, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
                        // 不处理结果
                    }

                });
        } catch (Exception ex) {
            // Any exception thrown before the request is made means nothing is sent.
            ex.printStackTrace();
        }
    }

    /**
     * 判断是否所有的预警都关闭了
     */
    private boolean isAllClose(){
        // Older devices are judged by level fields such as pir and rearRadar, newer-function
        // devices by the on/off toggle fields.
        if(device.deviceInfo.uboxProNewFunction == 0){
            if(DeviceUtil.isCar(device.deviceInfo)){
                /** 判断车机motion 是否关闭 */
                return advancedSettings.pir == 0 &&
                        advancedSettings.motionSensitivity == 0 &&
                        advancedSettings.humanDet == 0 &&
                        advancedSettings.rearRadar == 0 && advancedSettings.rearMotionSensitivity == 0 &&
                        advancedSettings.rearPersonDetEnable == 0 && advancedSettings.carDetect == 0;
            }else{
                if(DeviceUtil.isAovDevice(device.deviceInfo)){
                    return advancedSettings.pir == 0 && advancedSettings.humanDet == 0;
                }else{
                    return advancedSettings.pir == 0;
                }
            }
        }else{
            if(DeviceUtil.isCar(device.deviceInfo)){
                return advancedSettings.frontRadarToggle == 0 && advancedSettings.frontMotionToggle == 0 &&
                        advancedSettings.humanDet == 0 && advancedSettings.rearRadarToggle == 0 &&
                        advancedSettings.rearMotionToggle == 0 && advancedSettings.rearPersonDetEnable == 0 &&
                        advancedSettings.carDetect == 0;
            }else{
                if(DeviceUtil.isAovDevice(device.deviceInfo))
                    return advancedSettings.frontRadarToggle == 0 && advancedSettings.humanDet == 0;
                else{
                    return advancedSettings.frontRadarToggle == 0;
                }
            }
        }
    }

    /**
     * Writes back only the first parsed block, with its day and time slots; with an empty list
     * nothing is sent.
     */
    private void setPirValidTime() {
        if (!taskList.isEmpty()) {
            PirTime.Task task = taskList.get(0);
            advancedSettings.setPirValidTime(0, task.day, 1, task.timeList, false);
        }
    }

    /**
     * Connection status handler used during a reboot.
     */
    public void DeviceStateCallbackToUiInterface(String did, int sid, int status) {
        // Statuses 3, 4 and 5 end the reboot only while the watchdog exists: it is cancelled, the
        // count reset, the dialog closed and success shown. Without a watchdog they do nothing.
        if (status == 3
                || status == 4
                || status == 5) {
            if(timer != null) {
                isRestartDevice = false;
                timer.cancel();
                timer = null;
                rebootProgress = 0;
                uc.dismissWaitDialogEvent.postCall();
                uc.showToastEvent.postValue(getString(R.string.setting_restart_success));
            }
        } else {
            // Any other status while a restart is flagged asks the device to reconnect.
            if (isRestartDevice) {
                device.reConnect(false, false);
            }
        }
    }

    /**
     * Dispatches device replies by message type, delivered from the IoCtrlEvent subscription on
     * the main thread.
     */
    public void IOCtrlResultCallback(int avIOCtrlMsgType, byte[] data, int data_length) {
        switch (avIOCtrlMsgType) {
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_RESP:
                // The settings reply is re-posted through settingHandler so that
                // handleSettingMessage always runs from the handler's queue on the main looper.
                Message msg = new Message();
                msg.obj = data;
                msg.what = avIOCtrlMsgType;
                settingHandler.sendMessage(msg);
                break;
            // Type 57 matters only while the screen is running and the device reports workMode 1;
            // then the wait dialog closes and the server work mode is set to 1.
            case 57:
                if (isActivityRunning) {
                    DeviceInfo deviceInfo = device.deviceInfo;
                    if (deviceInfo.workMode == 1) {
                        uc.dismissWaitDialogEvent.postCall();
                        setUConWorkMode(1);
                    }
                }
                break;
            // Type 59 carries the schedule: when no block is enabled, the first parsed block is
            // written back; when one is, the wait dialog closes and the server work mode is set.
            case 59:
                if (isActivityRunning) {
                    DeviceInfo deviceInfo = device.deviceInfo;
                    if (deviceInfo.workMode == 1) {
                        if (!getPirValidTime(data)) {
                            setPirValidTime();
                        } else {
                            uc.dismissWaitDialogEvent.postCall();
                            setUConWorkMode(1);
                        }
                    }
                }
                break;
            // 这些响应不重新获取设置
            case 4096:
            case 23:
            case 515:
            case 8766:
            case 21:
            case 4632:
            case 8754:
            case 8774:
            case 281:
            case 269:
            case 8770:
            case 312:
            case 8768:
            case 4630: {
                break;
            }
            // Every other type makes the device reload its advanced settings, whose reply then
            // comes back through the first case; this is the only branch that checks device for
            // null.
            default:
                if (device != null) {
                    device.advancedSettings.getAdvancedSettings();
                }
        }
    }

    /**
     * Returns the first box device whose child list has a device_uid equal to mac, or null when
     * the list is null, mac is empty, or nothing matches.
     */
    public Device getRouterFromCamera(String mac) {
        if (DeviceManagerment.BoxDeviceList != null) {

            if (!TextUtils.isEmpty(mac)) {

                for (Device device : DeviceManagerment.BoxDeviceList) {
                    if (device != null) {
                        if (device.zjInfo != null) {
                            if (device.zjInfo.getChild_devices() != null && !device.zjInfo.getChild_devices().isEmpty()) {
                                for (DeviceListJsonV2Bean.DataBean.ZjChildDevices childDevices : device.zjInfo.getChild_devices()) {
                                    if (childDevices != null) {
                                        if (childDevices.getDevice_uid() != null) {
                                            if (mac.equals(childDevices.getDevice_uid())) {
                                                return device;
                                            }
                                        }
                                    }

                                }
                            }

                        }
                    }

                }
            }

        }
        return null;
    }

    /**
     * True only when mac belongs to a router's child whose ap_pairing_type is exactly "factory";
     * an empty mac, an unknown mac or any other pairing type gives false.
     */
    public boolean isCameraBelongFactoryRouter(String mac) {
        boolean tag = false;
        if (!TextUtils.isEmpty(mac)) {
            // The router is found first, then its child list is scanned again to read that child's
            // pairing type.
            Device device = getRouterFromCamera(mac);
            if (device != null) {
                if (device.zjInfo != null) {
                    if (device.zjInfo.getChild_devices() != null && !device.zjInfo.getChild_devices().isEmpty()) {
                        for (DeviceListJsonV2Bean.DataBean.ZjChildDevices childDevices : device.zjInfo.getChild_devices()) {
                            if (childDevices != null) {
                                if (childDevices.getDevice_uid() != null) {
                                    if (mac.equals(childDevices.getDevice_uid())) {
                                        tag = "factory".equals(childDevices.getAp_pairing_type()) ? true : false;
                                        break;
                                    }
                                }
                            }

                        }
                    }
                }
            }


        }
        return tag;

    }

    /**
     * Handler bound to the main looper that forwards each message to the model it was made for.
     */
    public static class SettingHandler extends Handler {
        /**
         * A weak reference, so messages still queued do not keep a finished view model in memory.
         */
        public final WeakReference modelRef;

        public SettingHandler(DeviceSettingViewModel viewModel) {
            super(Looper.getMainLooper());
            modelRef = new WeakReference(viewModel);
        }

        @Override
        public void handleMessage(Message message) {
            DeviceSettingViewModel viewModel = (DeviceSettingViewModel) modelRef.get();

            // If the model has already been collected, the message is dropped.
            if (viewModel != null) {
                viewModel.handleSettingMessage(message);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Clearing the queue also drops the 2-second delayed delete posted by removeDevice. If the
        // view model is destroyed within that window, that delete is run at once instead.
        settingHandler.removeCallbacksAndMessages(null);
        if (pendingDelete != null) {
            pendingDelete.run();
        }
        // Stops the reboot watchdog so its thread does not outlive the screen.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // If no settings reply ever arrived, the snapshot is null, equals returns false, and a
        // report is still sent.
        if (device != null && device.advancedSettings != null) {
            String changed = device.advancedSettings.toString();
            if (!changed.equals(originalAdvancedSettings))
                infoChanged();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The client is stopped only for a real pause, not when this screen opened a child screen.
        if (isPauseShouldStopClient) {
            if (device != null) {
                device.stopClient();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resets the flag so the next pause stops the client again unless another navigation
        // clears it first; the client is then started again.
        isPauseShouldStopClient = true;
        if (device != null) {
            device.startClient(false, false);
        }
        super.onResume();
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
        addSubscribe(RxBus.getDefault().toObservable(SettingPfEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            int i = result.getResult();
            // Maps the picker index to seconds in the picker's order: index 4 gives 60, index 5
            // gives 120, and any unknown index sends 0.
            int pf = i == 0 ? 2 : i == 1 ? 10 : i == 2 ? 20 : i == 3 ? 30 : i == 4 ? 60 : i == 5 ? 120 : 0;
            setPositioningFrequency(pf);
        }));

        addSubscribe(RxBus.getDefault().toObservable(SettingAovTimeEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            int i = result.getResult();
            // Maps the picker index to seconds: 0 gives 1, 3 gives 5, 7 gives 60, and any other
            // index sends 0.
            i = i == 0 ? 1 : i == 1 ? 2 : i == 2 ? 3 : i == 3 ? 5 : i == 4 ? 10 : i == 5 ? 20 : i == 6 ? 30 : i == 7 ? 60 : 0;
            setAovTime(i);
        }));
        addSubscribe(RxBus.getDefault().toObservable(AppOnBackgroundEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
            // When the app goes to the background, the settings screen and the screens opened from
            // it are closed.
            ActivityManager.getAppManager().finishAllActivityAbout(DeviceSettingActivity.class);
            ActivityManager.getAppManager().finishActivity(DeviceSettingActivity.class);
        }));

        addSubscribe(RxBus.getDefault().toObservable(PlayerEventClientStatusCB.class).observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
            // Connection status changes feed the reboot logic in DeviceStateCallbackToUiInterface.
            DeviceStateCallbackToUiInterface(event.getDid(), event.getSid(), event.getState());
        }));

        addSubscribe(RxBus.getDefault().toObservable(SettingGetOtaEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
            // A SettingGetOtaEvent hides the update marker.
            redSpotVisibility.set(View.GONE);
        }));

        addSubscribe(RxBus.getDefault().toObservable(IoCtrlEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
            Log.d(TAG, event.toString());
            // Every device reply reaches IOCtrlResultCallback through this subscription.
            IOCtrlResultCallback(event.getCommand(), event.getData(), event.getLen());
        }));

        addSubscribe(RxBus.getDefault().toObservable(SettingMotionStatusEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
            Log.d(TAG, event.toString());
            // A motion status event overrides whatever handleSettingMessage decided for the motion
            // row.
            uc.setMotionEvent.postValue(event.getStatus());
        }));
    }

    /**
     * Deletes the device on the server first and, depending on the result code, cleans up locally.
     */
    public void removeDevice(boolean clearCloud) {
        uc.showWaitDialogEvent.call();
        UbiaApiType_DeviceDelV2Request mUbiaApiType_DeviceDelV2Request = new UbiaApiType_DeviceDelV2Request();
        mUbiaApiType_DeviceDelV2Request.device_uid = uid;
        mUbiaApiType_DeviceDelV2Request.clear_cloud = clearCloud;

        addSubscribe(ServerApiClient.getApiService().callDeviceDelV2(mUbiaApiType_DeviceDelV2Request)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response != null) {
                        if (response.getCode() == 0) {
                            // An owner whose device supports reset has its settings reset first,
                            // and the local delete and message are delayed by 2000 ms.
                            if (device.deviceInfo.owner == 1 && device.deviceInfo.isSupportReset == 1) {
                                device.advancedSettings.reset();
                                pendingDelete = () -> {
                                        // The runnable clears its own reference before anything
                                        // else, so a later onDestroy does not run it a second
                                        // time.
                                        pendingDelete = null;
                                        uc.dismissWaitDialogEvent.postCall();
                                        getHelper().showMessage(getString(R.string.setting_remove_successfully), 2);
                                        doDeleteMyDevice();
                                };
                                settingHandler.postDelayed(pendingDelete, 2000);
                            } else {
                                // Other owners get a sticky DeleteDeviceEvent whose text joins the
                                // success message and an extra tip; non-owners see only the
                                // success message.
                                if (device.deviceInfo.owner == 1) {
                                    RxBus.getDefault().postSticky(new DeleteDeviceEvent(getString(R.string.setting_remove_successfully) + getString(R.string.setting_remove_tip_msg3)));
                                } else {
                                    getHelper().showMessage(getString(R.string.setting_remove_successfully), 2);
                                }
                                uc.dismissWaitDialogEvent.call();
                                doDeleteMyDevice();
                            }
                        } else if (response.getCode() == 10010) {
                            uc.dismissWaitDialogEvent.call();
                            doDeleteMyDevice();
                        } else if (response.getCode() == 10004) {
                            // Code 10004 raises the login-timeout event and leaves the device in
                            // place.
                            uc.dismissWaitDialogEvent.call();
                            uc.showLoginTimeoutData.call();
                        } else {
                            uc.dismissWaitDialogEvent.call();
                            uc.showToastEvent.setValue(getString(R.string.comm_fail));
                        }
                    }
                }, throwable -> {
                    // A failed call shows both the generic failure toast and the no-network
                    // message, and nothing is deleted.
                    uc.dismissWaitDialogEvent.call();
                    uc.showToastEvent.setValue(getString(R.string.comm_fail));
                    getHelper().showMessage(R.string.comm_no_network);
                    LogUtils.eTag(TAG, "loginV3 throwable:" + throwable.getMessage() + throwable.getCause());
                }));


    }

    /**
     * Starts the reboot watchdog, and only when none is running. It ticks every second on the
     * Timer's own thread. On the 120th tick, about two minutes in, it reports failure and restarts
     * the count. The timer keeps running until a status callback or onDestroy cancels it.
     */
    public void restart() {
        if(timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread, which is why the dialog events use postCall
                    // instead of call.
                    rebootProgress++;
                    if(rebootProgress == 120) {
                        uc.dismissWaitDialogEvent.postCall();
                        uc.showRestartFailDialogEvent.postCall();
                        rebootProgress = 0;
                    }
                }
            }, 1000, 1000);
        }
    }

    public void restartDevice() {
        // The flag is set before the restart command goes out, so status changes during the reboot
        // already trigger reconnects; the watchdog is started separately by restart.
        isRestartDevice = true;
        advancedSettings.restart();
    }

    public void setAovTime(int time) {
        // The local field is written before the command is sent, so the next infoChanged report
        // and toString diff include the new value.
        device.advancedSettings.aovIntervalTime = time;
        device.advancedSettings.setAovIntervalTime(time);
    }

    public void setPositioningFrequency(int time) {
        // Same order for positioning frequency: the local value first, then the device command.
        device.advancedSettings.positioningFrequency = time;
        device.advancedSettings.setPositioningFrequency(time);
    }

    /**
     * Updates the server-side work mode, then the device's on success.
     */
    public void setUConWorkMode(final int workmode) {
        final UbiaApiType_DeviceExtraUpdateRequest deviceExtraUpdate = new UbiaApiType_DeviceExtraUpdateRequest();
        // Mode 1 sends 129 with work_mode_cur also 129; any other mode sends 128 and leaves
        // work_mode_cur unset.
        deviceExtraUpdate.work_mode = workmode == 1 ? 129L : 128L;
        if (workmode == 1) {
            deviceExtraUpdate.work_mode_cur = 129L;
        }
        deviceExtraUpdate.device_uid = uid;
        addSubscribe(ServerApiClient.getApiService().callDeviceExtraUpdate(deviceExtraUpdate)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response != null) {
                        switch (response.getCode()) {
                            // On code 0 the device is given work mode 1 and workModeSuccessData
                            // posts 1.
                            case 0:
                                advancedSettings.setUconWorkMode(1);
                                uc.workModeSuccessData.postValue(1);
                                break;
                            // Code 10004 is ignored without any message.
                            case 10004:
                                break;
                            default:
                                getHelper().showMessage(getString(cn.sylato.UBell.R.string.comm_fail) + ":" + response.getCode());
                                break;
                        }
                    }
                }, throwable -> {
                    // A failed call shows the generic failure text followed by the throwable's
                    // message.
                    getHelper().showMessage(getString(cn.sylato.UBell.R.string.comm_fail) + ":" + throwable.getMessage());
                }));

    }
}
