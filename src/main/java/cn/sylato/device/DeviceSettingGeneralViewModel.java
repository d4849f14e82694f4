/*
 * Backs the general settings page of one device. The caller sets uid, device and advancedSettings;
 * the switch commands flip their 0/1 field and send the new value to the camera through
 * advancedSettings, so advancedSettings must be set before any switch is clicked. The page
 * commands open other pages and pass uid along: the name and time pages get it under "device_uid",
 * and the SIM switch route gets it under "uid".
 */
package cn.sylato.device;

import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.bean.AdvancedSettings;

import cn.sylato.device.repository.SettingsRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mvvm.binding.command.BindingCommand;

/**
 * General settings of one device: its name and time pages, the SIM card pages and the switches
 * the camera keeps (first SIM card, daylight saving). DeviceSettingGeneralActivity fills the
 * values from the device's advanced settings and hides the rows the device lacks.
 */
public class DeviceSettingGeneralViewModel extends BaseAbViewModel<SettingsRepository> {
    public String uid;
    public Device device;
    public AdvancedSettings advancedSettings;

    /**
     * 0 or 1. Flipped and sent by setFirstUserSimCard when its row is clicked.
     */
    public ObservableField<Integer> simFirst = new ObservableField<>(0);
    /**
     * 0 or 1. Passed as the daylight flag of setTimeZoneAP both when it is toggled and when the
     * time is synced, so a sync keeps the last choice.
     */
    public ObservableField<Integer> daylight = new ObservableField<>(0);
    public ObservableField<Integer> plugout = new ObservableField<>(0);
    public ObservableField<Integer> showGps = new ObservableField<>(0);
    public ObservableField<Integer> alarm_ring = new ObservableField<>(0);
    public ObservableField<Integer> showLogo = new ObservableField<>(0);

    /**
     * Each field holds View.VISIBLE or View.GONE and is bound to a row's visibility. By default
     * most rows show; the km and mi marks, low power, sleep record and the two talk check marks
     * start hidden until set.
     */
    public ObservableField<Integer> switchSimCardVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> firstSimCardVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> speedUnitVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> unitKmVisibility = new ObservableField<>(View.GONE);
    public ObservableField<Integer> unitMiVisibility = new ObservableField<>(View.GONE);
    public ObservableField<Integer> plugoutVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> sleepModeVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> lowPowerVisibility = new ObservableField<>(View.GONE);
    public ObservableField<Integer> sleepRecordVisibility = new ObservableField<>(View.GONE);
    public ObservableField<Integer> timeSettingsVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> syncTimeVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> showGpsVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> showLogoVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> alarmRingVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> hotspotVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> talkDuplexContentVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> talkDuplexCheckVisibility = new ObservableField<>(View.GONE);
    public ObservableField<Integer> talkSimplexCheckVisibility = new ObservableField<>(View.GONE);

    public DeviceSettingGeneralViewModel(@NonNull Application application, SettingsRepository repository) {
        super(application, repository);
    }

    /**
     * Builds the view model without a SettingsRepository.
     */
    public DeviceSettingGeneralViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * A new Bundle is built on every click, so it carries the uid as it is at that moment rather
     * than when the command was created.
     */
    private Bundle uidBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("device_uid", uid);
        return bundle;
    }

    /**
     * The lambda runs only on click, so a uid set after construction still reaches the name page.
     */
    public BindingCommand<Void> nameOnClickCommand = new BindingCommand<>(() ->
            startActivity(DeviceSettingDeviceNameActivity.class, uidBundle()));

    public BindingCommand<Void> timeSettingsOnClickCommand = new BindingCommand<>(() ->
            startActivity(DeviceSettingTimeActivity.class, uidBundle()));

    /** Sends the phone's time zone with the current daylight-saving choice to the camera. */
    public BindingCommand<Void> syncTimeOnClickCommand = new BindingCommand<>(() ->
            advancedSettings.setTimeZoneAP(getApplication(), daylight.get()));

    /**
     * The value flips first and the new value is then sent. For example, 0 becomes 1 and
     * setTimeZoneAP(app, 1) is called.
     */
    public BindingCommand<Void> daylightOnClickCommand = new BindingCommand<>(() -> {
        daylight.set(daylight.get() == 0 ? 1 : 0);
        advancedSettings.setTimeZoneAP(getApplication(), daylight.get());
    });

    /**
     * Same flip-then-send order. For example, 1 becomes 0 and setFirstUserSimCard(0) is sent.
     */
    public BindingCommand<Void> simFirstOnClickCommand = new BindingCommand<>(() -> {
        simFirst.set(simFirst.get() == 0 ? 1 : 0);
        advancedSettings.setFirstUserSimCard(simFirst.get());
    });

    /**
     * Unlike the other pages, the uid goes to this route under the key "uid", not "device_uid".
     */
    public BindingCommand<Void> switchSimCardOnClickCommand = new BindingCommand<>(() ->
            ARouter.getInstance().build("/settings/switch_sim").withString("uid", uid).navigation());
}
