package cn.sylato.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;

/**
 * The alias under which this phone receives the account's pushes: the account's uuid, set at
 * login and removed at logout.
 */
public class NotificationTagManager {

    private static final String TAG = "NotificationTagManager";
    private static final String FILE_NAME = "notification_tag";
    private static final String KEY_ALIAS = "alias";

    private static final NotificationTagManager INSTANCE = new NotificationTagManager();

    public static NotificationTagManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return Utils.getApp().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void addUuidAlias(String uuid) {
        if (uuid == null || uuid.isEmpty()) return;
        LogUtils.dTag(TAG, "addUuidAlias " + uuid);
        prefs().edit().putString(KEY_ALIAS, uuid).apply();
    }

    /** Removes the alias if it is the one set. */
    public void removeAlias(String uuid) {
        if (uuid == null || !uuid.equals(prefs().getString(KEY_ALIAS, null))) return;
        LogUtils.dTag(TAG, "removeAlias " + uuid);
        prefs().edit().remove(KEY_ALIAS).apply();
    }
}
