/*
 * Wraps a player view in a layout that starts hidden and can show a crosshair over the video: an
 * aim image plus four guide lines. The crosshair appears after a tap, from the texture view's
 * click callback or on this layout in small-window mode, but only when aiming is enabled and the
 * texture view reports isGun. A Handler message hides it after a delay unless a guide session is
 * open. Dragging the crosshair relayouts the lines through moveAimLine and stores its center as a
 * ratio of the container size; on release the translation goes to GLLinkMoveListener. In small
 * landscape windows the layout itself is dragged by editing its margins, and a double tap hides
 * every crosshair in the view tree and forwards a double click to the texture view; both tap paths
 * share one set of click counters and one reset runnable.
 */
package com.cysatec.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.util.ResourceUtil;
import cn.sylato.util.SafeArea;
import cn.sylato.util.ScreenSafeAreaHelper;
import cn.sylato.util.ScreenUtil;

import com.cysatec.deviceHandle.DeviceUtil;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ThreadUtils;

/**
 * 播放窗口
 */
public class FloatingAimPlayerView extends RelativeLayout implements TouchTextureView.TextureViewClickListener {
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    /**
     * Built with the Looper of the thread running the constructor. The only handled message,
     * MSG_AUTO_HIDE_AIM, hides the crosshair unless a guide session holds it open, so an auto-hide
     * already queued before a guide starts has no effect.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTO_HIDE_AIM:
                    if (!isAimGuideShowing) {
                        hideAimBtn();
                    }
            }
            return false;
        }
    });

    /**
     * Posted DOUBLE_CLICK_INTERVAL after a tap, so a lone tap is forgotten and cannot pair with a
     * much later one to form a double click.
     */
    private Runnable resetClickRunnable = new Runnable() {
        @Override
        public void run() {
            mClickCount = 0;
            mFirstClickTime = 0;
        }
    };

    private String testViewName;
    private View systemPrivacyView;
    public PlayerView playerTextureView;
    public static final int MSG_AUTO_HIDE_AIM = 0;
    /**
     * Delay in milliseconds before auto-hide: used as is after showAimBtn, doubled to 6000 ms
     * after a crosshair drag is released.
     */
    public static final int AUTO_HIDE_AIM_TIME = 3000;

    private boolean aimshow = false;
    public ImageView aimImg, aimLineUp, aimLineDown, aimLineLeft, aimLineRight;
    public RelativeLayout aimLineRl;
    private float lastX;
    private float lastY;
    private float lastRawX;
    private float lastRawY;
    // 步骤1：添加一个标志位，用于判断当前是否正在拖动 aimImg
    private boolean isDraggingAimImg = false;
    /**
     * Translation of the aim image at the press; a drag adds the finger's raw offset to it, so the
     * crosshair moves with the finger instead of jumping under it.
     */
    private float downTranslationX;
    private float downTranslationY;
    /**
     * When set, the two ratios hold the last crosshair center as fractions of the container size,
     * so the position survives a resize; e.g. a center at 200 in a 800 px wide container is stored
     * as 0.25.
     */
    private boolean hasLastAimPosition = false;
    private float lastAimCenterXRatio = 0f;
    private float lastAimCenterYRatio = 0f;
    /**
     * While true, showAimBtn schedules no auto-hide and a queued auto-hide message is ignored.
     */
    private boolean isAimGuideShowing = false;
    /**
     * Filled once, on the first wrapper touch that finds screenWidth still 0, and then used as the
     * bounds for dragging the window.
     */
    int screenWidth,screenHeight,navBarWidth;
    float mLastXFloatingAimGLView,mLastYFloatingAimGLView;
    private float mDownXFloatingAimGLView, mDownYFloatingAimGLView;
    private boolean mDraggedFloatingAimGLView = false;
    /**
     * Click state below is shared by the crosshair tap handler and the window tap handler, so taps
     * on either can pair.
     */
    private long mFirstClickTime = 0; // 第一次点击的时间
    private long mLastClickTime = 0; // 第二次点击的时间
    private int mClickCount = 0; // 点击次数
    private static final long DOUBLE_CLICK_INTERVAL = 250; // 双击事件的最大间隔时间
    private GLLinkMoveListener mLinkMoveListener;
    /**
     * Starts true, so no crosshair can appear until setDisableAim(false) is called.
     */
    private boolean isDisableAim = true;
    public interface GLLinkMoveListener{
        public void LinkMove(int translationX, int translationY ,int width ,int height);
    }

    public FloatingAimPlayerView(Context context) {
        this(context, null);
    }

    public FloatingAimPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingAimPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The viewName attribute labels this instance in tv_who_am_i and in every log line.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FloatingAimGLView);
        testViewName = array.getString(R.styleable.FloatingAimGLView_viewName);
        array.recycle();

        View.inflate(context, R.layout.player_floating_aim_player_view, this);
        playerTextureView = findViewById(R.id.gl_view_float_2_click);
        TextView tvWhoAmI = findViewById(R.id.tv_who_am_i);
        tvWhoAmI.setText(testViewName);

        systemPrivacyView = findViewById(R.id.system_privacy_layout);
        systemPrivacyView.setVisibility(GONE);
        initAimImg();
        initMySelfTouchListener();
        // Registering this as a listener routes texture view taps into onTextureViewClick and then
        // onceClick.
        if (null != playerTextureView) {
            playerTextureView.getTextureView().addTextureViewClickListener(this);
        }
        this.setVisibility(GONE);//默认隐藏，免得重叠的影响交互
    }

    @SuppressLint({})
    private void initAimImg() {
        aimImg = findViewById(R.id.aim_img);
        aimLineUp = findViewById(R.id.aim_line_up);
        aimLineDown = findViewById(R.id.aim_line_down);
        aimLineLeft = findViewById(R.id.aim_line_left);
        aimLineRight = findViewById(R.id.aim_line_right);
        aimLineRl = findViewById(R.id.aim_line_rl);

        // 添加点击并拖动准星的功能
        // 设置触摸监听器，用于拖动准星
        aimImg.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtils.dTag(TAG, "aimImg onTouch");
                // The press records both local and raw coordinates and cancels any pending
                // auto-hide so the crosshair stays up while held; returning true claims the
                // gesture so the move and up events reach this listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 记录按下时的触摸点位置
                    lastY = event.getY();
                    lastX = event.getX();
                    lastRawY = event.getRawY();
                    lastRawX = event.getRawX();
                    // 记录按下时的 Translation 基准点，避免准星跳到手指附近
                    downTranslationX = v.getTranslationX();
                    downTranslationY = v.getTranslationY();
                    handler.removeMessages(MSG_AUTO_HIDE_AIM);
                    // 步骤3：在 ACTION_DOWN 时设置 isDraggingAimImg 为 true
                    isDraggingAimImg = true;
                    // 拦截父View的触摸事件
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // lastX and lastY are not updated during the move, so jitter under 2 dp on
                    // both axes from the press point is ignored and the crosshair stays put.
                    if (Math.abs(lastY - event.getY()) < ConvertUtils.dp2px(2) && Math.abs(lastX - event.getX()) < ConvertUtils.dp2px(2)) {
                        return true;
                    }
                    int width = v.getWidth();
                    int height = v.getHeight();
                    // These bar and screen sizes feed only the debug logs below, not the position
                    // math.
                    int barheight = BarUtils.getStatusBarHeight();
                    int navBarheight = BarUtils.getNavBarHeight();
                    int ActionBarheight = BarUtils.getActionBarHeight();
                    int bottom = ScreenUtils.getScreenHeight();
                    int right = ScreenUtils.getScreenWidth();
                    // The new translation is the press translation plus the raw finger offset;
                    // e.g. press translation 100, raw press 500, raw now 530 gives 130.
                    float newTranslationX = event.getRawX() - lastRawX + downTranslationX;
                    float newTranslationY = event.getRawY() - lastRawY + downTranslationY;
                    // 拦截父View的触摸事件
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // X is clamped to 0..getWidth()-width; e.g. an 800 px container and a 116 px
                    // aim image allow 0..684. The Y branch then lays out the lines again with the
                    // updated X, so each move relayouts them twice.
                    if (newTranslationX >= 0 && newTranslationX <= getWidth() - width) {
                        v.setTranslationX(newTranslationX);
                        moveAimLine((int) newTranslationX, (int) v.getTranslationY());
                    } else if (newTranslationX < 0) {
                        v.setTranslationX(0);
                        moveAimLine(0, (int) v.getTranslationY());
                    } else if (newTranslationX > getWidth() - width) {
                        v.setTranslationX(getWidth() - width);
                        moveAimLine(getWidth() - width, (int) v.getTranslationY());
                    }
                    if (newTranslationY >= 0 && newTranslationY <= getHeight() - height) {
                        v.setTranslationY(newTranslationY);
                        moveAimLine((int) v.getTranslationX(), (int) newTranslationY);
                    } else if (newTranslationY < 0) {
                        v.setTranslationY(0);
                        moveAimLine((int) v.getTranslationX(), 0);
                    } else if (newTranslationY > getHeight() - height) {
                        v.setTranslationY(getHeight() - height);
                        moveAimLine((int) v.getTranslationX(), getHeight() - height);
                    }

                    LogUtils.dTag(TAG, "getX=%s getRawX=%s getLeft=%s width=%s barheight=%s navBarheight=%s ActionBarheight=%s", event.getX(),event.getRawX(), v.getLeft(), getWidth(), barheight, navBarheight,ActionBarheight, bottom, right, v.getTranslationX(), downTranslationX, newTranslationX,ScreenUtil.dp2px(getContext(), 284));
                    LogUtils.dTag(TAG, "getY=%s getRawY=%s getTop=%s height=%s barheight=%s navBarheight=%s ActionBarheight=%s", event.getY(),event.getRawY(), v.getTop(), height, barheight, navBarheight, ActionBarheight, bottom, right, v.getTranslationY(), downTranslationY, newTranslationY);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // The release counts as a tap only if it stays within 5 px, not dp, of the raw
                    // press point on both axes.
                    boolean flag = Math.abs(lastRawY - event.getRawY()) < 5 && Math.abs(lastRawX - event.getRawX()) < 5;
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Only UP, not CANCEL, reports the final translation and container size to
                        // the listener, whether the gesture was a drag or a tap.
                        if (null != mLinkMoveListener)
                        mLinkMoveListener.LinkMove((int)aimImg.getTranslationX(),(int)aimImg.getTranslationY(),getWidth(),getHeight());
                    }
                    if (flag && event.getAction() == MotionEvent.ACTION_UP) {
                        handleAimImgClick();
                    }
                    handler.removeMessages(MSG_AUTO_HIDE_AIM);
                    // After a drag the crosshair stays for twice the normal time, 6000 ms.
                    handler.sendEmptyMessageDelayed(MSG_AUTO_HIDE_AIM, AUTO_HIDE_AIM_TIME * 2);
                    // 不拦截父View的触摸事件
                    getParent().requestDisallowInterceptTouchEvent(false);

                    isDraggingAimImg = false;
                    return true;
                }
                // 不拦截父View的触摸事件
                getParent().requestDisallowInterceptTouchEvent(false);

                // 其他事件时重置标志位
                isDraggingAimImg = false;
                return true;
            }
        });

    }

    /**
     * Pairs taps by time: the first tap sets the count to 1 and records its time, and a second
     * within 250 ms of the first is a double click. E.g. taps at 1000 and 1200 ms pair; with a
     * second at 1300 ms, 300 exceeds 250, so the count restarts at 1 from that tap.
     */
    private void handleAimImgClick() {
        long currentTime = System.currentTimeMillis();
        if (mFirstClickTime == 0 || currentTime - mFirstClickTime > DOUBLE_CLICK_INTERVAL) {
            // 第一次点击或者距离上次点击超过双击间隔时间
            mClickCount = 1;
            mFirstClickTime = currentTime;
        } else {
            // 第二次点击发生在第一次点击的间隔时间内
            mClickCount++;
            if (mClickCount == 2) {
                // 双击事件发生，处理双击逻辑
                handleDoubleClick();
                mClickCount = 0;
                mFirstClickTime = 0;
                return; // 已处理双击，直接返回，不启动重置倒计时
            }
        }

        // 启动重置倒计时，如果在倒计时结束前没有发生第二次点击，则重置点击计数器
        handler.removeCallbacks(resetClickRunnable);
        handler.postDelayed(resetClickRunnable, DOUBLE_CLICK_INTERVAL);
    }

    /**
     * The tree walk starts from the root view, so it also reaches this instance; the texture view
     * is then told a double click happened.
     */
    private void handleDoubleClick() {
        LogUtils.dTag(TAG, "FloatingAimPlayerView onGLViewDoubleClick() double click detected in small window mode  " + testViewName);
        // 隐藏其他View中的准星
        hideAimBtnsInRootView(getRootView());

        if (null != getGLViewFloat2Click()) {
            getGLViewFloat2Click().getTextureView().notifyTextureViewDoubleClick(getGLViewFloat2Click().getTextureView());
        }
        hideAimBtn();
    }

    /**
     * 递归查找并隐藏视图树中所有 FloatingAimPlayerView 的准星
     */
    private void hideAimBtnsInRootView(View viewGroup) {
        // Depth-first walk; a FloatingAimPlayerView is also a ViewGroup, so its own children are
        // searched as well.
        if (viewGroup instanceof FloatingAimPlayerView) {
            ((FloatingAimPlayerView) viewGroup).hideAimBtn();
        }
        if (viewGroup instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) viewGroup;
            for (int i = 0; i < g.getChildCount(); i++) {
                hideAimBtnsInRootView(g.getChildAt(i));
            }
        }
    }

    /**
     * Only gates future shows through onceClick and showAimBtn; a crosshair that is already
     * visible is left alone.
     */
    public void setDisableAim(boolean isDisableAim) {
        this.isDisableAim = isDisableAim;
    }

    public void setLinkMoveListener(GLLinkMoveListener mLinkMoveListener) {
        this.mLinkMoveListener = mLinkMoveListener;
    }

    public PlayerView getGLViewFloat2Click() {
        return playerTextureView;
    }

    /**
     * Passes indexAtGroup and itemCount in the x and y slots; onceClick does not read its
     * coordinates.
     */
    @Override
    public void onTextureViewClick(TouchTextureView view, boolean isLandscape, boolean isFull, int alarmtime, int alarmType, int tolerance, int groupCount, int indexAtGroup, int itemCount) {
        onceClick(indexAtGroup, itemCount);
    }

    @Override
    public void onTextureViewDoubleClick(TouchTextureView view) {
    }

    /**
     * Shows the crosshair only when aiming is enabled and the texture view reports isGun;
     * showAimBtn repeats these checks and adds the sensor check.
     */
    public void onceClick(float x, float y) {
        LogUtils.dTag(TAG, "onceClick() isDisableAim=" + isDisableAim);
        if (isDisableAim){
            return;
        }
        if (getGLViewFloat2Click().getTextureView().isGun()) {
            showAimBtn();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Drops any queued auto-hide and click reset so they cannot run after detach, and clears
        // gesture and guide state; the remembered aim ratios are kept for the next show.
        super.onDetachedFromWindow();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        isDraggingAimImg = false;
        isAimGuideShowing = false;
        mClickCount = 0;
        mFirstClickTime = 0;
        mLastClickTime = 0;
    }

    /**
     * Hides only the image and the line container; an auto-hide message already queued stays
     * queued.
     */
    public void hideAimBtn() {
        aimImg.setVisibility(GONE);
        aimLineRl.setVisibility(GONE);
    }

    /**
     * Ends the guide session, so later shows schedule auto-hide again.
     */
    public void hideAimBtnForGuide() {
        isAimGuideShowing = false;
        hideAimBtn();
    }

    /**
     * 小窗模式下拖动窗口，并处理单击和双击
     */
    private void initMySelfTouchListener() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtils.dTag(TAG, "FloatingAimPlayerView onTouch " + event.getAction());
                // Outside small landscape windows, returning false leaves the touch unhandled by
                // this listener.
                if (!isSmallWindowMode()) {
                    return false;
                }
                if (screenWidth == 0) {
                    screenWidth = ScreenUtils.getScreenWidth();
                    screenHeight = ScreenUtils.getScreenHeight();
                    navBarWidth = BarUtils.getNavBarHeight();
                }
                // The layout parameters must be MarginLayoutParams for this cast; dragging works
                // by changing leftMargin and topMargin.
                final ViewGroup.MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
                int width = getWidth();
                int height = getHeight();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 记录触摸点的初始位置
                        mLastXFloatingAimGLView = event.getRawX();
                        mLastYFloatingAimGLView = event.getRawY();
                        mDownXFloatingAimGLView = event.getRawX();
                        mDownYFloatingAimGLView = event.getRawY();
                        mDraggedFloatingAimGLView = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Moving more than 5 px from the press marks the gesture as a drag; the
                        // flag stays set until the next press.
                        if (Math.abs(event.getRawX() - mDownXFloatingAimGLView) > 5 || Math.abs(event.getRawY() - mDownYFloatingAimGLView) > 5) {
                            // 滑动超过一定距离就视为不是点击事件，重置点击计数器
                            mClickCount = 0;
                            mDraggedFloatingAimGLView = true;
                        }
                        // 计算手指移动的距离
                        float deltaX = event.getRawX() - mLastXFloatingAimGLView;
                        float deltaY = event.getRawY() - mLastYFloatingAimGLView;

                        // 更新触摸点的位置
                        mLastXFloatingAimGLView = event.getRawX();
                        mLastYFloatingAimGLView = event.getRawY();

                        // 计算新的位置，同时考虑父容器的边界
                        int currentLeftMargin = params.leftMargin + (int) deltaX;
                        int currentTopMargin = params.topMargin + (int) deltaY;

                        // Clamps the window inside the screen, leaving room for the navigation bar
                        // on the right; e.g. screen 2400, bar 120, window 800 gives a largest left
                        // margin of 1480.
                        currentLeftMargin = Math.max(0, currentLeftMargin);
                        currentLeftMargin = Math.min(screenWidth - navBarWidth - width, currentLeftMargin);
                        currentTopMargin = Math.max(0, currentTopMargin);
                        currentTopMargin = Math.min(screenHeight - height, currentTopMargin);
                        params.leftMargin = currentLeftMargin;
                        params.topMargin = currentTopMargin;
                        setLayoutParams(params);
                        return true;

                    case MotionEvent.ACTION_UP:
                        // A drag release skips all tap handling and clears the count.
                        if (mDraggedFloatingAimGLView) {
                            mClickCount = 0;
                            return true;
                        }
                        // 记录点击事件的时间
                        if (mFirstClickTime != 0 && System.currentTimeMillis() - mFirstClickTime > DOUBLE_CLICK_INTERVAL) {
                            // 超过双击事件的最大间隔时间，重置点击计数器
                            mClickCount = 0;
                        }
                        // A first tap older than 250 ms was reset above, so the count reaches 2
                        // only within the interval.
                        mClickCount++;
                        // With no move events, the last position equals the press position, so a
                        // still tap passes this test and shows the crosshair.
                        if (mClickCount == 1) {
                            // 第一次点击
                            mFirstClickTime = System.currentTimeMillis();
                            // A drag has returned above, so only taps get here.
                            if (Math.abs(event.getRawX() - mLastXFloatingAimGLView) < 5 && Math.abs(event.getRawY() - mLastYFloatingAimGLView) < 5) {
                                // 触摸点没有移动，视为点击事件
                                onceClick(event.getX(), event.getY());
                            }
                        } else if (mClickCount == 2) {
                            // 第二次点击
                            mLastClickTime = System.currentTimeMillis();
                            // A second tap at exactly 250 ms is neither reset above nor taken as a
                            // double here; the count then stays at 2 until resetClickRunnable
                            // clears it.
                            if (mLastClickTime - mFirstClickTime < DOUBLE_CLICK_INTERVAL) {
                                // 两次点击的时间间隔小于双击事件的最大间隔时间，视为双击事件
                                handleDoubleClick();
                                // 重置点击计数器
                                mClickCount = 0;
                            }
                        }
                        // 移除之前设置的重置点击计数器的倒计时
                        handler.removeCallbacks(resetClickRunnable);
                        // 启动新的倒计时，如果在倒计时结束前没有触发第二次点击，则重置点击计数器
                        handler.postDelayed(resetClickRunnable, DOUBLE_CLICK_INTERVAL);
                        // Every tap restarts the 250 ms reset window.
                        return true;

                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 准星移动
     * 更新准星位置(传参是准星中心点坐标)
     */
    private void moveTo(float posX, float posY, boolean bNotifyDevice) {
        // Returns early for three-camera-sensor devices, leaving the crosshair where it is. posX
        // and posY are the wanted center; e.g. center 400,225 with a 116 px aim image gives
        // translation 342,167 before clamping.
        if (getGLViewFloat2Click().getTextureView() != null && getGLViewFloat2Click().getTextureView().getDevice() != null && DeviceUtil.is3CameraSensor(getGLViewFloat2Click().getTextureView().getDevice().deviceInfo)) {
            return;
        }
        int brtAimWidth = aimImg.getLayoutParams().width;
        int brtAimHeight = aimImg.getLayoutParams().height;
        // 调整准星位置，使准星图片的中心与触摸点对齐
        float adjustedX = posX - brtAimWidth / 2f;
        float adjustedY = posY - brtAimHeight / 2f;
        // 确保准星在框线内
        if (adjustedX < 0) adjustedX = 0;
        if (adjustedY < 0) adjustedY = 0;
        if (adjustedX > getWidth() - brtAimWidth)
            adjustedX = getWidth() - brtAimWidth;
        if (adjustedY > getHeight() - brtAimHeight)
            adjustedY = getHeight() - brtAimHeight;

        // 更新准星图片的位置
        aimImg.setTranslationX(adjustedX);
        aimImg.setTranslationY(adjustedY);
        // 使用调整后的坐标调用 moveAimLine
        moveAimLine((int) adjustedX, (int) adjustedY);
        saveLastAimPosition(adjustedX, adjustedY);

        // Only callers that pass true notify the listener; showAimBtn passes false, so just
        // showing the crosshair reports nothing.
        if (bNotifyDevice){
            if (null != mLinkMoveListener) {
                LogUtils.dTag(TAG, "LinkMove()");
                mLinkMoveListener.LinkMove((int) aimImg.getTranslationX(), (int) aimImg.getTranslationY(), getWidth(), getHeight());
            }
        }
    }

    /**
     * Scales the saved ratios by the current size, so a ratio of 0.25 becomes 300 in a 1200 px
     * wide container; with no saved position the crosshair is centered.
     */
    private void moveToLastAimPosition(boolean bNotifyDevice) {
        moveTo(
                hasLastAimPosition ? lastAimCenterXRatio * getWidth() : getWidth() / 2f,
                hasLastAimPosition ? lastAimCenterYRatio * getHeight() : getHeight() / 2f,
                bNotifyDevice
        );
    }

    /**
     * Resizes the aim image before positioning, so moveTo centers it using the size for the
     * current window mode.
     */
    public void showAimBtn() {
        LogUtils.dTag(TAG, "showHandAimBtn() isDisableAim=" + isDisableAim);
        if (isDisableAim){
            return;
        }
        if (getGLViewFloat2Click().getTextureView() != null && getGLViewFloat2Click().getTextureView().getDevice() != null && DeviceUtil.is3CameraSensor(getGLViewFloat2Click().getTextureView().getDevice().deviceInfo)) {
            return;
        }
        if (null != getGLViewFloat2Click() && getGLViewFloat2Click().getTextureView().isGun()) {
            updateAimImgSizeForWindowMode();
            aimImg.setVisibility(VISIBLE);
            aimLineRl.setVisibility(VISIBLE);
            moveToLastAimPosition(false);
            handler.removeMessages(MSG_AUTO_HIDE_AIM);
            // A guide session keeps the crosshair up until hideAimBtnForGuide.
            if (isAimGuideShowing) {
                // 引导打开时不启动自动隐藏倒计时
                return;
            }
            // 发送消息以 AUTO_HIDE_AIM_TIME 毫秒后隐藏准星
            handler.sendEmptyMessageDelayed(MSG_AUTO_HIDE_AIM, AUTO_HIDE_AIM_TIME);
        }
    }

    /**
     * Sets the flag before showAimBtn so no auto-hide is scheduled. If the crosshair did not
     * appear (aiming disabled, three-camera sensor, or not isGun) the flag is cleared and false is
     * returned.
     */
    public boolean showAimBtnForGuide() {
        isAimGuideShowing = true;
        showAimBtn();
        handler.removeMessages(MSG_AUTO_HIDE_AIM);
        if (aimImg.getVisibility() != VISIBLE) {
            isAimGuideShowing = false;
            return false;
        }
        return true;
    }

    /**
     * Small windows use the dp_77 size and others dp_116; when the size already matches,
     * setLayoutParams is skipped to avoid a relayout.
     */
    private void updateAimImgSizeForWindowMode() {
        if (aimImg == null) {
            return;
        }
        ViewGroup.LayoutParams params = aimImg.getLayoutParams();
        int size = (int) (isSmallWindowMode() ? ResourceUtil.getDimen(R.dimen.dp_77) : ResourceUtil.getDimen(R.dimen.dp_116));
        if (params.width == size && params.height == size) {
            return;
        }
        params.width = size;
        params.height = size;
        aimImg.setLayoutParams(params);
    }

    public void moveAimLine(int left, int top) {
        RelativeLayout.LayoutParams aimImgLp = (RelativeLayout.LayoutParams) aimImg.getLayoutParams();
        RelativeLayout.LayoutParams LP = (RelativeLayout.LayoutParams) aimLineUp.getLayoutParams();
        LP.leftMargin = left + aimImg.getLayoutParams().width / 2;
        LP.height = top - LP.topMargin;
        aimLineUp.setLayoutParams(LP);

        LP = (RelativeLayout.LayoutParams) aimLineDown.getLayoutParams();
        LP.topMargin = top + aimImg.getLayoutParams().height;
        LP.leftMargin = left + aimImg.getLayoutParams().width / 2;
        LP.height = getHeight() - top - aimImg.getLayoutParams().height;
        aimLineDown.setLayoutParams(LP);

        LP = (RelativeLayout.LayoutParams) aimLineLeft.getLayoutParams();
        LP.topMargin = top + aimImg.getLayoutParams().height / 2;
        LP.width = left;
        aimLineLeft.setLayoutParams(LP);

        LP = (RelativeLayout.LayoutParams) aimLineRight.getLayoutParams();
        LP.topMargin = top + aimImg.getLayoutParams().height / 2;
        LP.leftMargin = left + aimImgLp.width;
        LP.width = getWidth() - (left + aimImg.getLayoutParams().width);
        aimLineRight.setLayoutParams(LP);
        // Saving here means drag positions are remembered as well, not just moveTo targets.
        saveLastAimPosition(left, top);
    }

    /**
     * Skips saving while the container is unmeasured, since dividing by a zero size would store
     * infinite or NaN ratios. It stores the center, not the corner; e.g. corner 342 plus half of
     * 116 in 800 gives 0.5.
     */
    private void saveLastAimPosition(float adjustedX, float adjustedY) {
        int containerWidth = getWidth();
        int containerHeight = getHeight();
        if (containerWidth <= 0 || containerHeight <= 0) {
            return;
        }
        int brtAimWidth = aimImg.getLayoutParams().width;
        int brtAimHeight = aimImg.getLayoutParams().height;
        float centerRatioX = (adjustedX + brtAimWidth / 2f) / containerWidth;
        float centerRatioY = (adjustedY + brtAimHeight / 2f) / containerHeight;
        hasLastAimPosition = true;
        lastAimCenterXRatio = centerRatioX;
        lastAimCenterYRatio = centerRatioY;
    }

    public void showPrivacy(String callFrom) {
        LogUtils.dTag(TAG, "showPrivacy() " + testViewName + " callFrom=" + callFrom);
        // On the UI thread the show runs at once; from other threads it is posted to the UI
        // thread.
        ThreadUtils.runOnUiThread(() -> {
            if (systemPrivacyView != null) {
                systemPrivacyView.setVisibility(VISIBLE);
            }
        });
    }

    public void hidePrivacy(String callFrom) {
        LogUtils.dTag(TAG, "hidePrivacy() " + testViewName + " callFrom=" + callFrom);
        // Runs at once and, unlike showPrivacy, is never posted, so it must be called on the UI
        // thread.
        if (systemPrivacyView != null) {
            systemPrivacyView.setVisibility(GONE);
        }
    }

    /**
     * Makes both this layout and the player visible; the constructor leaves this layout hidden.
     */
    public void showFloatView() {
        this.setVisibility(VISIBLE);
        if (playerTextureView != null) {
            playerTextureView.setVisibility(VISIBLE);
        }
    }

    public void dismissFloatView() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        hideAimBtn();
        updateAimImgSizeForWindowMode();
    }

    /**
     * Overridden only to log each visibility change with the view name.
     */
    @Override
    public void setVisibility(int visibility) {
        LogUtils.dTag(TAG, "setVisibility " + visibility + " " + this.testViewName);
        super.setVisibility(visibility);
    }

    /**
     * In small-window mode, touches outside the crosshair bounds are intercepted so this layout's
     * own listener can drag the window, while touches on the crosshair reach it; during a
     * crosshair drag nothing is intercepted.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isSmallWindowMode()) {
            if (isDraggingAimImg) {
                return false;
            }
            // 获取 aimImg 视图
            ImageView aimView = aimImg;
            // 获取 aimImg 在窗口中的坐标
            int[] location = new int[2];
            aimView.getLocationInWindow(location);

            // 提取左上角的坐标，即左和顶部
            int left = location[0];
            int top = location[1];
            int right = aimView.getLayoutParams().width + left;
            int bottom = aimView.getLayoutParams().height + top;

            int x = (int) ev.getRawX();
            int y = (int) ev.getRawY();
            // 触摸点不在 aimImg 范围内时拦截
            return x < left || x > right || y < top || y > bottom;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Portrait is never small-window mode. In landscape, the layout is small when its requested
     * width is under 40% of the larger safe-area side; e.g. 2340*8/10/2 gives 936, so an 800 px
     * width counts as small. The context must be an Activity for the cast.
     */
    public boolean isSmallWindowMode() {
        if (!ScreenUtil.isLandscape(getContext())) {
            LogUtils.dTag(TAG, "isSmallWindowMode()   isSmallWindowMode=false (not landscape) testViewName=" + this.testViewName);
            return false;
        }
        SafeArea safeArea = ScreenSafeAreaHelper.getSafeArea((Activity) getContext());
        int value = Math.max(safeArea.width, safeArea.height);
        boolean isSmallWindowMode = getLayoutParams().width < value * 8 / 10 / 2;
        LogUtils.dTag(TAG, "isSmallWindowMode()   isSmallWindowMode=" + isSmallWindowMode + " testViewName=" + this.testViewName);
        return isSmallWindowMode;
    }

    /**
     * Returns the viewName attribute read in the constructor, which may be null when the attribute
     * is not set.
     */
    public String getTestViewName() {
        return this.testViewName;
    }
}
