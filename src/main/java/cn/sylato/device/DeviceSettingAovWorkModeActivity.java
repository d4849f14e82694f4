/*
 * Shows the AOV work mode screen for the device named by the "device_uid" intent extra. initData
 * looks the device up and copies its advancedSettings and the interval and battery label arrays
 * into the view model. initView, called from onCreate, closes the screen when no settings were
 * loaded. Otherwise it asks the view model for the interval and battery values and marks the
 * current aovWorkMode. Later mode changes and tip texts come back through the view model's uc
 * events, and confirming the tip dialog requests mode 3.
 */
package cn.sylato.device;

import android.os.Bundle;
import android.view.View;

import androidx.databinding.ObservableField;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.settings.databinding.ActivitySettingWorkmodeBinding;
import cn.sylato.util.ActivityManager;

import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceSettingAovWorkModeActivity extends BaseCommActivity<ActivitySettingWorkmodeBinding, DeviceSettingAovWorkModeViewModel> {

    /**
     * Holds one checked flag per work mode, indexed by mode number in the order added in initView:
     * smart, always, power, full time.
     */
    private final  List<ObservableField<Integer>> checkedData =  new ArrayList<>();
    private void initView() {

        // advancedSettings stays null when initData found no device or no settings, so the screen
        // closes.
        if (viewModel.advancedSettings == null) {
            finish();
            return;
        }
        binding.detailTitle.title.setText(cn.sylato.settings.R.string.setting_workmode);
        checkedData.add(viewModel.smartChecked);
        checkedData.add(viewModel.alwaysChecked);
        checkedData.add(viewModel.powerChecked);
        checkedData.add(viewModel.fullTimeChecked);
        viewModel.getAovIntervalTime();
        viewModel.getAovBattery();
        setWorkModeUI(viewModel.advancedSettings.aovWorkMode);
    }


    private void setWorkModeChecked(int position){
        // Exactly the flag at position becomes 1 and the rest 0; a position outside 0 to 3 clears
        // all four.
        for(int i = 0; i < checkedData.size(); i++){
            if(i == position){
                checkedData.get(i).set(1);
            }else {
                checkedData.get(i).set(0);
            }
        }
    }


    private void setWorkModeUI(int position){
        setWorkModeVisibility(position);
        setWorkModeChecked(position);
    }

    private void setWorkModeVisibility(int position){

        // Only modes 0 and 1 have a capture section; any other mode hides both.
        if(position == 0){
            viewModel.smartCaptureVisibility.set(View.VISIBLE);
        }else {
            viewModel.smartCaptureVisibility.set(View.GONE);
        }

        if(position == 1){
            viewModel.alwaysCaptureVisibility.set(View.VISIBLE);
        }else {
            viewModel.alwaysCaptureVisibility.set(View.GONE);
        }
    }


    @Override
    public int initContentView(Bundle savedInstanceState) {
        return cn.sylato.settings.R.layout.activity_setting_workmode;
    }


    @Override
    public void initData() {
        super.initData();
        viewModel.uid = getIntent().getStringExtra("device_uid");
        viewModel.device = DeviceManagerment.getDevice(viewModel.uid);
        if (viewModel.device != null && viewModel.device.advancedSettings != null) {
            viewModel.advancedSettings = viewModel.device.advancedSettings;
            // The labels for the interval and battery choices are loaded only when settings exist.
            viewModel.intervalItem = getResources().getStringArray(cn.sylato.settings.R.array.aov_interval_time);
            viewModel.batteryItems = getResources().getStringArray(cn.sylato.settings.R.array.aov_battery_mode);
        }
    }

    @Override
    public void initParam() {
        super.initParam();
    }

    @Override
    public int initVariableId() {
        return cn.sylato.settings.BR.viewModel;
    }

    @Override
    public void initViewObservable() {
        // A mode change reported by the view model redraws both the selection and the capture
        // sections.
        viewModel.uc.workModeChangedEvent.observe(this,(res)->{
            setWorkModeUI(res);
        });

        viewModel.uc.showAovDialogEvent.observe(this,(content)->{
            showAovTipDialog(content);
        });
    }

    private void showAovTipDialog(String content) {
        DialogUtil.getInstance().showCommTipDialog(this, null,
                content, getString(cn.sylato.settings.R.string.comm_cancel), getString(cn.sylato.settings.R.string.comm_ok), null, (view)->{
                    // Confirming the tip switches to mode 3; no action is passed for cancel.
                    viewModel.setWorkMode(3);
                });



    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        // When the activity is already finishing after super.onCreate, initView is skipped.
        if(isFinishing()){
            return;
        }

        initView();
    }

}
