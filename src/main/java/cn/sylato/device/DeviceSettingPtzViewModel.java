/*
 * Holds the bindable state for the PTZ settings screen: row visibilities and the AI-tracking
 * switch value. Its click commands only post one-shot events, and DeviceSettingPtzActivity
 * observes them and shows dialogs or sends device commands. The activity sets device,
 * advancedSettings and uid, then calls showDeviceInfo to sync the switch.
 */
package cn.sylato.device;

import android.app.Application;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;

import cn.sylato.device.repository.SettingsRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mvvm.binding.command.BindingAction;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;

import com.cysatec.Device;
import com.cysatec.bean.AdvancedSettings;

public class DeviceSettingPtzViewModel extends BaseAbViewModel<SettingsRepository> {
    private final String TAG = "DeviceSettingViewModel@" + Integer.toHexString(hashCode());
    public Device device;
    public AdvancedSettings advancedSettings;
    public byte[] settingData;
    public String uid;

    public ObservableField<Integer> aiVisibility = new ObservableField<Integer>(View.VISIBLE);//ai检测是否显示
    public ObservableField<Integer> speedVisibility = new ObservableField<Integer>(View.VISIBLE);//云台转速是否显示
    public ObservableField<Integer> calibrationVisibility = new ObservableField<Integer>(View.VISIBLE);//云台校准是否显示

    /**
     * 0 means off and 1 means on. It is set here from the device and flipped by the activity's
     * AI-tracking handler.
     */
    public ObservableField<Integer> aiTrackingChecked = new ObservableField<>(0);

    // UI声明一对一的发布者
    public UIChangeObservable uc = new UIChangeObservable();

    /**
     * Each event carries no useful payload and only signals the view to act.
     */
    public class UIChangeObservable {
        public SingleLiveEvent<Void> showCalibrationDialogEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Integer> aiTrackOnClickEvent = new SingleLiveEvent<>();
    }

    /**
     * AI跟踪点击
     */
    public BindingCommand aiTraceOnClickCommand = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            // Posts the click without changing any state. The activity reads aiTrackingChecked to
            // decide which way to toggle.
            uc.aiTrackOnClickEvent.postCall();
        }
    });

    /**
     * 云台校准
     */
    public BindingCommand ptzOnClickCommand = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            // Only posts the event. The activity handles the flag and the dialog.
            uc.showCalibrationDialogEvent.postCall();
        }
    });

    public DeviceSettingPtzViewModel(@NonNull Application application, SettingsRepository repository) {
        super(application);

    }

    public DeviceSettingPtzViewModel(@NonNull Application application) {
        super(application);
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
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

    @Override
    public void registerRxBus() {
        super.registerRxBus();
    }

    // IOCtrl结果回调
    public void IOCtrlResultCallback(int sid, int channel, int command, byte[] data, int len) {

    }

    /**
     * Requires device to be set first. It copies humanTrace from the device's advanced settings
     * into the switch value.
     */
    public void showDeviceInfo() {
        //同步AI跟踪开关状态
        aiTrackingChecked.set(device.advancedSettings.humanTrace);
    }

}
