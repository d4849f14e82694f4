/*
 * Drives the settings screen for a device's AOV work mode, battery threshold and capture interval.
 * The three mode commands call setWorkMode, while the battery and capture rows open
 * SettingSelectActivity with a bundle describing the list. The chosen index comes back as a
 * SettingAovBatteryEvent or SettingAovTimeEvent, is mapped to a value and written into
 * device.advancedSettings. Advanced-settings responses arriving as IoCtrlEvent are queued to a
 * main-looper Handler, which applies them through IOTypeRespHelper and rebuilds the two label
 * fields. device, advancedSettings and uid must be assigned before any command or event runs,
 * since every path dereferences them directly.
 */
package cn.sylato.device;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;

import cn.sylato.device.repository.SettingsRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.IoCtrlEvent;
import cn.sylato.mv.data.busevent.SettingAovBatteryEvent;
import cn.sylato.mv.data.busevent.SettingAovTimeEvent;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.settings.R;

import com.cysatec.Device;
import com.cysatec.bean.AdvancedSettings;
import com.sylato.util.IOTypeRespHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import com.sylato.IOTC.AVIOCTRLDEFs;

public class DeviceSettingAovWorkModeViewModel extends BaseAbViewModel<SettingsRepository> {
    /**
     * The hex identity hash in the tag lets log lines from separate instances be told apart.
     */
    private final String TAG = "DeviceSettingWorkModeViewModel@" + Integer.toHexString(hashCode());

    public Device device;
    public AdvancedSettings advancedSettings;
    /**
     * The battery command indexes this array at 0, 1 or 2, so it needs at least three entries, in
     * the order 10, 30, then the catch-all choice.
     */
    public String[] batteryItems;
    public String[] intervalItem;
    public String uid;
    public UIChangeObservable uc = new UIChangeObservable();
    public ObservableField<Integer> smartChecked = new ObservableField<>(0);
    public ObservableField<Integer> alwaysChecked = new ObservableField<>(0);
    public ObservableField<Integer> powerChecked = new ObservableField<>(0);
    public ObservableField<Integer> fullTimeChecked = new ObservableField<>(0);
    public ObservableField<Integer> smartCaptureVisibility = new ObservableField<>(View.GONE);
    public ObservableField<Integer> alwaysCaptureVisibility = new ObservableField<>(View.GONE);
    public ObservableField<Integer> batteryVisibility = new ObservableField<>(View.GONE);
    public ObservableField<String> aovIntervalTime = new ObservableField<>("");
    public ObservableField<String> aovBattery = new ObservableField<>("");
    /**
     * Each of the three mode commands passes a fixed number (0, 1, 2) to setWorkMode; the
     * full-time command below only asks the view to show a warning dialog and sends no mode
     * itself.
     */
    public final BindingCommand<Void> smartOnClickCommand = new BindingCommand<>(() -> {
        setWorkMode(0);
    });
    public final BindingCommand<Void> alwaysOnClickCommand = new BindingCommand<>(() -> {
        setWorkMode(1);
    });
    public final BindingCommand<Void> powerOnClickCommand = new BindingCommand<>(() -> {
        setWorkMode(2);
    });
    public final BindingCommand<Void> fullTimeOnClickCommand = new BindingCommand<>(() -> {
        uc.showAovDialogEvent.setValue(getString(R.string.setting_since_this_mode_consumes_power_quickly));
    });
    public final BindingCommand<Void> batteryOnClickCommand = new BindingCommand<>(() -> {
        // Maps the current threshold to the entry to preselect: 10 gives 0, 30 gives 1, and
        // anything else (including 0) gives 2, so a threshold of 30 preselects batteryItems[1].
        int currIndex = device.advancedSettings.aovModeChangeBattery;
        int select = 2;
        if (currIndex == 10) {
            select = 0;
        } else {
            if (currIndex == 30) {
                select = 1;
            }
        }
        gotoSelectList(getString(cn.sylato.UBell.R.string.setting_battery_threshold_settings), batteryItems, batteryItems[select]);

    });
    public final BindingCommand<Void> captureOnClickCommand = new BindingCommand<>(() -> {
        String[] item = getStringArray(R.array.aov_interval_time);
        String text = "";
        // Turns the stored interval in seconds into the label passed as the current choice; a
        // value with no case, such as 15, leaves text as the empty string.
        switch (advancedSettings.aovIntervalTime) {
            case 1://                    "1秒"
                text = getString(R.string.setting_dormancytime_1);
                break;
            case 2://                    "2秒"
                text = getString(R.string.setting_dormancytime_2s);
                break;
            case 3://                    "3秒"
                text = getString(R.string.setting_dormancytime_3s);
                break;
            case 5://                    "5秒"
                text = getString(R.string.setting_dormancytime_5s);
                break;
            case 10://                    "10秒"
                text = getString(R.string.setting_dormancytime_10s);
                break;
            case 20://                    "20秒"
                text = getString(R.string.setting_dormancytime_20s);
                break;
            case 30://                    "30秒"
                text = getString(R.string.setting_dormancytime_30s);
                break;
            case 60://                     "1分钟"
                text = getString(R.string.setting_dormancytime_60s);
                break;
        }
        Bundle bundle = new Bundle();
        bundle.putString("device_uid", uid);
        // Code 3 tags this request as the interval list, whereas gotoSelectList sends code 5; the
        // label array, current label and title travel in the same bundle.
        bundle.putInt("code", 3);
        bundle.putStringArray("item", item);
        bundle.putString("text", text);
        bundle.putString("title", getString(R.string.setting_aov_setting));
        startActivity(SettingSelectActivity.class, bundle);
    });

    /**
     * Opens the selection screen with code 5 for any list; only the battery command uses it here.
     */
    private void gotoSelectList(String title, String[] item, String text) {
        Bundle bundle = new Bundle();
        bundle.putString("device_uid", uid);
        bundle.putInt("code", 5);
        bundle.putStringArray("item", item);
        bundle.putString("text", text);
        bundle.putString("title", title);
        startActivity(SettingSelectActivity.class, bundle);
    }

    public DeviceSettingAovWorkModeViewModel(@NonNull Application application, SettingsRepository repository) {
        super(application, repository);
    }

    public DeviceSettingAovWorkModeViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
        // All three subscriptions observe on the main thread, so the mapping and setter calls in
        // their consumers run there.
        addSubscribe(RxBus.getDefault().toObservable(IoCtrlEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<IoCtrlEvent>() {
                    @Override
                    public void accept(IoCtrlEvent event) {
                        Log.d(TAG, event.toString());
                        IOCtrlResultCallback(event.getCommand(), event.getData());
                    }
                }));
        addSubscribe(RxBus.getDefault().toObservable(SettingAovBatteryEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SettingAovBatteryEvent>() {
                    @Override
                    public void accept(SettingAovBatteryEvent event) {
                        int result=event.getResult();
                        int battery=0;
                        // The result is an index into the battery list: 0 maps to 10 and 1 maps to
                        // 30; any other index leaves 0, which getAovBattery later shows as the
                        // work-until-drained label.
                        switch (result) {
                            case 0:
                                battery=10;
                                break;
                            case 1:
                                battery=30;
                                break;
                        }
                        setAovBattery(battery);
                    }
                }));
        addSubscribe(RxBus.getDefault().toObservable(SettingAovTimeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SettingAovTimeEvent>() {
                    @Override
                    public void accept(SettingAovTimeEvent event) {
                        int result = event.getResult();
                        int time = 0;
                        // Maps the list index to seconds: 0 through 7 give 1, 2, 3, 5, 10, 20, 30
                        // and 60, so result 4 stores 10; an out-of-range index stores 0.
                        switch (result) {
                            case 0://                    "1秒"

                                time = 1;
                                break;
                            case 1://                    "2秒"

                                time = 2;
                                break;

                            case 2://                    "3秒"

                                time = 3;
                                break;

                            case 3://                    "5秒"
                                time = 5;
                                break;

                            case 4://                    "10秒"

                                time = 10;
                                break;

                            case 5://                    "20秒"

                                time = 20;
                                break;

                            case 6://                    "30秒"
                                time = 30;
                                break;

                            case 7://                     "1分钟"
                                time = 60;

                                break;
                        }
                        setAovIntervalTime(time);
                    }
                }));
    }

  /**
   * Only the advanced-settings response is acted on; its bytes are wrapped in a Message and queued
   * to settingHandler, so parsing runs on a later main-loop turn, and every other command is
   * dropped.
   */
  public void IOCtrlResultCallback(int command, byte[] data) {
        switch (command) {
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_RESP:
                // Handled on the main thread
                Message message = new Message();
                message.obj = data;
                message.what = AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_RESP;
                settingHandler.sendMessage(message);
                break;
        }

    }
    public void setAovIntervalTime(int aovIntervalTime) {
        // The field is written before the setter is called, so reads of aovIntervalTime on this
        // object see the new value at once; setAovBattery follows the same order.
        device.advancedSettings.aovIntervalTime = aovIntervalTime;
        device.advancedSettings.setAovIntervalTime(aovIntervalTime);
    }

    public void setAovBattery(int aovBattery) {
        device.advancedSettings.aovModeChangeBattery = aovBattery;
        device.advancedSettings.setAOVModeChangeBattery(aovBattery);
    }

    /**
     * Returns nothing; it sets the aovIntervalTime label from the stored seconds, and a value with
     * no case leaves the previous label in place.
     */
    public void getAovIntervalTime() {
        switch (advancedSettings.aovIntervalTime) {
            case 1://                    "1秒"
                aovIntervalTime.set(getString(R.string.setting_dormancytime_1));
                break;
            case 2://                    "2秒"
                aovIntervalTime.set(getString(R.string.setting_dormancytime_2s));
                break;
            case 3://                    "3秒"
                aovIntervalTime.set(getString(R.string.setting_dormancytime_3s));
                break;
            case 5://                    "5秒"
                aovIntervalTime.set(getString(R.string.setting_dormancytime_5s));
                break;
            case 10://                    "10秒"
                aovIntervalTime.set(getString(R.string.setting_dormancytime_10s));
                break;
            case 15:
                aovIntervalTime.set(getString(R.string.setting_dormancytime_15s));
                break;
            case 20://                    "20秒"
                aovIntervalTime.set(getString(R.string.setting_dormancytime_20s));
                break;
            case 30://                    "30秒"
                aovIntervalTime.set(getString(R.string.setting_dormancytime_30s));
                break;
            case 60://                     "1分钟"
                aovIntervalTime.set(getString(R.string.setting_dormancytime_60s));
                break;
        }
    }

    /**
     * Only exactly 10 and 30 get percentage labels; every other stored value, including the 0
     * written for an unrecognised battery choice, shows the work-until-drained string.
     */
    public void getAovBattery() {
        switch (advancedSettings.aovModeChangeBattery) {
            case 10:
                aovBattery.set("10%");
                break;
            case 30:
                aovBattery.set("30%");
                break;
            default:
                aovBattery.set(getString(R.string.setting_work_until_drained));
                break;
        }
    }

    /**
     * Hands the mode to the settings object, then emits it through workModeChangedEvent so the
     * view can update its checked state.
     */
    public void setWorkMode(int workMode) {
        device.advancedSettings.setAOVWorkMode(workMode);
        uc.workModeChangedEvent.setValue(workMode);
    }

    /**
     * Holds the one-shot events the view observes.
     */
    public static class UIChangeObservable {
        public SingleLiveEvent<Integer> workModeChangedEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<String> showAovDialogEvent = new SingleLiveEvent<>();
    }

    /**
     * Bound to the main looper, handleMessage returns true for every message, marking it consumed.
     * For a settings response, the helper first processes the bytes with device and uid, then both
     * labels are rebuilt from advancedSettings.
     */
    private final Handler settingHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            byte[] result = (byte[]) msg.obj;
            switch (msg.what) {
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_RESP:
                    IOTypeRespHelper.onGetAdvancedSettings(device, result, uid);
                    getAovIntervalTime();
                    getAovBattery();
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    @Override
    public void onDestroy() {
        // A null token removes every pending message and callback, so a queued settings response
        // is not processed after the view model is destroyed.
        settingHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
