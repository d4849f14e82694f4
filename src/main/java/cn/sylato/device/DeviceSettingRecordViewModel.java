/*
 * Backs a device recording-settings screen: data-bound fields hold the displayed storage sizes,
 * switch states and row visibilities, click commands change the device's AdvancedSettings, and the
 * uc events tell the view to show dialogs or refresh list selections. The device, uid and
 * advancedSettings fields are read without null checks, so they must be assigned before any
 * command fires or showDeviceInfo runs. Storage figures arrive through the event bus:
 * registerRxBus routes each IoCtrlEvent to IOCtrlResultCallback, which updates advancedSettings
 * sizes and the size texts. The SD switch handler uses the totalSize stored there to choose
 * between closing at once and asking first.
 */
package cn.sylato.device;

import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;

import cn.sylato.UBell.R;
import cn.sylato.device.repository.SettingsRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.IoCtrlEvent;
import cn.sylato.mvvm.binding.command.BindingAction;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;

import com.cysatec.Device;
import com.cysatec.bean.AdvancedSettings;
import com.cysatec.deviceHandle.DeviceUtil;
import com.blankj.utilcode.util.LogUtils;
import com.sylato.IOTC.Packet;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Locale;

public class DeviceSettingRecordViewModel extends BaseAbViewModel<SettingsRepository> {
    /**
     * The instance hash in hex tells apart log lines from several live instances of this view
     * model.
     */
    private final String TAG = "DeviceSettingViewModel@" + Integer.toHexString(this.hashCode());
    public String uid;
    public Device device;
    /**
     * Reads an Integer field as a primitive, treating an unset (null) value as 0 so the size
     * checks in showDeviceInfo never unbox null.
     */
    private static int getObservableInt(ObservableField<Integer> field) {
        Integer value = field.get();
        return value == null ? 0 : value;
    }

    //云存
    public ObservableField<Integer> cloudStorage = new ObservableField<>(0);
    // SD卡存
    public ObservableField<Integer> sdStorage = new ObservableField<>(0);
    //设备总空间
    public ObservableField<Integer> total = new ObservableField<>(0);
    //设备可用空间
    public ObservableField<Integer> available = new ObservableField<>(0);
    //设备总空间
    public ObservableField<String> totalText = new ObservableField<>("");
    //设备可用空间
    public ObservableField<String> availableText = new ObservableField<>("");
    public ObservableField<String> sdTitleText = new ObservableField<>("");
    public ObservableField<String> durationTitle = new ObservableField<>("");

    public ObservableField<Integer> sdVisibility = new ObservableField<>(View.VISIBLE);

    public ObservableField<Integer> cloudVisibility = new ObservableField<>(View.VISIBLE);

    public ObservableField<Integer> sdTipVisibility = new ObservableField<>(View.VISIBLE); //SD卡提示信息

    public ObservableField<Integer> formatVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> cloudDurationVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> totalVisibility = new ObservableField<>(View.VISIBLE);

    public ObservableField<Integer> recordModeVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> aovTimeoutVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> captureModeVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<String> recordModeTitle = new ObservableField<>("");
    public ObservableField<String> aovTimeTitle = new ObservableField<>("");
    public ObservableField<String> durationTip = new ObservableField<>("");

    /**
     * Both record-type rows start hidden; showDeviceInfo reveals exactly one of them from
     * advancedSettings.recordMode and never hides the other.
     */
    public ObservableField<Integer> fullTimeVisibility = new ObservableField<>(View.GONE);
    public ObservableField<Integer> triggerVisibility = new ObservableField<>(View.GONE);
    public ObservableField<Integer> scheduleVisibility = new ObservableField<>(View.VISIBLE);

    /**
     * Selects which branch the record-mode list handler takes, and keeps the record-mode row
     * visible in closeRecordUI.
     */
    public boolean isIpcFullTimeRecord;
    /**
     * Chooses the layout in showDeviceInfo: 0 shows total and free as GB text, any other value
     * hides the total row and shows free space as a percentage. IOCtrlResultCallback reads
     * advancedSettings.sdMemoryDisplay instead of this field.
     */
    public int sdMemoryDisplay;
    public UIChangeObservable uc = new UIChangeObservable();
    public AdvancedSettings advancedSettings;

    /**
     * One-shot events the view observes; Void events just trigger a dialog, and the Integer events
     * carry the list position to mark as selected.
     */
    public static class UIChangeObservable {
        public SingleLiveEvent<Void> showFormatDialogEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Void> dismissWaitDialogEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Void> showNoSdCardDialogEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Void> showCloseSdCardDialogEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Integer> notifyDataSetChangedEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Integer> notifyRecordDataSetChangedEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Integer> aovEventTimeoutDataSetChangedEvent = new SingleLiveEvent<>();
        public SingleLiveEvent<Integer> captureModeDataSetChangedEvent = new SingleLiveEvent<>();
    }


    /**
     * 定时布防命令
     */
    public BindingCommand<Void> scheduleOnClickCommand = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            LogUtils.dTag(TAG, "recordOnClickCommand() DefenceSettingActivity ,uid=" + uid);
            startActivity(cn.sylato.device.tape.DefenceSettingActivity.class, bundle);
        }
    });

    /**
     * SD卡录像Command
     */
    public BindingCommand<Void> sdOnClickCommand = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            // Flips the current flag: any nonzero videoToSd gives 0, and 0 gives 1. The switch
            // state is set before the branch, so in the dialog case it already shows 1 while
            // advancedSettings.videoToSd still holds the old value.
            int value = advancedSettings.videoToSd == 0 ? 1 : 0;
            sdStorage.set(value);
            // A value of 0 is applied and sent at once, and the record-mode and schedule rows
            // hidden by closeRecordUI are shown again when the device qualifies.
            if (value == 0) {
                advancedSettings.videoToSd = value;
                advancedSettings.videoToSd(value);
                if (!DeviceUtil.isQjAovDevice(device.deviceInfo)) {
                    if (DeviceUtil.isT31LNew(device.deviceInfo) || DeviceUtil.isT40L(device.deviceInfo)){
                        recordModeVisibility.set(View.VISIBLE);
                    }
                }
                if (device.deviceInfo.defence == 1 && device.deviceInfo.long_power == 1) {
                    scheduleVisibility.set(View.VISIBLE);
                }
            } else {
                // With no known card size (totalSize 0 or below, as after a status under 100 in
                // IOCtrlResultCallback) the close is applied directly; otherwise the view is asked
                // to show the confirmation dialog.
                if (advancedSettings.totalSize <= 0) {
                    closeRecordUI();
                } else {
                    uc.showCloseSdCardDialogEvent.postCall();
                }
            }
        }

    });

    /**
     * 云存储Command
     */
    public BindingCommand<Void> cloudOnClickCommand = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            // Same toggle rule as the SD switch; the local field is updated after setCloud is
            // sent, and the cloud-duration row is shown only while the value is nonzero.
            int value = advancedSettings.providerCloud == 0 ? 1 : 0;
            cloudStorage.set(value);
            advancedSettings.setCloud(value);
            advancedSettings.providerCloud = value;
            if (value == 0) {
                cloudDurationVisibility.set(View.GONE);
            } else {
                cloudDurationVisibility.set(View.VISIBLE);
            }
        }
    });


    /**
     * 强制格式化磁盘Command
     */
    public BindingCommand<Void> formatOnClickCommand = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            uc.showFormatDialogEvent.call();
        }
    });


    public DeviceSettingRecordViewModel(@NonNull Application application) {
        super(application);
    }

    public DeviceSettingRecordViewModel(@NonNull Application application, SettingsRepository model) {
        super(application, model);


    }

    /**
     * AOV Click Command
     */
    public BindingCommand<Integer> aovTimeoutOnClickCommand = new BindingCommand<>((Integer position) -> {
        // Maps list position to the value sent: 1→3, 2→5, 3→10, and 0 or any other position →0.
        // The position, not the mapped value, is posted back to mark the selection.
        int aovTimeoutValue = 0;
        if (position == 1) {
            aovTimeoutValue = 3;
        }
        if (position == 2) {
            aovTimeoutValue = 5;
        }
        if (position == 3) {
            aovTimeoutValue = 10;
        }
        advancedSettings.setAovTimeoutEvent(aovTimeoutValue);
        uc.aovEventTimeoutDataSetChangedEvent.setValue(position);
    });


    /**
     * 录像模式
     */
    public BindingCommand<Integer> listRecordModeOnItemClickCommand = new BindingCommand<>((Integer position) -> {
        // For full-time recording, position 0 is acted on only when dormancyTime is 255; otherwise
        // the tap is ignored and the selection is not refreshed.
        if (isIpcFullTimeRecord) {
            //如果是全天录像
            if (position == 0) {
                if (advancedSettings.dormancyTime == 255) {
                    timeListOnItemClick(1);
                    uc.notifyRecordDataSetChangedEvent.setValue(position);
                }
            } else {
                // A freeSize of 0 stops the change and shows the no-card dialog. Otherwise setDt
                // is sent with 4, and timeListOnItemClick(255) only refreshes the duration list
                // without sending anything further.
                if (advancedSettings.freeSize == 0) {
                    uc.showNoSdCardDialogEvent.postCall();
                } else {
                    advancedSettings.setDt(device.getUid(), 4, getApplication());
                    timeListOnItemClick(255);
                    uc.notifyRecordDataSetChangedEvent.setValue(position);
                }
            }
        } else {
            // Every position is stored with setRecordMode; position 3 also opens
            // DefenceSettingActivity with isRecordPlan true before the mode is sent.
            uc.notifyRecordDataSetChangedEvent.setValue(position);
            if (position == 3){
                Bundle bundle = new Bundle();
                bundle.putString("uid", uid);
                bundle.putBoolean("isRecordPlan", true);
                LogUtils.dTag(TAG, "recordOnClickCommand() DefenceSettingActivity ,uid=" + uid);
                startActivity(cn.sylato.device.tape.DefenceSettingActivity.class, bundle);
            }
            advancedSettings.setRecordMode(position);
        }
    });

    /**
     * 录像间隔
     */
    public BindingCommand<Integer> listIpcRecordOnItemClickCommand = new BindingCommand<>(position -> {
        // Only moves the list selection; nothing is sent to the device.
        uc.notifyRecordDataSetChangedEvent.setValue(position);
    });

    /**
     * 抓拍模式
     */
    public BindingCommand<Integer> captureModeOnItemClickCommand = new BindingCommand<>(position -> {
        // Position 0 maps to uconmode 1 and any other position to 0; the device info is updated
        // before the command is sent so later reads see the new mode.
        int uconMode = position == 0 ? 1 : 0;
        device.deviceInfo.uconmode = uconMode;
        uc.captureModeDataSetChangedEvent.setValue(position);
        advancedSettings.setUConMode(uconMode);
    });

    @Override
    public void registerRxBus() {
        super.registerRxBus();
        // Events are observed on the Android main thread, so the callback's field updates and
        // event calls run there; the subscription is handed to addSubscribe.
        addSubscribe(RxBus.getDefault()
                .toObservable(IoCtrlEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<IoCtrlEvent>() {
                    @Override
                    public void accept(IoCtrlEvent ioCtrlEvent) {
                        LogUtils.d(TAG, ioCtrlEvent.toString());
                        IOCtrlResultCallback(ioCtrlEvent.getCommand(), ioCtrlEvent.getData());
                    }
                }));
    }

    /**
     * SD卡信息命令反馈
     */
    public void IOCtrlResultCallback(int ioCtrlType, byte[] data) {
        switch (ioCtrlType) {
            case 897: {
                // Byte 5 holds the card status. When it is 100, two little-endian ints at offsets
                // 8 and 12 are read, so the payload must then be at least 16 bytes long. A status
                // above 100 changes nothing.
                int sdStatus = data[5];

                if (sdStatus == 100) {
                    advancedSettings.totalSize = Packet.byteArrayToInt_Little(data, 8);
                    advancedSettings.freeSize = Packet.byteArrayToInt_Little(data, 12);
                    if (advancedSettings.sdMemoryDisplay == 1) {
                        // Free share of the card, truncated to a whole percent: free 2048 of total
                        // 8192 gives 0.25·100 = 25, shown as "25%"; the total text is left
                        // unchanged in this mode.
                        int usedPercent = (int) (((double) advancedSettings.freeSize / advancedSettings.totalSize) * 100);
                        availableText.set(usedPercent + "%");
                    } else {
                        // Divides by 1024 and keeps two decimals with an English locale so the
                        // decimal point is always a dot, e.g. 30720 gives "30.00 GB".
                        availableText.set(String.format(Locale.ENGLISH, "%.2f", (advancedSettings.freeSize / 1024f)) + " GB");
                        totalText.set(String.format(Locale.ENGLISH, "%.2f", (advancedSettings.totalSize / 1024f)) + " GB");
                    }
                    uc.dismissWaitDialogEvent.call();
                } else if (sdStatus < 100) {
                    // Only totalSize is cleared; the texts stay as they were and the wait dialog
                    // is not dismissed on this path.
                    advancedSettings.totalSize = 0;
                }
                break;
            }
        }
    }

    /**
     * 关闭录像UI显示
     */
    public void closeRecordUI() {
        // Applies the value 1 locally and sends it to the device, then hides the schedule row and,
        // unless recording is full-time, the record-mode row.
        sdStorage.set(1);
        advancedSettings.videoToSd = 1;
        advancedSettings.videoToSd(1);
        if (!isIpcFullTimeRecord) {
            recordModeVisibility.set(View.GONE);
        }
        scheduleVisibility.set(View.GONE);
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

    /**
     * 显示SD卡信息
     */
    public void showDeviceInfo() {
        // Sizes come from the total and available fields, not from advancedSettings, so those
        // fields must be filled in before this is called.
        int totalSize = getObservableInt(total);
        int freeSize = getObservableInt(available);
        if (sdMemoryDisplay == 0) {
            // Integer division: a total of 525312 or more gives 513 and counts as unformatted, as
            // do totals and free sizes that are both negative. A total of 30436 gives 29, passes,
            // and is shown as "29.72 GB".
            if ((totalSize / 1024) > 512 || (totalSize < 0 && freeSize < 0)) { //SD卡未格式化
                totalText.set(getString(R.string.setting_storage_noformat));
                availableText.set(getString(R.string.setting_storage_noformat));
            } else {
                // In GB mode either size being 0 counts as not mounted; the percent branch below
                // checks only the total, which also keeps its division from dividing by zero.
                if (totalSize == 0 || freeSize == 0) {//未识别到SD卡
                    totalText.set(getString(R.string.setting_storage_not_mounted));
                    availableText.set(getString(R.string.setting_storage_not_mounted));
                } else {
                    totalText.set(String.format(Locale.ENGLISH, "%.2f", (totalSize / 1024f)) + " GB");
                    availableText.set(String.format(Locale.ENGLISH, "%.2f", (freeSize / 1024f)) + " GB");
                }
            }
        } else {
            totalVisibility.set(View.GONE);
            if ((totalSize / 1024) > 512 || (totalSize < 0 && freeSize < 0)) { //SD卡未格式化
                availableText.set(getString(R.string.setting_storage_noformat));
            } else {
                if (totalSize == 0) {//未识别到SD卡
                    availableText.set(getString(R.string.setting_storage_not_mounted));
                } else {
                    // Free space as a percentage of the total, two decimals: 7608 free of 30436
                    // gives "25.00%".
                    String percent = String.format(Locale.US, "%.2f", (double) freeSize / totalSize * 100);
                    availableText.set(percent + "%");
                }
            }
        }
        // The switches are refreshed from advancedSettings on each call, overriding any earlier
        // local state.
        cloudStorage.set(advancedSettings.providerCloud);
        sdStorage.set(advancedSettings.videoToSd);

        switch (advancedSettings.recordMode) {
            case 0:
                fullTimeVisibility.set(View.VISIBLE);
                break;
            default:
                triggerVisibility.set(View.VISIBLE);
                break;
        }
        // An owner value of 0 hides the format button.
        if (device.deviceInfo.owner == 0) {
            formatVisibility.set(View.GONE);
        }
    }
    public void timeListOnItemClick(int position) {//模式列表
        // 255 only moves the selection in the duration list; the full-time record-mode handler
        // uses it after it has already sent its own setDt.
        if (position == 255) {
            uc.notifyDataSetChangedEvent.setValue(position);
        } else {
            uc.notifyDataSetChangedEvent.setValue(position);
            boolean t31l = DeviceUtil.isT31LNew(device.deviceInfo);
            boolean t40l = DeviceUtil.isT40L(device.deviceInfo);
            // The firmware check takes the third dot-separated part, so "1.2.11" qualifies while
            // "1.2.9" does not; a version with fewer than three parts or a non-numeric third part
            // throws.
            if (t31l || t40l || (device.deviceInfo.firmwareVersion != null && Integer.parseInt(device.deviceInfo.firmwareVersion.split("\\.")[2]) >= 11) || device.deviceInfo.record_plan == 1) {
                int dt = 5;
                //录像时长为5s、10s、20s、30s
                switch (position) {
                    case 0:
                        dt = 5;
                        break;
                    case 1:
                        dt = 10;
                        break;
                    case 2:
                        dt = 20;
                        break;
                    case 3:
                        dt = 30;
                        break;
                    default:
                        dt = 0;
                        break;
                }

                if (t31l || t40l) {
                    advancedSettings.setRecordDuration(dt);
                    device.deviceInfo.recduration = dt;
                } else {
                    // This condition is true in the same cases where the fallback branch below
                    // sends position + 1, so both paths use the same index rule. For example,
                    // position 2 becomes dt 3.
                    if ((!device.deviceInfo.is4GDevice || advancedSettings.compareVer(advancedSettings.firmwareVersion, "7.53"))
                            && (advancedSettings.compareVer(advancedSettings.firmwareVersion, "7.53") || device.deviceInfo.deviceType < 3
                            || advancedSettings.compareVer(advancedSettings.firmwareVersion4G, "1.29"))) {
                        dt = position + 1;
                    } else if (Integer.parseInt(device.advancedSettings.firmwareVersion.split("\\.")[2]) >= 11 && device.deviceInfo.is4GDevice && position == 3) {
                        dt = 4;
                    } else {
                        dt = position;
                    }
                    advancedSettings.setDt(device.getUid(), dt, getApplication());
                }
            } else if (!device.deviceInfo.is4GDevice || advancedSettings.compareVer(advancedSettings.firmwareVersion, "7.53")) {
                if ((advancedSettings.compareVer(advancedSettings.firmwareVersion, "7.53") || device.deviceInfo.deviceType < 3)) {
                    advancedSettings.setDt(device.getUid(), position + 1, getApplication());
                } else {
                    if (advancedSettings.compareVer(advancedSettings.firmwareVersion4G, "1.29")) {
                        advancedSettings.setDt(device.getUid(), position + 1, getApplication());
                    } else {
                        advancedSettings.setDt(device.getUid(), position, getApplication());
                    }
                }
            } else {
                advancedSettings.setDt(device.getUid(), position, getApplication());
            }
        }
    }
}
