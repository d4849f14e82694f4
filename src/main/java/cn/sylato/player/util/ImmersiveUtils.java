/*
 * Puts an activity's window into full-screen mode with the status bar hidden, using the
 * insets-controller API on Android 11 (R) and later and system-UI visibility plus window flags
 * before that. A private helper can also keep a view no taller than the window's visible display
 * frame by checking it again on every global layout.
 */
package cn.sylato.player.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

public class ImmersiveUtils {


    public static void ensureImmersive(Activity activity, View mRootView) {
        // 全局进来保持沉浸式
        setStatusBarOnlyImmersive(activity);
    }

    /**
     * 设置状态栏沉浸式（全屏）
     */
    public static void setStatusBarOnlyImmersive(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Lets content draw behind the system bars; the swipe behavior set below shows hidden
            // bars only for a moment.
            window.setDecorFitsSystemWindows(false);
            WindowInsetsController windowInsetsController = window.getInsetsController();
            if (windowInsetsController != null) {
                windowInsetsController.hide(WindowInsets.Type.statusBars());
                windowInsetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            // Pre-R path: the layout flags let content lay out as if the status bar were absent,
            // and FLAG_FULLSCREEN, with the force-not-fullscreen flag cleared, hides the bar.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 持续监听当前View高度，大于屏幕可视高度时将其限制为可视高度
     */
    private static void watchViewHeightAgainstVisibleArea(Activity activity, View view) {
        if (view == null) return;
        // Deferred with post; the listener added inside is never removed, so each call adds one
        // that runs on every later layout pass.
        view.post(() -> {
            View decorView = activity.getWindow().getDecorView();
            ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(() -> {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                // Example: a visible frame 1800 px tall and a view 2000 px tall set the height to
                // 1800; views that already fit are left alone.
                if (view.getHeight() > visibleHeight) {
                    ViewGroup.LayoutParams resetParams = view.getLayoutParams();
                    resetParams.height = visibleHeight;
                    view.setLayoutParams(resetParams);
                }
            });

        });
    }
}
