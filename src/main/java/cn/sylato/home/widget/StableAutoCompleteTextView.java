package cn.sylato.home.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * Country and province field of the location screen. The screen opens the suggestion list from
 * focus and text callbacks, which can run while the window is going away; the list is only shown
 * while the field is attached to a window.
 */
public class StableAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public StableAutoCompleteTextView(Context context) {
        super(context);
    }

    public StableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void showDropDown() {
        if (!isAttachedToWindow() || getWindowToken() == null) {
            return;
        }
        super.showDropDown();
    }
}
