package cn.sylato.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Settings kept on the phone: per-account player defaults, per-device flags, guide and badge
 * state, share permissions and push tokens. Keys that belong to an account or a device carry
 * its name or uid.
 */
public class SharedPreferencesMaganger {

    private static final String FILE_NAME = "settings";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    private static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    // ---- guides: true until the guide is marked as seen

    public static boolean isNeedGuile(Context context, String guide) {
        return !getBoolean(context, "GUIDED_" + guide, false);
    }

    /** Marks the guide as seen. */
    public static void setGuilded(Context context, String guide) {
        setGuilded(context, guide, false);
    }

    /**
     * showAgain true: the guide is to be shown again (the app guide screen's reset, a guide that
     * was queued but never shown); false: it was seen.
     */
    public static void setGuilded(Context context, String guide, boolean showAgain) {
        putBoolean(context, "GUIDED_" + guide, !showAgain);
    }

    // ---- account settings

    /** Whether the friend/share badge shows for the account. */
    public static boolean getBadge(Context context, String account) {
        return getBoolean(context, "BADGE_" + account, false);
    }

    public static void setBadge(Context context, String account, boolean show) {
        putBoolean(context, "BADGE_" + account, show);
    }

    /** 1 when the account's e-mail is verified. */
    public static int getUserAuth(Context context, String account) {
        return getInt(context, "USER_AUTH_" + account, 0);
    }

    public static void setUserAuth(Context context, String account, int auth) {
        putInt(context, "USER_AUTH_" + account, auth);
    }

    public static boolean getDefaultMuteLive(Context context, String account) {
        return getBoolean(context, "MUTE_LIVE_" + account, false);
    }

    public static void setDefaultMuteLive(Context context, String account, boolean mute) {
        putBoolean(context, "MUTE_LIVE_" + account, mute);
    }

    public static boolean getDefaultMutePlayback(Context context, String account) {
        return getBoolean(context, "MUTE_PLAYBACK_" + account, false);
    }

    public static void setDefaultMutePlayback(Context context, String account, boolean mute) {
        putBoolean(context, "MUTE_PLAYBACK_" + account, mute);
    }

    /** The stream index the live view opens with. */
    public static int getDefaultVideoQuality(Context context, String account) {
        return getInt(context, "VIDEO_QUALITY_" + account, 0);
    }

    public static void setDefaultVideoQuality(Context context, String account, int quality) {
        putInt(context, "VIDEO_QUALITY_" + account, quality);
    }

    public static boolean getDefaultAlarmRingMute(Context context, String account) {
        return getBoolean(context, "ALARM_RING_MUTE_" + account, false);
    }

    public static void setDefaultAlarmRingMute(Context context, String account, boolean mute) {
        putBoolean(context, "ALARM_RING_MUTE_" + account, mute);
    }

    public static boolean getDefaultAlarmVibrate(Context context, String account) {
        return getBoolean(context, "ALARM_VIBRATE_" + account, false);
    }

    public static void setDefaultAlarmVibrate(Context context, String account, boolean vibrate) {
        putBoolean(context, "ALARM_VIBRATE_" + account, vibrate);
    }

    /** Whether the talk-back voice is changed (sound touch). */
    public static boolean isUseSoundTouch(Context context, String account) {
        return getBoolean(context, "SOUND_TOUCH_" + account, false);
    }

    public static void useSoundTouch(Context context, String account, boolean use) {
        putBoolean(context, "SOUND_TOUCH_" + account, use);
    }

    /** Whether talk-back is two-way at once (full duplex). */
    public static boolean getTalkDuplex(Context context, String account) {
        return getBoolean(context, "TALK_DUPLEX_" + account, false);
    }

    public static void setTalkDuplex(Context context, String account, boolean duplex) {
        putBoolean(context, "TALK_DUPLEX_" + account, duplex);
    }

    // ---- app settings

    public static boolean isKeepLive(Context context) {
        return getBoolean(context, "KEEP_LIVE", false);
    }

    public static void setKeepLive(Context context, boolean keepLive) {
        putBoolean(context, "KEEP_LIVE", keepLive);
    }

    /** The live view's screen brightness (0-1); negative when none was set. */
    public static float getBrightness(Context context) {
        return prefs(context).getFloat("BRIGHTNESS", -1f);
    }

    public static void setBrightness(Context context, float brightness) {
        prefs(context).edit().putFloat("BRIGHTNESS", brightness).apply();
    }

    // ---- device flags

    /** Whether the device's lens calibration was done. */
    public static boolean getCalibration(Context context, String uid) {
        return getBoolean(context, "CALIBRATION_" + uid, false);
    }

    public static void setCalibration(Context context, String uid, boolean done) {
        putBoolean(context, "CALIBRATION_" + uid, done);
    }

    /** Whether the server still holds presets of the device's former owner, to be deleted. */
    public static boolean getNewDeviceDeleteAllPresetToServer(Context context, String uid) {
        return getBoolean(context, "DELETE_PRESETS_" + uid, false);
    }

    public static void setNewDeviceDeleteAllPresetToServer(Context context, String uid, boolean pending) {
        putBoolean(context, "DELETE_PRESETS_" + uid, pending);
    }

    /** The firmware-update red dot: 1 once the user has seen the update (key: uid + version). */
    public static int getFwRedFlag(Context context, String key) {
        return getInt(context, "FW_RED_" + key, 0);
    }

    public static void setFwRedFlag(Context context, String key, int flag) {
        putInt(context, "FW_RED_" + key, flag);
    }

    public static void setPushState(Context context, String uid, int state) {
        putInt(context, "PUSH_STATE_" + uid, state);
    }

    public static void setDevicePkg(Context context, String uid, int hardwarePkg) {
        putInt(context, "DEVICE_PKG_" + uid, hardwarePkg);
    }

    // ---- share permissions per role (comma-separated permission names)

    public static String getAdminPermission(Context context) {
        return getString(context, "PERMISSION_ADMIN");
    }

    public static void setAdminPermission(Context context, String permissions) {
        putString(context, "PERMISSION_ADMIN", permissions);
    }

    public static String getUserPermission(Context context) {
        return getString(context, "PERMISSION_USER");
    }

    public static void setUserPermission(Context context, String permissions) {
        putString(context, "PERMISSION_USER", permissions);
    }

    public static String getGuestPermission(Context context) {
        return getString(context, "PERMISSION_GUEST");
    }

    public static void setGuestPermission(Context context, String permissions) {
        putString(context, "PERMISSION_GUEST", permissions);
    }

    public static String getCustomPermission(Context context) {
        return getString(context, "PERMISSION_CUSTOM");
    }

    public static void setCustomPermission(Context context, String permissions) {
        putString(context, "PERMISSION_CUSTOM", permissions);
    }

    // ---- push tokens

    public static String getDeviceToken(Context context) {
        return getString(context, "PUSH_TOKEN_FCM");
    }

    public static void setDeviceToken(Context context, String token) {
        putString(context, "PUSH_TOKEN_FCM", token);
    }

    public static String getHwDeviceToken(Context context) {
        return getString(context, "PUSH_TOKEN_HW");
    }

    public static void setHwDeviceToken(Context context, String token) {
        putString(context, "PUSH_TOKEN_HW", token);
    }

    public static String getHrDeviceToken(Context context) {
        return getString(context, "PUSH_TOKEN_HONOR");
    }

    public static void setHrDeviceToken(Context context, String token) {
        putString(context, "PUSH_TOKEN_HONOR", token);
    }

    /** The registration id a push vendor gave, stored under the vendor's key. */
    public static String getPushRegid(Context context, String key) {
        return getString(context, key);
    }

    public static void setPushRegid(Context context, String regid, String key) {
        putString(context, key, regid);
    }

    /** The push providers whose new token still has to be reported to the server. */
    public static Set<String> getPendingPushTokenProviders(Context context) {
        return new HashSet<>(prefs(context).getStringSet("PUSH_PENDING_PROVIDERS", new HashSet<>()));
    }

    public static void setPendingPushTokenProviders(Context context, Set<String> providers) {
        prefs(context).edit().putStringSet("PUSH_PENDING_PROVIDERS", new HashSet<>(providers)).apply();
    }

    public static boolean isPushTokenRefreshActive(Context context) {
        return getBoolean(context, "PUSH_TOKEN_REFRESH_ACTIVE", false);
    }

    public static void setPushTokenRefreshActive(Context context, boolean active) {
        putBoolean(context, "PUSH_TOKEN_REFRESH_ACTIVE", active);
    }
}
