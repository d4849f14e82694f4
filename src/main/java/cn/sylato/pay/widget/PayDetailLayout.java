package cn.sylato.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The sheet of an order's price detail on the 4G and cloud plan pages: it holds the plan, its
 * devices, coupon and renewal lines.
 */
public class PayDetailLayout extends FrameLayout {
    public PayDetailLayout(Context context) {
        super(context);
    }

    public PayDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
