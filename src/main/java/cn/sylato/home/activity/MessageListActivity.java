package cn.sylato.home.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.sylato.home.R;

/**
 * The messages page that the device list's message button opens. Its two tab pages
 * (DeviceActivitiesFragment and SystemNotificationsFragment) are not in the build yet, so for now
 * it shows the page's tab bar only.
 */
public class MessageListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
    }
}
