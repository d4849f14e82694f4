/*
 * Keeps app-wide settings in the "profile" preferences file behind one eagerly created instance.
 * Every read and write goes through prefs(), which opens the file from the context given to init
 * or, before init is called, from Utils.getApp().
 */
package cn.sylato.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

/**
 * App-wide settings in the "profile" preferences file, the same file ActivityHelper's config
 * methods use.
 */
public class PreferenceUtil {

    static final String FILE_NAME = "profile";

    private static final PreferenceUtil INSTANCE = new PreferenceUtil();

    private Context context;

    private PreferenceUtil() {
    }

    public static PreferenceUtil getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeps only the application context, so the long-lived instance holds no activity.
        this.context = context.getApplicationContext();
    }

    private SharedPreferences prefs() {
        Context c = context != null ? context : Utils.getApp();
        return c.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk later, so a read right
        // after sees the new value.
        prefs().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /** The stored text, or null when the key holds none. */
    public String getString(String key) {
        return prefs().getString(key, null);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
