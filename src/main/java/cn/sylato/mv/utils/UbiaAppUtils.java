package cn.sylato.mv.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;

import cn.sylato.my.BuildConfig;
import cn.sylato.mvvm.utils.Utils;

/**
 * Which brand this build is (its product flavor), what Google services the phone has, and the
 * app's own install id.
 */
public class UbiaAppUtils {
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";
    private static final String SP_NAME = "ubia_app";
    private static final String KEY_DEVICE_ID = "app_device_id";
    /** Store review accounts, which get no rating prompt; this build has none. */
    private static final Set<String> AUDIT_ACCOUNTS = Collections.emptySet();

    public static boolean isUcon() {
        return "UCon".equalsIgnoreCase(BuildConfig.FLAVOR);
    }

    public static boolean isUCon() {
        return isUcon();
    }

    public static boolean isXega() {
        return "Xega".equalsIgnoreCase(BuildConfig.FLAVOR);
    }

    public static boolean isXegaPro() {
        return "XegaPro".equalsIgnoreCase(BuildConfig.FLAVOR);
    }

    public static boolean isUboxPro() {
        return "UboxPro".equalsIgnoreCase(BuildConfig.FLAVOR);
    }

    /**
     * Whether Google Play services are on the phone, so Google maps and sign-in can be used.
     */
    public static boolean isSupportGoogle(Context context) {
        return isInstalled(context, GMS_PACKAGE);
    }

    /**
     * Whether the Play Store app is on the phone.
     */
    public static boolean isInstalledGooglePlay(Context context) {
        return isInstalled(context, PLAY_STORE_PACKAGE);
    }

    public static boolean isAuditAccount(String userName) {
        return userName != null && AUDIT_ACCOUNTS.contains(userName);
    }

    /**
     * An id for this install of the app, made on first use and kept in its preferences.
     */
    public static synchronized String getDeviceIdByApp() {
        SharedPreferences sp = Utils.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    private static boolean isInstalled(Context context, String packageName) {
        if (context == null) return false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
