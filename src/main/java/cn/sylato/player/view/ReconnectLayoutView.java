/*
 * Adjusts the reconnect prompt's position on rotation: in portrait it sits raised above the bottom
 * edge, in landscape it sits flush with it.
 */
package cn.sylato.player.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.sylato.player.R;
import cn.sylato.util.ResourceUtil;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;

/**
 * 重连提示布局
 */
public class ReconnectLayoutView extends RelativeLayout {

    /**
     * Class name plus hex hash code, telling instances apart in the log.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    public ReconnectLayoutView(Context context) {
        this(context, null);
    }

    public ReconnectLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReconnectLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        boolean isPortrait = ScreenUtils.isPortrait();

        LogUtils.dTag(TAG, "onConfigurationChanged  isPortrait = " +isPortrait);

        // The cast needs the parent to be a RelativeLayout; the margin is written into the
        // existing params object rather than into new params.
        LayoutParams params = (LayoutParams) getLayoutParams();
        if (isPortrait) {
            // The dimension is a float cut to whole pixels by the cast.
            params.bottomMargin = (int) ResourceUtil.getDimen(R.dimen.dp_146);
        }
        else {
            params.bottomMargin = 0;
        }
    }
}
