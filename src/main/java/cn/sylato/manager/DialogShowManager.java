package cn.sylato.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Remembers, per device and kind of dialog, the day a reminder dialog was last shown, so it is
 * shown at most once a day.
 */
public class DialogShowManager {

    private static final String FILE_NAME = "dialog_show";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private static String key(String uid, String type) {
        return type + "_" + uid;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static boolean hasShownToday(Context context, String uid, String type) {
        return today().equals(prefs(context).getString(key(uid, type), null));
    }

    public static void markShown(Context context, String uid, String type) {
        prefs(context).edit().putString(key(uid, type), today()).apply();
    }

    /** Forgets every dialog shown, for example when another account logs in. */
    public static void resetAll(Context context) {
        prefs(context).edit().clear().apply();
    }
}
