/*
 * Shows a device's UID, name and firmware version. The rename row opens the name page with the
 * same "device_uid" extra. The fields are refilled on every resume, so a new name shows once that
 * page closes.
 */
package cn.sylato.device;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;

import cn.sylato.settings.R;

/**
 * A device's information: its name (tap to rename it), its UID and its firmware version.
 */
public class DeviceSettingInfoActivity extends AppCompatActivity {
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_info);
        uid = getIntent().getStringExtra("device_uid");
        findViewById(R.id.setting_name_rl).setOnClickListener(v -> {
            Intent intent = new Intent(this, DeviceSettingDeviceNameActivity.class);
            intent.putExtra("device_uid", uid);
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The device is looked up again on each resume. The UID is always shown, but the name and
        // version are written only when both the device and its deviceInfo exist; otherwise they
        // keep their layout text.
        Device device = DeviceManagerment.getDevice(uid);
        ((TextView) findViewById(R.id.uid_tv)).setText(uid);
        if (device != null && device.deviceInfo != null) {
            ((TextView) findViewById(R.id.name_tv)).setText(device.deviceInfo.nickName);
            ((TextView) findViewById(R.id.version_tv)).setText(device.deviceInfo.firmwareVersion);
        }
    }
}
