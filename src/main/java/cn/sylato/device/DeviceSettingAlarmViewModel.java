/*
 * Drives the alarm-detection settings of one camera on a device: human, car and motion detection,
 * a master switch and an entry to the alarm-zone screen. Each click command changes flags on the
 * shared advancedSettings object through the setXChecked helpers. Those helpers both write the
 * local field and call the matching setter. refreshAllState then derives every visibility field
 * and the master switch from those flags, and a sticky SettingShowAlarmTxtEvent is posted.
 * cameraIndex 0 selects front-camera fields and 1 selects rear-camera fields. device and
 * advancedSettings must be assigned before initView or any click, because the helpers read
 * device.deviceInfo and advancedSettings directly.
 */
package cn.sylato.device;

import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;

import cn.sylato.device.repository.SettingsRepository;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.SettingShowAlarmTxtEvent;
import cn.sylato.mvvm.binding.command.BindingAction;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.bus.RxBus;

import com.cysatec.Device;
import com.cysatec.bean.AdvancedSettings;
import com.cysatec.deviceHandle.DeviceUtil;

public class DeviceSettingAlarmViewModel extends BaseAbViewModel<SettingsRepository> {
    public String uid;
    /**
     * 0 means the front camera and 1 the rear; the checks below pick fields by this value.
     */
    public int cameraIndex;
    public Device device;
    public AdvancedSettings advancedSettings;
    //总开关
    public ObservableField<Integer> enableChecked = new ObservableField<>(0);
    //人形选择框
    public ObservableField<Integer> humanCheckedVisibility = new ObservableField<>(View.VISIBLE);
    //车辆选择框
    public ObservableField<Integer> carCheckedVisibility = new ObservableField<>(View.VISIBLE);
    //运动选择框
    public ObservableField<Integer> motionCheckedVisibility = new ObservableField<>(View.VISIBLE);
    //运动检测
    public ObservableField<Integer> motionVisibility = new ObservableField<>(View.VISIBLE);
    //人形检测
    public ObservableField<Integer> humanVisibility = new ObservableField<>(View.VISIBLE);
    //车辆检测
    public ObservableField<Integer> carVisibility = new ObservableField<>(View.VISIBLE);
    //报警区域设置
    public ObservableField<Integer> zoneVisibility = new ObservableField<>(View.VISIBLE);

    public DeviceSettingAlarmViewModel(@NonNull Application application, SettingsRepository repository) {
        super(application, repository);
    }

    public DeviceSettingAlarmViewModel(@NonNull Application application) {
        super(application);
    }

    public BindingCommand<Void> enableOnClickCommand = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            if (device != null) {
                // When the switch is off (0 or null), the camera's defaults are turned on; when it
                // is on, every option is cleared. enableChecked is then recomputed from the
                // options, so it ends at 1 only if some option really got set.
                if (enableChecked.get() == null || enableChecked.get() != 1)
                    applyDefaultChecked();
                else
                    setAllChecked(false);

                refreshAllState();
                RxBus.getDefault().postSticky(new SettingShowAlarmTxtEvent());
            }
        }
    });
    public BindingCommand<Void> humanOnClickCommand = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            if (device != null) {
                boolean mutuallyExclusive = isHumanMotionMutuallyExclusive();
                // 人形与运动选项互斥: 若当前已开启人形，则不再重复设置（忽略当前点击）
                if (mutuallyExclusive && isHumanChecked())
                    return;
                // 人形与运动选项互斥: 若当前开启了运动，则先将运动置成false
                if (mutuallyExclusive && isMotionChecked())
                    setMotionChecked(false);
                // In exclusive mode, reaching this line means human was off, so it is set on;
                // otherwise it toggles. For example, on the front camera in ivs mode with human
                // on, the modes are not exclusive, so the click turns human off.
                setHumanChecked(mutuallyExclusive || !isHumanChecked());

                refreshAllState();
                RxBus.getDefault().postSticky(new SettingShowAlarmTxtEvent());
            }
        }
    });

    public BindingCommand<Void> carOnClickCommand = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            if (device != null) {
                // When car detection is unsupported the toggle is skipped, but the refresh and the
                // event still run.
                if (isCarSupported())
                    setCarChecked(!isCarChecked());

                refreshAllState();
                RxBus.getDefault().postSticky(new SettingShowAlarmTxtEvent());
            }
        }
    });
    public BindingCommand<Void> motionOnClickCommand = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            if (device != null) {
                boolean mutuallyExclusive = isHumanMotionMutuallyExclusive();
                // 人形与运动选项互斥: 若当前已开启运动，则不再重复设置（忽略当前点击）
                if (mutuallyExclusive && isMotionChecked())
                    return;
                // Exclusive mode reaches here only with motion off, so motion is turned on and
                // human is cleared below. Otherwise motion toggles and human is left alone.
                setMotionChecked(mutuallyExclusive || !isMotionChecked());
                // 人形与运动选项互斥: 若当前开启了运动选项，则人形选项置成false
                if (mutuallyExclusive)
                    setHumanChecked(false);

                refreshAllState();
                RxBus.getDefault().postSticky(new SettingShowAlarmTxtEvent());
            }
        }
    });
    public BindingCommand<Void> zoneOnClickCommand = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            // On the rear camera in private mode a tip is shown instead of opening the zone
            // screen.
            if (cameraIndex == 1 && device.deviceInfo.private_mode == 1) {
                showToast(cn.sylato.settings.R.string.player_private_tip);
                return;
            }

            // The zone screen receives the uid and camera index under the keys "uid" and
            // "camtype".
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            bundle.putInt("camtype", cameraIndex);
            startActivity(DeviceSettingZoneActivity.class, bundle);
        }
    });

    public void initView() {
        // refreshT33State runs second so that its GONE values for motion and zone override the
        // zone visibility computed by refreshAllState.
        refreshAllState();
        refreshT33State();
    }

    private void refreshT33State() {
        // For an isT33AOVInCar device on the front camera, the motion row and zone entry are
        // hidden; nothing in this class sets motionVisibility back to VISIBLE.
        if (DeviceUtil.isT33AOVInCar(device.deviceInfo) && cameraIndex == 0) {
            motionVisibility.set(View.GONE);
            zoneVisibility.set(View.GONE);
        }
    }

    private void refreshAllState() {
        humanVisibility.set(View.VISIBLE);
        carVisibility.set(isCarSupported() ? View.VISIBLE : View.GONE);
        humanCheckedVisibility.set(isHumanChecked() ? View.VISIBLE : View.GONE);
        carCheckedVisibility.set(isCarChecked() ? View.VISIBLE : View.GONE);
        motionCheckedVisibility.set(isMotionChecked() ? View.VISIBLE : View.GONE);
        // The master switch is not stored separately; it is 1 whenever hasAnyChecked is true.
        enableChecked.set(hasAnyChecked() ? 1 : 0);
        refreshZoneVisibility();
    }

    private void refreshZoneVisibility() {
        // The zone entry needs dt_area == 1 and motion on. In that case, on the front camera of an
        // isT33AOVInCar device the current value is left unchanged, so it stays GONE after
        // refreshT33State.
        if (device.deviceInfo.dt_area == 1 && isMotionChecked()) {
            if (!DeviceUtil.isT33AOVInCar(device.deviceInfo) || cameraIndex == 1) {
                zoneVisibility.set(View.VISIBLE);
            }
        } else {
            zoneVisibility.set(View.GONE);
        }
    }

    private boolean hasAnyChecked() {
        // This case ignores motion, matching its hidden motion row.
        if (DeviceUtil.isT33AOVInCar(device.deviceInfo) && cameraIndex == 0) {
            return isHumanChecked() || isCarChecked();
        } else {
            return (isHumanChecked() || isMotionChecked() || isCarChecked());
        }
    }

    /**
     * Rear camera gets motion only; a front camera with car support gets human and car, leaving
     * motion as it was; a front camera without car support gets human only.
     */
    private void applyDefaultChecked() {
        // 后置摄像头默认只开启运动检测
        if (cameraIndex == 1) {
            setMotionChecked(true);
            setHumanChecked(false);
        }
        else {
            // 支持车辆检测时，默认同时开启人形&车辆
            if (isCarSupported()) {
                setCarChecked(true);
                setHumanChecked(true);
            }
            // 否则默认只开启人形
            else {
                setHumanChecked(true);
                setMotionChecked(false);
            }
        }
    }

    // 人形与运动选项互斥（后置摄像头或非ivs模式时互斥）
    private boolean isHumanMotionMutuallyExclusive() {
        return cameraIndex == 1 || !isIvsMode();
    }

    // 是否支持车辆检测（仅前置且ivs模式支持车辆检测）
    private boolean isCarSupported() {
        return cameraIndex == 0 && isIvsMode();
    }

    // 是否是ivs模式
    private boolean isIvsMode() {
        return advancedSettings.isSupportIvs;
    }

    // 人形是否选中
    private boolean isHumanChecked() {
        // The rear camera reads rearPersonDetEnable; any value other than 1 counts as unchecked.
        return cameraIndex == 0 ? (advancedSettings.humanDet == 1)
                : (advancedSettings.rearPersonDetEnable == 1);
    }

    // 车辆是否选中
    private boolean isCarChecked() {
        return isCarSupported() && advancedSettings.carDetect == 1;
    }

    // 运动是否选中
    private boolean isMotionChecked() {
        // 支持新运动开关
        if (device.deviceInfo.uboxProNewFunction != 0) {
            // With uboxProNewFunction nonzero the toggle fields are read; otherwise motion counts
            // as on when its sensitivity is above 0.
            return (cameraIndex == 0) ? (advancedSettings.frontMotionToggle == 1)
                    : (advancedSettings.rearMotionToggle == 1);
        } else {
            return (cameraIndex == 0) ? (advancedSettings.motionSensitivity > 0)
                    : (advancedSettings.rearMotionSensitivity > 0);
        }
    }

    // 设置所有选项选中与否
    private void setAllChecked(boolean isChecked) {
        setHumanChecked(isChecked);
        setMotionChecked(isChecked);
        // setCarChecked checks support again itself.
        if (isCarSupported()) {
            setCarChecked(isChecked);
        }
    }

    // 设置人形选项选中与否
    private void setHumanChecked(boolean isChecked) {
        if (cameraIndex == 0) {
            advancedSettings.humanDet = isChecked ? 1 : 0;
            // In ivs mode the type is packed with car in bit 1 and human in bit 0 and sent for
            // camera 0; for example carDetect 1 and humanDet 0 gives 2. Otherwise setHumanDet
            // sends the human, trace and rear person values together.
            if (isIvsMode())
                advancedSettings.setIvsType((advancedSettings.carDetect << 1) | advancedSettings.humanDet, 0);
            else
                advancedSettings.setHumanDet(advancedSettings.humanDet, advancedSettings.humanTrace, advancedSettings.rearPersonDetEnable);
        } else {
            advancedSettings.rearPersonDetEnable = isChecked ? 1 : 0;
            // The rear side packs rearCarDetect and rearPersonDetEnable the same way and passes 1
            // as the camera argument.
            if (isIvsMode())
                advancedSettings.setIvsType((advancedSettings.rearCarDetect << 1) | advancedSettings.rearPersonDetEnable, 1);
            else
                advancedSettings.setHumanDet(advancedSettings.humanDet, advancedSettings.humanTrace, advancedSettings.rearPersonDetEnable);
        }
    }

    // 设置车辆选项选中与否
    private void setCarChecked(boolean isChecked) {
        if (isCarSupported()) {
            advancedSettings.carDetect = isChecked ? 1 : 0;
            // This sends the same packing as the front branch of setHumanChecked; for example,
            // both flags on gives 3.
            advancedSettings.setIvsType((advancedSettings.humanDet | (advancedSettings.carDetect << 1)), 0);
        }
    }

    // 设置运动选项选中与否
    private void setMotionChecked(boolean isChecked) {
        // 支持新运动开关
        if (device.deviceInfo.uboxProNewFunction != 0) {
            // The toggle is sent and then mirrored into the local field, so that isMotionChecked
            // reads the new state at once.
            if (cameraIndex == 0) {
                advancedSettings.setFrontMotionToggle(isChecked ? 1 : 0);
                advancedSettings.frontMotionToggle = isChecked ? 1 : 0;
            } else {
                advancedSettings.setRearMotionToggle(isChecked ? 1 : 0);
                advancedSettings.rearMotionToggle = isChecked ? 1 : 0;
            }
        } else {
            // Older devices encode on as sensitivity 3 and off as 0. The toggle field is kept in
            // step so both forms agree.
            int value = isChecked ? 3 : 0;
            if (cameraIndex == 0) {
                advancedSettings.motionSensitivity = value;
                advancedSettings.setMotionDetect(value);
                advancedSettings.frontMotionToggle = isChecked ? 1 : 0;
            } else {
                advancedSettings.rearMotionSensitivity = value;
                // The rear camera passes 1 as the second argument of setMotionDetect.
                advancedSettings.setMotionDetect(value, 1);
                advancedSettings.rearMotionToggle = isChecked ? 1 : 0;
            }
        }
    }
}
