package cn.sylato.push;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen of an incoming doorbell call; UbiaUtil keeps the one on show in
 * phoneMessageActivity.
 */
public class PhoneCallActivity extends AppCompatActivity {
}
