package cn.sylato.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;

/**
 * Reads resources through the application context, for code that holds no context of its own.
 */
public class ResourceUtil {

    public static String getStr(int resId) {
        return Utils.getApp().getString(resId);
    }

    /** The dimension in pixels, unrounded. */
    public static float getDimen(int resId) {
        return Utils.getApp().getResources().getDimension(resId);
    }

    /** The dimension in whole pixels, rounded as the framework does for sizes. */
    public static int getDimensionPixelSize(int resId) {
        return Utils.getApp().getResources().getDimensionPixelSize(resId);
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }
}
