/*
 * Wraps an activity's window callback in a dynamic proxy that sees each touch before the views do.
 * A press that starts inside the given root but outside the focused EditText is reported to a
 * listener, and hideKeyboard is a helper that listener can call. Every callback method, touch or
 * not, is handed on to the callback the window had before, so the window otherwise behaves as it
 * did.
 */
package cn.sylato.interfaceManager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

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
        // With no root or no listener, the window callback is left as it was.
        if (root == null || listener == null) return;
        Window window = activity.getWindow();
        // The previous callback is captured before it is replaced, because each proxied call is
        // forwarded to it.
        Window.Callback original = window.getCallback();
        window.setCallback((Window.Callback) Proxy.newProxyInstance(
                Window.Callback.class.getClassLoader(), new Class<?>[]{Window.Callback.class},
                (proxy, method, args) -> {
                    // Only the one-argument dispatchTouchEvent is inspected; every other
                    // Window.Callback method passes straight through.
                    if ("dispatchTouchEvent".equals(method.getName()) && args != null
                            && args.length == 1 && args[0] instanceof MotionEvent) {
                        MotionEvent event = (MotionEvent) args[0];
                        // Only the start of a gesture counts, and only when it lands within root.
                        // For example, with root covering the screen and the focused field
                        // spanning y 100 to 200, a press at raw (50, 900) reports that field.
                        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isInside(root, event)) {
                            View focused = activity.getCurrentFocus();
                            if (focused instanceof EditText && !isInside(focused, event)) {
                                listener.onTouchOutside(focused, event);
                            }
                        }
                    }
                    try {
                        return method.invoke(original, args);
                    } catch (InvocationTargetException e) {
                        // The reflective wrapper is unwrapped, so the caller sees the same
                        // exception the original callback threw.
                        throw e.getCause();
                    }
                }));
    }

    public static void hideKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        // Without a focused view, the decor view's token is used, so the keyboard is hidden for
        // this window either way.
        View target = focused != null ? focused : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    private static boolean isInside(View view, MotionEvent event) {
        Rect rect = new Rect();
        // getGlobalVisibleRect and getRawX/getRawY are both in screen coordinates, so they compare
        // directly; fractional raw values are truncated to whole pixels.
        view.getGlobalVisibleRect(rect);
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }
}
