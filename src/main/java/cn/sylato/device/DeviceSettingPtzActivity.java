/*
 * Shows and edits PTZ settings for the device named by the device_uid extra. It loads that device
 * into DeviceSettingPtzViewModel and hides the speed, AI-tracking and calibration rows the device
 * does not support. The view model posts click events, and this screen handles them: the
 * calibration click records a flag and offers navigation to the calibration view, and the
 * AI-tracking click toggles human tracking. A speed change is written to deviceInfo and sent to
 * the device when the user lets go of the seek bar.
 */
package cn.sylato.device;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.settings.BR;
import cn.sylato.settings.R;
import cn.sylato.settings.databinding.ActivitySettingPtzBinding;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.SharedPreferencesMaganger;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

public class DeviceSettingPtzActivity extends BaseCommActivity<ActivitySettingPtzBinding, DeviceSettingPtzViewModel> {
    private final String TAG = "DeviceSettingPtzActivity@" + Integer.toHexString(hashCode());

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_setting_ptz;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void initData() {
        super.initData();
        // The device is looked up by this uid and dereferenced at once, so the extra must name a
        // device known to DeviceManagerment.
        viewModel.uid = getIntent().getStringExtra("device_uid");
        viewModel.device = DeviceManagerment.getDevice(viewModel.uid);
        viewModel.advancedSettings = viewModel.device.advancedSettings;

        // Runs after device and advancedSettings are set, because showDeviceInfo reads
        // device.advancedSettings.
        viewModel.showDeviceInfo();
    }

    @Override
    public void initParam() {
        super.initParam();
    }

    @Override
    public void initViewObservable() {
        super.initViewObservable();
        //云台校准提示弹框
        viewModel.uc.showCalibrationDialogEvent.observe(this, new Observer<Void>() {
            @Override
            public void onChanged(Void aVoid) {
                // The calibration flag for this uid is saved as soon as the dialog is shown,
                // whether the user cancels or confirms.
                SharedPreferencesMaganger.setCalibration(DeviceSettingPtzActivity.this, viewModel.uid, true);

                DialogUtil.getInstance().showCommTipDialog(DeviceSettingPtzActivity.this, getString(R.string.comm_calibration_tip_dialog_title),
                        getString(R.string.comm_calibration_tip_dialog_msg),
                        getString(R.string.comm_cancel), getString(R.string.comm_ok), null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirming opens the frequency view for the same device with
                                // mode 1. Cancel has no listener and only closes the dialog.
                                ARouter.getInstance().build("/player/live/activity/frequency_view")
                                        .withString("device_uid", viewModel.uid)
                                        .withInt("frequency_view_mode", 1)
                                        .navigation();
                            }
                        });
            }
        });


        //AI跟踪点击事件
        viewModel.uc.aiTrackOnClickEvent.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // 0 means tracking is off, so this branch turns it on and the else branch turns it
                // off.
                if (viewModel.aiTrackingChecked.get() == 0) {
                    // Only devices that are not long-power devices get a warning first. Tracking
                    // is enabled only if the user chooses continue.
                    if (!viewModel.device.deviceInfo.isLongPowerDevice) {
                        DialogUtil.getInstance().showCommTipDialog(DeviceSettingPtzActivity.this,
                                R.drawable.comm_ic_warning, getString(R.string.player_ptz_ai_track_dialog_title), getString(R.string.comm_setting_human_tracking_tip),
                                getString(R.string.comm_cancel), getString(R.string.comm_continue), null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        viewModel.aiTrackingChecked.set(1);
                                        viewModel.device.advancedSettings.setHumanDet(1, 1);
                                        // Fetches the advanced settings again after the change so
                                        // cached values match the device.
                                        viewModel.advancedSettings.getAdvancedSettings();
                                    }
                                });
                    } else {
                        viewModel.aiTrackingChecked.set(1);
                        viewModel.device.advancedSettings.setHumanDet(1, 1);
                        viewModel.advancedSettings.getAdvancedSettings();
                    }
                } else {
                    // Turning tracking off needs no confirmation.
                    viewModel.aiTrackingChecked.set(0);
                    viewModel.device.advancedSettings.setHumanDet(1, 0);
                    viewModel.advancedSettings.getAdvancedSettings();
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    private void initView() {
        binding.detailTitle.title.setText(getString(R.string.setting_ptz));
        if (viewModel.device != null) {
            //速度显示
            int speedLevel = viewModel.device.deviceInfo.speedLevel;
            // The speed row is hidden only when the level is 0 and ptztype is not 4. Example:
            // level 0 with ptztype 4 still shows the bar at 0, and level 0 with ptztype 2 hides
            // it.
            if (speedLevel == 0 && viewModel.device.deviceInfo.ptztype != 4) {
                viewModel.speedVisibility.set(View.GONE);
            } else {
                binding.sbSpeed.setProgress(speedLevel);
                // Only onStopTrackingTouch acts, so one drag sends a single command with the final
                // value instead of one per step.
                binding.sbSpeed.setOnSeekChangeListener(new OnSeekChangeListener() {
                    @Override
                    public void onSeeking(SeekParams seekParams) {

                    }

                    @Override
                    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                        int progress = seekBar.getProgress();
                        viewModel.device.deviceInfo.speedLevel = progress;
                        // The cached speedLevel is updated before sending, so the bar reopens at
                        // the chosen value.
                        viewModel.device.advancedSettings.setPtzLevel(0, progress);
                        LogUtils.dTag(TAG, "setPtzLevel=" + progress);
                    }
                });
            }

            //ai检测进入
            if (viewModel.device.deviceInfo.humanTrace == 0) {
                // A humanTrace value of 0 in deviceInfo hides the AI row.
                viewModel.aiVisibility.set(View.GONE);
            }

            // Calibration support is decided by DeviceUtil from deviceInfo.
            if (!DeviceUtil.isSupportCalibration(viewModel.device.deviceInfo)) {
                viewModel.calibrationVisibility.set(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate so the activity is tracked from the start.
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        // initView reads binding and viewModel.device, so it is called after super.onCreate rather
        // than before it.
        initView();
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
}
