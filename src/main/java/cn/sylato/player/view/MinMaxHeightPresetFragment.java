/*
 * Sets its own height from the screen space left under the status bar, a title, a 16:9 video and a
 * bottom control bar. That space is clamped to bands that scale with screen width, and the quit
 * view is shown only in the upper bands. onFinishInflate finds and hides the quit view first, and
 * each size change then re-runs the sizing and requests a layout.
 */
package cn.sylato.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.sylato.player.R;
import cn.sylato.util.ResourceUtil;
import cn.sylato.util.ScreenUtil;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;

/**
 * 云台控制与预设点控制二合一横屏竖屏统一视图控件
 * 此控件高宽根据屏幕宽高比自动扩展，从视频到按钮上容器非黑
 */
public class MinMaxHeightPresetFragment extends LinearLayout {
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    public MinMaxHeightPresetFragment(Context context) {
        this(context, null);
    }

    public MinMaxHeightPresetFragment(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MinMaxHeightPresetFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looked up after inflation and dereferenced on every relayout.
     */
    private View flQuit;

    private void initView() {
        flQuit = findViewById(R.id.fl_quit);
        flQuit.setVisibility(View.GONE);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Must run before the first size change, since relayoutHeight uses flQuit.
        initView();
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The height depends only on screen metrics and dimens, not on w or h, so a second pass
        // sets the same height and the size settles.
        relayoutHeight("");
    }

    /**
     * from only labels the log line.
     */
    private void relayoutHeight(String from) {
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();
        int statusBarHeight = ScreenUtil.getStatusBarHeight(getContext());
        int navigationBarHeight = ScreenUtil.getNavigationBarHeight(getContext());
        int appScreenHeight=ScreenUtils.getAppScreenHeight();
        int titleHeight = (int) ResourceUtil.getDimen(R.dimen.dp_88);
        // Float division; a 750-wide screen gives 750/16*9 = 421.875, truncated to 421.
        int videoHeight =  (int) ((float) screenWidth / 16 * 9);
        int ctrlBarBottomHeight=(int) ResourceUtil.getDimen(R.dimen.dp_146);
        // The navigation bar height is only logged and is not subtracted here.
        int remainHeight = appScreenHeight - statusBarHeight - titleHeight - videoHeight-ctrlBarBottomHeight;
        // Bands scale with width; on a 750-wide screen they are 525, 622 and 800.
        int minHeight=screenWidth*525/750;
        int middleHeight=screenWidth*622/750;
        int maxHeight=screenWidth*800/750;
        LogUtils.dTag(TAG,"relayoutHeight() "+" screenHeight="+screenHeight+" statusBarHeight="+statusBarHeight+" navigationBarHeight="+navigationBarHeight+" appScreenHeight="+appScreenHeight+" titleHeight = "+titleHeight+" videoHeight="+videoHeight+ " ctrlBarBottomHeight="+ctrlBarBottomHeight+" remainHeight="+remainHeight);
        LogUtils.dTag(TAG,"relayoutHeight() "+from+" getHeight()="+getHeight()+" minHeight="+minHeight+" middleHeight="+middleHeight+" maxHeight="+maxHeight);
        // With a 750-wide screen: 500 raises to 525, quit hidden; 600 stays 600, hidden; 700 stays
        // 700, quit shown; 900 is capped at 800, quit shown.
        if (remainHeight < minHeight) {
            getLayoutParams().height =minHeight;
            flQuit.setVisibility(View.GONE);
        } else {
            if (remainHeight < middleHeight) {
                getLayoutParams().height =  remainHeight;
                flQuit.setVisibility(View.GONE);
            }else {
                // Only the upper bound matters, since this branch already has remainHeight >=
                // middleHeight.
                if(remainHeight>=middleHeight&&remainHeight<=maxHeight) {
                    getLayoutParams().height = remainHeight;
                    flQuit.setVisibility(View.VISIBLE);
                }else{
                    getLayoutParams().height = maxHeight;
                    flQuit.setVisibility(View.VISIBLE);
                }
            }
        }
        // Applies the height written into the layout params, which have to exist, so the view must
        // already be in a parent.
        requestLayout();
    }

}
