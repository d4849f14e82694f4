package cn.sylato.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import com.blankj.utilcode.util.Utils;

/**
 * Screen sizes, bar heights and orientation, in pixels.
 */
public class ScreenUtil {

    public static float dp2px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimen(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimen(context, "navigation_bar_height");
    }

    private static int getSystemDimen(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The full width of the display (the longer side in landscape), less the portrait status bar
     * height when the display has a cutout, which takes that much of the side in landscape.
     */
    public static int getActualAvailableScreenWidth(int statusBarHeightPortrait) {
        Context context = Utils.getApp();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        int width = metrics.widthPixels;
        if (isLandscape(context) && wm.getDefaultDisplay().getCutout() != null) {
            width -= statusBarHeightPortrait;
        }
        return width;
    }

    /** The landscape width that the safe area leaves the activity. */
    public static int getLandAvailableWidth(Activity activity) {
        SafeArea safeArea = ScreenSafeAreaHelper.getSafeArea(activity);
        return Math.max(safeArea.width, safeArea.height);
    }

    /**
     * True when the view is not fully on screen: not shown, not laid out, or partly hidden by its
     * parents' bounds.
     */
    public static boolean isViewCovered(View view) {
        if (view == null || !view.isShown()) {
            return true;
        }
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return true;
        }
        return rect.width() < view.getMeasuredWidth() || rect.height() < view.getMeasuredHeight();
    }
}
