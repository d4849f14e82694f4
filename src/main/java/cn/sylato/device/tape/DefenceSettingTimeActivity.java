/*
 * Shows the current task from the shared schedule as seven weekday boxes and two 24-hour pickers.
 * On Save it packs the boxes into a weekday mask and hands the mask and the picked times to the
 * view model, which sends them to the camera. The page closes when saveFinishData fires on the
 * camera's reply.
 */
package cn.sylato.device.tape;

import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import cn.sylato.bean.PirTime;
import cn.sylato.device.repository.SettingsViewModelFactory;
import cn.sylato.settings.R;

/**
 * Edits one task of a device's detection schedule: its weekdays and its time window. Save sends
 * it to the camera and closes the page once the camera has answered.
 */
public class DefenceSettingTimeActivity extends AppCompatActivity {
    /**
     * Index i here is bit i of the task's day mask, with Sunday as bit 0; checking Monday and
     * Wednesday gives 2 | 8 = 10.
     */
    private static final int[] DAY_IDS = {R.id.day_sun, R.id.day_mon, R.id.day_tue, R.id.day_wed,
            R.id.day_thu, R.id.day_fri, R.id.day_sat};

    private DefenceSettingViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_defence_setting_time);
        viewModel = new ViewModelProvider(this, SettingsViewModelFactory.getInstance(getApplication()))
                .get(DefenceSettingViewModel.class);
        getLifecycle().addObserver(viewModel);
        // This is set before the callbacks start: on this page a set-schedule reply closes the
        // wait dialog and ends the page, and onResume does not read the schedule again.
        viewModel.isTimePage = true;
        viewModel.mDevUID = getIntent().getStringExtra("uid");
        viewModel.isNewAdd = getIntent().getBooleanExtra("defence_new_add", false);
        viewModel.isRecordPlan = getIntent().getBooleanExtra("isRecordPlan", false);
        viewModel.initPageData();
        viewModel.registerRxBus();

        ((TextView) findViewById(R.id.title)).setText(viewModel.isRecordPlan
                ? R.string.setting_pir_set_active_time_record : R.string.setting_pir_set_active_time);
        TimePicker start = findViewById(R.id.start_time);
        TimePicker end = findViewById(R.id.end_time);
        start.setIs24HourView(true);
        end.setIs24HourView(true);
        PirTime.Task task = viewModel.getCurrTask();
        if (task != null) {
            for (int i = 0; i < DAY_IDS.length; i++) {
                ((CheckBox) findViewById(DAY_IDS[i])).setChecked((task.day & (1 << i)) != 0);
            }
            if (task.timeList != null && !task.timeList.isEmpty()) {
                PirTime time = task.timeList.get(0);
                start.setHour(time.startHour);
                start.setMinute(time.startMin);
                // A new task ends at 24:00, which the picker cannot show, so an end hour of 24 or
                // more appears as 23:59.
                end.setHour(Math.min(time.endHour, 23));
                end.setMinute(time.endHour >= 24 ? 59 : time.endMin);
            }
        }
        viewModel.saveFinishData.observe(this, saved -> finish());
        ((Button) findViewById(R.id.save_btn)).setOnClickListener(v -> {
            int day = 0;
            for (int i = 0; i < DAY_IDS.length; i++) {
                if (((CheckBox) findViewById(DAY_IDS[i])).isChecked()) {
                    day |= 1 << i;
                }
            }
            // An empty mask is refused with a toast before anything is sent.
            if (day == 0) {
                android.widget.Toast.makeText(this, R.string.setting_pir_choose_a_day, android.widget.Toast.LENGTH_SHORT).show();
                return;
            }
            viewModel.saveTask(day, start.getHour(), start.getMinute(), end.getHour(), end.getMinute());
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replies from the camera are only acted on between onResume and onPause, so a reply that
        // arrives while the page is paused is dropped.
        viewModel.initCallback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewModel.closeCallback();
    }
}
