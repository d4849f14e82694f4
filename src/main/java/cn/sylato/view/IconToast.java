/*
 * Shows an icon-and-text layout in a popup that takes no touches, centred over the anchor view,
 * and posts its dismissal to the anchor after DURATION_MS. The popup's content is measured without
 * limits first, so its size is known before it is placed relative to the anchor's position in the
 * window.
 */
package cn.sylato.view;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sylato.UBell.R;

/**
 * A short message with an icon shown over the middle of a view (the video area), instead of at
 * the bottom of the screen, for two seconds.
 */
public class IconToast {

    private static final long DURATION_MS = 2000;

    public static void showToast(View anchor, int iconResId, String text) {
        // Showing a popup needs the anchor's window token, so nothing is shown for a view that is
        // not attached to a window.
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        View content = LayoutInflater.from(anchor.getContext()).inflate(R.layout.custom_toast, null);
        ImageView icon = content.findViewById(R.id.iv_icon);
        TextView message = content.findViewById(R.id.tv_text);
        icon.setVisibility(View.VISIBLE);
        icon.setBackgroundResource(iconResId);
        message.setText(text);

        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setTouchable(false);
        // The content is measured before it is shown so that its measured width and height can be
        // used to centre it.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // For example, an anchor at x 100 that is 600 wide, with content 200 wide, gives x = 100 +
        // (600 - 200) / 2 = 300.
        int x = location[0] + (anchor.getWidth() - content.getMeasuredWidth()) / 2;
        int y = location[1] + (anchor.getHeight() - content.getMeasuredHeight()) / 2;
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        // The dismissal runs on the anchor's message queue, and the isShowing check skips a popup
        // that has already been dismissed.
        anchor.postDelayed(() -> {
            if (popup.isShowing()) {
                popup.dismiss();
            }
        }, DURATION_MS);
    }
}
