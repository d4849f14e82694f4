package cn.sylato.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * View tree helpers.
 */
public class ViewUtils {

    /**
     * Moves the view to the bottom of its parent's drawing order (index 0), keeping its layout
     * params, so its siblings draw above it.
     */
    public static void moveToViewTreeZOrderBottom(View view) {
        if (view == null || !(view.getParent() instanceof ViewGroup)) return;
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent.indexOfChild(view) == 0) return;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        parent.removeView(view);
        parent.addView(view, 0, params);
    }
}
