/*
 * Sets up process-wide services when the app starts and keeps state shared by the rest of the app:
 * a static application context, the singleton, a weak reference to the front activity, and public
 * static flags that screens read and write. onCreate must run before any static helper that reads
 * context, including getVersionName and every push initializer. initPush starts each push SDK
 * whose compile-time switch is on and whose device test passes. The FCM, HMS, vivo and Honor paths
 * report a token or a failure to PushManagement, and also log failures through pushChannelReg.
 */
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
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.heytap.msp.push.HeytapPushManager;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.http.NewApiHttpClient;
import com.huawei.hms.aaid.HmsInstanceId;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import cn.sylato.network.GlobalNoNetworkManager;
import cn.sylato.push.PushManagement;
import cn.sylato.push.oppo.OPushAdapter;

/**
 * The app's Application: holds the process-wide context and the flags that screens share, starts the
 * router and tracks the activity in front.
 */
public class UbiaApplication extends Application {

    /**
     * Log tag for this class's debug lines: the start-up line and pushChannelReg.
     */
    public static final String LOG_TAG = "Ubia";
    /** Battery percentage at or below which a firmware update is refused. */
    public static final int OTABATTERY = 30;
    /** Message receiver type used until the server gives one (MESSAGETYPE_CHECK). */
    public static final int DefaultReceiverType = 0;
    public static final boolean SHOW_NET_LOG = false;
    /** When false, password strength rules are not enforced. */
    public static final boolean BUILD_CHECK_PWD = true;

    /**
     * Compile-time switches read by initPush. initHrPush has no switch and always runs.
     */
    public static final boolean OPENFCM_PUSH = true;
    public static final boolean OPENHW_PUSH = true;
    public static final boolean OPENOPPO_PUSH = true;
    public static final boolean OPENVIVO_PUSH = true;
    public static final boolean OPENXIAOMI_PUSH = true;

    /**
     * Set in onCreate and null before it, so static callers that read it need onCreate to have
     * run.
     */
    public static Context context;
    private static UbiaApplication instance;
    /**
     * Held weakly so it does not keep a finished activity alive. It starts empty, so
     * getCurrentActivity returns null until the first activity is created.
     */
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

    /**
     * null until onCreate runs.
     */
    public static UbiaApplication getInstance() {
        return instance;
    }

    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /**
     * Reads this package's versionName from PackageManager; returns an empty string if the package
     * lookup fails.
     */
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

    /**
     * Asks the vivo push SDK whether this phone supports it, rather than matching the
     * manufacturer.
     */
    public static boolean isSupportVivoPushSDK(Context context) {
        return PushClient.getInstance(context).isSupport();
    }

    /** Starts the push channels this build and phone support. */
    public static void initPush() {
        // FCM and Xiaomi depend only on their switches. HMS also needs a Huawei manufacturer, OPPO
        // an OPPO manufacturer, and vivo a positive support check. Honor is always tried.
        if (OPENFCM_PUSH) {
            initFcm();
        }
        if (OPENHW_PUSH && isHuaWei()) {
            initHwPush();
        }
        if (OPENOPPO_PUSH && isOppo()) {
            initOppoPush();
        }
        if (OPENVIVO_PUSH && isSupportVivoPushSDK(context)) {
            initVivo();
        }
        if (OPENXIAOMI_PUSH) {
            initXiaomiPush();
        }
        initHrPush();
    }

    public static void initFcm() {
        FirebaseApp.initializeApp(context);
        // The token refresh generation is read before the request and passed back with the token.
        // The token is therefore reported against the generation that was current when it was
        // requested.
        long generation = PushManagement.getTokenRefreshGeneration();
        Task<String> request = PushManagement.startFcmTokenRequest(generation);
        // startFcmTokenRequest can return null; then no listener is attached and neither success
        // nor failure is reported.
        if (request != null) {
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    PushManagement.onProviderTokenAvailable(context, PushManagement.TOKEN_PROVIDER_GOOGLE,
                            task.getResult(), generation);
                } else {
                    // Channel 1 marks FCM in the log. The exception's text is the failure reason,
                    // and it reads "null" when there is no exception.
                    pushChannelReg(2, 1, "null_token");
                    PushManagement.onProviderTokenAcquireFailed(context, PushManagement.TOKEN_PROVIDER_GOOGLE,
                            String.valueOf(task.getException()));
                }
            });
        }
    }

    public static void initHwPush() {
        // The generation is captured on the calling thread, before the worker starts.
        long generation = PushManagement.getTokenRefreshGeneration();
        // The token fetch runs off the calling thread, on a thread named push-token-huawei.
        new Thread(() -> {
            try {
                String token = HmsInstanceId.getInstance(context).getToken("YOUR_HUAWEI_APP_ID", "HCM");
                PushManagement.onProviderTokenAvailable(context, PushManagement.TOKEN_PROVIDER_HUAWEI, token, generation);
            } catch (RuntimeException e) {
                pushChannelReg(2, 5, "null_token");
                PushManagement.onProviderTokenAcquireFailed(context, PushManagement.TOKEN_PROVIDER_HUAWEI, e.getMessage());
            }
        }, "push-token-huawei").start();
    }

    public static void initOppoPush() {
        HeytapPushManager.init(context, false);
        HeytapPushManager.register(context, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET", new OPushAdapter());
        // Set right after register is called, not when registration succeeds; the result goes to
        // OPushAdapter.
        isInitOPPOPush = true;
    }

    public static void initVivo() {
        PushClient client = PushClient.getInstance(context);
        client.initialize();
        // State 0 means success: the registration id is read from the client and passed on without
        // a generation. Any other state, say 101, is logged as channel 3 and reported with the
        // reason "state 101".
        client.turnOnPush(state -> {
            if (state == 0) {
                PushManagement.onProviderTokenAvailable(context, PushManagement.TOKEN_PROVIDER_VIVO, client.getRegId());
            } else {
                pushChannelReg(2, 3, "null_token");
                PushManagement.onProviderTokenAcquireFailed(context, PushManagement.TOKEN_PROVIDER_VIVO, "state " + state);
            }
        });
    }

    /** The registration result reaches DemoMessageReceiver. */
    public static void initXiaomiPush() {
        MiPushClient.registerPush(context, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
    }

    public static void initHrPush() {
        HonorPushClient client = HonorPushClient.getInstance();
        client.init(context, true);
        // The token arrives in onSuccess without a generation. On failure the code and message are
        // joined with a space, so code 8 with message "x" gives "8 x", logged as channel 7.
        client.getPushToken(new HonorPushCallback<String>() {
            @Override
            public void onSuccess(String token) {
                PushManagement.onProviderTokenAvailable(context, PushManagement.TOKEN_PROVIDER_HONOR, token);
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                pushChannelReg(2, 7, "null_token");
                PushManagement.onProviderTokenAcquireFailed(context, PushManagement.TOKEN_PROVIDER_HONOR,
                        errorCode + " " + errorString);
            }
        });
    }

    /**
     * Logs the outcome of a push channel's registration: state (2 = failed), channel and token.
     */
    public static void pushChannelReg(int state, int channel, String token) {
        LogUtils.dTag(LOG_TAG, "pushChannelReg state=" + state + ", channel=" + channel + ", token=" + token);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance and context are set first, because getVersionName at the end of onCreate and
        // every static helper read them.
        instance = this;
        context = getApplicationContext();
        Utils.init(this);
        cn.sylato.mvvm.utils.Utils.init(this);
        ARouter.init(this);
        NewApiHttpClient.errorInfoManager = new ErrorInfoManager(this);
        GlobalNoNetworkManager.init(this);
        // Keeps currentActivity pointing at the most recently created or resumed activity.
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
                // Clears only when the destroyed activity is the one held. For example, A is
                // resumed, then B is created on top and becomes current; when A is destroyed
                // later, B stays current.
                if (currentActivity.get() == activity) {
                    currentActivity = new WeakReference<>(null);
                }
            }
        });
        // Runs last, after context is set, because getVersionName reads it.
        LogUtils.dTag(LOG_TAG, "app started, version " + getVersionName());
    }
}
