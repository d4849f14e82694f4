/*
 * Shows one floating relay video tile: a RelativeLayout holding a PlayerView, a selection marker,
 * a name label and a status bar, all inflated from a layout. It takes over touches only in
 * small-window mode, which needs landscape, a layout width under half the safe-area width, and the
 * texture view ordered on top. In that mode, onInterceptTouchEvent keeps touches from reaching the
 * children. The view's own touch listener then drags the tile by changing its margins, clamped to
 * the screen, and counts taps to find single and double taps. A double tap is passed on to the
 * player's texture view, and visibility changes are copied to the PlayerView.
 */
package cn.sylato.player.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sylato.player.R;
import cn.sylato.util.ScreenSafeAreaHelper;
import cn.sylato.util.ScreenUtil;

import com.cysatec.widget.PlayerView;
import com.cysatec.widget.TouchTextureView;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;

public class FloatingRelayGLView extends RelativeLayout implements TouchTextureView.TextureViewClickListener {
    /**
     * Adds the hex identity hash to the class name so log lines from several tiles on screen can
     * be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    public PlayerView glViewFloat2Click;
    private ImageView selectFlag;
    public TextView nickNameTv;
    private String testViewName;
    public DeviceStatusBarRelayView deviceStatusBarView;
    /**
     * Raw pointer position from the previous event, updated on every move so each move adds only
     * the change since the last one.
     */
    float mLastXFloatingAimGLView, mLastYFloatingAimGLView;
    /**
     * Read once on the first small-window touch; a zero width means they have not been read yet.
     */
    int screenWidth, screenHeight;// 屏幕的宽度、高度
    int navBarWidth;// 导航栏宽
    // 双击相关变量
    private static final long DOUBLE_CLICK_INTERVAL = 250; // 双击间隔阈值（ms）
    private long mFirstClickTime = 0;
    private long mLastClickTime = 0;
    private int mClickCount = 0;
    /**
     * Raw position at ACTION_DOWN; the drag check measures from here, not from the last move
     * position.
     */
    private float mDownXFloatingAimGLView, mDownYFloatingAimGLView;
    private boolean mDraggedFloatingAimGLView = false;
    // Handler用于延时重置点击计数
    private android.os.Handler handler = new android.os.Handler((msg) -> {
        return false;
    });
    /**
     * Posted after every tap and pushed back by each new tap, so it runs 250 ms after the last tap
     * and stops a lone tap from pairing with a much later one.
     */
    private Runnable resetClickRunnable = new Runnable() {
        @Override
        public void run() {
            // 如果超过指定时间仍未第二次点击，则重置计数
            mClickCount = 0;
        }
    };

    public FloatingRelayGLView(Context context) {
        this(context, null);
    }

    public FloatingRelayGLView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingRelayGLView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Null when the attribute is missing, for example when the view is built from code.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FloatingAimGLView);
        testViewName = ta.getString(R.styleable.FloatingAimGLView_viewName);
        ta.recycle();
        View.inflate(context, R.layout.player_floating_relay_view, this);
        glViewFloat2Click = findViewById(R.id.gl_view_float_2_click);
        selectFlag = findViewById(R.id.select_img);
        nickNameTv = findViewById(R.id.device_name_tv);
        deviceStatusBarView = findViewById(R.id.device_status_bar_view);

        initMySelfTouchListener();
        //设置TextureView的点击事件
        if (glViewFloat2Click != null) {
            // Registers this view so the texture view calls onTextureViewClick and
            // onTextureViewDoubleClick, which do nothing here.
            glViewFloat2Click.getTextureView().addTextureViewClickListener(this);
        }

        // Runs after glViewFloat2Click is assigned, so the overridden setVisibility hides the
        // player as well.
        this.setVisibility(GONE);

    }

    private void initMySelfTouchListener() {
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtils.dTag(TAG, "FloatingRelayGLView onTouch " + event.getAction() + " testViewName=" + testViewName);
                // Returning false outside small-window mode leaves the event unhandled here;
                // onInterceptTouchEvent also defers to super in that case.
                if (!isSmallWindowMode()) {
                    return false;
                }
                if (screenWidth == 0) {
                    screenWidth = ScreenUtils.getScreenWidth();
                    screenHeight = ScreenUtils.getScreenHeight();
                    navBarWidth = BarUtils.getNavBarHeight();
                }
                // The cast requires the parent to give MarginLayoutParams, because dragging works
                // by changing leftMargin and topMargin.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
                int width = FloatingRelayGLView.this.getWidth();
                int height = FloatingRelayGLView.this.getHeight();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLastXFloatingAimGLView = event.getRawX();
                        mLastYFloatingAimGLView = event.getRawY();
                        mDownXFloatingAimGLView = event.getRawX();
                        mDownYFloatingAimGLView = event.getRawY();
                        mDraggedFloatingAimGLView = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // 如果移动距离较大，则重置双击计数
                        if (Math.abs(event.getRawX() - mDownXFloatingAimGLView) > 5 || Math.abs(event.getRawY() - mDownYFloatingAimGLView) > 5) {
                            mClickCount = 0;
                            mDraggedFloatingAimGLView = true;
                        }
                        // 计算偏移量
                        float offsetX = event.getRawX() - mLastXFloatingAimGLView;
                        float offsetY = event.getRawY() - mLastYFloatingAimGLView;
                        // 重置开始拖动的坐标
                        mLastXFloatingAimGLView = event.getRawX();
                        mLastYFloatingAimGLView = event.getRawY();
                        // 计算移动后的view左上边距
                        int newX = layoutParams.leftMargin + (int) offsetX;
                        int newY = layoutParams.topMargin + (int) offsetY;
                        //限制移动边框
                        newX = Math.max(0, newX); // 防止左越界
                        // Keeps the navigation-bar size free on the right. Example: screen 2400,
                        // bar 120, view 600 gives a maximum left margin of 1680.
                        newX = Math.min(screenWidth - navBarWidth - width, newX); // 防止右越界
                        newY = Math.max(0, newY); // 防止上越界
                        newY = Math.min(screenHeight - height, newY); // 防止下越界
                        layoutParams.leftMargin = newX;
                        layoutParams.topMargin = newY;
                        FloatingRelayGLView.this.setLayoutParams(layoutParams);
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (mDraggedFloatingAimGLView) {
                            mClickCount = 0;
                            return true;
                        }
                        // A first tap older than 250 ms starts a new sequence. Example: a first
                        // tap at 1000 ms and a tap at 1300 ms gives a gap of 300, so the count
                        // restarts and the new tap is a first tap.
                        if (mFirstClickTime != 0 && System.currentTimeMillis() - mFirstClickTime > DOUBLE_CLICK_INTERVAL) {
                            mClickCount = 0;
                        }
                        mClickCount++;
                        if (mClickCount == 1) {
                            mFirstClickTime = System.currentTimeMillis();
                            // A drag has returned above, so only taps get here. onceClick runs
                            // right away, even on the first tap of a double tap.
                            if (Math.abs(event.getRawX() - mLastXFloatingAimGLView) < 5 && Math.abs(event.getRawY() - mLastYFloatingAimGLView) < 5) {
                                onceClick();
                            }

                        } else if (mClickCount == 2) {
                            mLastClickTime = System.currentTimeMillis();
                            // 判断两次点击的时间间隔
                            if (mLastClickTime - mFirstClickTime < DOUBLE_CLICK_INTERVAL) {
                                handleDoubleClick();
                                mClickCount = 0;
                            }
                        }
                        // 重置Handler队列，给第二次点击机会
                        handler.removeCallbacks(resetClickRunnable);
                        handler.postDelayed(resetClickRunnable, DOUBLE_CLICK_INTERVAL);
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Single-tap hook, empty here; because it is public and not final, a subclass can override it.
     */
    public void onceClick() {

    }

    /**
     * Shows the selection marker; unSelectedStatus hides it with GONE, so it takes no layout
     * space.
     */
    public void selectedStatus() {
        selectFlag.setVisibility(VISIBLE);
    }

    public void unSelectedStatus() {
        selectFlag.setVisibility(GONE);
    }

    public PlayerView getGLViewFloat2Click() {
        return glViewFloat2Click;
    }

    public String getTestViewName() {
        return testViewName;
    }

    // 重写setVisibility方法来处理PlayerView的显示状态
    @Override
    public void setVisibility(int visibility) {
        LogUtils.dTag(TAG, "setVisibility " + visibility + " " + testViewName);
        super.setVisibility(visibility);
        // 显示/隐藏时，同步控制PlayerView
        if (glViewFloat2Click != null) {
            // Keeps the player's visibility equal to the container's, so hiding the tile hides its
            // video surface too.
            glViewFloat2Click.setVisibility(visibility);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            // Drops any pending reset so it cannot run after detach. The counters are then cleared
            // so a reattached view starts a fresh tap sequence.
            handler.removeCallbacksAndMessages(null);
        }
        // 重置计数器
        mClickCount = 0;
        mFirstClickTime = 0;
        mLastClickTime = 0;
    }

    private void handleDoubleClick() {
        // 双击事件的处理逻辑
        LogUtils.dTag(TAG, "FloatingRelayGLView onGLViewDoubleClick() double click detected in small window mode" + "  " + testViewName);
        if (glViewFloat2Click != null) {
            // Notifies the texture view's double-click listeners, which include this view through
            // its empty onTextureViewDoubleClick.
            getGLViewFloat2Click().getTextureView().notifyTextureViewDoubleClick(getGLViewFloat2Click().getTextureView());
        }
    }

    /**
     * 判断当前是否为小窗口模式。
     */
    public boolean isSmallWindowMode() {
        // 确保glViewFloat2Click存在且其TextureView置顶，
        // 且容器处于横屏模式，并且当前容器宽度小于安全区域宽度的一半以判定为小窗口
        boolean isFrontView = (glViewFloat2Click != null && glViewFloat2Click.getTextureView().isZOrderTop());
        // The cast requires the context to be an Activity. Example: a safe-area width of 2200
        // means a layout width under 1100 counts as small.
        boolean isSmallView = ScreenUtil.isLandscape(getContext()) && getLayoutParams().width < ScreenSafeAreaHelper.getSafeArea((Activity) getContext()).width / 2;
        boolean isSmall = isSmallView && isFrontView;
        LogUtils.dTag(TAG, "isSmallWindowMode()" + "   " + "isSmallWindowMode=" + isSmall + " testViewName=" + testViewName);
        return isSmall;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //小窗口模式下拦截触摸事件，避免触摸事件传递到下层GLSurfaceView
        if (isSmallWindowMode()) {
            LogUtils.dTag(TAG, "onInterceptTouchEvent()" + " " + "return true " + " testViewName=" + testViewName);
            return true;
        } else {
            LogUtils.dTag(TAG, "onInterceptTouchEvent()" + " " + "return super " + " testViewName=" + testViewName);
            return super.onInterceptTouchEvent(ev);
        }
    }


    /**
     * Left empty; a double tap is acted on through handleDoubleClick from the touch listener
     * instead.
     */
    @Override
    public void onTextureViewDoubleClick(TouchTextureView view) {

    }

    /**
     * Left empty, so taps reported by the texture view have no effect here.
     */
    @Override
    public void onTextureViewClick(TouchTextureView view, boolean hasMoved, boolean hasScaled, int originalStopX, int originalStopY, int measuredWidth, int measuredHeight, int finalStopX, int finalStopY) {


    }



}
