/*
 * Backs the audio settings screen: a microphone mute toggle and a volume reset. Reset shows a
 * dialog and sends the current input and output values. When command 281 arrives with a reset
 * pending, advanced settings are requested again. The response fills input and output from two
 * fixed bytes, clears the pending flag, shows a success toast and dismisses the dialog. isReset is
 * the only state linking these steps.
 */
package cn.sylato.device;

import android.app.Application;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;

import cn.sylato.UbiaApplication;
import cn.sylato.device.repository.SettingsRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.IoCtrlEvent;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.settings.R;
import cn.sylato.util.ResourceUtil;
import cn.sylato.widget.CommToastUtil;

import com.cysatec.Device;
import com.cysatec.bean.AdvancedSettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import com.sylato.IOTC.AVIOCTRLDEFs;

public class DeviceSettingAudioViewModel extends BaseAbViewModel<SettingsRepository> {
    private final String TAG = DeviceSettingAudioViewModel.class.getSimpleName() + "@" + Integer.toHexString(this.hashCode());

    public Device device;
    public AdvancedSettings advancedSettings;
    /**
     * Set by the reset command and cleared when an advanced-settings response arrives; it decides
     * whether command 281 triggers a fresh settings request.
     */
    private boolean isReset;
    public String uid;
    public ObservableField<String> input = new ObservableField<>("");
    public ObservableField<String> output = new ObservableField<>("");
    public ObservableField<Integer> microphoneMuteVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> microphoneVolVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> microphone = new ObservableField<>(View.VISIBLE);
    public UIChangeObservable uc = new UIChangeObservable();

    public BindingCommand<Void> resetOnClickCommand = new BindingCommand<>(() -> {
        isReset = true;
        showDialog();
        // input and output must hold integer text for parseInt, which they do once a settings
        // response has filled them; the third argument 2 is passed as it stands.
        advancedSettings.setAudioVol(
                Integer.parseInt(input.get()),
                Integer.parseInt(output.get()),
                2);
    });
    public BindingCommand<Void> micOnClickCommand = new BindingCommand<>(() -> {
        int micMute = advancedSettings.micMute;
        // Toggles the mute value: micMute 1 gives checked 1, new mute 0 and a visible volume row,
        // while micMute 0 or any other value gives checked 0, new mute 1 and a hidden row;
        // microphone receives checked as 0 or 1.
        int checked = micMute == 1 ? 1 : 0;
        int tempMute = checked ^ 1;
        microphone.set(checked);
        advancedSettings.setMicMute(tempMute);
        advancedSettings.micMute = tempMute;

        if (checked == 0) {
            microphoneVolVisibility.set(View.GONE);
        } else {
            microphoneVolVisibility.set(View.VISIBLE);
        }
    });


    public DeviceSettingAudioViewModel(@NonNull Application application, SettingsRepository repository) {
        super(application, repository);
    }

    public DeviceSettingAudioViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
        addSubscribe(RxBus.getDefault().toObservable(IoCtrlEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<IoCtrlEvent>() {
                    @Override
                    public void accept(IoCtrlEvent event) {
                        Log.d(TAG, event.toString());
                        IOCtrlResultCallback(event.getCommand(), event.getData());
                    }
                }));
    }

    public void IOCtrlResultCallback(int cmd, byte[] result) {
        switch (cmd) {
            case 281: {
                if (isReset) {
                    device.advancedSettings.getAdvancedSettings();
                }
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_RESP:
                // Byte 59 becomes input and byte 58 becomes output, read as signed Java bytes in
                // the range -128 to 127; this runs for every response, not only after a reset, so
                // the toast and dismissal happen each time.
                input.set(String.valueOf(result[59]));
                uc.inputEvent.setValue((int) result[59]);
                output.set(String.valueOf(result[58]));
                uc.outEvent.setValue((int) result[58]);
                isReset = false;
                CommToastUtil.showToast(UbiaApplication.context, ResourceUtil.getStr(R.string.comm_success), 0,
                        2);
                dismissDialog();
                break;
        }
    }

    public static class UIChangeObservable {
        public SingleLiveEvent<Integer> inputEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Integer> outEvent = new SingleLiveEvent<>();
    }
}
