/*
 * A text view that its constructor styles as a centred white 11sp label with padding. setPayType
 * fills in its text and a rounded background colour. Each plan maps to a string resource and an
 * ARGB colour. A deactivated plan keeps its text but gets a grey background, and any other type
 * clears both the text and the background.
 */
package cn.sylato.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import cn.sylato.UBell.R;

/**
 * A small tag with the name of a device's cloud plan, in the plan's colour; grey while the plan
 * is deactivated. Nothing is shown for {@link PayTagType#None}.
 */
public class PayTagView extends AppCompatTextView {

    public PayTagView(Context context) {
        this(context, null);
    }

    public PayTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // The padding is given in dp and converted to whole pixels; at density 2, 6dp gives 12px
        // on the sides and 2dp gives 4px at top and bottom.
        int padH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        int padV = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        setPadding(padH, padV, padH, padV);
    }

    public void setPayType(PayTagType type, boolean deactivated) {
        int textRes;
        int color;
        // type must not be null, since a switch on a null enum throws NullPointerException.
        switch (type) {
            case Lite:
                textRes = R.string.pay_tag_lite;
                color = 0xFF4CAF50;
                break;
            case Basic:
                textRes = R.string.pay_tag_basic;
                color = 0xFF2196F3;
                break;
            case Standard:
                textRes = R.string.pay_tag_standard;
                color = 0xFF00A0C8;
                break;
            case Premium:
                textRes = R.string.pay_tag_premium;
                color = 0xFFD4A017;
                break;
            // None lands here: the text and background are cleared and the method returns before
            // any background is built.
            default:
                setText("");
                setBackground(null);
                return;
        }
        setText(textRes);
        // A new drawable is built on every call, with a corner radius of 4dp in pixels and either
        // the plan's colour or grey.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        background.setColor(deactivated ? 0xFF9E9E9E : color);
        setBackground(background);
    }
}
