/*
 * Screen that lists a device's scheduled time tasks, at most four, held by
 * DefenceSettingViewModel. The user can add, edit, toggle, delete or reset the tasks to defaults.
 * onCreate copies the intent extras into the view model and loads the page data and task list
 * before building the views. LiveData observers then refresh the adapter and the add button's
 * visibility. Editing happens in DefenceSettingTimeActivity after the current task index and
 * isNewAdd are set on the view model. onResume registers the view model callback and refreshes the
 * list, and onPause closes the callback.
 */
package cn.sylato.device.tape;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.lifecycle.ViewModelProviders;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.bean.PirTime;
import cn.sylato.device.repository.SettingsViewModelFactory;
import cn.sylato.settings.BR;
import cn.sylato.settings.R;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.DefenceListAdapter;

import com.cysatec.bean.AdvancedSettings;
import com.blankj.utilcode.util.LogUtils;
import com.eldania.uboxpro.databinding.ActivitySettingDefenceBinding;

import java.util.List;

/**
 * Also receives the adapter's checkbox, delete and item-click callbacks, through onCheck, onDel
 * and onItemClick.
 */
public class DefenceSettingActivity
        extends BaseCommActivity<ActivitySettingDefenceBinding, DefenceSettingViewModel>
         implements
        DefenceListAdapter.onCheckBoxListener,
        DefenceListAdapter.onSwipeListener {

    public ListView taskLv;
    private DefenceListAdapter taskListAdapter;
    private final String TAG = "DefenceSettingAct@" + Integer.toHexString(hashCode());
    /**
     * The add button is hidden when the task list size equals this value, so 4 tasks hide it and 3
     * show it.
     */
    private final int MAX_TASK_NUMBER = 4;
    private boolean isDeleting = false;

    //初始化数据


    @Override
    public DefenceSettingViewModel initViewModel() {
        SettingsViewModelFactory factory = SettingsViewModelFactory.getInstance(getApplication());
        // Scoped to this activity, so the same view model instance survives configuration changes.
        return ViewModelProviders.of(this, factory).get(DefenceSettingViewModel.class);
    }

    //跳转到任务编辑界面
    private void gotoAddTesk(boolean isNewAdd) {
        Intent intent = new Intent();
        intent.setClass(this, DefenceSettingTimeActivity.class);
        intent.putExtra("uid", viewModel.mDevUID);
        intent.putExtra("defence_new_add", isNewAdd);
        intent.putExtra("isRecordPlan",viewModel.isRecordPlan);
        startActivity(intent);
    }

    private void initListView() {
        // The sleep mode passed to the adapter falls back to 0 when the device or its info is
        // null.
        taskListAdapter = new DefenceListAdapter(this,
                viewModel.currDevice != null && viewModel.currDevice.deviceInfo != null
                        ? viewModel.currDevice.deviceInfo.sleepMode : 0);
        taskListAdapter.setOnCheckListener(this);
        taskListAdapter.setOnDelListener(this);
        AdvancedSettings advancedSettings = viewModel.advancedSettings;
        //按固件版本决定是否禁用左滑删除
        if (advancedSettings.compareVer(advancedSettings.firmwareVersion, "11.16")) {
            taskListAdapter.setSwipeEnable(false);
        }
        taskLv.setAdapter(taskListAdapter);
        taskLv.setOnItemClickListener((parent, view, position, id) -> {
            // isDoubleClick drops rapid repeat taps so the editor is not opened twice.
            if (UbiaUtil.isDoubleClick()) {
                return;
            }
            viewModel.setCurrTaskIndex(position);
            viewModel.isNewAdd = false;
            gotoAddTesk(false);
        });
    }

    private void initView() {
        binding.detailTitle.title.setText(getString(R.string.setting_pir_set_active_time));

        // The title starts as the default. It switches to the record title for sleep mode 1 or a
        // record plan, and goes back to the default when record_plan and defence are both 1.
        if (viewModel.currDevice != null && viewModel.currDevice.deviceInfo != null) {
            if (viewModel.currDevice.deviceInfo.sleepMode == 1 ||
                    viewModel.advancedSettings.sleepMode == 1
                    || viewModel.isRecordPlan) {
                binding.detailTitle.title.setText(getString(R.string.setting_pir_set_active_time_record));
            }
            if (viewModel.currDevice.deviceInfo.record_plan == 1 &&
                    viewModel.currDevice.deviceInfo.defence == 1) {
                binding.detailTitle.title.setText(getString(R.string.setting_pir_set_active_time));
            }
        }
        taskLv = binding.taskLv;
        initListView();
        binding.rvTeskAdd.setOnClickListener(view -> {
            if (UbiaUtil.isDoubleClick()) {
                return;
            }
            viewModel.isNewAdd = true;
            // The editor is not opened here; the addTaskFinishReflashData observer opens it once
            // the view model reports the add.
            viewModel.addTask();
        });
        binding.resetBtn.setOnClickListener(view -> {
            if (UbiaUtil.isDoubleClick()) {
                return;
            }
            viewModel.setPirTimeDefault();
        });
    }

    public List<PirTime.Task> getTaskList() {
        return viewModel.getTaskList();
    }

    //刷新显示
    private void refreshAdapterList() {
        // Builds the adapter if it does not exist yet before setting data, then updates the add
        // button against MAX_TASK_NUMBER.
        runOnUiThread(() -> {
            if (taskListAdapter == null) {
                initListView();
            }
            taskListAdapter.setData(viewModel.getTaskList());
            if(getTaskList().size() == MAX_TASK_NUMBER){
                binding.rvTeskAdd.setVisibility(View.GONE);
            }else{
                binding.rvTeskAdd.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_setting_defence;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void initViewObservable() {

        //刷新定时任务列表
        viewModel.reflashListData.observe(this, aBoolean -> {
            dismissWaitDialog();
            refreshAdapterList();
            viewModel.infoChanged();
        });

        //显示添加成功
        viewModel.addShowSuccessData.observe(this, isSucc -> {
            dismissWaitDialog();
            LogUtils.dTag(TAG, "addShowSuccessData,size=" + getTaskList().size());
            if (getTaskList().size() == MAX_TASK_NUMBER) {
                binding.rvTeskAdd.setVisibility(View.GONE);
            } else {
                binding.rvTeskAdd.setVisibility(View.VISIBLE);
            }
        });

        // gotoAddTesk reads isNewAdd when the event arrives, so it is true after the add button
        // and false after an edit.
        viewModel.addTaskFinishReflashData.observe(this, isSuccess ->
                gotoAddTesk(viewModel.isNewAdd));
        // true shows the wait dialog and false closes it.
        viewModel.showWaitingRoDismissData.observe(this, aBoolean -> {
            if (aBoolean) {
                showWaitDialog(false);
            } else {
                dismissWaitDialog();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getAppManager().addActivity(this);
        // initView reads view model fields, such as isRecordPlan, that initExtralData sets, so
        // this must come first.
        initExtralData();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void initExtralData() {
        viewModel.isTimePage = false;
        viewModel.mDevUID = getIntent().getStringExtra("uid");
        viewModel.isRecordPlan = getIntent().getBooleanExtra("isRecordPlan",false);
        // Page data is loaded before the task list is requested.
        viewModel.initPageData();
        viewModel.initGetTaskList();
    }

    @Override
    public void onCheck(int pos, boolean isCheck) {
        PirTime.Task pirTime = getTaskList().get(pos);
        if (pirTime == null) {
            LogUtils.eTag(TAG, "onCheck.......pirTime == null");
            return;
        }
        // A task with day 0 cannot be toggled, so tapping its checkbox opens the editor instead.
        if (pirTime.day == 0) {
            viewModel.setCurrTaskIndex(pos);
            viewModel.isNewAdd = false;
            gotoAddTesk(false);
        } else {
            try {
                showWaitDialog(20, false);
                // The local task is updated before the new valid flag is sent with its position,
                // day, times and record-plan flag. Any exception, including one from the log
                // reading timeList.get(0), is printed and swallowed.
                pirTime.valid = isCheck ? 1 : 0;
                viewModel.advancedSettings.setPirValidTime(pos, pirTime.day,
                        isCheck ? 1 : 0, pirTime.timeList,viewModel.isRecordPlan);
                LogUtils.dTag(TAG, "onCheck................\n" + pirTime.day
                        + "." + pirTime.valid
                        + "\n" + pirTime.timeList.get(0).endHour + ":"
                        + pirTime.timeList.get(0).endMin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDel(int position) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        // isDoingSaveInfo is set before the delete, and the list is redrawn straight after to show
        // the removal.
        viewModel.isDoingSaveInfo = true;
        viewModel.deleteTask(position);
        refreshAdapterList();
    }

    @Override
    public void onItemClick(int position) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        viewModel.setCurrTaskIndex(position);
        viewModel.isNewAdd = false;
        gotoAddTesk(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The view model callback is active only while the screen is in the foreground, between
        // onResume and onPause.
        viewModel.closeCallback();
    }

    @Override
    public void onResume() {
        super.onResume();
        viewModel.isTimePage = false;
        refreshAdapterList();
        viewModel.initCallback();
    }
}
