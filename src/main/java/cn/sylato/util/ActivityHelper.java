package cn.sylato.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import cn.sylato.oss.OssService;
import cn.sylato.widget.CommToastUtil;

/**
 * What screens and view models do through a context: short messages, and the app's settings
 * in the "profile" preferences file (the file PreferenceUtil uses too).
 */
public class ActivityHelper {

    private final Context context;

    public ActivityHelper(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PreferenceUtil.FILE_NAME, Context.MODE_PRIVATE);
    }

    public void showMessage(String msg) {
        CommToastUtil.showToast(context, msg, Toast.LENGTH_SHORT, CommToastUtil.TYPE_WARM);
    }

    public void showMessage(int resId) {
        showMessage(context.getString(resId));
    }

    /** type is one of CommToastUtil's icon types (0 none, 1 warning, 2 success, 3 failure). */
    public void showMessage(String msg, int type) {
        CommToastUtil.showToast(context, msg, Toast.LENGTH_SHORT, type);
    }

    public void showMessage(int resId, int type) {
        showMessage(context.getString(resId), type);
    }

    public void showMessageLong(String msg) {
        CommToastUtil.showToast(context, msg, Toast.LENGTH_LONG, CommToastUtil.TYPE_WARM);
    }

    public void showMessageLong(int resId) {
        showMessageLong(context.getString(resId));
    }

    /** The stored text, or null when the key holds none. */
    public String getConfig(String key) {
        return prefs().getString(key, null);
    }

    public void saveConfig(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void saveConfig(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void saveConfig(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** The stored number, 0 when the key holds none. */
    public int getIntConfig(String key) {
        return prefs().getInt(key, 0);
    }

    public int getIntConfig(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    /** The stored flag, false when the key holds none. */
    public boolean getBooleanConfig(String key) {
        return prefs().getBoolean(key, false);
    }

    public boolean getBooleanConfig(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void removeConfig(String key) {
        prefs().edit().remove(key).apply();
    }

    /** A client of the cloud storage bucket at endPoint holding a camera's cloud videos (cp: 0 Aliyun, 1 Amazon, 2 Tencent, all read the same way). */
    public OssService initOSS(String endPoint, String bucket, int cp) {
        return new OssService(context, endPoint, bucket);
    }

    /** The object store the icon calls use (set by initOSS). */
    private String ossEndPoint;
    private String ossBucket;

    /** Names the object store for the icon calls that follow. */
    public ActivityHelper initOSS(String endPoint, String bucket) {
        this.ossEndPoint = endPoint;
        this.ossBucket = bucket;
        return this;
    }

    /**
     * Downloads the picture at url in the background and keeps it in the app's files under name
     * (an account's uuid, a device's avatar name). An empty url fetches nothing.
     */
    public void asyncGetIconImg(final String name, final String url) {
        if (name == null || url == null || url.isEmpty()) {
            return;
        }
        final java.io.File target = new java.io.File(context.getFilesDir(), name);
        final java.io.File part = new java.io.File(context.getFilesDir(), name + ".part");
        new Thread(() -> {
            try {
                java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                try (java.io.InputStream in = connection.getInputStream();
                     java.io.OutputStream out = new java.io.FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    connection.disconnect();
                }
                if (!part.renameTo(target)) {
                    throw new java.io.IOException("could not replace " + target);
                }
            } catch (java.io.IOException e) {
                part.delete();
                android.util.Log.w("ActivityHelper", "icon " + name + " from " + ossBucket + "@" + ossEndPoint + " not fetched: " + e);
            }
        }, "icon-download").start();
    }

    /**
     * Stores the picture under name in the background, in the app's files where asyncGetIconImg
     * keeps downloaded icons, then tells handler: what 0 when it is kept, -1 when it is not.
     */
    public void asyncPutIconImg(final byte[] data, final String name, final android.os.Handler handler) {
        new Thread(() -> {
            int what = 0;
            try (java.io.OutputStream out = new java.io.FileOutputStream(new java.io.File(context.getFilesDir(), name))) {
                out.write(data);
            } catch (java.io.IOException | RuntimeException e) {
                android.util.Log.w("ActivityHelper", "icon " + name + " for " + ossBucket + "@" + ossEndPoint + " not stored: " + e);
                what = -1;
            }
            if (handler != null) {
                handler.sendEmptyMessage(what);
            }
        }, "icon-upload").start();
    }
}
