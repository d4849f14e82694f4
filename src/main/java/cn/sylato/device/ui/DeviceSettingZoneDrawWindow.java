/*
 * A RelativeLayout that switches to a "small window" mode when it is in landscape and narrower
 * than half the app screen width. In that mode it takes every touch event away from its children
 * and shows its third child as a border; otherwise the border is invisible and touches pass
 * through as usual. Each size change re-evaluates the border, and any visibility change is also
 * applied to the first child.
 */
package cn.sylato.device.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import cn.sylato.util.ScreenUtil;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;

public class DeviceSettingZoneDrawWindow extends RelativeLayout {

    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    public DeviceSettingZoneDrawWindow(Context context) {
        this(context, null);
    }

    public DeviceSettingZoneDrawWindow(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceSettingZoneDrawWindow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Called from onSizeChanged; the width argument is only logged, since isSmallWindowMode reads
     * getWidth() itself. The child at index 2 is treated as the border, and nothing happens if
     * fewer than three children exist.
     */
    private void updateBorderViewVisibility(int width) {
        LogUtils.dTag(TAG, "updateBorderViewVisibility() " + width);
        View borderView = getChildAt(2);
        if (borderView != null) {
            if (isSmallWindowMode()) {
                borderView.setVisibility(VISIBLE);
            } else {
                borderView.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * For example, on a 2400-pixel-wide screen a 1100-pixel-wide view counts as small but a
     * 1200-pixel view does not. Before layout getWidth() is 0, so in landscape this returns true.
     */
    public boolean isSmallWindowMode() {
        LogUtils.dTag(TAG, "isSmallWindowMode() getWidth()=" + getWidth());
        return ScreenUtil.isLandscape(getContext()) && getWidth() <  ScreenUtils.getAppScreenWidth() / 2;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // In small window mode the layout takes every event, so its children receive none and the
        // events go to this view's own onTouchEvent.
        if (isSmallWindowMode()) {
            return true;
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBorderViewVisibility(w);
    }

    @Override
    public void setVisibility(int visibility) {
        LogUtils.dTag(TAG, "setVisibility() " + visibility);
        super.setVisibility(visibility);
        // The first child is given the same visibility, so a child must already exist when this is
        // called.
        View child = getChildAt(0);
        child.setVisibility(visibility);
    }
}
