package cn.sylato.interfaceManager;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch landed outside the focused input field v.
 */
public interface TouchOutsideListener {
    void onTouchOutside(View v, MotionEvent event);
}
