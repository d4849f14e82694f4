/*
 * Drives the video settings screen of a device found by the "device_uid" intent extra. initData
 * copies the device's settings into the view model's observable fields: rotation, anti-flicker
 * frequency, light mode and environment mode. initView then decides which rows are visible from
 * deviceInfo and acPowerFreq. When no device is found, initData stops early and initView leaves
 * every row in its default visibility.
 */
package cn.sylato.device;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.settings.BR;
import cn.sylato.settings.R;
import cn.sylato.util.ActivityManager;

import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.manager.DeviceManagerment;
import com.heytap.mcssdk.utils.LogUtil;
import com.eldania.uboxpro.databinding.ActivitySettingVideoBinding;

/**
 * @描述： -- 视频质量设置
 */
public class DeviceSettingVideoActivity extends BaseCommActivity<ActivitySettingVideoBinding, DeviceSettingVideoViewModel> {
    private final String TAG = "DeviceSettingActivity@" + Integer.toHexString(hashCode());
    private EditText editText;

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_setting_video;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void initViewObservable() {
    }

    @Override
    public void initData() {
        super.initData();
        // The device and its advancedSettings are read here only when the device is found,
        // and initView checks the device for null.
        viewModel.uid = getIntent().getStringExtra("device_uid");

        viewModel.device = DeviceManagerment.getDevice(viewModel.uid);
        if (viewModel.device == null) {
            return;
        }
        // videoFlips below 1 maps to 0 and anything else to 1, e.g. 3 becomes 1. acPowerFreq is
        // copied unchanged, and lightmode and envMode are handed to view-model methods that set
        // their own fields.
        viewModel.advancedSettings = viewModel.device.advancedSettings;
        //反转
        viewModel.rotate.set(viewModel.advancedSettings.videoFlips < 1 ? 0 : 1);
        //50HZ-60HZ
        viewModel.antiFlicker.set(viewModel.advancedSettings.acPowerFreq);
        //红外灯模式
        viewModel.lightLogic(viewModel.device.deviceInfo.lightmode);
        //环境模式
        viewModel.getEnv(viewModel.advancedSettings.envMode);


    }

    @Override
    public void initParam() {
        super.initParam();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        initView();


    }

    private void initView() {
        binding.detailTitle.title.setText(getString(R.string.setting_video));
        if (viewModel.device != null) {
            // The anti-flicker row is hidden when hardware_pkg is exactly 23 or below 19. For
            // example, 18 and 23 hide it, while 19 and 24 keep it.
            if (viewModel.device.deviceInfo.hardware_pkg == 23
                    || viewModel.device.deviceInfo.hardware_pkg < 19) {
                viewModel.antiFlickerVisibility.set(View.GONE);//抗闪烁
            }
            if (viewModel.device.deviceInfo.evMode == 0) {
                viewModel.evModeVisibility.set(View.GONE);
            }
            //50HZ<->60HZ
            if (viewModel.device.advancedSettings.acPowerFreq == 1) {
                viewModel.antiFlicker50Visibility.set(View.GONE);
            } else {
                viewModel.antiFlicker60Visibility.set(View.GONE);
            }
            LogUtil.d(TAG, "lignt_black=" + viewModel.device.deviceInfo.lignt_black + ",lignt_new_logic="
                    + viewModel.device.deviceInfo.lignt_new_logic + ",function[0]=" + viewModel.device.deviceInfo.function[0]
                    + ",lignt_new_logic_nonone=" + viewModel.device.deviceInfo.lignt_new_logic_nonone);
            // The pet-recorder check wins over the lignt flags, which are only consulted for other
            // devices.
            if (DeviceUtil.isPetRecorder(viewModel.device.deviceInfo)) {
                //宠物机隐藏
                viewModel.envContentVisibility.set(View.GONE);
                viewModel.nightContentVisibility.set(View.GONE);
            } else {
                // With lignt_black 1 the environment row is always hidden, and the night row is
                // shown only when function[0] is 1. The else-if needs lignt_black 0. Any other
                // lignt_black value, or 0 with both new-logic flags off, leaves both rows as they
                // were.
                if (viewModel.device.deviceInfo.lignt_black == 1) {
                    if (viewModel.device.deviceInfo.function[0] == 1) {
                        viewModel.nightContentVisibility.set(View.VISIBLE);
                    }
                    viewModel.envContentVisibility.set(View.GONE);
                } else if ((viewModel.device.deviceInfo.lignt_new_logic == 1
                        || viewModel.device.deviceInfo.lignt_new_logic_nonone == 1)
                        && viewModel.device.deviceInfo.lignt_black == 0) {
                    viewModel.nightContentVisibility.set(View.VISIBLE);
                    viewModel.envContentVisibility.set(View.GONE);
                }
            }
        }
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
    public void onDestroy() {
        super.onDestroy();
    }


}
