package cn.sylato.device;

import android.os.Bundle;

import com.cysatec.manager.DeviceManagerment;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.settings.BR;
import cn.sylato.settings.R;
import cn.sylato.settings.databinding.ActivitySettingAlarmBinding;

/**
 * The alarm of one camera of a device (the "camtype" extra: 0 front, 1 rear): on or off, what
 * raises it (motion, people, cars) and its zone.
 */
public class DeviceSettingAlarmActivity extends BaseCommActivity<ActivitySettingAlarmBinding, DeviceSettingAlarmViewModel> {
    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_setting_alarm;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void initData() {
        super.initData();
        binding.detailTitle.title.setText(getString(R.string.setting_motion_detection));
        viewModel.uid = getIntent().getStringExtra("device_uid");
        viewModel.cameraIndex = getIntent().getIntExtra("camtype", 0);
        viewModel.device = DeviceManagerment.getDevice(viewModel.uid);
        if (viewModel.device != null) {
            viewModel.advancedSettings = viewModel.device.advancedSettings;
            viewModel.initView();
        }
    }
}
