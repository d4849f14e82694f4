/*
 * Backs a motion-detection settings screen: bound ObservableFields hold switch states (0 or 1),
 * row visibilities and labels, and BindingCommands react to taps by changing both those fields and
 * the shared advancedSettings object, then calling its setters. Most commands branch on
 * device.deviceInfo: uboxProNewFunction selects toggle fields (frontRadarToggle,
 * frontMotionToggle) or value fields (pir, motionSensitivity), and incar, is2EyeHunter,
 * isAovDevice and isSupportIvs select which sources and rows apply. After any source is turned
 * off, allClose or aovAllClose checks whether every source for that device kind is off and, if so,
 * closeAllUI collapses the master motion switch. showDeviceInfo rebuilds the whole UI from
 * advancedSettings, and registerRxBus applies results from other screens (alarm text refresh,
 * trigger interval). uid, device and advancedSettings must be set before any command,
 * showDeviceInfo or onResume runs, because these dereference them.
 */
package cn.sylato.device;

import android.app.Application;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;

import cn.sylato.bean.DeviceInfo;
import cn.sylato.device.repository.SettingsRepository;
import cn.sylato.device.tape.DefenceSettingActivity;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.SettingMotionStatusEvent;
import cn.sylato.mv.data.busevent.SettingShowAlarmTxtEvent;
import cn.sylato.mv.data.busevent.SettingTriggerEvent;
import cn.sylato.mvvm.binding.command.BindingAction;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.settings.R;
import cn.sylato.util.UbiaUtil;

import com.cysatec.Device;
import com.cysatec.bean.AdvancedSettings;
import com.cysatec.deviceHandle.DeviceUtil;
import com.blankj.utilcode.util.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * Fields named ...Checked hold 0 or 1 for a switch, fields named ...Visibility hold View.VISIBLE
 * or View.GONE, and the String fields hold labels; every command writes these alongside the
 * matching advancedSettings fields so the screen and the settings object stay in agreement.
 */
public class DeviceSettingMotionViewModel extends BaseAbViewModel<SettingsRepository> {
    /**
     * Adding the identity hash code to the tag keeps log lines from two live instances of this
     * view model apart.
     */
    private final String TAG;
    public String uid;
    /**
     * Every command, showDeviceInfo and onResume read device.deviceInfo without a null check, so
     * this field must be assigned before the screen can be used.
     */
    public Device device;
    /**
     * Set to true on construction and in onResume, and cleared by zoneOnClickCommand just before
     * it opens the zone screen.
     */
    private boolean isPauseShouldStopClient;
    public ObservableField<String> scheduleTitle;
    public ObservableField<String> scheduleNote;
    /**
     * Master motion switch, 1 for on and 0 for off; zoneDisplayVisibility is GONE whenever this is
     * anything other than 1.
     */
    public ObservableField<Integer> motion;
    public ObservableField<Integer> motionContentVisibility;
    public ObservableField<Integer> motionVisibility;
    public ObservableField<Integer> aiVisibility;
    public ObservableField<Integer> ivsRectVisibility;
    public ObservableField<Integer> ivsRectInCarVisibility;
    public ObservableField<Integer> zoneVisibility;
    public ObservableField<Integer> zoneDisplayVisibility;
    public ObservableField<Integer> incarContentVisibility;
    public ObservableField<Integer> gSensVisibility;
    public ObservableField<Integer> preferenceVisibility;
    public ObservableField<Integer> triggerVisibility;
    public ObservableField<Integer> scheduleVisibility;
    public ObservableField<Integer> humanChecked;
    public ObservableField<Integer> carChecked;
    public ObservableField<Integer> petChecked;
    public ObservableField<Integer> bagChecked;
    public ObservableField<Integer> otherChecked;
    public ObservableField<Integer> pirChecked;
    public ObservableField<Integer> frontRadaChecked;
    public ObservableField<Integer> rearRadaChecked;
    public ObservableField<Integer> cameraContentVisibility;
    public ObservableField<Integer> frontAntiContentVisibility;
    public ObservableField<Integer> frontPirContentVisibility;
    public ObservableField<Integer> rearAntiContentVisibility;
    public ObservableField<Integer> rightCameraZoneContentVisibility;
    public ObservableField<Integer> leftCameraZoneContentVisibility;
    public ObservableField<Integer> rightCameraContentVisibility;
    public ObservableField<Integer> humanVisibility;
    public ObservableField<Integer> carVisibility;
    public ObservableField<Integer> petVisibility;
    public ObservableField<Integer> bagVisibility;
    public ObservableField<Integer> motionSensitivityTipVisibility;
    public ObservableField<Integer> antiHumanVisibility;
    public ObservableField<Integer> otherVisibility;
    public ObservableField<Integer> pirVisibility;
    public ObservableField<String> humanTitle;



    public ObservableField<Integer> humanTipVisibility;
    public ObservableField<Integer> aiTrackingChecked;
    public ObservableField<Integer> ivsRectChecked;
    public ObservableField<String> driving;
    public ObservableField<String> parking;
    public ObservableField<String> frontAlarmTxt;
    public ObservableField<String> rearAlarmTxt;
    /**
     * Shared settings object that commands change field by field before calling its setters. Click
     * commands dereference it directly, so it must be assigned before the user can tap; only
     * zoneDisplayVisibility and setZoneVisibility tolerate null.
     */
    public AdvancedSettings advancedSettings;

    public ObservableField<String> frontRadaTxt;
    public ObservableField<String> frontCameraTxt;
    public ObservableField<String> rearCameraTxt;
    public ObservableField<String> pirCameraTxt;

    /**
     * Sets the screen's starting state: the master switch and every detection switch start at 0,
     * most rows start VISIBLE, and the IVS rectangle rows and antiHumanVisibility start GONE until
     * showDeviceInfo or a command changes them.
     */
    public DeviceSettingMotionViewModel(@NonNull Application application, SettingsRepository repository) {
        super(application);
        TAG = "DeviceSettingMotionViewModel@" + Integer.toHexString(hashCode());
        isPauseShouldStopClient = true;
        scheduleTitle = new ObservableField("");
        scheduleNote = new ObservableField("");
        motion = new ObservableField<>(0);
        motionContentVisibility = new ObservableField<>(View.VISIBLE);
        motionVisibility = new ObservableField<>(View.VISIBLE);
        aiVisibility = new ObservableField<>(View.VISIBLE);
        // Both IVS rectangle rows start hidden; no command shown here makes them visible, so only
        // outside code sets them.
        ivsRectVisibility = new ObservableField<>(View.GONE);
        ivsRectInCarVisibility = new ObservableField<>(View.GONE);
        zoneVisibility = new ObservableField<>(View.VISIBLE);
        // Must be created before zoneDisplayVisibility, which receives it as a dependency;
        // assigning it later would hand a null field to that derived value.
        cameraContentVisibility = new ObservableField<>(View.VISIBLE);

        // This derived field is recomputed whenever zoneVisibility, motion,
        // motionContentVisibility or cameraContentVisibility changes.
        // Motion must be 1 for the zone row to show at all. After that,
        // capabilityZoneArming "ON" or "OFF" decides. Otherwise zoneVisibility shows only while
        // both content panels are visible. The same getter is repeated in the second constructor,
        // so keep the two in step.
        zoneDisplayVisibility = new ObservableField<Integer>(zoneVisibility, motion, motionContentVisibility, cameraContentVisibility) {
            @Override
            public Integer get() {
                if (!Integer.valueOf(1).equals(motion.get())) {
                    return View.GONE;
                }
                if (advancedSettings != null) {
                    if ("ON".equals(advancedSettings.capabilityZoneArming)) {
                        return View.VISIBLE;
                    } else if ("OFF".equals(advancedSettings.capabilityZoneArming)) {
                        return View.GONE;
                    }
                }
                // Example: motion 1, no zone capability, motionContentVisibility VISIBLE,
                // cameraContentVisibility GONE gives GONE, whatever zoneVisibility holds.
                return motionContentVisibility.get() == View.VISIBLE && cameraContentVisibility.get() == View.VISIBLE ? zoneVisibility.get() : View.GONE;
            }
        };
        incarContentVisibility = new ObservableField<>(View.VISIBLE);
        gSensVisibility = new ObservableField<>(View.VISIBLE);
        preferenceVisibility = new ObservableField<>(View.VISIBLE);
        triggerVisibility = new ObservableField<>(View.VISIBLE);
        scheduleVisibility = new ObservableField<>(View.VISIBLE);
        humanChecked = new ObservableField<>(0);
        carChecked = new ObservableField<>(0);
        petChecked = new ObservableField<>(0);
        bagChecked = new ObservableField<>(0);
        otherChecked = new ObservableField<>(0);
        pirChecked = new ObservableField<>(0);
        frontRadaChecked = new ObservableField<>(0);
        rearRadaChecked = new ObservableField<>(0);
        frontAntiContentVisibility = new ObservableField<>(View.VISIBLE);
        frontPirContentVisibility = new ObservableField<>(View.VISIBLE);
        rearAntiContentVisibility = new ObservableField<>(View.VISIBLE);
        rightCameraZoneContentVisibility = new ObservableField<>(View.VISIBLE);
        leftCameraZoneContentVisibility = new ObservableField<>(View.VISIBLE);
        rightCameraContentVisibility = new ObservableField<>(View.VISIBLE);
        humanVisibility = new ObservableField<>(View.VISIBLE);
        carVisibility = new ObservableField<>(View.VISIBLE);
        petVisibility = new ObservableField<>(View.VISIBLE);
        bagVisibility = new ObservableField<>(View.VISIBLE);
        motionSensitivityTipVisibility = new ObservableField<>(View.VISIBLE);
        // Only motionClickCommand makes this row visible, on the in-car or 2EyeHunter path when
        // the device is neither a 2EyeHunter nor in IVS car mode.
        antiHumanVisibility = new ObservableField<>(View.GONE);
        otherVisibility = new ObservableField<>(View.VISIBLE);
        pirVisibility = new ObservableField<>(View.VISIBLE);
        // getString is resolved against the application at construction, so this label is fixed in
        // the language active when the view model is created.
        humanTitle = new ObservableField<>(getString(R.string.setting_motion_preference_human));
        humanTipVisibility = new ObservableField<>(View.VISIBLE);
        aiTrackingChecked = new ObservableField<>(0);
        ivsRectChecked = new ObservableField<>(0);
        driving = new ObservableField<>("");
        parking = new ObservableField<>("");
        frontAlarmTxt = new ObservableField<>("");
        rearAlarmTxt = new ObservableField<>("");

        // Unlike the other three camera labels, which start empty and are filled in by
        // showDeviceInfo, this one starts with a fixed tip string.
        frontRadaTxt = new ObservableField<>(getString(R.string.setting_anti_false_alarm_detection_tip));
        frontCameraTxt = new ObservableField<>("");
        rearCameraTxt = new ObservableField<>("");
        pirCameraTxt = new ObservableField<>("");
    }

    /**
     * Gives the same starting values as the two-argument constructor for callers that only provide
     * the Application; super receives only the application in both constructors.
     */
    public DeviceSettingMotionViewModel(@NonNull Application application) {
        super(application);
        TAG = "DeviceSettingMotionViewModel@" + Integer.toHexString(hashCode());
        isPauseShouldStopClient = true;
        scheduleTitle = new ObservableField("");
        scheduleNote = new ObservableField("");
        motion = new ObservableField<>(0);
        motionContentVisibility = new ObservableField<>(View.VISIBLE);
        motionVisibility = new ObservableField<>(View.VISIBLE);
        aiVisibility = new ObservableField<>(View.VISIBLE);
        ivsRectVisibility = new ObservableField<>(View.GONE);
        ivsRectInCarVisibility = new ObservableField<>(View.GONE);
        zoneVisibility = new ObservableField<>(View.VISIBLE);
        cameraContentVisibility = new ObservableField<>(View.VISIBLE);

        zoneDisplayVisibility = new ObservableField<Integer>(zoneVisibility, motion, motionContentVisibility, cameraContentVisibility) {
            @Override
            public Integer get() {
            // Integer.valueOf(1).equals is used rather than unboxing, so a null motion value
            // yields GONE instead of throwing.
            if (!Integer.valueOf(1).equals(motion.get())) {
                return View.GONE;
            }
            if (advancedSettings != null) {
                if ("ON".equals(advancedSettings.capabilityZoneArming)) {
                    return View.VISIBLE;
                } else if ("OFF".equals(advancedSettings.capabilityZoneArming)) {
                    return View.GONE;
                }
            }
            if (motionContentVisibility.get() == View.VISIBLE
                && cameraContentVisibility.get() == View.VISIBLE) {
                return zoneVisibility.get();
            }
            return View.GONE;
            }
        };
        incarContentVisibility = new ObservableField<>(View.VISIBLE);
        gSensVisibility = new ObservableField<>(View.VISIBLE);
        preferenceVisibility = new ObservableField<>(View.VISIBLE);
        triggerVisibility = new ObservableField<>(View.VISIBLE);
        scheduleVisibility = new ObservableField<>(View.VISIBLE);
        humanChecked = new ObservableField<>(0);
        carChecked = new ObservableField<>(0);
        petChecked = new ObservableField<>(0);
        bagChecked = new ObservableField<>(0);
        otherChecked = new ObservableField<>(0);
        pirChecked = new ObservableField<>(0);
        frontRadaChecked = new ObservableField<>(0);
        rearRadaChecked = new ObservableField<>(0);
        frontAntiContentVisibility = new ObservableField<>(View.VISIBLE);
        frontPirContentVisibility = new ObservableField<>(View.VISIBLE);
        rearAntiContentVisibility = new ObservableField<>(View.VISIBLE);
        rightCameraZoneContentVisibility = new ObservableField<>(View.VISIBLE);
        leftCameraZoneContentVisibility = new ObservableField<>(View.VISIBLE);
        rightCameraContentVisibility = new ObservableField<>(View.VISIBLE);
        humanVisibility = new ObservableField<>(View.VISIBLE);
        carVisibility = new ObservableField<>(View.VISIBLE);
        petVisibility = new ObservableField<>(View.VISIBLE);
        bagVisibility = new ObservableField<>(View.VISIBLE);
        motionSensitivityTipVisibility = new ObservableField<>(View.VISIBLE);
        antiHumanVisibility = new ObservableField<>(View.GONE);
        otherVisibility = new ObservableField<>(View.VISIBLE);
        pirVisibility = new ObservableField<>(View.VISIBLE);
        humanTitle = new ObservableField<>(getString(R.string.setting_motion_preference_human));
        humanTipVisibility = new ObservableField<>(View.VISIBLE);
        aiTrackingChecked = new ObservableField<>(0);
        ivsRectChecked = new ObservableField<>(0);
        driving = new ObservableField<>("");
        parking = new ObservableField<>("");
        frontAlarmTxt = new ObservableField<>("");
        rearAlarmTxt = new ObservableField<>("");

        frontRadaTxt = new ObservableField<>(getString(R.string.setting_anti_false_alarm_detection_tip));
        frontCameraTxt = new ObservableField<>("");
        rearCameraTxt = new ObservableField<>("");
        pirCameraTxt = new ObservableField<>("");
    }

    /**
     * One-shot events for the view to observe, for actions a bound field cannot express, such as
     * moving a seek bar or showing a dialog.
     */
    public UIChangeObservable uc = new UIChangeObservable();

    public class UIChangeObservable {
        /**
         * Receives 2 from openMotionForOldDevice and 3 from openMotionForNewDevice; it is set with
         * setValue while the other two events use postCall.
         */
        public SingleLiveEvent<Integer> seekBarEvent = new SingleLiveEvent<>();
        /**
         * Posted without a value; aiTraceOnClickCommand only forwards the tap and leaves the
         * tracking change to the observer.
         */
        public SingleLiveEvent<Integer> aiTrackOnClickEvent = new SingleLiveEvent<>();
        /**
         * Turning the rear radar switch off changes no state here; rearRadaOnClickCommand only
         * posts this, and the public closeRearRada performs the turn-off.
         */
        public SingleLiveEvent<Integer> closeRadaDialog = new SingleLiveEvent<>();
    }

    /**
     * camtype 0 opens the alarm screen for the front camera. Bundle keys differ by target: the
     * alarm screens receive "device_uid" while the zone and schedule screens receive "uid", so
     * keep each key as it is.
     */
    public BindingCommand frontAntiOnClickCommand = new BindingCommand<>(new BindingAction() {
        public void call() {
            Bundle bundle = new Bundle();
            bundle.putString("device_uid", uid);
            bundle.putInt("camtype", 0);//此对象为前摄
            startActivity(DeviceSettingAlarmActivity.class, bundle);
        }
    });

    /**
     * Opens the zone screen for camtype 0; the right-hand command below sends camtype 1 to the
     * same screen.
     */
    public BindingCommand leftCameraZoneOnClickCommand = new BindingCommand<>(new BindingAction() {
        public void call() {
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            bundle.putInt("camtype", 0);
            startActivity(DeviceSettingZoneActivity .class,bundle);
        }
    });

    public BindingCommand rightCameraZoneOnClickCommand = new BindingCommand<>(new BindingAction() {
        public void call() {
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            bundle.putInt("camtype", 1);
            startActivity(DeviceSettingZoneActivity .class,bundle);
        }
    });

    /**
     * Rear counterpart of frontAntiOnClickCommand, the same screen and key with camtype 1.
     */
    public BindingCommand rearAntiOnClickCommand = new BindingCommand<>(new BindingAction() {
        public void call() {
            Bundle bundle = new Bundle();
            bundle.putString("device_uid", uid);
            bundle.putInt("camtype", 1);//此对象为后摄
            startActivity(DeviceSettingAlarmActivity.class, bundle);
        }
    });

    /**
     * Toggles the master switch. uboxProNewFunction 0 selects the ...ForOldDevice helper and any
     * other value the ...ForNewDevice helper. The result is then posted with postSticky as a
     * SettingMotionStatusEvent carrying 0 or 1.
     */
    public BindingCommand motionClickCommand = new BindingCommand<>(new BindingAction() {
        public void call() {
            // When on, the close helper runs first and then the content rows are hidden, so
            // helpers still see the old state of the fields they read.
            if (motion.get() == 1) {
                //关闭动态检测
                if (device.deviceInfo.uboxProNewFunction == 0) {
                    closeMotionForOldDevice();
                } else {
                    closeMotionForNewDevice();
                }
                motionContentVisibility.set(View.GONE);
                motion.set(0);
                RxBus.getDefault().postSticky(new SettingMotionStatusEvent(0));
            } else {
                //开启动态检测
                if (device.deviceInfo.uboxProNewFunction == 0) {
                    openMotionForOldDevice();
                } else {
                    openMotionForNewDevice();
                }
                // Runs after the open helper while motion is still 0, so zoneDisplayVisibility
                // stays GONE until motion.set(1) below; it then reflects whatever zoneVisibility
                // the helper chose.
                DeviceInfo deviceInfo = device.deviceInfo;
                // In-car and 2EyeHunter devices get both radar switches checked. Their
                // anti-false-alarm rows then depend on the kind: a 2EyeHunter hides both, IVS car
                // mode shows both, and any other device hides the front row but shows the
                // anti-human and rear rows.
                if (deviceInfo.incar == 1 || DeviceUtil.is2EyeHunter(deviceInfo)) {
                    frontRadaChecked.set(1);
                    rearRadaChecked.set(1);
                    if (DeviceUtil.is2EyeHunter(device.deviceInfo)) {
                        frontAntiContentVisibility.set(View.GONE);
                        rearAntiContentVisibility.set(View.GONE);
                    } else if (isIvsCarMode()) {
                        frontAntiContentVisibility.set(View.VISIBLE);
                        rearAntiContentVisibility.set(View.VISIBLE);
                    } else {
                        frontAntiContentVisibility.set(View.GONE);
                        antiHumanVisibility.set(View.VISIBLE);
                        rearAntiContentVisibility.set(View.VISIBLE);
                    }
                }
                motionContentVisibility.set(View.VISIBLE);
                motion.set(1);
                RxBus.getDefault().postSticky(new SettingMotionStatusEvent(1));
            }
        }
    });

    /**
     * Only signals the view; humanTrace and aiTrackingChecked are not changed here.
     */
    public BindingCommand aiTraceOnClickCommand = new BindingCommand<>(new BindingAction() {
        public void call() {
            uc.aiTrackOnClickEvent.postCall();
        }
    });

    /**
     * Flips frontIvsRect: 1 becomes 0 and any other value becomes 1. Channel 0 always gets the new
     * value. A 2Camera device also gets channel 1 and a 3CameraSensor device channel 2, and both
     * copy the value into rearIvsRect. Example: frontIvsRect 1 on a 2Camera device gives
     * setIvsRect(0, 0) then setIvsRect(1, 0).
     */
    public BindingCommand ivsRectOnClickCommand = new BindingCommand<>(new BindingAction() {
        public void call() {
            advancedSettings.frontIvsRect = advancedSettings.frontIvsRect == 1 ? 0 : 1;
            ivsRectChecked.set(advancedSettings.frontIvsRect);
            advancedSettings.setIvsRect(0, advancedSettings.frontIvsRect);
            if (DeviceUtil.is2Camera(device.deviceInfo)) {
                advancedSettings.rearIvsRect = advancedSettings.frontIvsRect;
                advancedSettings.setIvsRect(1, advancedSettings.frontIvsRect);
            }
            if (DeviceUtil.is3CameraSensor(device.deviceInfo)) {
                advancedSettings.rearIvsRect = advancedSettings.frontIvsRect;
                advancedSettings.setIvsRect(2, advancedSettings.frontIvsRect);
            }
        }
    });

    /**
     * isRecordPlan false opens DefenceSettingActivity for the detection schedule rather than a
     * recording plan.
     */
    public BindingCommand scheduleOnClickCommand = new BindingCommand<>(new BindingAction() {
        public void call() {
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            bundle.putBoolean("isRecordPlan", false);
            LogUtils.dTag(TAG, "recordOnClickCommand() DefenceSettingActivity ,uid=" + uid);

            startActivity(DefenceSettingActivity.class, bundle);
        }
    });

    public BindingCommand zoneOnClickCommand = new BindingCommand<>(new BindingAction() {
        public void call() {
            // Cleared only for this navigation; onResume sets it back to true when the screen
            // returns.
            isPauseShouldStopClient = false;
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            LogUtils.dTag(TAG, "zoneOnClickCommand() ,uid=" + uid);
            startActivity(DeviceSettingZoneActivity.class, bundle);
        }
    });

    /**
     * Toggles vehicle detection and re-sends the packed IVS type for channel 0.
     */
    public BindingCommand carOnClickCommand = new BindingCommand<>(new BindingAction() {
        public void call() {
            // The new switch state comes from advancedSettings.carDetect, not from carChecked, so
            // if the two disagree the switch follows the settings object.
            carChecked.set(advancedSettings.carDetect == 1 ? 0 : 1);
            advancedSettings.carDetect = (Integer) carChecked.get();
            // Bit layout of the IVS type: human in bit 0, car in bit 1, pet in bit 2, bag in bit
            // 3. Example: human 1, car 1, pet 0, bag 1 gives 1 | 2 | 8 = 11. Each flag must be 0
            // or 1, because humanDet is not shifted and a larger value would also set the car bit.
            int ivsType = advancedSettings.carDetect << 1 | advancedSettings.petDetect << 2 | advancedSettings.bagDetect << 3
                | advancedSettings.humanDet;
            LogUtils.dTag(TAG, "carOnClickCommand() ,decimal=" + ivsType + ",humanDet=" + advancedSettings.humanDet + ",carDetect=" + advancedSettings.carDetect);
            advancedSettings.setIvsType(ivsType, 0);
            // Turning car detection off on an AOV device may collapse the master switch through
            // aovAllClose. Turning it on clears the plain motion switch and sends sensitivity 0,
            // so car detection and plain motion are never on together after this tap.
            if (advancedSettings.carDetect == 0) {
                //关闭车辆移动侦测
                if (DeviceUtil.isAovDevice(device.deviceInfo)) {
                    aovAllClose();
                }
            } else {
                otherChecked.set(0);
                advancedSettings.setMotionDetect(advancedSettings.motionSensitivity = 0);
            }

            // The zone row is hidden while car detection is on, and shown again only when human
            // detection is also off.
            if (advancedSettings.carDetect == 1) {
                setZoneVisibility(View.GONE);
            } else if (advancedSettings.humanDet == 0) {
                setZoneVisibility(View.VISIBLE);
            }

        }
    });

    /**
     * Same bit packing as carOnClickCommand, but with no zone, motion or master-switch side
     * effects.
     */
    public BindingCommand petOnClickCommand = new BindingCommand<>(new BindingAction() {
        public void call() {
            petChecked.set(advancedSettings.petDetect == 1 ? 0 : 1);

            advancedSettings.petDetect = (Integer) petChecked.get();

            int ivsType = advancedSettings.carDetect << 1 | advancedSettings.petDetect << 2 | advancedSettings.bagDetect << 3
                    | advancedSettings.humanDet;
            advancedSettings.setIvsType(ivsType, 0);

        }
    });
    /**
     * Same bit packing as petOnClickCommand, toggling bit 3 only.
     */
    public BindingCommand bagOnClickCommand = new BindingCommand<>(new BindingAction() {
        public void call() {
            bagChecked.set(advancedSettings.bagDetect == 1 ? 0 : 1);
            advancedSettings.bagDetect = (Integer) bagChecked.get();
            int ivsType = advancedSettings.carDetect << 1 | advancedSettings.petDetect << 2 | advancedSettings.bagDetect << 3
                    | advancedSettings.humanDet;
            advancedSettings.setIvsType(ivsType, 0);

        }
    });

    public BindingCommand humanOnClickCommand = new BindingCommand<>(new BindingAction() {
        public void call() {
            // Enabling: IVS devices pack the type with bit 0 forced to 1. On a 2Camera device the
            // rear channel also gets rearPersonDetEnable 1 and a type built from the front
            // carDetect with the rear pet and bag flags. Devices without IVS use setHumanDet
            // instead, with a third argument only on 2Camera devices.
            if (advancedSettings.humanDet == 0) {
                //打开人形检测
                advancedSettings.humanDet = 1;

                if (advancedSettings.isSupportIvs) {
                    int ivsType = advancedSettings.carDetect << 1 | advancedSettings.petDetect << 2 | advancedSettings.bagDetect << 3
                            | 1;
                    advancedSettings.setIvsType(ivsType, 0);
                    if (DeviceUtil.is2Camera(device.deviceInfo)) {
                        advancedSettings.rearPersonDetEnable = 1;
                        ivsType = advancedSettings.carDetect << 1 | advancedSettings.rearPetDetect << 2 | advancedSettings.rearBagDetect << 3
                                | 1;
                        advancedSettings.setIvsType(ivsType, 1);
                    }
                    setZoneVisibility(View.GONE);
                } else {
                    if (DeviceUtil.is2Camera(device.deviceInfo)) {
                        advancedSettings.setHumanDet(1, 0, 1);
                    } else {
                        advancedSettings.setHumanDet(1, 0);
                    }
                }
                // Human detection excludes AI tracking, the zone row and plain motion: all three
                // are switched off and motion sensitivity is sent as 0 with the front motion
                // toggle at 0.
                humanChecked.set(1);
                aiTrackingChecked.set(0);
                setZoneVisibility(View.GONE);
                otherChecked.set(0);
                advancedSettings.setMotionDetect(advancedSettings.motionSensitivity = 0);
                advancedSettings.setFrontMotionToggle(0);
            } else {
                //关闭人形检测
                advancedSettings.humanDet = 0;
                advancedSettings.humanTrace = 0;
                humanChecked.set(0);
                aiTrackingChecked.set(0);
                if (advancedSettings.isSupportIvs) {
                    advancedSettings.setHumanDet(0, 0, 0);
                    advancedSettings.setIvsType(advancedSettings.carDetect << 1 | advancedSettings.petDetect << 2 | advancedSettings.bagDetect << 3
                            | advancedSettings.humanDet, 0);
                    if (DeviceUtil.is2Camera(device.deviceInfo)) {
                        advancedSettings.rearPersonDetEnable = 0;
                        advancedSettings.setIvsType(advancedSettings.carDetect << 1 | advancedSettings.rearPetDetect << 2 | advancedSettings.rearBagDetect << 3, 1);
                    }

                } else {
                    if (DeviceUtil.is2Camera(device.deviceInfo)) {
                        advancedSettings.setHumanDet(0, 0, 0);
                    } else {
                        advancedSettings.setHumanDet(0, 0);
                    }
                }


                // If the plain motion row is not shown, plain motion is restored from the radar
                // value instead: motionSensitivity takes pir (pir 2 sends setMotionDetect(2)) and
                // the front motion toggle is sent as 1.
                if (otherVisibility.get() != View.VISIBLE) {
                    advancedSettings.setMotionDetect(advancedSettings.motionSensitivity = advancedSettings.pir);
                    advancedSettings.setFrontMotionToggle(1);
                }
                // The zone row returns only when the device reports dt_area 1 and car detection is
                // off; any other case leaves it as it was.
                if (device.deviceInfo.dt_area == 1 && advancedSettings.carDetect == 0) {
                    setZoneVisibility(View.VISIBLE);
                }
                // Runs last, so aovAllClose sees humanDet already 0 and may collapse the master
                // switch.
                if (DeviceUtil.isAovDevice(device.deviceInfo)) {
                    aovAllClose();
                }

            }
        }
    });


    public BindingCommand pirOnClickCommand = new BindingCommand<>(new BindingAction() {
        public void call() {
            LogUtils.dTag(TAG, "pirOnClickCommand pir=" + advancedSettings.pir + "advancedSetting=" + advancedSettings);
            // uboxProNewFunction 0 uses pir itself as the switch: 0 turns on at 3 through setPir,
            // and any other value turns off at 0, which may collapse the master switch on AOV
            // devices.
            if (device.deviceInfo.uboxProNewFunction == 0) {
                if (advancedSettings.pir == 0) {
                    pirChecked.set(1);
                    advancedSettings.setPir(advancedSettings.pir = 3);
                } else {
                    pirChecked.set(0);
                    advancedSettings.setPir(advancedSettings.pir = 0);
                    if (DeviceUtil.isAovDevice(device.deviceInfo)) {
                        aovAllClose();
                    }
                }
            } else {
                // Turning on raises pir before the toggle is sent. It takes motionSensitivity if
                // that is higher, and otherwise takes rearRadar if that is higher. Example: pir 1,
                // motionSensitivity 2, rearRadar 3 gives pir 2, because rearRadar is only checked
                // when motionSensitivity is not higher. Only setFrontPirToggle(1) is sent here;
                // the raised pir stays in advancedSettings.
                if (advancedSettings.frontRadarToggle == 0) {
                    //设置灵敏度大于开关时，以最大值为准
                    if (advancedSettings.motionSensitivity > advancedSettings.pir) {
                        advancedSettings.pir = advancedSettings.motionSensitivity;
                    } else {
                        if (advancedSettings.rearRadar > advancedSettings.pir) {
                            advancedSettings.pir = advancedSettings.rearRadar;
                        }
                    }

                    pirChecked.set(1);
                    advancedSettings.setFrontPirToggle(1);
                    advancedSettings.frontRadarToggle = 1;
                } else {
                    advancedSettings.frontRadarToggle = 0;
                    advancedSettings.setFrontPirToggle(0);
                    pirChecked.set(0);
                    if (DeviceUtil.isAovDevice(device.deviceInfo)) {
                        aovAllClose();
                    }
                }
            }


        }
    });
    /**
     * Toggles plain motion detection, which is mutually exclusive with human detection: turning it
     * on also sends humanDet 0 on channel 0.
     */
    public BindingCommand otherOnClickCommand = new BindingCommand<>(new BindingAction() {
        public void call() {

            if (device.deviceInfo.uboxProNewFunction == 1) {
                if (advancedSettings.frontMotionToggle == 0) {//开
                    advancedSettings.frontMotionToggle = 1;
                    advancedSettings.setFrontMotionToggle(1);
                    otherChecked.set(1);

                    humanChecked.set(0);
                    advancedSettings.humanDet = 0;
                    advancedSettings.setHumanDet(advancedSettings.humanDet, 0);
                } else {//关
                    advancedSettings.frontMotionToggle = 0;
                    advancedSettings.setFrontMotionToggle(0);
                    otherChecked.set(0);
                    // With uboxProNewFunction 1, turning plain motion off collapses the master
                    // switch only when the front radar toggle is also off. The other branch below
                    // never calls allClose.
                    if (advancedSettings.frontRadarToggle == 0) {
                        allClose();
                    }
                }
            } else {
                // Here motionSensitivity itself is the switch: 0 turns on at sensitivity 3, and
                // any other value turns off at 0.
                if (advancedSettings.motionSensitivity == 0) {
                    otherChecked.set(1);
                    advancedSettings.setMotionDetect(advancedSettings.motionSensitivity = 3);
                    humanChecked.set(0);
                    advancedSettings.humanDet = 0;
                    advancedSettings.setHumanDet(advancedSettings.humanDet, 0);
                } else {
                    otherChecked.set(0);
                    advancedSettings.setMotionDetect(advancedSettings.motionSensitivity = 0);
                }
            }
        }
    });

    /**
     * Opens the shared selection screen with request code 16 for the trigger interval.
     */
    public BindingCommand triggerOnClickCommand = new BindingCommand<>(new BindingAction() {
        public void call() {
            String[] items = getStringArray(cn.sylato.UBell.R.array.delaytime);

            int index = 0;
            // Maps delayTime to its list position: 1, 10, 30, 60, 180, 300, 600, 1200 and 1800
            // become 0 to 8. Any other value leaves index 0, so the first item is preselected. The
            // reverse table is in the SettingTriggerEvent handler in registerRxBus, so both tables
            // and the delaytime string array must keep the same order and have at least nine
            // entries.
            switch (advancedSettings.delayTime) {
                case 1:
                    index = 0;
                    break;
                case 10:
                    index = 1;
                    break;
                case 30:
                    index = 2;
                    break;
                case 60:
                    index = 3;
                    break;
                case 180:
                    index = 4;
                    break;
                case 300:
                    index = 5;
                    break;
                case 600:
                    index = 6;
                    break;
                case 1200:
                    index = 7;
                    break;
                case 1800:
                    index = 8;
                    break;
            }

            gotoSelectList(getString(R.string.setting_motion_trigger_interval), items, items[index], 16);

        }
    });

    /**
     * Turning on checks the switch and enables the front radar: pir 3 via setPir when
     * uboxProNewFunction is 0, otherwise via the toggle. A 2EyeHunter then shows its left zone row
     * only when dt_area is 1; other devices show the front anti-false-alarm row. Turning off goes
     * straight to closeFrontRada.
     */
    public BindingCommand frontRadaOnClickCommand = new BindingCommand<>(new BindingAction() {
        public void call() {
            if (frontRadaChecked.get() == 0) {
                frontRadaChecked.set(1);
                if (device.deviceInfo.uboxProNewFunction == 0) {
                    advancedSettings.setPir(advancedSettings.pir = 3);
                } else {
                    advancedSettings.frontRadarToggle = 1;
                    advancedSettings.setFrontPirToggle(1);
                }
                if (DeviceUtil.is2EyeHunter(device.deviceInfo)) {
                    if (device.deviceInfo.dt_area == 1) {
                        leftCameraZoneContentVisibility.set(View.VISIBLE);
                    }
                } else {
                    frontAntiContentVisibility.set(View.VISIBLE);
                }

            } else {
                closeFrontRada();
            }
        }
    });

    /**
     * Rear counterpart of frontRadaOnClickCommand. The 4-argument setPir re-sends the current pir
     * with rearRadar 3, so the front value is kept. Turning off only posts closeRadaDialog.
     */
    public BindingCommand rearRadaOnClickCommand = new BindingCommand<>(new BindingAction() {
        public void call() {
            if (rearRadaChecked.get() == 0) {
                rearRadaChecked.set(1);
                if (device.deviceInfo.uboxProNewFunction == 0) {
                    advancedSettings.rearRadar = 3;
                    advancedSettings.setPir(uid, advancedSettings.pir, advancedSettings.rearRadar, getApplication());
                } else {
                    advancedSettings.rearRadarToggle = 1;
                    advancedSettings.setRearPirToggle(1);
                }
                if (DeviceUtil.is2EyeHunter(device.deviceInfo)) {
                    if (device.deviceInfo.dt_area == 1) {
                        rightCameraZoneContentVisibility.set(View.VISIBLE);
                    }
                } else {
                    rearAntiContentVisibility.set(View.VISIBLE);
                }

            } else {
                uc.closeRadaDialog.postCall();
            }
        }
    });

    /**
     * Collapses the master switch through closeAllUI only when every detection source that counts
     * for this device kind is off. uboxProNewFunction 1 checks the toggle fields and 0 checks the
     * value fields. In-car AOVInCar devices leave the front radar out of the check, non-in-car
     * 2EyeHunters check only both radars, and every other device checks the front radar and car
     * detection.
     */
    private void allClose() {
        if (device.deviceInfo.uboxProNewFunction == 1) {
            if (device.deviceInfo.incar == 1 || DeviceUtil.is2EyeHunter(device.deviceInfo)) {
                if (device.deviceInfo.incar == 1) {
                    if (DeviceUtil.isAOVInCar(device.deviceInfo)) {
                        if (advancedSettings.rearRadarToggle == 0
                            && advancedSettings.frontMotionToggle == 0
                            && advancedSettings.rearMotionToggle == 0
                            && advancedSettings.humanDet == 0
                            && advancedSettings.carDetect == 0
                            && advancedSettings.rearPersonDetEnable == 0) {
                            closeAllUI();
                        }
                    } else {
                        if (advancedSettings.frontRadarToggle == 0
                            && advancedSettings.rearRadarToggle == 0
                            && advancedSettings.frontMotionToggle == 0
                            && advancedSettings.rearMotionToggle == 0
                            && advancedSettings.humanDet == 0
                            && advancedSettings.carDetect == 0
                            && advancedSettings.rearPersonDetEnable == 0) {
                            closeAllUI();
                        }
                    }
                } else {
                    if (device.advancedSettings.frontRadarToggle == 0 && device.advancedSettings.rearRadarToggle == 0) {
                        closeAllUI();
                    }
                }
            } else {
                if (device.advancedSettings.frontRadarToggle == 0 && device.advancedSettings.carDetect == 0) {
                    closeAllUI();
                }
            }
        } else {
            if (device.deviceInfo.incar == 1 || DeviceUtil.is2EyeHunter(device.deviceInfo)) {
                if (device.deviceInfo.incar == 1) {
                    if (DeviceUtil.isAOVInCar(device.deviceInfo)) {
                        if (advancedSettings.rearRadar == 0
                            && advancedSettings.motionSensitivity == 0
                            && advancedSettings.rearMotionSensitivity == 0
                            && advancedSettings.humanDet == 0
                            && advancedSettings.rearPersonDetEnable == 0) {
                            closeAllUI();
                        }
                    } else {
                        if (advancedSettings.pir == 0
                            && advancedSettings.rearRadar == 0
                            && advancedSettings.motionSensitivity == 0
                            && advancedSettings.rearMotionSensitivity == 0
                            && advancedSettings.humanDet == 0
                            && advancedSettings.rearPersonDetEnable == 0) {
                            closeAllUI();
                        }
                    }
                } else {
                    if (device.advancedSettings.pir == 0 && device.advancedSettings.rearRadar == 0) {
                        closeAllUI();
                    }
                }
            } else {
                if (device.advancedSettings.pir == 0 && device.advancedSettings.carDetect == 0) {
                    closeAllUI();
                }
            }
        }
    }

    public void IOCtrlResultCallback(int result, int cmd, int status, byte[] b, int size) {

    }

    /**
     * Rebuilds the UI from advancedSettings once the settings are loaded. The first call
     * re-applies zoneVisibility so capabilityZoneArming can override it. Because showAlarmTxt may
     * reach allClose and closeAllUI, displaying the screen can itself send setFrontMotionToggle(0)
     * when every source is off.
     */
    public void showDeviceInfo() {
        setZoneVisibility(zoneVisibility.get());
        if (device.deviceInfo.uboxProNewFunction == 1) {
            // With uboxProNewFunction 1 the toggles map straight onto the switches. Otherwise any
            // value above 0 counts as on; for example pir 2 checks both the front radar and pir
            // switches.
            otherChecked.set(advancedSettings.frontMotionToggle);
        } else {
            otherChecked.set(advancedSettings.motionSensitivity > 0 ? 1 : 0);
        }
        parking.set("" + advancedSettings.parkingSensitivy);
        driving.set("" + advancedSettings.drivingSensitivy);

        if (device.deviceInfo.uboxProNewFunction == 1) {

            frontRadaChecked.set(advancedSettings.frontRadarToggle);
            rearRadaChecked.set(advancedSettings.rearRadarToggle);
            pirChecked.set(advancedSettings.frontRadarToggle);

            // The front anti-false-alarm row stays visible for AOVInCar devices even when the
            // front radar toggle is 0.
            if (advancedSettings.frontRadarToggle == 0
                && !DeviceUtil.isAOVInCar(device.deviceInfo)) {
                frontAntiContentVisibility.set(View.GONE);
            }
            if (advancedSettings.rearRadarToggle == 0) {
                rearAntiContentVisibility.set(View.GONE);
            }

        } else {
            frontRadaChecked.set(advancedSettings.pir > 0 ? 1 : 0);
            rearRadaChecked.set(advancedSettings.rearRadar > 0 ? 1 : 0);

            pirChecked.set(advancedSettings.pir > 0 ? 1 : 0);

            if (advancedSettings.pir == 0) {
                frontAntiContentVisibility.set(View.GONE);
            }
            if (advancedSettings.rearRadar == 0) {
                rearAntiContentVisibility.set(View.GONE);
            }
        }
        showAlarmTxt();

        // Human detection hides the zone row after the alarm text is computed; zoneVisibility set
        // earlier in this method is overridden.
        if (device.advancedSettings.humanDet == 1) {
            setZoneVisibility(View.GONE);
        }

        ivsRectChecked.set(advancedSettings.frontIvsRect);
        // Labels and rows depend on the device kind. In-car devices always hide both camera zone
        // rows. 2EyeHunters always hide both anti-false-alarm rows and the gSens row, hide the
        // zone rows when dt_area is 0, and hide the schedule row when defence is 0.
        if (device.deviceInfo.incar == 1) {
            frontCameraTxt.set(getString(R.string.setting_motion_front_camera));
            rearCameraTxt.set(getString(R.string.setting_motion_rear_camera));
            pirCameraTxt.set(getString(R.string.setting_motion_front_radar));

            leftCameraZoneContentVisibility.set(View.GONE);
            rightCameraZoneContentVisibility.set(View.GONE);
        } else if (DeviceUtil.is2EyeHunter(device.deviceInfo)) {
            frontCameraTxt.set(getString(R.string.setting_left_camera));
            rearCameraTxt.set(getString(R.string.setting_right_camera));
            pirCameraTxt.set(getString(R.string.setting_passive_infra_red_detection));
            gSensVisibility.set(View.GONE);

            if (device.deviceInfo.dt_area == 0) {
                leftCameraZoneContentVisibility.set(View.GONE);
                rightCameraZoneContentVisibility.set(View.GONE);
            }
            if (device.deviceInfo.defence == 0) {
                scheduleVisibility.set(View.GONE);
            }

            frontAntiContentVisibility.set(View.GONE);
            rearAntiContentVisibility.set(View.GONE);
        }

    }

    /**
     * Turns off everything on the front side: the radar, plain motion (pir and sensitivity values,
     * or the toggles), and front human detection. rearPersonDetEnable is passed through unchanged.
     * It then updates the front row and label and lets allClose decide whether the master switch
     * also goes off.
     */
    public void closeFrontRada() {
        frontRadaChecked.set(0);
        if (device.deviceInfo.uboxProNewFunction == 0) {
            advancedSettings.setPir(advancedSettings.pir = 0);
            advancedSettings.setMotionDetect(advancedSettings.motionSensitivity = 0);
        } else {
            advancedSettings.frontRadarToggle = 0;
            advancedSettings.setFrontPirToggle(0);
            advancedSettings.frontMotionToggle = 0;
            advancedSettings.setFrontMotionToggle(0);
        }
        advancedSettings.humanDet = 0;
        advancedSettings.setHumanDet(advancedSettings.humanDet, 0, advancedSettings.rearPersonDetEnable);
        frontAntiContentVisibility.set(View.GONE);
        frontAlarmTxt.set(getString(R.string.setting_disable));
        allClose();
    }

    /**
     * Rear counterpart of closeFrontRada. The 4-argument setPir keeps the current pir,
     * setMotionDetect is sent with 1 for the rear side, and setHumanDet keeps the front humanDet
     * while clearing rear person detection. Reached through closeRadaDialog.
     */
    public void closeRearRada() {
        rearRadaChecked.set(0);
        if (device.deviceInfo.uboxProNewFunction == 0) {
            advancedSettings.rearRadar = 0;
            advancedSettings.setPir(uid, advancedSettings.pir, 0, getApplication());
            advancedSettings.rearMotionSensitivity = 0;
            advancedSettings.setMotionDetect(0, 1);
        } else {
            advancedSettings.rearRadarToggle = 0;
            advancedSettings.setRearPirToggle(0);
            advancedSettings.rearMotionToggle = 0;
            advancedSettings.setRearMotionToggle(0);
        }
        advancedSettings.rearPersonDetEnable = 0;
        advancedSettings.setHumanDet(advancedSettings.humanDet, 0, 0);
        rearAntiContentVisibility.set(View.GONE);
        rearAlarmTxt.set(getString(R.string.setting_disable));
        allClose();
    }


    /**
     * With capabilityCarDct, AP mode always gives false; otherwise device.deviceInfo.ivCarDet
     * decides when it is non-null, and ivsCar > 0 decides when it is null. Without the capability
     * only ivsCar > 0 is used; for example ivsCar 0 gives false.
     */
    public boolean isIvsCarMode() {
        if (advancedSettings.capabilityCarDct) {
            if (UbiaUtil.isAPMode(getApplication())) {
                return false;
            }

            Boolean ivCarDet = device.deviceInfo.ivCarDet;
            if (ivCarDet != null) {
                return ivCarDet;
            }

            return advancedSettings.ivsCar > 0;
        }
        return advancedSettings.ivsCar > 0;
    }

    /**
     * Collapsing the master switch also sends front motion toggle 0 and posts a sticky status of
     * 0, so the master switch row and the settings stay in agreement.
     */
    private void closeAllUI() {
        motion.set(0);
        motionContentVisibility.set(View.GONE);
        setZoneVisibility(View.GONE);
        RxBus.getDefault().postSticky(new SettingMotionStatusEvent(0));
        advancedSettings.frontMotionToggle = 0;
        advancedSettings.setFrontMotionToggle(0);
    }

    /**
     * Master-switch check for AOV devices. IVS car mode, and also the uboxProNewFunction 0 branch,
     * require front radar toggle, human and car all 0. In-car devices outside car mode require
     * human, rear radar, rear person and rear motion all 0. Any other device requires the front
     * radar toggle and human both 0.
     */
    private void aovAllClose() {
        if (device.deviceInfo.uboxProNewFunction == 0) {
            if (advancedSettings.frontRadarToggle == 0 && advancedSettings.humanDet == 0 && advancedSettings.carDetect == 0) {
                closeAllUI();
            }
        } else {
            LogUtils.dTag(TAG, String.format("aovAllClose frontRadarToggle=%s,humanDet=%s,carDetect=%s", advancedSettings.frontRadarToggle, advancedSettings.humanDet, advancedSettings.carDetect));
            if (isIvsCarMode()) {
                if (advancedSettings.frontRadarToggle == 0 && advancedSettings.humanDet == 0 && advancedSettings.carDetect == 0) {
                    closeAllUI();
                }
            } else {
                if(device.deviceInfo.incar == 1 ){
                    if(advancedSettings.humanDet == 0&& advancedSettings.rearRadarToggle == 0 &&advancedSettings.rearPersonDetEnable==0 && advancedSettings.rearMotionToggle==0){
                        closeAllUI();
                    }
                }else{
                    if (advancedSettings.frontRadarToggle == 0 && advancedSettings.humanDet == 0) {
                        closeAllUI();
                    }
                }

            }
        }
    }

    /**
     * capabilityZoneArming "ON" or "OFF" overrides the requested value; any other value, or a null
     * advancedSettings, stores the argument as is.
     */
    public void setZoneVisibility(int visibility) {
        if (advancedSettings != null && "ON".equals(advancedSettings.capabilityZoneArming)) {
            zoneVisibility.set(View.VISIBLE);
        } else if (advancedSettings != null && "OFF".equals(advancedSettings.capabilityZoneArming)) {
            zoneVisibility.set(View.GONE);
        } else {
            zoneVisibility.set(visibility);
        }
        // ObservableField.set notifies only when the value changes, so this explicit notify is
        // still needed when zoneVisibility stays the same but motion or capabilityZoneArming has
        // changed.
        zoneDisplayVisibility.notifyChange();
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
        // The flag is restored before the client is started again, which undoes zoneOnClickCommand
        // after returning from the zone screen.
        isPauseShouldStopClient = true;
        device.startClient(false,false);
        super.onResume();
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
        // Both subscriptions run their handlers on the main thread, since they write bound fields;
        // addSubscribe ties their lifetime to this view model's subscription handling.
        addSubscribe(RxBus.getDefault().toObservable(SettingShowAlarmTxtEvent.class)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<SettingShowAlarmTxtEvent>() {
                public void handle(SettingShowAlarmTxtEvent event) {
                    showAlarmTxt();
                }

                public void accept(SettingShowAlarmTxtEvent o1) {
                    handle(o1);
                }
            }));
        addSubscribe(RxBus.getDefault().toObservable(SettingTriggerEvent.class)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<SettingTriggerEvent>() {
                public void handle(SettingTriggerEvent event) {
                    // Converts a list position back to a delay value using the reverse of the
                    // triggerOnClickCommand table; for example result 3 becomes 60. A position
                    // outside 0 to 8 leaves delaytime at 0, and 0 is still sent.
                    int delaytime = 0;
                    switch (event.getResult()) {
                        case 0:
                            delaytime = 1;
                            break;
                        case 1:
                            delaytime = 10;
                            break;
                        case 2:
                            delaytime = 30;
                            break;
                        case 3:
                            delaytime = 60;
                            break;
                        case 4:
                            delaytime = 180;
                            break;
                        case 5:
                            delaytime = 300;
                            break;
                        case 6:
                            delaytime = 600;
                            break;
                        case 7:
                            delaytime = 1200;
                            break;
                        case 8:
                            delaytime = 1800;
                            break;
                    }
                    advancedSettings.setUconDelayTime(delaytime);

                }

                public void accept(SettingTriggerEvent o1) {
                    handle(o1);
                }
            }));
    }

    /**
     * Zeroes every front and rear value plus humanTrace in the settings object first, then sends
     * them. setPir receives both radar values, setMotionDetect is called with 0 for the front and
     * 1 for the rear, and setHumanDet receives the front and rear person flags.
     */
    private void closeMotionForOldDevice() {
        advancedSettings.pir = 0;
        advancedSettings.rearRadar = 0;
        advancedSettings.motionSensitivity = 0;
        advancedSettings.rearMotionSensitivity = 0;
        advancedSettings.humanDet = 0;
        advancedSettings.rearPersonDetEnable = 0;
        advancedSettings.humanTrace = 0;
        otherChecked.set(0);
        setZoneVisibility(View.GONE);
        advancedSettings.setPir(uid, advancedSettings.pir, advancedSettings.rearRadar, getApplication());
        advancedSettings.setMotionDetect(advancedSettings.motionSensitivity, 0);
        advancedSettings.setMotionDetect(advancedSettings.rearMotionSensitivity, 1);

        advancedSettings.setHumanDet(advancedSettings.humanDet, 0, advancedSettings.rearPersonDetEnable);
    }

    /**
     * Turns both radar toggles off with a single setPirToggle(0), then both motion toggles. IVS
     * devices also clear human, car and rear person and send type 0 to channels 0 and 1;
     * carChecked is cleared only in IVS car mode, though carDetect is cleared either way. Devices
     * without IVS send only the front human flag.
     */
    private void closeMotionForNewDevice() {
        advancedSettings.frontRadarToggle = 0;
        advancedSettings.rearRadarToggle = 0;
        advancedSettings.setPirToggle(0);
        setZoneVisibility(View.GONE);

        advancedSettings.frontMotionToggle = 0;
        advancedSettings.rearMotionToggle = 0;
        advancedSettings.setFrontMotionToggle(0);
        advancedSettings.setRearMotionToggle(0);
        otherChecked.set(0);


        if (advancedSettings.isSupportIvs) {
            advancedSettings.humanDet = 0;
            humanChecked.set(0);

            advancedSettings.carDetect = 0;
            if (isIvsCarMode()) {
                carChecked.set(0);
            }
            advancedSettings.rearPersonDetEnable = 0;
            int ivsType = advancedSettings.carDetect << 1 | advancedSettings.humanDet;
            advancedSettings.setIvsType(ivsType, 0);
            advancedSettings.setIvsType(ivsType, 1);
            aiTrackingChecked.set(0);
        } else {
            advancedSettings.humanDet = 0;
            advancedSettings.humanTrace = 0;
            advancedSettings.rearPersonDetEnable = 0;
            advancedSettings.setHumanDet(advancedSettings.humanDet, 0);
        }

    }

    /**
     * Opens with both radar values at 2 and moves the seek bar to match. Non-in-car devices other
     * than 2EyeHunter also get front motion at 2, plus human detection when deviceInfo.humanDet is
     * 1. In-car devices copy each radar value into its motion sensitivity and turn human detection
     * on. A non-in-car 2EyeHunter gets only the radar values.
     */
    private void openMotionForOldDevice() {
        uc.seekBarEvent.setValue(2);
        advancedSettings.pir = 2;
        advancedSettings.rearRadar = 2;
        advancedSettings.setPir(uid, advancedSettings.pir, advancedSettings.rearRadar, getApplication());
        if (device.deviceInfo.incar == 0 && !DeviceUtil.is2EyeHunter(device.deviceInfo)) {
            advancedSettings.setMotionDetect(advancedSettings.motionSensitivity = advancedSettings.pir);
            if (device.deviceInfo.humanDet == 1) {
                humanChecked.set(1);
                advancedSettings.humanDet = 1;
                advancedSettings.setHumanDet(advancedSettings.humanDet, 0, 0);
                setZoneVisibility(View.GONE);
            }
        }
        if (device.deviceInfo.incar == 1) {
            advancedSettings.humanDet = 1;
            advancedSettings.motionSensitivity = advancedSettings.pir;
            advancedSettings.rearMotionSensitivity = advancedSettings.rearRadar;

            advancedSettings.setMotionDetect(advancedSettings.motionSensitivity, 0);
            advancedSettings.setMotionDetect(advancedSettings.rearMotionSensitivity, 1);
            advancedSettings.setHumanDet(advancedSettings.humanDet, 0, 0);
            // Refreshes the front and rear labels from the values just written; this can call
            // allClose when rear motion and rear person detection are both still 0.
            showAlarmTxt();
        }
    }

    /**
     * Opens with both radar toggles on and pir 3, moving the seek bar to 3. Non-in-car devices
     * other than 2EyeHunter also turn front plain motion on at sensitivity 3.
     */
    private void openMotionForNewDevice() {
        uc.seekBarEvent.setValue(3);

        advancedSettings.frontRadarToggle = 1;
        advancedSettings.rearRadarToggle = 1;
        advancedSettings.pir = 3;
        advancedSettings.setPirToggle(1);

        if (device.deviceInfo.incar == 0 && !DeviceUtil.is2EyeHunter(device.deviceInfo)) {
            advancedSettings.frontMotionToggle = 1;
            advancedSettings.motionSensitivity = advancedSettings.pir;
            advancedSettings.setFrontMotionToggle(1);
            otherChecked.set(1);
        }

        // In-car devices always get human detection on. With IVS, car mode adds car detection
        // instead of checking the human switch; for example car 1 with human 1 packs to type 3.
        // The in-car path never changes zoneVisibility.
        if (device.deviceInfo.incar == 1) {
            advancedSettings.humanDet = 1;
            if (advancedSettings.isSupportIvs) {
                if (!isIvsCarMode()) {
                    humanChecked.set(1);
                } else {
                    advancedSettings.carDetect = 1;
                }
                advancedSettings.rearMotionToggle = 1;
                int ivsType = advancedSettings.carDetect << 1 | advancedSettings.humanDet;
                advancedSettings.setIvsType(ivsType, 0);
                advancedSettings.setRearMotionToggle(advancedSettings.rearMotionToggle);
            } else {
                advancedSettings.rearMotionSensitivity = advancedSettings.pir;
                advancedSettings.rearMotionToggle = 1;
                advancedSettings.setRearMotionToggle(advancedSettings.rearMotionToggle);
                advancedSettings.setHumanDet(advancedSettings.humanDet, 0, 0);
            }

            showAlarmTxt();
        } else {
            // For non-in-car devices, car mode and human support each hide the zone row. The row
            // is shown again at the end only when the device has no human detection, car detection
            // is off and dt_area is 1.
            if (advancedSettings.isSupportIvs) {
                pirChecked.set(1);
                if (isIvsCarMode()) {
                    carChecked.set(1);
                    advancedSettings.carDetect = 1;
                    setZoneVisibility(View.GONE);
                }
                if (device.deviceInfo.humanDet == 1) {
                    advancedSettings.humanDet = 1;
                    humanChecked.set(1);
                    setZoneVisibility(View.GONE);
                }
                int ivsType = advancedSettings.carDetect << 1 | advancedSettings.humanDet;
                advancedSettings.setIvsType(ivsType, 0);
            } else {

                if (DeviceUtil.isAovDevice(device.deviceInfo)) {
                    pirChecked.set(1);
                    setZoneVisibility(View.GONE);
                }
                if (device.deviceInfo.humanDet == 1) {
                    humanChecked.set(1);
                    advancedSettings.humanDet = 1;
                    advancedSettings.setHumanDet(advancedSettings.humanDet, 0, 0);
                    setZoneVisibility(View.GONE);
                }
            }

            if (device.deviceInfo.humanDet == 0&&advancedSettings.carDetect == 0 && device.deviceInfo.dt_area == 1) {
                setZoneVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The front label reads enabled if any of plain motion, human or car is on, and the rear label
     * if rear motion or rear person detection is on. uboxProNewFunction selects the toggle fields
     * or the value fields. Only a disabled rear side calls allClose.
     */
    private void showAlarmTxt() {
        if (device.deviceInfo.uboxProNewFunction == 0) {
            if (advancedSettings.motionSensitivity == 0
                && advancedSettings.humanDet == 0
                && advancedSettings.carDetect == 0) {
                frontAlarmTxt.set(getString(R.string.setting_disable));
            } else {
                frontAlarmTxt.set(getString(R.string.setting_enable));
            }

            if (advancedSettings.rearMotionSensitivity == 0
                && advancedSettings.rearPersonDetEnable == 0
            ) {
                rearAlarmTxt.set(getString(R.string.setting_disable));
                allClose();
            } else {
                rearAlarmTxt.set(getString(R.string.setting_enable));
            }
        } else {
            if (advancedSettings.frontMotionToggle == 0
                && advancedSettings.humanDet == 0
                && advancedSettings.carDetect == 0
            ) {
                frontAlarmTxt.set(getString(R.string.setting_disable));
            } else {
                frontAlarmTxt.set(getString(R.string.setting_enable));
            }

            if (advancedSettings.rearMotionToggle == 0
                && advancedSettings.rearPersonDetEnable == 0
            ) {
                rearAlarmTxt.set(getString(R.string.setting_disable));
                allClose();
            } else {
                rearAlarmTxt.set(getString(R.string.setting_enable));
            }
        }
    }

    /**
     * Packs what SettingSelectActivity needs: device uid, request code, items, the preselected
     * text and a title. The code identifies which setting the selection belongs to, for example 16
     * for the trigger interval.
     */
    private void gotoSelectList(String title, String[] items, String text, int code) {
        Bundle bundle = new Bundle();
        bundle.putString("device_uid", uid);
        bundle.putInt("code", code);
        bundle.putStringArray("item", items);
        bundle.putString("text", text);
        bundle.putString("title", title);
        startActivity(SettingSelectActivity.class, bundle);
    }
}
