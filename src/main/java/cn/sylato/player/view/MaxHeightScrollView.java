/*
 * A ScrollView whose height can be capped at a set maximum and whose touch scrolling works only
 * while the enabled flag is set. setMaxHeight stores the cap and requests a new layout; onMeasure
 * then swaps in the capped spec. setEnabled keeps a private copy of the flag that onTouchEvent
 * checks before passing events to ScrollView.
 */
package cn.sylato.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.blankj.utilcode.util.LogUtils;

public class MaxHeightScrollView extends ScrollView {
    private final String TAG=this.getClass().getSimpleName()+"@"+Integer.toHexString(hashCode());
    /**
     * Copy of the value last passed to setEnabled; onTouchEvent reads this rather than
     * isEnabled().
     */
    private boolean enabled;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * 设置的最大高度
     */
    private int mMaxHeight = -1;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMaxHeight > 0) {
            // AT_MOST replaces the parent's spec, so short content wraps and taller content is
            // clipped to mMaxHeight and scrolls.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        LogUtils.dTag(TAG,"onTouchEvent() enabled="+enabled);
        if(enabled) {
            return super.onTouchEvent(ev);
        }else{
            // Returning false declines the gesture, so the touch goes back to the parent views.
            return false;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.enabled=enabled;
        LogUtils.dTag(TAG,"setEnabled() enabled="+enabled);
    }

    /**
     * 设置最大高度
     */
    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        // Forces a new measure pass so the new cap applies at once.
        requestLayout();
    }
}
