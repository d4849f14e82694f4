package cn.sylato.mv.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import cn.sylato.mvvm.utils.Utils;

/**
 * Whether the app holds each of its permission groups, and the system pages where the user can
 * grant them.
 */
public class PermissionManagement {

    public static boolean isNotificationGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return isGranted(Manifest.permission.POST_NOTIFICATIONS);
        }
        return isNotificationGranted(Utils.getContext());
    }

    /**
     * Asks the notification manager, which also knows when the user turned notifications off in
     * the app's settings.
     */
    public static boolean isNotificationGranted(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean isShootGranted() {
        return isGranted(Manifest.permission.CAMERA);
    }

    public static boolean isMicGranted() {
        return isGranted(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Storage needs no permission above Android 10.
     */
    public static boolean isStorageGranted() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            return true;
        }
        return isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean isLocationGranted() {
        return isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * From Android 12 scan, advertise and connect; before that Bluetooth needs no runtime
     * permission.
     */
    public static boolean isBluetoothGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return isGranted(Manifest.permission.BLUETOOTH_SCAN)
                    && isGranted(Manifest.permission.BLUETOOTH_ADVERTISE)
                    && isGranted(Manifest.permission.BLUETOOTH_CONNECT);
        }
        return true;
    }

    /**
     * Whether every permission group the app uses is granted.
     */
    public static boolean checkPermission() {
        return isNotificationGranted() && isShootGranted() && isMicGranted() && isStorageGranted()
                && isLocationGranted() && isBluetoothGranted();
    }

    /**
     * Opens the app's page in the system settings.
     */
    public static void goToSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * Opens the app's notification settings.
     */
    public static void goToNotification(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }

    private static boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(Utils.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
