/*
 * Shows a debug screen whose four switches mirror boolean preferences stored through `SPUtils`.
 * Each switch starts from the stored value, which is false if the key was never set. Changing the
 * general, HTTP or decoder switch first stores the new value, then logs, shows a toast and
 * schedules the app to exit after 3 seconds, so the saved setting takes effect on restart. Only
 * the general log switch also changes the `LogUtils` configuration at once, and the live debug
 * info switch just stores its value.
 */
package cn.sylato.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import cn.sylato.UBell.R;
import cn.sylato.util.UbiaUtil;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;

public class DebugActivity extends Activity {
    /**
     * Static wrappers like this simply forward to the private instance methods; the switch
     * listeners in `initView` call them with the activity.
     */
    public static void callCloseDecoderLog(DebugActivity debugActivity) {
        debugActivity.closeDecoderLog();
    }

    private void closeDecoderLog() {
        LogUtils.d("closeDecoderLog");
        ToastUtils.showShort("closeDecoderLog 已关闭 ");
        exitApp();
    }

    private void closeHttpLog() {
        LogUtils.d("closeHttpLog");
        ToastUtils.showShort("httplog 已关闭 ");
        exitApp();
    }

    private void closeLog() {
        LogUtils.d("closeLog");
        // The `LogUtils.d` call above still prints because output is switched off only after it
        // runs.
        LogUtils.getConfig().setLogSwitch(false);
        ToastUtils.showShort("log 已关闭 ");
        exitApp();
    }

    public static void callCloseHttpLog(DebugActivity debugActivity) {
        debugActivity.closeHttpLog();
    }

    public static void callCloseLog(DebugActivity debugActivity) {
        debugActivity.closeLog();
    }

    /**
     * Posts `AppUtils.exitApp` to the main handler with a 3000 ms delay. Each toggle posts its own
     * exit, so flipping several switches within 3 seconds queues several exit calls.
     */
    private void exitApp() {
        ToastUtils.showLong("3秒后自动关闭App 重启后生效");
        ThreadUtils.getMainHandler().postDelayed(AppUtils::exitApp, 3000L);
    }

    public static void callOpenDecoderLog(DebugActivity debugActivity) {
        debugActivity.openDecoderLog();
    }

    public static void callOpenHttpLog(DebugActivity debugActivity) {
        debugActivity.openHttpLog();
    }

    public static void callOpenLog(DebugActivity debugActivity) {
        debugActivity.openLog();
    }

    private void initView() {
        SwitchCompat switchCompat = findViewById(R.id.sw_log);
        switchCompat.setChecked(SPUtils.getInstance().getBoolean("IS_OPEN_LOG"));
        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The preference is written before the open/close call, so the new value is saved
            // before the app exit is scheduled.
            SPUtils.getInstance().put("IS_OPEN_LOG", isChecked);
            if (isChecked) {
                DebugActivity.callOpenLog(DebugActivity.this);
            } else {
                DebugActivity.callCloseLog(DebugActivity.this);
            }
        });
        SwitchCompat switchCompat2 = findViewById(R.id.sw_http);
        switchCompat2.setChecked(SPUtils.getInstance().getBoolean("IS_OPEN_HTTP_LOG"));
        switchCompat2.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SPUtils.getInstance().put("IS_OPEN_HTTP_LOG", isChecked);
            if (isChecked) {
                DebugActivity.callOpenHttpLog(DebugActivity.this);
            } else {
                DebugActivity.callCloseHttpLog(DebugActivity.this);
            }
        });
        SwitchCompat switchCompat3 = findViewById(R.id.sw_decoder);
        switchCompat3.setChecked(SPUtils.getInstance().getBoolean("IS_OPEN_DECODER_LOG"));
        switchCompat3.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SPUtils.getInstance().put("IS_OPEN_DECODER_LOG", isChecked);
            if (isChecked) {
                DebugActivity.callOpenDecoderLog(DebugActivity.this);
            } else {
                DebugActivity.callCloseDecoderLog(DebugActivity.this);
            }
        });
        SwitchCompat switchCompat4 = findViewById(R.id.sw_live_debug_info);
        switchCompat4.setChecked(SPUtils.getInstance().getBoolean("IS_SHOW_LIVE_DEBUG_INFO"));
        // Only stores the flag, with no toast and no restart. The build label below joins the
        // local version name with a fixed suffix, e.g. version name 1.2.3 shows "Build:
        // v1.2.3.2611271736".
        switchCompat4.setOnCheckedChangeListener((buttonView, isChecked) -> SPUtils.getInstance().put("IS_SHOW_LIVE_DEBUG_INFO", isChecked));
        ((TextView) findViewById(R.id.tv_build_version))
                .setText("Build: v" + UbiaUtil.getLocalVersionName(this) + '.' + "2611271736");
    }

    private void openDecoderLog() {
        LogUtils.d("openDecoderLog");
        ToastUtils.showShort("openDecoderLog 已开启 ");
        exitApp();
    }

    private void openHttpLog() {
        LogUtils.d("openHttpLog");
        ToastUtils.showShort("httplog 已开启 ");
        exitApp();
    }

    private void openLog() {
        LogUtils.d("openLog");
        // Turns on logging and console output, drops the border, writes logs to files and keeps
        // those files for 2 days.
        LogUtils.getConfig().setLogSwitch(true).setConsoleSwitch(true).setBorderSwitch(false).setLog2FileSwitch(true).setSaveDays(2);
        // The toast includes `getDir()` so the user sees where the log files are written.
        ToastUtils.showShort("log 已开启 储存路径" + LogUtils.getConfig().getDir() + " 储存时间2天 3秒后自动关闭App");
        exitApp();
    }

    /**
     * Takes a `View` so it matches a click handler signature; it closes the screen without
     * changing any setting.
     */
    public void back(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        setContentView(R.layout.activity_debug);
        super.onCreate(bundle);
        setTitle("调试页面");
        initView();
    }
}
