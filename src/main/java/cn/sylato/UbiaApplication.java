package cn.sylato;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;
import com.cysatec.manager.ErrorInfoManager;
import com.http.NewApiHttpClient;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's Application: holds the process-wide context and the flags that screens share, starts the
 * router and tracks the activity in front.
 */
public class UbiaApplication extends Application {

    public static final String LOG_TAG = "Ubia";
    /** Battery percentage at or below which a firmware update is refused. */
    public static final int OTABATTERY = 30;
    /** Message receiver type used until the server gives one (MESSAGETYPE_CHECK). */
    public static final int DefaultReceiverType = 0;
    public static final boolean SHOW_NET_LOG = false;
    /** When false, password strength rules are not enforced. */
    public static final boolean BUILD_CHECK_PWD = true;

    public static final boolean OPENFCM_PUSH = true;
    public static final boolean OPENHW_PUSH = true;
    public static final boolean OPENOPPO_PUSH = true;
    public static final boolean OPENVIVO_PUSH = true;
    public static final boolean OPENXIAOMI_PUSH = true;

    public static Context context;
    private static UbiaApplication instance;
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static boolean isGetDeviceList = true;
    public static boolean isGetCloudList = true;
    public static boolean isJustFinishAddDevice;
    public static boolean isSetupDevice;
    public static boolean isBackgroundRun;
    public static boolean isFirstReboot = true;
    public static boolean ISCLIENTB;
    public static boolean isMTool;
    public static boolean isInitOPPOPush;
    public static int mainTabIndex;
    public static String currentDeviceLive = "";
    /** P2P random id of each device uid, fetched once per process. */
    public static final Map<String, Integer> randomIDMap = new HashMap<>();

    public static UbiaApplication getInstance() {
        return instance;
    }

    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public static String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isHuaWei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        Utils.init(this);
        ARouter.init(this);
        NewApiHttpClient.errorInfoManager = new ErrorInfoManager(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (currentActivity.get() == activity) {
                    currentActivity = new WeakReference<>(null);
                }
            }
        });
        LogUtils.dTag(LOG_TAG, "app started, version " + getVersionName());
    }
}
