/*
 * Fills the update view model from the intent. It reads the device by the "uid" extra (the key the
 * ARouter path passes), the module flag and the two offered versions. The button is made clickable
 * only once the device is found, and a toast reports each finished update.
 */
package cn.sylato.device;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cysatec.manager.DeviceManagerment;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.settings.BR;
import cn.sylato.settings.R;
import cn.sylato.settings.databinding.ActivitySettingOtaBinding;

/**
 * A firmware (or 4G module, "isModule") update of a device: the current version and the one on
 * offer ("device_version", "device_version_module"), then the update with its progress.
 */
@Route(path = "/settings/upgrade")
public class DeviceSettingOtaActivity extends BaseCommActivity<ActivitySettingOtaBinding, DeviceSettingOtaViewModel> {
    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_setting_ota;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void initData() {
        super.initData();
        binding.detailTitle.title.setText(getString(R.string.setting_firmware_update));
        viewModel.uid = getIntent().getStringExtra("uid");
        viewModel.isModule = getIntent().getBooleanExtra("isModule", false);
        viewModel.device = DeviceManagerment.getDevice(viewModel.uid);
        // For an unknown device the page keeps its title and leaves btnClickable untouched.
        if (viewModel.device == null) {
            return;
        }
        viewModel.advancedSettings = viewModel.device.advancedSettings;
        viewModel.fwCurrentVersion.set(viewModel.device.deviceInfo.firmwareVersion);
        viewModel.fwNewVersion.set(getIntent().getStringExtra("device_version"));
        viewModel.moduleNewVersion.set(getIntent().getStringExtra("device_version_module"));
        viewModel.btnClickable.set(true);
    }

    @Override
    public void initViewObservable() {
        // Every result event shows the same "finished" toast, whatever value it carries.
        viewModel.uc.resultEvent.observe(this, result -> showToast(getString(R.string.setting_update_finished)));
    }
}
