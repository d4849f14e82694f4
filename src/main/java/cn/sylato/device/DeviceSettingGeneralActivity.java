/*
 * Shows a device's general settings. initData reads the "device_uid" extra, fetches the Device
 * from DeviceManagerment, and seeds the view model's switch values from its AdvancedSettings.
 * initView then decides which rows are shown by combining DeviceInfo capability flags,
 * AdvancedSettings values, AP mode and an in-car AOV check. No view model events are observed
 * here.
 */
package cn.sylato.device;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.settings.BR;
import cn.sylato.settings.R;
import cn.sylato.settings.databinding.ActivitySettingGeneralBinding;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.cysatec.bean.AdvancedSettings;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.manager.DeviceManagerment;

public class DeviceSettingGeneralActivity extends BaseCommActivity<ActivitySettingGeneralBinding, DeviceSettingGeneralViewModel> {
    /**
     * The log tag is built from DeviceSettingActivity's class name plus this instance's hash.
     */
    private final String TAG = DeviceSettingActivity.class.getSimpleName() + "@" + Integer.toHexString(this.hashCode());

    private EditText editText;

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_setting_general;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void initData() {
        super.initData();
        viewModel.uid = getIntent().getStringExtra("device_uid");
        viewModel.device = DeviceManagerment.getDevice(viewModel.uid);
        // The view model keeps the same AdvancedSettings reference, and its flags seed each
        // switch's initial state.
        AdvancedSettings advancedSettings = viewModel.device.advancedSettings;
        viewModel.advancedSettings = advancedSettings;
        viewModel.simFirst.set(advancedSettings.simFirst);
        viewModel.daylight.set(viewModel.advancedSettings.enableDST);
        viewModel.plugout.set(viewModel.advancedSettings.plugOutDetect);
        viewModel.showGps.set(viewModel.advancedSettings.osdShowGps);
        viewModel.alarm_ring.set(viewModel.advancedSettings.alarm_ring);
        viewModel.showLogo.set(viewModel.advancedSettings.osdShowLogo);
    }

    @Override
    public void initParam() {
        super.initParam();
    }

    @Override
    public void initViewObservable() {

    }

    private void initView() {
        binding.detailTitle.title.setText(getString(R.string.setting_general_setting));
        // All row visibility is decided inside this block; without a device, every row keeps its
        // layout default.
        if (viewModel.device != null){
            DeviceInfo deviceInfo = viewModel.device.deviceInfo;
            // For example, with using_card_is_esim false, sim_index 1 and no_usim 0, the SIM
            // switch row is shown.
            if((deviceInfo.using_card_is_esim || deviceInfo.sim_index == 1) && deviceInfo.no_usim == 0) {
                viewModel.switchSimCardVisibility.set(View.VISIBLE);
            } else {
                viewModel.switchSimCardVisibility.set(View.GONE);
            }
            // When incar is 0, the speed unit row is hidden and the plug-out row is hidden only if
            // plugOutDetect is 0. Otherwise plug-out is hidden and speedUnit 0 marks km, while any
            // other value marks miles.
            if(viewModel.device.deviceInfo.incar == 0) {
                viewModel.speedUnitVisibility.set(View.GONE);
                if(viewModel.device.deviceInfo.plugOutDetect == 0) {
                    viewModel.plugoutVisibility.set(View.GONE);
                }
            } else {
                viewModel.plugoutVisibility.set(View.GONE);
                if(viewModel.device.advancedSettings.speedUnit == 0) {
                    viewModel.unitKmVisibility.set(View.VISIBLE);
                } else {
                    viewModel.unitMiVisibility.set(View.VISIBLE);
                }

            }
            // The sleep row is hidden when sleep_mode is 0, or when aov_workmode and sleep_mode
            // are both 1. Otherwise advancedSettings.sleepMode 0 marks low power and any other
            // value marks sleep recording.
            if (deviceInfo.sleep_mode == 0 || (deviceInfo.aov_workmode==1 && deviceInfo.sleep_mode==1)){
                viewModel.sleepModeVisibility.set(View.GONE);
            }else {
                if (viewModel.device.advancedSettings.sleepMode == 0){
                    viewModel.lowPowerVisibility.set(View.VISIBLE);
                }else {
                    viewModel.sleepRecordVisibility.set(View.VISIBLE);
                }
            }
            // Without the time-settings function, that row is hidden and sync time stays only for
            // a non-zero owner; with the function, sync time is hidden instead.
            if(viewModel.device.deviceInfo.isTimeSettingsFunction == 0) {
                viewModel.timeSettingsVisibility.set(View.GONE);
                if(viewModel.device.deviceInfo.owner == 0) {
                    viewModel.syncTimeVisibility.set(View.GONE);
                }
            }else {
                viewModel.syncTimeVisibility.set(View.GONE);
            }
            // Both gnss and uboxProNewFunction must equal 1 for the GPS overlay row to appear.
            if(deviceInfo.gnss == 1 && deviceInfo.uboxProNewFunction == 1) {
                viewModel.showGpsVisibility.set(View.VISIBLE);
            } else {
                viewModel.showGpsVisibility.set(View.GONE);
            }
            if(viewModel.advancedSettings.capabilityLogo) {
                viewModel.showLogoVisibility.set(View.VISIBLE);
            } else {
                viewModel.showLogoVisibility.set(View.GONE);
            }
            // The preferred-SIM row needs the capability flag, a physical card currently in use
            // and a non-empty eSIM EID.
            if(viewModel.advancedSettings.capabilityFirstSim && !deviceInfo.using_card_is_esim && !StringUtils.isEmpty(deviceInfo.esim_eid)) {
                viewModel.firstSimCardVisibility.set(View.VISIBLE);
            } else {
                viewModel.firstSimCardVisibility.set(View.GONE);
            }

            //【车台 - 提示音】设备类型是 30、46、63 时比较固件版本
            int deviceType = deviceInfo.deviceType;
            // The alarm ring row can appear only for device types 30, 46 and 63, and only when
            // compareVer returns false for the firmware version against "23.51"; every other type
            // hides it.
            if ((deviceType == 30 || deviceType == 46 || deviceType == 63)
                    &&!viewModel.advancedSettings.compareVer(
                    viewModel.advancedSettings.firmwareVersion,
                    "23.51")){
                viewModel.alarmRingVisibility.set(View.VISIBLE);
            }else {
                viewModel.alarmRingVisibility.set(View.GONE);
            }

            // The hotspot row is hidden unless the app is in AP mode or the device is an in-car
            // AOV device; in those cases it keeps its layout default.
            if(!UbiaUtil.isAPMode(this) && !DeviceUtil.isAOVInCar(viewModel.device.deviceInfo)) {
                viewModel.hotspotVisibility.set(View.GONE);
            }

            if (viewModel.advancedSettings.isSupportTalkDuplex) {
                viewModel.talkDuplexContentVisibility.set(View.VISIBLE);
                // The check marks are exclusive: talkDuplexSetting 0 marks simplex, and any other
                // value marks duplex.
                if (viewModel.advancedSettings.talkDuplexSetting == 0) {
                    viewModel.talkDuplexCheckVisibility.set(View.GONE);
                    viewModel.talkSimplexCheckVisibility.set(View.VISIBLE);
                } else {
                    viewModel.talkDuplexCheckVisibility.set(View.VISIBLE);
                    viewModel.talkSimplexCheckVisibility.set(View.GONE);
                }
            }else {
                viewModel.talkDuplexContentVisibility.set(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate; initView reads binding and viewModel, so it runs only
        // after super.onCreate.
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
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

    /**
     * Only delegates: this screen holds no popup or listener of its own to release.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
