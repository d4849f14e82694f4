/*
 * Holds the picture settings as bound observables. Each command updates its field first and then
 * sends that value to the camera through advancedSettings; the night command also uses device.
 * lightLogic and getEnv only load values the device reports, and send nothing.
 */
package cn.sylato.device;

import android.app.Application;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;

import com.cysatec.Device;
import com.cysatec.bean.AdvancedSettings;

import cn.sylato.device.repository.SettingsRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mvvm.binding.command.BindingCommand;

/**
 * Picture settings of one device: upside-down picture, anti-flicker (50 or 60 Hz), the
 * environment mode and the night light. Each choice is sent to the camera at once.
 */
public class DeviceSettingVideoViewModel extends BaseAbViewModel<SettingsRepository> {
    public String uid;
    public Device device;
    public AdvancedSettings advancedSettings;

    /** 1 while the picture is turned upside down. */
    public ObservableField<Integer> rotate = new ObservableField<>(0);
    /** 0 for 50 Hz, 1 for 60 Hz. */
    public ObservableField<Integer> antiFlicker = new ObservableField<>(0);
    /** The environment mode: 0 auto, 1 indoor, 2 outdoor. */
    public ObservableField<Integer> env = new ObservableField<>(0);
    /** 1 while the night light is on. */
    public ObservableField<Integer> light = new ObservableField<>(0);

    /**
     * Both anti-flicker marks start visible. The first anti-flicker click leaves just one of them
     * shown, and the night content starts hidden.
     */
    public ObservableField<Integer> antiFlickerVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> antiFlicker50Visibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> antiFlicker60Visibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> evModeVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> envContentVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> nightContentVisibility = new ObservableField<>(View.GONE);

    public DeviceSettingVideoViewModel(@NonNull Application application, SettingsRepository repository) {
        super(application, repository);
    }

    public DeviceSettingVideoViewModel(@NonNull Application application) {
        super(application);
    }

    /** The night light as the device info reports it: any mode but 0 is on. */
    public void lightLogic(int lightmode) {
        // For example, a lightmode of 2 gives 1, and 0 gives 0.
        light.set(lightmode == 0 ? 0 : 1);
    }

    /**
     * Sets the shown mode only; unlike setEnv, nothing is sent to the camera.
     */
    public void getEnv(int envMode) {
        env.set(envMode);
    }

    public BindingCommand<Void> rotateOnClickCommand = new BindingCommand<>(() -> {
        // Flips 0 and 1, then sends the new value to setVideoFlips.
        rotate.set(rotate.get() == 0 ? 1 : 0);
        advancedSettings.setVideoFlips(rotate.get());
    });

    public BindingCommand<Void> antiFlickerOnClickCommand = new BindingCommand<>(() -> {
        // For example, 0 becomes 1 (60 Hz): the 50 mark is hidden, the 60 mark shown, and
        // setAcPowerFreq(1) is sent.
        antiFlicker.set(antiFlicker.get() == 1 ? 0 : 1);
        antiFlicker50Visibility.set(antiFlicker.get() == 1 ? View.GONE : View.VISIBLE);
        antiFlicker60Visibility.set(antiFlicker.get() == 1 ? View.VISIBLE : View.GONE);
        advancedSettings.setAcPowerFreq(antiFlicker.get());
    });

    public BindingCommand<Void> envAutoOnClickCommand = new BindingCommand<>(() -> setEnv(0));
    public BindingCommand<Void> envIndoorOnClickCommand = new BindingCommand<>(() -> setEnv(1));
    public BindingCommand<Void> envOutdoorOnClickCommand = new BindingCommand<>(() -> setEnv(2));

    /**
     * Shared by the three environment commands: it marks the mode and sends it.
     */
    private void setEnv(int mode) {
        env.set(mode);
        advancedSettings.setEnvMode(mode);
    }

    public BindingCommand<Void> nightOnClickCommand = new BindingCommand<>(() -> {
        light.set(light.get() == 0 ? 1 : 0);
        // The new state is also written into device.deviceInfo.lightmode, so a later lightLogic
        // call from that info matches the switch.
        device.deviceInfo.lightmode = light.get();
        advancedSettings.setLight(light.get(), 0);
    });
}
