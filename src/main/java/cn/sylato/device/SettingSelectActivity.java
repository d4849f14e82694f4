package cn.sylato.device;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.sylato.mv.data.busevent.SettingAovBatteryEvent;
import cn.sylato.mv.data.busevent.SettingAovTimeEvent;
import cn.sylato.mv.data.busevent.SettingPfEvent;
import cn.sylato.mv.data.busevent.SettingTriggerEvent;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.settings.R;
import cn.sylato.widget.SelectListAdapter;

/**
 * Picks one option of a device setting from the list in the "item" extra ("text" is the one now
 * chosen, "title" the page title). The index picked goes on the bus as the event the "code"
 * extra names: 3 AOV interval, 4 positioning frequency, 5 AOV battery threshold, 16 motion
 * trigger interval. The page then closes.
 */
public class SettingSelectActivity extends AppCompatActivity {
    public static final int CODE_AOV_TIME = 3;
    public static final int CODE_POSITIONING_FREQUENCY = 4;
    public static final int CODE_AOV_BATTERY = 5;
    public static final int CODE_TRIGGER = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_select);
        int code = getIntent().getIntExtra("code", 0);
        String[] items = getIntent().getStringArrayExtra("item");
        ((TextView) findViewById(R.id.select_title)).setText(getIntent().getStringExtra("title"));
        ListView list = findViewById(R.id.select_list);
        SelectListAdapter adapter = new SelectListAdapter(this, items, getIntent().getStringExtra("text"));
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            adapter.name = items[position];
            adapter.notifyDataSetChanged();
            switch (code) {
                case CODE_AOV_TIME:
                    RxBus.getDefault().post(new SettingAovTimeEvent(position));
                    break;
                case CODE_POSITIONING_FREQUENCY:
                    RxBus.getDefault().post(new SettingPfEvent(position));
                    break;
                case CODE_AOV_BATTERY:
                    RxBus.getDefault().post(new SettingAovBatteryEvent(position));
                    break;
                case CODE_TRIGGER:
                    RxBus.getDefault().post(new SettingTriggerEvent(position));
                    break;
                default:
                    break;
            }
            finish();
        });
    }
}
