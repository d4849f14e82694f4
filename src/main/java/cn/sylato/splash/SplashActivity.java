/*
 * Runs the app's launch screen. On first launch it shows an agreement dialog, and once that is
 * accepted it asks for notification permission (API 33 and up) and then fine location. After that
 * it waits one second and opens the home page, opens the login page, or just closes. The steps are
 * linked through callbacks: showAgree → checkNotifications → checkLocalPermission →
 * switchToNextPage, and onRequestPermissionsResult moves from one permission step to the next.
 * loginHandler holds the delayed routing task and is emptied in onDestroy.
 */
package cn.sylato.splash;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import cn.sylato.base.BaseSingleActivity;
import cn.sylato.log.LogManager;
import cn.sylato.manager.UserManager;
import cn.sylato.mv.utils.ReportManager;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.my.R;
import cn.sylato.push.PushManagement;
import cn.sylato.util.ActivityHelper;
import cn.sylato.util.P4PUserInfoUtil;
import cn.sylato.util.PreferenceUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.util.WifiAdmin;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/main/splash")
public class SplashActivity extends BaseSingleActivity {

    /**
     * The identity hash in the tag lets log lines from two instances of this activity be told
     * apart.
     */
    private final String TAG = this.getClass().getSimpleName() + '@' + Integer.toHexString(this.hashCode());

    // 请求状态的请求码
    private final int REQUEST_CODE_ASK_PERMISSIONS_CAM = 123;
    private final int REQUEST_CODE_ASK_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 124;
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 125;

    private WifiAdmin wifiAdmin;

    /**
     * Sent to the home page as the "isNeedGetDevice" extra; nothing shown here sets it to false.
     */
    private boolean isNeedGetDevice = true;

    private ActivityHelper mHelper;

    /**
     * Holds the one-second routing task posted by switchToNextPage, so onDestroy can cancel it
     * before it fires.
     */
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Clears any other pending work on this handler so the home page is opened at most
            // once per message.
            loginHandler.removeCallbacksAndMessages(null);
            gotoMainPage();
            super.handleMessage(msg);
        }
    };

    private void addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
        }
    }

    /**
     * Created on first use and then reused, so every getConfig call in this activity goes through
     * the same helper.
     */
    @Override
    public ActivityHelper getHelper() {
        if (mHelper == null) {
            mHelper = new ActivityHelper(this);
        }
        return mHelper;
    }

    /**
     * Request code 3 is not 2, so onRequestPermissionsResult sends the answer straight to
     * switchToNextPage, whether or not the user granted it.
     */
    private void checkLocalPermission() {
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    3);
        } else {
            switchToNextPage();
        }
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). Below that, or when
     * it is already granted, the flow goes straight to the location check. Request code 2 tells
     * the result handler to continue with location next.
     */
    private void checkNotifications() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU
                && checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    2);
        } else {
            checkLocalPermission();
        }
    }

    private void checkPermission() {
        try {
            requestPermissions();
        } catch (Exception exception) {
            switchToNextPage();
            exception.printStackTrace();
        }
    }

    /**
     * The splash screen finishes after navigating, so Back does not return to it.
     */
    private void gotoLoginPage() {
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        ARouter.getInstance().build("/login/login").navigation(SplashActivity.this);
        finish();
    }

    /**
     * Forwards isNeedGetDevice so the home page knows whether to load devices.
     */
    private void gotoMainPage() {
        ARouter.getInstance().build("/main/home/main").withBoolean("isNeedGetDevice", isNeedGetDevice).navigation(SplashActivity.this);
        finish();
    }

    private void gotoRegisterPage() {
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        ARouter.getInstance().build("/login/register/name").navigation(SplashActivity.this);
        finish();
    }

    private void requestPermissions() {
        List<String> permissionsList = new ArrayList<>();
        addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE);
        addPermission(permissionsList, Manifest.permission.RECORD_AUDIO);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            addPermission(permissionsList, Manifest.permission.POST_NOTIFICATIONS);
        } else {
            addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissionsList.size() > 0) {
            String[] permissions = new String[permissionsList.size()];
            requestPermissions(permissionsList.toArray(permissions), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        } else {
            switchToNextPage();
        }
    }

    /**
     * init must run before the read. FIRSTBOOT defaults to true, so a fresh install always gets
     * the dialog. Later launches skip straight to routing and never reach the permission chain.
     */
    private void showAgree() {
        PreferenceUtil.getInstance().init(this);
        if (PreferenceUtil.getInstance().getBoolean("FIRSTBOOT", true)) {
            try {
                DialogUtil.getInstance().showPriTipDialog(this, new DialogUtil.DialogPriCallback() {
                    @Override
                    public void commit(String url) {
                        // A null url opens nothing. A url containing "privacy" gets the second
                        // protocol title; any other url gets the first.
                        if (url != null) {
                            String title;
                            if (url.contains("privacy")) {
                                title = getString(R.string.login_register_protocol_title_2);
                            } else {
                                title = getString(R.string.login_register_protocol_title_1);
                            }
                            ARouter.getInstance()
                                    .build("/my/WebHelper")
                                    .withString("url", url)
                                    .withString("title", title)
                                    .withBoolean("is_show_help", false)
                                    .navigation();
                        }
                    }

                    @Override
                    public void commit() {
                        // The flag is cleared before the permission chain starts, so accepting
                        // once hides the dialog on later launches.
                        PreferenceUtil.getInstance().putBoolean("FIRSTBOOT", false);
                        checkNotifications();
                    }

                    @Override
                    public void cancel() {
                        // Declining closes the splash screen without routing anywhere.
                        SplashActivity.this.finish();
                    }
                });
            } catch (Exception ignored) {
            }
        } else {
            switchToNextPage();
        }
    }

    /**
     * Starts push and log tracking at once, reads the last user name before the delay, then routes
     * after 1000 ms. ReportManager.clearMap runs right away, not when the delayed task runs.
     */
    private void switchToNextPage() {
        PushManagement.ensureInitialized(this, TAG);
        LogManager.INSTANCE.init(SplashActivity.this);
        LogManager.INSTANCE.openTrack();
        String lastUserName = getHelper().getConfig("LAST_USER_NAME");
        loginHandler.postDelayed(() -> {
            // In AP mode the splash screen just closes and neither page is opened.
            if (UbiaUtil.isAPMode(SplashActivity.this)) {
                LogUtils.dTag(TAG, "isAPMode ");
                finish();
            } else {
                boolean logonSuccess = UserManager.getInstance().getUser().isLogin();
                String kuid = getHelper().getConfig("USER_KUID_3");
                LogUtils.iTag(TAG, "switchToNextPage,lastUserName:" + lastUserName + ",isLogin=" + logonSuccess + ","
                        + "kuid=" + kuid);
                // The home page needs all three conditions: a stored last user name, a logged-in
                // user and a non-empty kuid. For example, lastUserName "a" with isLogin true but
                // an empty kuid goes to login.
                if (lastUserName != null) {
                    if (logonSuccess && !StringUtils.isEmpty(kuid)) {
                        //已登录 则跳转至主页
                        P4PUserInfoUtil.setUserInfo(SplashActivity.this, kuid);
                        gotoMainPage();
                    } else {
                        gotoLoginPage();
                    }

                } else {
                    gotoLoginPage();
                }
            }
        }, 1000);
        ReportManager.get().clearMap();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // The dialog is shown before the status bar style is set; the dialog flow is asynchronous,
        // so the window setup below still runs right away.
        showAgree();
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (UbiaAppUtils.isUCon()) {
            // 黑色状态栏
            windowInsetsController.setAppearanceLightStatusBars(false);
        } else {
            // 白色状态栏
            windowInsetsController.setAppearanceLightStatusBars(true);
        }
        // With true, content is laid out inside the system bars instead of drawing behind them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
    }

    @Override
    public void onDestroy() {
        // Without this, the delayed routing task could still finish() or navigate after the
        // activity is destroyed.
        loginHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2 (notifications) continues to the location check. Every other code, including
        // location's code 3, goes to routing, whatever grantResults holds.
        if (requestCode == 2) {
            checkLocalPermission();
        } else {
            switchToNextPage();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
