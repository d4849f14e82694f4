/*
 * Mirrors the camera's notification flag (1 is on) in a checkbox, and sends 1 or 0 on each change.
 */
package cn.sylato.device;

import android.os.Bundle;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;

import cn.sylato.settings.R;

/**
 * Whether the camera sends alarm notifications; the switch is sent to the camera at once.
 */
public class DeviceSettingNotiActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_noti);
        Device device = DeviceManagerment.getDevice(getIntent().getStringExtra("device_uid"));
        CheckBox noti = findViewById(R.id.noti_cb);
        // With no device the box is disabled and gets no listener, so it can send nothing.
        if (device == null) {
            noti.setEnabled(false);
            return;
        }
        // The box is checked before the listener is attached, so setting the starting state sends
        // nothing.
        noti.setChecked(device.advancedSettings.notification == 1);
        noti.setOnCheckedChangeListener((button, checked) -> device.advancedSettings.setNoti(checked ? 1 : 0));
    }
}
