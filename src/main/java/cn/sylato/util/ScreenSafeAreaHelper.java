/*
 * Computes the screen area left clear of system bars and display cutouts, and returns it as four
 * inset edges plus the remaining width and height in pixels. On API 30 and up, getSafeArea uses
 * WindowMetrics, which reads insets ignoring visibility and also subtracts system gesture areas.
 * On older versions it uses WindowInsetsCompat and measures against the decor view's current size,
 * leaving gesture areas out. observeSafeArea instead registers a listener that rebuilds the result
 * each time insets reach a view and passes it to a callback. No state is kept between calls.
 */
package cn.sylato.util;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * 屏幕可视区域（安全区域）计算工具类
 * 自动兼容 Android 30+ 和 Android 29-
 * 支持刘海屏、全面屏、异形屏适配
 */
public final class ScreenSafeAreaHelper {

    // 私有化构造方法，工具类禁止实例化
    private ScreenSafeAreaHelper() {
    }

    /**
     * 同步获取当前页面的安全区域
     * 根据 Android 版本自动选择最优实现方式
     *
     * @param activity 对应页面Activity
     * @return 安全区域对象
     */
    public static SafeArea getSafeArea(@NonNull Activity activity) {
        // Android 11 及以上使用新版精准API
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            // The check is on the running SDK level, so the @RequiresApi method runs only on API
            // 30 or later. The two branches can give different numbers for the same screen,
            // because only this one counts gesture insets.
            return getSafeAreaApi30(activity);
        }
        // Android 10 及以下兼容模式
        return getSafeAreaCompat(activity);
    }

    /**
     * Android 30+ 高精度获取方案
     * 区分状态栏、手势条、刘海
     *
     * @param activity 目标Activity
     * @return 安全区域
     */
    @RequiresApi(api = android.os.Build.VERSION_CODES.R)
    private static SafeArea getSafeAreaApi30(@NonNull Activity activity) {
        // 获取当前窗口真实尺寸
        WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
        // The bounds cover the window including the regions the insets occupy, so subtracting the
        // insets from them leaves the usable size.
        Rect bounds = metrics.getBounds();
        // Ignoring visibility means bars hidden in immersive mode still reduce the area, so the
        // result does not change when bars are shown or hidden.
        WindowInsets windowInsets = metrics.getWindowInsets();

        // 提取系统栏、刘海、手势区域内边距（忽略可见性）
        Insets insets = windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.systemBars()
                        | WindowInsets.Type.displayCutout()
                        | WindowInsets.Type.systemGestures()
        );

        // 直接使用系统返回内边距
        int left = insets.left;
        int top = insets.top;
        int right = insets.right;
        int bottom = insets.bottom;

        // 计算最终可用区域：总尺寸 - 四边内边距
        int availableWidth = bounds.width() - left - right;
        // Example: a 1080x2400 window with top 120, bottom 48 and both sides 0 gives 1080 wide and
        // 2400 - 120 - 48 = 2232 high.
        int availableHeight = bounds.height() - top - bottom;

        return new SafeArea(left, top, right, bottom, availableWidth, availableHeight);
    }

    /**
     * Android 29 及以下兼容方案
     * 通过WindowInsetsCompat统一兼容刘海、状态栏、导航栏
     *
     * @param activity 目标Activity
     * @return 安全区域
     */
    private static SafeArea getSafeAreaCompat(@NonNull Activity activity) {
        // The decor view is the window's root, so its insets and size describe the whole window.
        // Both are only known after it has been attached and laid out.
        View rootView = activity.getWindow().getDecorView();
        // This is null while the decor view is not yet attached to a window, which is the case the
        // full-screen fallback below covers.
        WindowInsetsCompat insetsCompat = ViewCompat.getRootWindowInsets(rootView);

        // 兜底：Insets未初始化时返回整屏
        if (insetsCompat == null) {
            // 1. 获取当前窗口的 WindowManager 实例
            WindowManager windowManager = activity.getWindowManager();
            // 2. 创建 DisplayMetrics 对象用于接收屏幕参数
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // getDefaultDisplay() 获取默认的主屏幕显示对象
            // getMetrics() 将屏幕尺寸、分辨率、密度等信息填充到 displayMetrics
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            // widthPixels = 屏幕总宽度（px）
            // heightPixels = 屏幕总高度（px）
            return new SafeArea(0, 0, 0,
                    0,
                    displayMetrics.widthPixels,
                    displayMetrics.heightPixels);
        }

        // 包含：刘海、系统栏、导航条（不包含手势区域）
        int typeMask = WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout();

        // 获取指定类型内边距
        androidx.core.graphics.Insets insets = insetsCompat.getInsets(typeMask);

        // 减去系统内边距，得到可用区域
        int availableWidth = rootView.getWidth() - insets.left - insets.right;
        // Unlike the API 30 path, the size comes from the decor view's laid-out width and height,
        // and gesture insets are not subtracted.
        int availableHeight = rootView.getHeight() - insets.top - insets.bottom;

        return new SafeArea(insets.left, insets.top, insets.right, insets.bottom, availableWidth, availableHeight);
    }

    /**
     * 监听窗口安全区域变化回调接口
     * 常用于键盘弹出、刘海横竖屏切换、布局重绘时回调
     */
    public interface SafeAreaCallback {
        /**
         * Called on the UI thread once per insets dispatch to the observed view, so it may fire
         * several times with identical values.
         */
        void onSafeAreaChanged(@NonNull SafeArea safeArea);
    }

    /**
     * 动态监听指定View的安全区域变化
     * 作用：界面刷新、键盘弹出、刘海屏方向切换时自动回调最新安全区域
     *
     * @param targetView 需要监听的根View（一般为页面根布局）
     * @param callback   安全区域变化回调
     */
    public static void observeSafeArea(@NonNull View targetView, @NonNull SafeAreaCallback callback) {
        // A view holds one such listener, so this replaces any set before, and the view's own
        // insets handling is bypassed. Returning the insets unconsumed lets them still flow on.
        // getWidth and getHeight read the view's size at dispatch time, so a dispatch before
        // layout measures against zero.
        ViewCompat.setOnApplyWindowInsetsListener(targetView, (view, windowInsets) -> {
            // 提取安全区域内边距（系统栏 + 刘海 + 手势区）
            androidx.core.graphics.Insets insets = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
                            | WindowInsetsCompat.Type.displayCutout()
                            | WindowInsetsCompat.Type.systemGestures()
            );

            // 计算当前View的可用宽度
            int availableWidth = view.getWidth() - insets.left - insets.right;
            // 计算当前View的可用高度
            int availableHeight = view.getHeight() - insets.top - insets.bottom;

            // 构建安全区域对象
            SafeArea safeArea = new SafeArea(insets.left, insets.top, insets.right, insets.bottom, availableWidth, availableHeight);
            // 回调返回结果
            callback.onSafeAreaChanged(safeArea);

            // 返回原window insets，保证系统布局正常流转
            return windowInsets;
        });
    }
}
