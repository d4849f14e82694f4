/*
 * Screen for viewing and editing one device's motion-detection settings. initData finds the device
 * by the "device_uid" intent extra and stores the device and its advancedSettings on the view
 * model. initView reads the device's deviceInfo capability flags and current advancedSettings to
 * decide which rows show, what they are checked to and where the seek bars start, and it wires
 * those bars to write changes back to the device. initViewObservable reacts to three view-model
 * events: the confirm dialog for closing the rear detector, pushing a progress value into the
 * sensitivity bar, and the AI tracking toggle. initView, the observers and the seek-bar listeners
 * all read viewModel.device, so it must be set before they run.
 */
package cn.sylato.device;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.settings.BR;
import cn.sylato.settings.R;
import cn.sylato.settings.databinding.ActivitySettingMontionBinding;
import cn.sylato.util.ActivityManager;

import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

/**
 * Activity bound to ActivitySettingMontionBinding, with DeviceSettingMotionViewModel holding the
 * observable fields the layout reads.
 */
public class DeviceSettingMotionActivity extends BaseCommActivity<ActivitySettingMontionBinding, DeviceSettingMotionViewModel> {
    /**
     * Log tag carrying this instance's hex identity hash, so several open copies can be told apart
     * in logs.
     */
    private final String TAG = "DeviceSettingMotionActivity@" + Integer.toHexString(this.hashCode());

    private EditText editText;

    @Override
    public int initContentView(Bundle savedInstanceState) {
        // Layout resource whose binding class matches the ActivitySettingMontionBinding type
        // parameter.
        return R.layout.activity_setting_montion;
    }


    @Override
    public int initVariableId() {
        // Binding variable id under which the view model is exposed to the layout.
        return BR.viewModel;
    }

    @Override
    public void initData() {
        super.initData();
        // The uid must name a known device, because the next two lines dereference the looked-up
        // device without a null check.
        viewModel.uid = getIntent().getStringExtra("device_uid");
        viewModel.device = DeviceManagerment.getDevice(viewModel.uid);
        // From here on viewModel.advancedSettings and viewModel.device.advancedSettings are the
        // same object, so code below may write through either one.
        viewModel.advancedSettings = viewModel.device.advancedSettings;
        viewModel.showDeviceInfo();
    }

    @Override
    public void initViewObservable() {
        // The event value is ignored; each emission only opens the confirm dialog for closing the
        // rear detector.
        viewModel.uc.closeRadaDialog.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer unused) {
                closeRadaDialog();
            }
        });
        // Lets the view model move the sensitivity bar, for example after settings are reloaded.
        viewModel.uc.seekBarEvent.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer value) {
                binding.sbSensitivity.setProgress(value);
            }
        });
        // Flips AI tracking. Turning it on (checked 0) also forces human detection on and hides
        // the zone row when dt_area is 1. Devices that are not long-power must confirm in a dialog
        // first, while long-power devices switch at once. Turning it off sends setHumanDet(1, 0)
        // and leaves humanChecked as it was.
        viewModel.uc.aiTrackOnClickEvent.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer unused) {
                if (viewModel.aiTrackingChecked.get() == 0) {
                    if (!viewModel.device.deviceInfo.isLongPowerDevice) {
                        // Only the listener passed after the null runs the change; dismissing
                        // through the cancel label leaves the state untouched.
                        DialogUtil.getInstance().showCommTipDialog(DeviceSettingMotionActivity.this, R.drawable.comm_ic_warning, getString(R.string.player_ptz_ai_track_dialog_title), getString(R.string.comm_setting_human_tracking_tip),
                                getString(R.string.comm_cancel), getString(R.string.comm_continue),
                                null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The zone row is hidden because tracking and human
                                        // detection go together here, matching the rule in
                                        // initView that hides the zone whenever humanDet is 1.
                                        if (viewModel.device.deviceInfo.dt_area == 1) {
                                            viewModel.setZoneVisibility(View.GONE);
                                        }
                                        viewModel.aiTrackingChecked.set(1);
                                        viewModel.humanChecked.set(1);
                                        // Sends the new state to the device, then
                                        // getAdvancedSettings runs on the same settings object the
                                        // view model shares.
                                        viewModel.device.advancedSettings.setHumanDet(1, 1);
                                        viewModel.advancedSettings.getAdvancedSettings();
                                    }
                                });
                    } else {
                        // Long-power path: the same steps as the dialog's continue action, with no
                        // prompt.
                        if (viewModel.device.deviceInfo.dt_area == 1) {
                            viewModel.setZoneVisibility(View.GONE);
                        }
                        viewModel.aiTrackingChecked.set(1);
                        viewModel.humanChecked.set(1);
                        viewModel.device.advancedSettings.setHumanDet(1, 1);
                        viewModel.advancedSettings.getAdvancedSettings();
                    }
                } else {
                    // Off path: only the tracking flag is cleared; human detection stays on.
                    viewModel.aiTrackingChecked.set(0);
                    viewModel.device.advancedSettings.setHumanDet(1, 0);
                    viewModel.advancedSettings.getAdvancedSettings();
                }
            }
        });
    }

    @Override
    public void initParam() {
        super.initParam();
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
    public void onCreate(Bundle savedInstanceState) {
        // Registers this activity with the app-wide manager before the base class creates
        // anything.
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        // initView runs after super.onCreate because it needs the binding and the populated view
        // model.
        initView();
        // Passes the zone value back through setZoneVisibility after initView has finished, so the
        // final choice goes through the setter and not only the field.
        viewModel.setZoneVisibility(viewModel.zoneVisibility.get());
    }

    /**
     * Confirmation before turning off the rear detector; only the OK action calls closeRearRada,
     * and no icon is passed.
     */
    private void closeRadaDialog() {
        DialogUtil.getInstance().showCommTipDialog(this, null, getString(R.string.setting_turning_off_the_rear_detection_will_affect_detection),
                getString(R.string.comm_cancel), getString(R.string.comm_ok), null, view -> {
                    viewModel.closeRearRada();
                });
    }

    /**
     * Switches the master motion state off, hides its content and greys out the toggle so it
     * cannot be clicked, then shows the tip that explains why.
     */
    private void disableMotion() {
        viewModel.motion.set(0);
        viewModel.motionContentVisibility.set(View.GONE);
        binding.settingMotionTv.setTextColor(getColor(R.color.black_4c_or_white_99));
        binding.settingMotionIv.setClickable(false);
        binding.settingMotionIv.setEnabled(false);
        binding.settingMotionIv.setAlpha(0.5f);
        binding.settingMotionDisableTipLl.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes the visual part of disableMotion; it does not set motion back to 1, so the caller
     * must do that if needed.
     */
    private void enableMotion() {
        viewModel.motionContentVisibility.set(View.VISIBLE);
        binding.settingMotionTv.setTextColor(getColor(R.color.comm_text_black_cc_or_white));
        binding.settingMotionIv.setClickable(true);
        binding.settingMotionIv.setEnabled(true);
        binding.settingMotionIv.setAlpha(1f);
        binding.settingMotionDisableTipLl.setVisibility(View.GONE);
    }

    @SuppressLint("all")
    private void initView() {
        // Everything after the title depends on viewModel.device and is skipped when it is null.
        binding.detailTitle.title.setText(getString(R.string.setting_motion_detection));

        if (viewModel.device != null) {
            // The trigger row is hidden only when pir_delay and workMode are both 0; either one
            // non-zero keeps it.
            if (viewModel.device.deviceInfo.pir_delay == 0 && viewModel.device.deviceInfo.workMode == 0)
                viewModel.triggerVisibility.set(View.GONE);

            // Devices with uboxProNewFunction 1 get a five-step sensitivity scale; others keep the
            // range set in the layout.
            if (viewModel.device.deviceInfo.uboxProNewFunction == 1) {
                binding.sbSensitivity.setMax(5);
                binding.sbSensitivity.setTickCount(5);
            }

            // Picks the starting position from the first non-zero sensitivity. A wins only if it
            // is positive and larger than B, otherwise the first positive of B, C, D is used.
            // Example: A=3, B=4 gives 4; A=5, B=2 gives 5; A=0, B=0, C=2 gives 2. If all four are
            // 0 or less, the bar keeps its layout default.
            int A = viewModel.advancedSettings.motionSensitivity;
            int B = viewModel.advancedSettings.pir;
            int C = viewModel.advancedSettings.rearRadar;
            int D = viewModel.advancedSettings.rearMotionSensitivity;
            if (A > 0 && A > B)
                binding.sbSensitivity.setProgress(A);
            else if (B > 0)
                binding.sbSensitivity.setProgress(B);
            else if (C > 0)
                binding.sbSensitivity.setProgress(C);
            else if (D > 0)
                binding.sbSensitivity.setProgress(D);

            binding.sbSensitivity.setOnSeekChangeListener(new OnSeekChangeListener() {
                @Override
                public void onSeeking(SeekParams seekParams) {

                }

                @Override
                public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

                }

                // Writes only when the finger lifts, so dragging does not flood the device. One
                // slider value drives every detector: the four local fields are overwritten first,
                // so a later read gives the same number the device was sent.
                @Override
                public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                    int sProgress = indicatorSeekBar.getProgress();
                    if (viewModel.device.deviceInfo.uboxProNewFunction == 1) {
                        viewModel.device.advancedSettings.motionSensitivity = sProgress;
                        viewModel.device.advancedSettings.rearMotionSensitivity = sProgress;
                        viewModel.device.advancedSettings.rearRadar = sProgress;
                        viewModel.device.advancedSettings.pir = sProgress;

                        // The new-function path sends the current on/off toggles along with the
                        // level, and sets motion detection separately for index 0 and index 1.
                        viewModel.device.advancedSettings.setPir(viewModel.uid, sProgress, sProgress, viewModel.device.advancedSettings.frontRadarToggle, viewModel.device.advancedSettings.rearRadarToggle, getApplication());
                        viewModel.device.advancedSettings.setMotionDetect(sProgress, 0, viewModel.device.advancedSettings.frontMotionToggle);
                        viewModel.device.advancedSettings.setMotionDetect(sProgress, 1, viewModel.device.advancedSettings.rearMotionToggle);
                    } else {
                        viewModel.device.advancedSettings.pir = sProgress;
                        viewModel.device.advancedSettings.rearRadar = sProgress;
                        viewModel.device.advancedSettings.motionSensitivity = sProgress;
                        viewModel.device.advancedSettings.rearMotionSensitivity = sProgress;
                        // The older path has no toggle arguments; it sends index 1 explicitly and
                        // the other through the one-argument overload.
                        viewModel.device.advancedSettings.setPir(viewModel.uid, sProgress, sProgress, getApplication());
                        viewModel.device.advancedSettings.setMotionDetect(sProgress, 1);
                        viewModel.device.advancedSettings.setMotionDetect(sProgress);
                    }
                }
            });

            // The extra-options row exists only for new-function devices.
            if (viewModel.device.deviceInfo.uboxProNewFunction == 0) {
                viewModel.otherVisibility.set(View.GONE);
            }

            // The PIR row is shown only for AOV devices.
            if (!DeviceUtil.isAovDevice(viewModel.device.deviceInfo)) {
                viewModel.pirVisibility.set(View.GONE);
            }

            if (viewModel.device.deviceInfo.isLongPowerDevice) {
                viewModel.motionSensitivityTipVisibility.set(View.GONE);
            }

            // Only a value of exactly 1 pre-checks these boxes; any other value leaves the view
            // model's starting state.
            if (viewModel.device.advancedSettings.carDetect == 1) {
                viewModel.carChecked.set(1);
            }
            if (viewModel.device.advancedSettings.petDetect == 1) {
                viewModel.petChecked.set(1);
            }
            if (viewModel.device.advancedSettings.bagDetect == 1) {
                viewModel.bagChecked.set(1);
            }

            // Picks the layout family. The stationary layout is used when incar is 0 and the
            // device is either not a 2EyeHunter or is a 3CameraSensor; everything else goes to the
            // in-car branch further down. Example: incar 0, 2EyeHunter true, 3CameraSensor false
            // takes the in-car branch.
            if (viewModel.device.deviceInfo.incar == 0 && (!DeviceUtil.is2EyeHunter(viewModel.device.deviceInfo) || DeviceUtil.is3CameraSensor(viewModel.device.deviceInfo))) {
                viewModel.incarContentVisibility.set(View.GONE);
                // The master motion switch and its content are derived, not stored. For
                // new-function devices it is on if the front radar toggle is on. Otherwise it
                // depends on the device: with IVS it is on when car or human detection is on, on
                // AOV devices when human detection is on, and on any other device it is off.
                if (viewModel.device.deviceInfo.uboxProNewFunction == 1) {
                    if (viewModel.advancedSettings.frontRadarToggle == 0) {
                        if (viewModel.advancedSettings.isSupportIvs) {
                            if (viewModel.advancedSettings.carDetect == 0 && viewModel.advancedSettings.humanDet == 0) {
                                viewModel.motionContentVisibility.set(View.GONE);
                                viewModel.motion.set(0);
                            } else {
                                viewModel.motionContentVisibility.set(View.VISIBLE);
                                viewModel.motion.set(1);
                            }
                        } else {
                            if (DeviceUtil.isAovDevice(viewModel.device.deviceInfo)) {
                                if (viewModel.advancedSettings.humanDet == 0) {
                                    viewModel.motionContentVisibility.set(View.GONE);
                                    viewModel.motion.set(0);
                                } else {
                                    viewModel.motionContentVisibility.set(View.VISIBLE);
                                    viewModel.motion.set(1);
                                }
                            } else {
                                viewModel.motionContentVisibility.set(View.GONE);
                                viewModel.motion.set(0);
                            }
                        }
                    } else {
                        viewModel.motionContentVisibility.set(View.VISIBLE);
                        viewModel.motion.set(1);
                    }
                    // The zone row is hidden when the device has no dt_area or when car or human
                    // detection is active; the same rule is applied again below for all stationary
                    // devices.
                    if (viewModel.device.deviceInfo.dt_area == 0 || viewModel.advancedSettings.carDetect == 1 || viewModel.advancedSettings.humanDet == 1) {
                        viewModel.setZoneVisibility(View.GONE);
                    }
                } else {
                    // Older devices use the pir level instead of a toggle. The AOV test treats any
                    // pir of 0 or less as off, while the last case only treats exactly 0 as off,
                    // so a negative pir counts as on there.
                    if (viewModel.advancedSettings.isSupportIvs) {
                        if (viewModel.advancedSettings.pir == 0 && viewModel.advancedSettings.carDetect == 0 && viewModel.advancedSettings.humanDet == 0) {
                            viewModel.motionContentVisibility.set(View.GONE);
                            viewModel.motion.set(0);
                        } else {
                            viewModel.motionContentVisibility.set(View.VISIBLE);
                            viewModel.motion.set(1);
                        }
                    } else {
                        if (DeviceUtil.isAovDevice(viewModel.device.deviceInfo)) {
                            if (viewModel.advancedSettings.pir <= 0 && viewModel.advancedSettings.humanDet != 1) {
                                viewModel.motionContentVisibility.set(View.GONE);
                                viewModel.motion.set(0);
                            } else {
                                viewModel.motionContentVisibility.set(View.VISIBLE);
                                viewModel.motion.set(1);
                            }
                        } else {
                            if (viewModel.advancedSettings.pir == 0) {
                                viewModel.motionContentVisibility.set(View.GONE);
                                viewModel.motion.set(0);
                            } else {
                                viewModel.motionContentVisibility.set(View.VISIBLE);
                                viewModel.motion.set(1);
                            }
                        }
                    }
                }

                // Overrides the earlier choice for otherVisibility: it is hidden when
                // motion_sensitivity is 0 or the chip is T31LNew.
                if (viewModel.device.deviceInfo.motion_sensitivity == 0 || DeviceUtil.isT31LNew(viewModel.device.deviceInfo)) {
                    viewModel.otherVisibility.set(View.GONE);
                }

                // In workMode 1 the human row is relabelled as the animal option and its tip is
                // hidden; without human detection support the whole preference section is hidden.
                if (viewModel.device.deviceInfo.workMode == 1) {
                    if (viewModel.device.deviceInfo.humanDet == 1) {
                        viewModel.preferenceVisibility.set(View.VISIBLE);
                        viewModel.otherVisibility.set(View.GONE);
                        viewModel.humanTitle.set(getString(R.string.setting_animal));
                        viewModel.humanTipVisibility.set(View.GONE);
                        viewModel.humanChecked.set(viewModel.advancedSettings.humanDet);
                    } else {
                        viewModel.preferenceVisibility.set(View.GONE);
                    }
                }

                // Devices without human detection support lose the whole preference section if
                // they are not AOV; AOV devices only lose the human row, because the section may
                // still hold other rows.
                if (viewModel.device.deviceInfo.humanDet > 0) {
                    viewModel.humanVisibility.set(View.VISIBLE);
                    viewModel.humanChecked.set(viewModel.advancedSettings.humanDet);
                } else {
                    if (!DeviceUtil.isAovDevice(viewModel.device.deviceInfo)) {
                        viewModel.preferenceVisibility.set(View.GONE);
                    } else {
                        viewModel.humanVisibility.set(View.GONE);
                    }
                }

                // This runs after the block above, so IVS car mode shows the preference section
                // again even if it was just hidden, and it keeps the human row only when humanDet
                // is supported.
                if (viewModel.isIvsCarMode()) {
                    viewModel.humanTipVisibility.set(View.GONE);
                    viewModel.carVisibility.set(View.VISIBLE);
                    viewModel.preferenceVisibility.set(View.VISIBLE);
                    if (viewModel.device.deviceInfo.humanDet == 0) {
                        viewModel.humanVisibility.set(View.GONE);
                    }
                    viewModel.carChecked.set(viewModel.advancedSettings.carDetect);
                } else {
                    viewModel.carVisibility.set(View.GONE);
                }

                // The pet and bag rows stay hidden in both branches; when ivsPet or ivsBag is
                // above 0, their checked state is still loaded from the settings.
                if (viewModel.device.advancedSettings.ivsPet > 0) {
                    viewModel.petVisibility.set(View.GONE);
                    viewModel.petChecked.set(viewModel.advancedSettings.petDetect);
                } else {
                    viewModel.petVisibility.set(View.GONE);
                }

                if (viewModel.device.advancedSettings.ivsBag > 0) {
                    viewModel.bagVisibility.set(View.GONE);
                    viewModel.bagChecked.set(viewModel.advancedSettings.bagDetect);
                } else {
                    viewModel.bagVisibility.set(View.GONE);
                }

                // The IVS rectangle entry follows the isSupportIvsRect capability directly.
                if (viewModel.advancedSettings.isSupportIvsRect) {
                    viewModel.ivsRectVisibility.set(View.VISIBLE);
                } else {
                    viewModel.ivsRectVisibility.set(View.GONE);
                }

                if (viewModel.device.deviceInfo.defence == 1) {
                    viewModel.scheduleVisibility.set(View.VISIBLE);
                } else {
                    viewModel.scheduleVisibility.set(View.GONE);
                }

                // The title changes only when sleep mode is both supported and turned on; the note
                // text is the same either way.
                if (viewModel.device.deviceInfo.sleep_mode == 1 && viewModel.device.advancedSettings.sleepMode == 1) {
                    viewModel.scheduleTitle.set(getString(R.string.setting_pir_set_active_time_record));
                    viewModel.scheduleNote.set(getString(R.string.setting_motion_schedule_tip));
                } else {
                    viewModel.scheduleTitle.set(getString(R.string.setting_pir_set_active_time));
                    viewModel.scheduleNote.set(getString(R.string.setting_motion_schedule_tip));
                }

                if (viewModel.device.deviceInfo.humanTrace == 0) {
                    viewModel.aiVisibility.set(View.GONE);
                }

                // Seeds the state that the AI tracking handler reads to decide which way to flip.
                viewModel.aiTrackingChecked.set(viewModel.device.advancedSettings.humanTrace);

                if (viewModel.device.deviceInfo.dt_area == 0 || viewModel.advancedSettings.carDetect == 1 || viewModel.advancedSettings.humanDet == 1) {
                    viewModel.setZoneVisibility(View.GONE);
                }

                // The camera section is hidden only when neither zone detection nor human tracking
                // is supported.
                if (viewModel.device.deviceInfo.dt_area == 0 && viewModel.device.deviceInfo.humanTrace == 0) {
                    viewModel.cameraContentVisibility.set(View.GONE);
                }

                // On chips other than T31L, T40L and T31LNew, a dormancyTime of 255 greys out the
                // motion controls after all the state above has been set, so disableMotion
                // overrides the motion value chosen earlier.
                if (!DeviceUtil.isT31L(viewModel.device.deviceInfo) && !DeviceUtil.isT40L(viewModel.device.deviceInfo) && !DeviceUtil.isT31LNew(viewModel.device.deviceInfo) && viewModel.advancedSettings.dormancyTime == 255) {
                    disableMotion();
                }
            } else {
                // In-car layout: the preference and camera sections are hidden, and the G-sensor
                // bars start from the stored driving and parking values.
                viewModel.preferenceVisibility.set(View.GONE);
                viewModel.cameraContentVisibility.set(View.GONE);
                viewModel.scheduleTitle.set(getString(R.string.setting_pir_set_active_time));
                viewModel.scheduleNote.set(getString(R.string.setting_motion_schedule_tip));
                binding.sbDriving.setProgress(viewModel.advancedSettings.drivingSensitivy);
                binding.sbParking.setProgress(viewModel.advancedSettings.parkingSensitivy);

                binding.sbDriving.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Updates the shown number on every move, including moves made by code
                        // such as the setProgress calls above.
                        viewModel.driving.set("" + progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Only on release. It pairs the new driving value with the stored parking
                        // value, not with the parking bar's current position.
                        viewModel.advancedSettings.setGSensor(seekBar.getProgress(), viewModel.advancedSettings.parkingSensitivy);
                    }
                });

                binding.sbParking.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        viewModel.parking.set("" + progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Mirror of the driving bar: the new parking value is sent together with
                        // the stored driving value.
                        viewModel.advancedSettings.setGSensor(viewModel.advancedSettings.drivingSensitivy, seekBar.getProgress());
                    }
                });

                // Same animal relabelling as the stationary branch, applied when workMode is 1 and
                // human detection is supported.
                if (viewModel.device.deviceInfo.workMode == 1 && viewModel.device.deviceInfo.humanDet == 1) {
                    viewModel.preferenceVisibility.set(View.VISIBLE);
                    viewModel.otherVisibility.set(View.GONE);
                    viewModel.humanTitle.set(getString(R.string.setting_animal));
                    viewModel.humanTipVisibility.set(View.GONE);
                    viewModel.humanChecked.set(viewModel.advancedSettings.humanDet);
                }

                // AOV in-car devices hide the front PIR block and use the alternate
                // anti-false-alarm text.
                if (DeviceUtil.isAOVInCar(viewModel.device.deviceInfo)) {
                    viewModel.frontPirContentVisibility.set(View.GONE);
                    viewModel.frontRadaTxt.set(getString(R.string.setting_anti_false_alarm_detection_tip_2));
                }

                if (viewModel.advancedSettings.isSupportIvsRect) {
                    viewModel.ivsRectInCarVisibility.set(View.VISIBLE);
                } else {
                    viewModel.ivsRectInCarVisibility.set(View.GONE);
                }

                // Outside IVS car mode, devices with IVS replace the front anti-false-alarm
                // content with the human detection row.
                if (!viewModel.isIvsCarMode() && viewModel.advancedSettings.isSupportIvs) {
                    viewModel.frontAntiContentVisibility.set(View.GONE);
                    viewModel.antiHumanVisibility.set(View.VISIBLE);
                    viewModel.humanChecked.set(viewModel.advancedSettings.humanDet);
                }
                // The master motion state is on if any detector it checks is on. New-function
                // devices check toggles and older ones check sensitivity levels. A 2EyeHunter
                // checks only the front and rear radar. AOV devices check everything except the
                // front radar or pir. Other devices check the full set.
                if (viewModel.device.deviceInfo.uboxProNewFunction == 1) {
                    if (DeviceUtil.is2EyeHunter(viewModel.device.deviceInfo)) {
                        if (viewModel.advancedSettings.frontRadarToggle == 0 && viewModel.advancedSettings.rearRadarToggle == 0) {
                            viewModel.motionContentVisibility.set(View.GONE);
                            viewModel.motion.set(0);
                        } else {
                            viewModel.motionContentVisibility.set(View.VISIBLE);
                            viewModel.motion.set(1);
                        }
                    } else {
                        if (DeviceUtil.isAovDevice(viewModel.device.deviceInfo)) {
                            if (viewModel.advancedSettings.rearRadarToggle == 0
                                    && viewModel.advancedSettings.frontMotionToggle == 0 && viewModel.advancedSettings.rearMotionToggle == 0
                                    && viewModel.advancedSettings.humanDet == 0 && viewModel.advancedSettings.rearPersonDetEnable == 0 && viewModel.advancedSettings.carDetect == 0
                            ) {
                                viewModel.motionContentVisibility.set(View.GONE);
                                viewModel.motion.set(0);
                            } else {
                                viewModel.motionContentVisibility.set(View.VISIBLE);
                                viewModel.motion.set(1);
                            }
                        } else {
                            if (viewModel.advancedSettings.frontRadarToggle == 0
                                    && viewModel.advancedSettings.rearRadarToggle == 0 && viewModel.advancedSettings.frontMotionToggle == 0 && viewModel.advancedSettings.rearMotionToggle == 0
                                    && viewModel.advancedSettings.humanDet == 0 && viewModel.advancedSettings.carDetect == 0 && viewModel.advancedSettings.rearPersonDetEnable == 0
                            ) {
                                viewModel.motionContentVisibility.set(View.GONE);
                                viewModel.motion.set(0);
                            } else {
                                viewModel.motionContentVisibility.set(View.VISIBLE);
                                viewModel.motion.set(1);
                            }
                        }
                    }
                } else {
                    if (DeviceUtil.is2EyeHunter(viewModel.device.deviceInfo)) {
                        if (viewModel.advancedSettings.pir == 0 && viewModel.advancedSettings.rearRadar == 0) {
                            viewModel.motionContentVisibility.set(View.GONE);
                            viewModel.motion.set(0);
                        } else {
                            viewModel.motionContentVisibility.set(View.VISIBLE);
                            viewModel.motion.set(1);
                        }
                    } else {
                        if (DeviceUtil.isAovDevice(viewModel.device.deviceInfo)) {
                            if (viewModel.advancedSettings.rearRadar == 0
                                    && viewModel.advancedSettings.motionSensitivity == 0 && viewModel.advancedSettings.rearMotionSensitivity == 0
                                    && viewModel.advancedSettings.humanDet == 0 && viewModel.advancedSettings.rearPersonDetEnable == 0 && viewModel.advancedSettings.carDetect == 0
                            ) {
                                viewModel.motionContentVisibility.set(View.GONE);
                                viewModel.motion.set(0);
                            } else {
                                viewModel.motionContentVisibility.set(View.VISIBLE);
                                viewModel.motion.set(1);
                            }
                        } else {
                            if (viewModel.advancedSettings.pir == 0
                                    && viewModel.advancedSettings.rearRadar == 0 && viewModel.advancedSettings.motionSensitivity == 0 && viewModel.advancedSettings.rearMotionSensitivity == 0
                                    && viewModel.advancedSettings.humanDet == 0 && viewModel.advancedSettings.rearPersonDetEnable == 0 && viewModel.advancedSettings.carDetect == 0
                            ) {
                                viewModel.motionContentVisibility.set(View.GONE);
                                viewModel.motion.set(0);
                            } else {
                                viewModel.motionContentVisibility.set(View.VISIBLE);
                                viewModel.motion.set(1);
                            }
                        }
                    }
                }


            }
        }
    }
}
