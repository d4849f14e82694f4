/*
 * Holds the state and commands for the time settings screen. The activity must fill uid, device
 * and advancedSettings before any command runs. A click in the time-format list posts the position
 * back to the activity and writes it into advancedSettings. The sync button sends the timezone and
 * DST flag to the device through setTimeZoneAP. Outside AP mode it also reports the app time
 * difference and DST flag to the server. An RxBus subscription routes IoCtrlEvent replies into
 * IOCtrlResultCallback, which shows a toast for the AP time-sync reply.
 */
package cn.sylato.device;

import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;

import cn.sylato.UbiaApplication;
import cn.sylato.device.repository.SettingsRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.IoCtrlEvent;
import cn.sylato.mvvm.binding.command.BindingAction;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.binding.command.BindingConsumer;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.mvvm.utils.Utils;
import cn.sylato.settings.R;
import cn.sylato.util.DateUtil;
import cn.sylato.util.ResourceUtil;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.CommToastUtil;

import com.cysatec.Device;
import com.cysatec.bean.AdvancedSettings;
import com.blankj.utilcode.util.LogUtils;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.BaseResponse;
import com.sylato.serverapi.type.UbiaApiType_DeviceUpdateRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class DeviceSettingTimeViewModel extends BaseAbViewModel<SettingsRepository> {
    private final String TAG = "DeviceSettingViewModel@" + Integer.toHexString(hashCode());

    /**
     * The activity observes these events: one drives the list redraw and the other the success
     * toast.
     */
    public UIChangeObservable uc = new UIChangeObservable();
    //夏令时(0,1)
    public ObservableField<Integer> daylight = new ObservableField<>(0);
    //同步时间、时间格式的可见性
    public ObservableField<Integer> syncTimeVisibility = new ObservableField<>(0);//同步时间
    public ObservableField<Integer> timeFormatVisibility = new ObservableField<>(0);//时间格式
    //设备 UID
    public String uid;
    //设备实例
    public Device device;
    /**
     * This is the same object as device.advancedSettings, which the activity assigns, so writes
     * here change the device's own settings instance.
     */
    public AdvancedSettings advancedSettings;

    public byte[] settingData;

    public DeviceSettingTimeViewModel(@NonNull Application application, SettingsRepository repository) {
        super(application);
    }
    public DeviceSettingTimeViewModel(@NonNull Application application) {
        super(application);
    }
    //点击设置时间格式列表
    public BindingCommand<Integer> timeFormatListOnItemClickCommand = new BindingCommand<>(new BindingConsumer<Integer>() {
        @Override
        public void call(Integer integer) {
            // The redraw event is posted first, then the same position goes to the field and to
            // setTimeFormat, e.g. 1 for the second time_format entry.
            uc.notifyDataSetChangedEvent.setValue(integer);//刷新
            advancedSettings.timeFormat = integer;
            advancedSettings.setTimeFormat(integer);
        }
    });

    public class UIChangeObservable {
        //刷新
        public SingleLiveEvent<Integer> notifyDataSetChangedEvent = new SingleLiveEvent<>();
        //同步成功
        public SingleLiveEvent<Void> showToastEvent = new SingleLiveEvent<>();
    }

    //同步时间 点击事件
    public BindingCommand syncTimeOnClickCommand = new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            // When isCN holds, DST is forced off in both the toggle and the value handed to
            // setTimeZoneAP. Otherwise the toggle's current 0 or 1 is used.
            if (UbiaUtil.isCN(DeviceSettingTimeViewModel.this.getApplication())) {
                daylight.set(0);
                advancedSettings.setTimeZoneAP(getApplication(), 0);
            } else {
                advancedSettings.setTimeZoneAP(getApplication(), daylight.get());
            }
            // In AP mode only setTimeZoneAP runs; the server update is skipped.
            if (!UbiaUtil.isAPMode(UbiaApplication.context))
                updateDaylight();
        }
    });


    //更新设备在服务器的属性
    private void updateDaylight() {
        UbiaApiType_DeviceUpdateRequest request = new UbiaApiType_DeviceUpdateRequest();
        // The millisecond difference from DateUtil is sent as a decimal string, e.g. 28800000
        // becomes "28800000".
        long appTimeDiffMillis = DateUtil.getAppTimeDiff();
        LogUtils.dTag(TAG, "updateDaylight appTimeDiffMillis:" + appTimeDiffMillis);
        request.time_diff = "" + appTimeDiffMillis;
        // This runs after the click handler may have reset daylight, so in the CN case 0 is always
        // reported.
        request.enable_dst = daylight.get();
        request.device_uid = uid;
        // The request runs on the IO scheduler and both consumers run on the main thread, where
        // dismissDialog touches the UI.
        ServerApiClient.getApiService().callDeviceUpdate(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse response) {
                        //隐藏"正在处理"进度条
                        dismissDialog();
                        // A null response still closes the dialog; only the message log is
                        // skipped.
                        if (response != null) {
                            Log.d(TAG, "updateDaylight response:" + response.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        //隐藏"正在处理"进度条
                        dismissDialog();
                        // On failure only the message and cause are logged; no retry or user
                        // notice follows.
                        Log.d(TAG, "updateDaylight throwable:" + throwable.getMessage() + "," + throwable.getCause());
                    }
                });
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
    public void onCreate() {
        super.onCreate();
    }


    // 注册RxBus
    @Override
    public void registerRxBus() {
        super.registerRxBus();
        // Each bus IoCtrlEvent is delivered on the main thread and unpacked field by field into
        // IOCtrlResultCallback.
        addSubscribe(RxBus.getDefault().toObservable(IoCtrlEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<IoCtrlEvent>() {
                    @Override
                    public void accept(IoCtrlEvent ioCtrlEvent) {
                        Log.d(TAG, ioCtrlEvent.toString());
                        DeviceSettingTimeViewModel.this.IOCtrlResultCallback(ioCtrlEvent.getSid(), ioCtrlEvent.getChannel(),
                                ioCtrlEvent.getCommand(), ioCtrlEvent.getData(), ioCtrlEvent.getLen());
                    }
                }));

    }

    public void IOCtrlResultCallback(int sid, int channel, int command, byte[] data, int len) {
        // Only command 41 is acted on, by showing the AP time-sync success toast; every other
        // command is ignored.
        switch (command) {
            case 41:
                CommToastUtil.showToast(Utils.getContext(), ResourceUtil.getStr(R.string.setting_AP_sync_time_success), Toast.LENGTH_SHORT, 2);
                break;
        }
    }
}
