/*
 * Shows and edits a device's time settings. The device is found by the "device_uid" intent extra
 * and shared with the view model. initData copies the device and its advancedSettings into the
 * view model and seeds the daylight toggle. initView depends on those fields: it hides rows
 * according to deviceInfo flags and builds the time-format list with the stored format
 * pre-selected. The two observers turn view-model events into UI updates: a toast after a sync,
 * and a redraw of the list's checked row after a click.
 */
package cn.sylato.device;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.settings.BR;
import cn.sylato.settings.R;
import cn.sylato.settings.databinding.ActivitySettingTimeBinding;
import cn.sylato.util.ActivityManager;
import cn.sylato.widget.SelectListAdapter;

import com.cysatec.manager.DeviceManagerment;

public class DeviceSettingTimeActivity extends BaseCommActivity<ActivitySettingTimeBinding, DeviceSettingTimeViewModel> {
    private final String TAG = "DeviceSettingActivity@" + Integer.toHexString(hashCode());
    private String[] items;
    private SelectListAdapter listAdapter;

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_setting_time;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void initViewObservable() {
        // The event carries no payload; only its firing matters, and each firing shows the
        // sync-success toast.
        viewModel.uc.showToastEvent.observe(this, new Observer<Void>() {
            @Override
            public void onChanged(@Nullable Void unused) {
                showToast(R.string.setting_general_synctime_success, 2);
            }
        });
        viewModel.uc.notifyDataSetChangedEvent.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                // The payload is the clicked list position and it indexes items, so position 1
                // makes items[1] the adapter's checked name before the list redraws.
                listAdapter.name = items[integer];
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // The uid is kept on the view model because the server update request there sends it back
        // as device_uid.
        viewModel.uid = getIntent().getStringExtra("device_uid");
        viewModel.device = DeviceManagerment.getDevice(viewModel.uid);
        viewModel.advancedSettings = viewModel.device.advancedSettings;
        // The daylight switch starts from the device's stored enableDST value rather than from the
        // field's default of 0.
        viewModel.daylight.set(viewModel.advancedSettings.enableDST);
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
        binding.detailTitle.title.setText(getString(R.string.setting_general_timesettings));
        if (viewModel.device != null ){
            if(viewModel.device.deviceInfo.isTimeSettingsFunction == 0){
                viewModel.timeFormatVisibility.set(View.GONE);
            }
            if(viewModel.device.deviceInfo.owner == 0){ //非管理者
                viewModel.syncTimeVisibility.set(View.GONE);
            }
        }
        // items is kept in a field because the click observer maps positions back to these labels.
        items = getResources().getStringArray(cn.sylato.UBell.R.array.time_format);
        int timeFormat = viewModel.advancedSettings.timeFormat;
        // A negative stored format falls back to the first entry, so -1 becomes 0 and items[0] is
        // pre-selected.
        if(timeFormat < 0){
            timeFormat = 0;
        }
        listAdapter = new SelectListAdapter(this, items, items[timeFormat]);
        binding.settingSelectList.setAdapter(listAdapter);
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
