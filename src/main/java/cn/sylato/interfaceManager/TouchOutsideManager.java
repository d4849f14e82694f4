package cn.sylato.interfaceManager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Tells a page when the user touches outside the input field that has focus, so it can hide the
 * keyboard.
 */
public class TouchOutsideManager {

    /**
     * Watches touches on root: when a touch starts outside the activity's focused EditText,
     * listener gets that field. The touch itself goes on to the views as usual.
     */
    public static void setupTouchOutsideListener(Activity activity, View root, TouchOutsideListener listener) {
        if (root == null || listener == null) return;
        root.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                View focused = activity.getCurrentFocus();
                if (focused instanceof EditText && !isInside(focused, event)) {
                    listener.onTouchOutside(focused, event);
                }
            }
            return false;
        });
    }

    public static void hideKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        View target = focused != null ? focused : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    private static boolean isInside(View view, MotionEvent event) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }
}
