/*
 * Keeps one wrapper per SharedPreferences file name, so repeated getInstance calls with the same
 * name return the same object and the same underlying file. Each wrapper reads booleans straight
 * from its file and writes them with apply, which saves in the background. Utils.init must run
 * before the first getInstance, because the constructor takes its context from Utils.
 */
package cn.sylato.mvvm.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences by name; getInstance() is the app's default store.
 */
public final class SPUtils {

    private static final Map<String, SPUtils> sSPMap = new HashMap<>();
    private final SharedPreferences sp;

    public static SPUtils getInstance() {
        return getInstance("");
    }

    public static SPUtils getInstance(String spName) {
        // Null, "" and "   " all become "spUtils", so getInstance() and getInstance(" ") return
        // the same wrapper.
        if (isSpace(spName)) spName = "spUtils";
        // Locking makes the lookup and the insert one step, so two threads asking for a new name
        // get a single wrapper.
        synchronized (sSPMap) {
            SPUtils sp = sSPMap.get(spName);
            if (sp == null) {
                sp = new SPUtils(spName);
                sSPMap.put(spName, sp);
            }
            return sp;
        }
    }

    private SPUtils(final String spName) {
        sp = Utils.getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    private static boolean isSpace(final String s) {
        if (s == null) return true;
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
