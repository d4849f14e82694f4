package cn.sylato.device.ui.apn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.sylato.device.R;

/**
 * What a 4G camera's red light tells (solid, fast or slow red and blue flashing), opened from the
 * APN check page; Next goes on to set the SIM card's APN with what the check page passed.
 */
public class AddevCheckApnLightActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addev_activity_check_apn_light);
        String mode = getIntent().getStringExtra("apnRedMode");
        TextView lightMode = findViewById(R.id.tv_light_mode);
        TextView lightTip = findViewById(R.id.tv_light_tip);
        if ("fast".equals(mode)) {
            lightMode.setText(R.string.add_red_and_blue_flashing_alternately_fast);
            lightTip.setText(R.string.add_apn_light_tip_fast);
        } else if ("slow".equals(mode)) {
            lightMode.setText(R.string.add_red_and_blue_flashing_alternately_slow);
            lightTip.setText(R.string.add_apn_light_tip_slow);
        } else {
            lightMode.setText(R.string.add_red_light_solid);
            lightTip.setText(R.string.add_apn_light_tip_solid);
        }
        findViewById(R.id.next_btn).setVisibility(getIntent().getBooleanExtra("isShowNext", false) ? View.VISIBLE : View.GONE);
        findViewById(R.id.back).setOnClickListener(v -> finish());
    }

    public void onClickNext(View view) {
        Intent intent = new Intent(this, ApnInfoActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }
}
