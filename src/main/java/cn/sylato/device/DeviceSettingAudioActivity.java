package cn.sylato.device;

import android.os.Bundle;
import android.view.View;

import com.cysatec.manager.DeviceManagerment;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.settings.BR;
import cn.sylato.settings.R;
import cn.sylato.settings.databinding.ActivitySettingAudioBinding;

/**
 * The sound settings of a device: microphone on or off, the input and output volumes the camera
 * reports, and a reset of both.
 */
public class DeviceSettingAudioActivity extends BaseCommActivity<ActivitySettingAudioBinding, DeviceSettingAudioViewModel> {
    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_setting_audio;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void initData() {
        super.initData();
        binding.detailTitle.title.setText(getString(R.string.setting_audio));
        viewModel.uid = getIntent().getStringExtra("device_uid");
        viewModel.device = DeviceManagerment.getDevice(viewModel.uid);
        if (viewModel.device == null) {
            return;
        }
        viewModel.advancedSettings = viewModel.device.advancedSettings;
        viewModel.microphone.set(viewModel.advancedSettings.micMute == 1 ? 0 : 1);
        viewModel.microphoneVolVisibility.set(viewModel.advancedSettings.micMute == 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
        // Asked once the view model listens for the reply (the volumes the reset sends back).
        if (viewModel.device != null) {
            viewModel.advancedSettings.getAdvancedSettings();
        }
    }
}
