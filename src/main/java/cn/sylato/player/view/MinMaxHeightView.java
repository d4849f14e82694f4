/*
 * Sizes itself from the screen space left under the status bar, a title, a 16:9 video and a bottom
 * control bar, clamping it to bands scaled by screen width. The sizing runs each time the view is
 * attached to a window, not on size changes. It toggles the quit view and passes a derived child
 * height to the PTZ left bar and, as its width, to the right scale view, which it also moves
 * sideways. onFinishInflate must have cached the child views first.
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
public class MinMaxHeightView extends LinearLayout {
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    public MinMaxHeightView(Context context) {
        this(context, null);
    }

    public MinMaxHeightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MinMaxHeightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private PtzRightScaleView ptzRightScaleView;
    private View flQuit;

    private void initView() {
        // Both children are found after inflation and used on every attach.
        ptzRightScaleView = findViewById(R.id.ptz_right_scale_view);
        flQuit = findViewById(R.id.fl_quit);
        flQuit.setVisibility(View.GONE);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // No requestLayout is issued here; the changed params take effect in the next layout pass.
        relayoutHeight("");
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Size changes do not re-run relayoutHeight; only attaching does.
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void relayoutHeight(String from) {
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();
        int statusBarHeight = ScreenUtil.getStatusBarHeight(getContext());
        int navigationBarHeight = ScreenUtil.getNavigationBarHeight(getContext());
        int appScreenHeight=ScreenUtils.getAppScreenHeight();
        int titleHeight = (int) ResourceUtil.getDimen(R.dimen.dp_88);
        // Integer math: a 750-wide screen gives 750*9/16 = 421.
        int videoHeight =  screenWidth * 9 / 16;
        int ctrlBarBottomHeight=(int) ResourceUtil.getDimen(R.dimen.dp_146);
        int remainHeight = appScreenHeight - statusBarHeight - titleHeight - videoHeight-ctrlBarBottomHeight;
        // On a 750-wide screen the bands are 525, 622 and 800.
        int minHeight=screenWidth*525/750;
        int middleHeight=screenWidth*622/750;
        int maxHeight=screenWidth*800/750;
        LogUtils.dTag(TAG,"relayoutHeight() "+" screenHeight="+screenHeight+" statusBarHeight="+statusBarHeight+" navigationBarHeight="+navigationBarHeight+" appScreenHeight="+appScreenHeight+" titleHeight = "+titleHeight+" videoHeight="+videoHeight+ " ctrlBarBottomHeight="+ctrlBarBottomHeight+" remainHeight="+remainHeight+" minHeight="+minHeight+ " middleHeight="+middleHeight+ " maxHeight="+maxHeight);
        // Below min this view is raised to min, and the child views are given min as well.
        if (remainHeight < minHeight) {
            getLayoutParams().height =minHeight;
            remainHeight = minHeight;
            flQuit.setVisibility(View.GONE);
        } else {
            if (remainHeight < middleHeight) {
                // Between min and middle, the children receive the same height as this view.
                getLayoutParams().height =  remainHeight;
                flQuit.setVisibility(View.GONE);
            }else {
                if(remainHeight>=middleHeight&&remainHeight<=maxHeight) {
                    getLayoutParams().height = remainHeight;
                    flQuit.setVisibility(View.VISIBLE);
                    // Once the quit view shows, children get the view height minus dp_96. For
                    // example, with screenWidth 750 and remainHeight 700, the view is 700 and
                    // children get 700 minus dp_96.
                    remainHeight=getLayoutParams().height-(int) ResourceUtil.getDimen(R.dimen.dp_96);
                }else{
                    // Above max the view is capped and the children's height is derived from that
                    // cap.
                    getLayoutParams().height = maxHeight;
                    flQuit.setVisibility(View.VISIBLE);
                    remainHeight=getLayoutParams().height-(int) ResourceUtil.getDimen(R.dimen.dp_96);
                }
            }
        }
        relayoutLeftBarView(remainHeight);
        relayoutRightScaleView(remainHeight);
    }

    private void relayoutLeftBarView(int newHeight) {
        // Looked up on each call; the layout must contain this id or the call fails.
        PtzFragmentLeftBarView ptzFragmentLeftBarView = findViewById(R.id.ptzFragmentLeftBarView);
        ptzFragmentLeftBarView.relayoutHeight(newHeight);
    }

    private void relayoutRightScaleView(int newHeight) {
        // The right scale view's width takes the child height value, and its params are changed
        // without a requestLayout.
        ptzRightScaleView.getLayoutParams().width=newHeight;
        // Offset is half the screen width minus half of dp_56 minus dp_40, reapplied on every
        // attach.
        ptzRightScaleView.setTranslationX(ScreenUtils.getScreenWidth()/2-ResourceUtil.getDimen(R.dimen.dp_56)/2-ResourceUtil.getDimen(R.dimen.dp_40));
    }

}
