/*
 * Holds the device's uid, Device object and the editable name for the rename screen, and sends the
 * rename to the server. The apply command rejects blank input, and otherwise calls
 * updateDeviceName with the trimmed text. The request runs on an IO thread and its result is
 * handled on the main thread. On success the name field and the cached nickname are updated, and
 * every outcome is reported through showToastEvent. When an app-background event arrives on RxBus,
 * the device settings screens are closed.
 */
package cn.sylato.device;

import android.annotation.SuppressLint;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;

import cn.sylato.device.repository.SettingsRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.AppOnBackgroundEvent;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.settings.R;
import cn.sylato.util.ActivityManager;

import com.cysatec.Device;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_DeviceUpdateRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class DeviceSettingDeviceNameViewModel extends BaseAbViewModel<SettingsRepository> {
    /**
     * The tag includes the instance hash so log lines from different view model instances can be
     * told apart.
     */
    private final String TAG = DeviceSettingDeviceNameViewModel.class.getSimpleName() + "@" + Integer.toHexString(
            this.hashCode());
    /**
     * Set by the Activity on load, by the dropdown, and again after a successful update.
     */
    public ObservableField<String> deviceName = new ObservableField<>("");
    public String uid;
    public Device device;

    public UIChangeObservable uc = new UIChangeObservable();

    /**
     * The Activity observes these one-shot events to show toasts and to close itself.
     */
    public static class UIChangeObservable {
        public SingleLiveEvent<String> showToastEvent = new SingleLiveEvent<String>();
        public SingleLiveEvent<Void> finishEvent = new SingleLiveEvent<Void>();
    }

    public BindingCommand<Void> applyOnClickCommand = new BindingCommand<>(() -> {
        String name = deviceName.get();
        // Whitespace-only input counts as empty, so "   " shows the prompt, while " Garage " is
        // sent as "Garage".
        if(TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
            uc.showToastEvent.setValue(getString(R.string.add_input_name));
            return;
        }
        updateDeviceName(name.trim());
    });


    public DeviceSettingDeviceNameViewModel(@NonNull Application application, SettingsRepository repository) {
        super(application);

    }

    public DeviceSettingDeviceNameViewModel(@NonNull Application application) {
        super(application);
    }

    //注意：这里重写注册事件的方法
    @Override
    public void registerRxBus() {
        super.registerRxBus();
        // Observed on the main thread because finishing activities must happen on the UI thread.
        addSubscribe(RxBus.getDefault().toObservable(AppOnBackgroundEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appOnBackgroundEvent -> {
                    // Closes the device settings screens and then this rename screen when the app
                    // goes to the background.
                    ActivityManager.getAppManager().finishAllActivityAbout(DeviceSettingActivity.class);
                    ActivityManager.getAppManager().finishActivity(DeviceSettingDeviceNameActivity.class);
                }));
    }

    @SuppressLint("CheckResult")
    public void updateDeviceName(String name) {
        // The dialog is shown before the request, and both the result and error callbacks dismiss
        // it, so it never stays open.
        showDialog();
        UbiaApiType_DeviceUpdateRequest request = new UbiaApiType_DeviceUpdateRequest();
        request.name = name;
        request.device_uid = uid;
        ServerApiClient.getApiService().callDeviceUpdate(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    dismissDialog();
                    // Only a non-null response with code 0 counts as success; any other code shows
                    // the failure toast.
                    if(response != null && response.getCode() == 0) {
                        deviceName.set(name);
                        if (device!=null && device.deviceInfo != null){
                            // Updates the Device object looked up in initData so its stored
                            // nickname matches the new name.
                            device.deviceInfo.nickName = name;
                        }
                        // The Activity compares against this exact string to choose the success
                        // toast variant.
                        uc.showToastEvent.setValue(getString(R.string.main_share_change_successful));
                    } else {
                        uc.showToastEvent.setValue(getString(R.string.setting_fail));
                    }
                }, throwable->{
                    dismissDialog();
                    // Network or parsing errors are logged and reported with the same failure
                    // toast as a non-zero code.
                    Log.d(TAG, "updateDeviceName throwable:" + throwable.getMessage() + "," + throwable.getCause());
                    uc.showToastEvent.setValue(getString(R.string.setting_fail));
                });
    }
}
