/*
 * Arranges three player views and their frame containers for landscape and portrait screens,
 * keeping a slot order in which slot 0 holds the main picture. The landscape and portrait methods
 * set each view's size, margins, gravity and visibility, and the RelativeLayout rules of each
 * container, slot by slot. Collapse and expand first lay out the rows, then animate the container
 * heights of slots 1 and 2 over 250 ms, and run a final layout when the animation ends. A
 * double-tap swap only rewrites the order, so a later layout call is what makes it visible. Each
 * public layout entry first cancels any running animation, so an old end callback cannot overwrite
 * the new layout.
 */
package cn.sylato.player.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.sylato.util.ViewUtils;

import com.cysatec.widget.FloatingAimPlayerView;
import com.cysatec.widget.TouchTextureView;
import com.blankj.utilcode.util.LogUtils;

import java.util.Arrays;

/**
 * 监控布局管理器。
 *
 * <p>封装大画面/小画面的布局、交换顺序、折叠/展开动画、横竖屏布局。
 * 不直接依赖 Activity，仅持有 3 个 FloatingAimPlayerView 及其容器的引用。
 */
public final class ThreeCameraLayout {

    /**
     * The identity hash tells apart the log lines of separate instances.
     */
    private final String TAG = "ThreeCameraLayout@" + Integer.toHexString(System.identityHashCode(this));

    /**
     * Indexed by view id 0 to 2. The casts below require each monitor's parent to be a FrameLayout
     * and each container's parent to be a RelativeLayout, or they throw ClassCastException.
     */
    private final FloatingAimPlayerView[] monitors;
    private final FrameLayout[] frames;
    /**
     * Maps each slot to a view id. It is only ever changed by swapping two entries, so it stays a
     * permutation of 0, 1 and 2.
     */
    private final int[] order = {0, 1, 2};

    /**
     * Non-null only while a collapse or expand animation runs. It is cleared on end and on cancel.
     */
    private ValueAnimator animator;

    public ThreeCameraLayout(FloatingAimPlayerView monitor1, FloatingAimPlayerView monitor2, FloatingAimPlayerView monitor3,
                             FrameLayout frame1, FrameLayout frame2, FrameLayout frame3) {
        monitors = new FloatingAimPlayerView[]{monitor1, monitor2, monitor3};
        frames = new FrameLayout[]{frame1, frame2, frame3};
        LogUtils.dTag(TAG, "构造方法：初始化 order=" + Arrays.toString(order) + "，编号 0/1/2 对应 monitor1/monitor2/monitor3，尺寸单位为像素");
    }

    /**
     * 应用横屏布局。
     */
    public void applyLandscape(int mainWidth, int mainHeight, int smallW, int smallH) {
        LogUtils.dTag(TAG, "applyLandscape() width=" + mainWidth + " height=" + mainHeight
                + " smallWidth=" + smallW + " smallHeight=" + smallH
                + " order=" + Arrays.toString(order));
        cancelAnimation();
        for (int i = 0; i < order.length; i++) {
            int id = order[i];
            boolean isSmall = i > 0;
            // The main picture is capped at 16:9 of the given height. For example, a height of
            // 1080 gives 1920, so a width of 2400 becomes 1920 while a width of 1600 stays 1600.
            int w = isSmall ? smallW : Math.min(mainWidth, (int) (mainHeight * 16f / 9));
            int h = isSmall ? smallH : mainHeight;
            // The two small pictures sit side by side: slot 1 at 0 and slot 2 one small width to
            // the right. Both get setZOrderOnTop(true) so they draw over the main picture.
            int left = i == 2 ? smallW : 0;
            layoutMonitor(id, w, h, left, isSmall, isSmall);
            monitors[id].setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frames[id].getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Clears the portrait stacking rules so that all three containers overlap in
            // landscape.
            params.removeRule(RelativeLayout.BELOW);
            params.removeRule(RelativeLayout.CENTER_VERTICAL);
            frames[id].setLayoutParams(params);
        }
        // Puts the main container at the bottom of the view tree's z-order so the small containers
        // stay above it.
        ViewUtils.moveToViewTreeZOrderBottom(frames[order[0]]);
        LogUtils.dTag(TAG, "applyLandscape() 布局完成，主画面容器置底 viewId=" + order[0]);
    }

    /**
     * 应用竖屏布局（单画面/1大2小/三大并列）。
     */
    public void applyPortrait(int mainWidth, int expandedMode, int mainViewId) {
        LogUtils.dTag(TAG, "applyPortrait() width=" + mainWidth + " showMode=" + expandedMode
                + " 布局=" + (expandedMode == 1
                ? "单画面" : (expandedMode == 2 ? "【1大2小】" : "【三大并列】"))
                + " singleViewId=" + mainViewId + " order=" + Arrays.toString(order));
        cancelAnimation();
        layoutPortrait(mainWidth, expandedMode, mainViewId, order);
    }

    /**
     * 折叠：先把要保留的画面放到首位按临时顺序布局，再做折叠动画，结束后按单画面布局。
     */
    public void collapse(int mainWidth, int expandedMode, int mainViewId) {
        LogUtils.dTag(TAG, "collapse() width=" + mainWidth + " expandedMode=" + expandedMode
                + " 布局=" + (expandedMode == 1 ? "单画面" : (expandedMode == 2 ? "【1大2小】" : "【三大并列】"))
                + " keepViewId=" + mainViewId + " order=" + Arrays.toString(order));
        cancelAnimation();
        // A clone, so the saved order survives a collapse unchanged.
        int[] tempOrder = order.clone();
        // tempOrder 需要让要保留的 viewId 放在下标 0
        for (int i = 0; i < tempOrder.length; i++) {
            // Moves the kept id to slot 0 by swapping. For example, order {1,2,0} keeping 0 gives
            // {0,2,1}. If the id is not found, the order stays as cloned.
            if (tempOrder[i] == mainViewId) {
                tempOrder[i] = tempOrder[0];
                tempOrder[0] = mainViewId;
                break;
            }
        }
        LogUtils.dTag(TAG, "collapse() 临时顺序 displayOrder=" + Arrays.toString(tempOrder) + " 保存的 order 不变=" + Arrays.toString(order));

        // 先布局
        layoutPortrait(mainWidth, expandedMode, mainViewId, tempOrder);
        boolean expand = false;
        // Shrinks slots 1 and 2 to zero. When the animation ends, single mode with the saved order
        // leaves only mainViewId visible and the other containers at height 0.
        animateRows(tempOrder, expand, () -> {
            layoutPortrait(mainWidth, 1, mainViewId, order);
        });
    }

    /**
     * 展开：先按保存的顺序布局，再做展开动画。
     */
    public void expand(int mainWidth, int expandedMode) {
        LogUtils.dTag(TAG, "expand() width=" + mainWidth + " expandedMode=" + expandedMode
                + " 布局=" + (expandedMode == 1 ? "单画面" : (expandedMode == 2 ? "【1大2小】" : "【三大并列】"))
                + " 恢复顺序 order=" + Arrays.toString(order));
        cancelAnimation();
        // Not a copy, so the final layout uses the order as it stands when the animation ends,
        // including any swap made meanwhile.
        int[] targetOrder = order;
        // 先按保存的顺序布局
        layoutPortrait(mainWidth, expandedMode, targetOrder[0], targetOrder);
        // 再做展开动画
        boolean expand = true;
        // The clone keeps the set of animated slots fixed even if the saved order changes during
        // the animation.
        animateRows(order.clone(), expand, () -> {
            layoutPortrait(mainWidth, expandedMode, targetOrder[0], targetOrder);
        });
    }

    /** 取消动画 */
    public void cancelAnimation() {
        LogUtils.dTag(TAG, "cancelAnimation() 是否存在动画=" + (animator != null));
        if (animator != null) {
            // ValueAnimator.cancel also fires onAnimationEnd. Removing the listeners first stops
            // the old final layout from running over the layout that follows.
            animator.removeAllListeners();
            animator.cancel();
            LogUtils.dTag(TAG, "cancelAnimation() 已取消动画并移除结束回调");
            animator = null;
        }
    }

    /**
     * 双击画面交换：把 clickedView 对应的画面与主画面（slot[0]）交换。
     *
     * @return true 表示发生交换，false 表示未交换。
     */
    public boolean swapToMain(TouchTextureView clickedView) {
        LogUtils.dTag(TAG, "swapToMain() 双击视图=" + clickedView + " 交换前 order=" + Arrays.toString(order));
        // Starts at slot 1, so a double tap on the main picture matches nothing and returns false.
        // The match is by reference to the texture view.
        for (int i = 1; i < order.length; i++) {
            int otherId = order[i];
            if (monitors[otherId].getGLViewFloat2Click().getTextureView() == clickedView) {
                // For example, order {0,1,2} with a tap on monitor 2 in slot 2 becomes {2,1,0}.
                int tmp = order[0];
                order[0] = order[i];
                order[i] = tmp;
                LogUtils.dTag(TAG, "swapToMain() 已交换 slot=" + i + " 原主画面=" + tmp + " 新主画面=" + order[0] + " 交换后 order=" + Arrays.toString(order));
                return true;
            }
        }
        LogUtils.dTag(TAG, "swapToMain() 未交换：双击主画面或未匹配到次画面");
        return false;
    }

    public int getMainViewId() {
        LogUtils.dTag(TAG, "getMainViewId() 主画面编号=" + order[0] + " order=" + Arrays.toString(order));
        return order[0];
    }

    // =============================================
    // 内部工具
    // =============================================

    private void layoutMonitor(int viewId, int width, int height, int leftMargin,
                               boolean isSmall, boolean isBottom) {
        LogUtils.dTag(TAG, "layoutMonitor() viewId=" + viewId
                + " width=" + width + " height=" + height
                + " left=" + leftMargin + " top=0"
                + " isSmall=" + isSmall + " onTop=" + isBottom);
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) monitors[viewId].getLayoutParams();
        p.width = width;
        p.height = height;
        p.leftMargin = leftMargin;
        p.topMargin = 0;
        // Small pictures use no gravity so that leftMargin places them. The main picture is
        // centered horizontally.
        p.gravity = isSmall ? Gravity.NO_GRAVITY : Gravity.CENTER_HORIZONTAL;
        monitors[viewId].setLayoutParams(p);

        TouchTextureView textureView = monitors[viewId].getGLViewFloat2Click().getTextureView();
        // Passes isBottom to setZOrderOnTop. Landscape passes true for small slots, and portrait
        // always passes false.
        textureView.setZOrderOnTop(isBottom);
    }

    private void layoutPortrait(int mainWidth, int expandedMode, int singleViewId, int[] order) {
        LogUtils.dTag(TAG, "layoutPortrait() start width=" + mainWidth
                + " showMode=" + expandedMode
                + " 布局=" + (expandedMode == 1 ? "单画面" : (expandedMode == 2 ? "【1大2小】" : "【三大并列】"))
                + " singleViewId=" + singleViewId
                + " displayOrder=" + Arrays.toString(order)
                + " 保存的 order=" + Arrays.toString(this.order));
        for (int i = 0; i < order.length; i++) {
            int viewId = order[i];
            // Mode 1 shows only singleViewId. Any other mode shows all three.
            boolean isVisible = expandedMode != 1 || viewId == singleViewId;
            // Only mode 2 has small slots.
            boolean isSmall = expandedMode == 2 && i > 0;
            int width = isSmall ? mainWidth / 2 : mainWidth;
            // Height is 9/16 of the width, truncated. With a main width of 1080, the main picture
            // is 1080 by 607, the small ones are 540 by 303, and slot 2 starts 540 from the left.
            int height = (int) (width / 16f * 9);
            int left = isSmall && i == 2 ? mainWidth / 2 : 0;
            layoutMonitor(viewId, width, height, left, isSmall, false);
            monitors[viewId].setVisibility(isVisible ? View.VISIBLE : View.GONE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frames[viewId].getLayoutParams();
            // A hidden container collapses to height 0 so it takes no space in the RelativeLayout.
            params.height = isVisible ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
            params.removeRule(RelativeLayout.BELOW);
            params.removeRule(RelativeLayout.CENTER_VERTICAL);
            if (expandedMode != 1 && i > 0) {
                // In mode 2 both small slots sit below slot 0, side by side. In mode 3 each slot
                // sits below the previous one, forming a column. Mode 1 adds no rule.
                int preIndex = isSmall ? order[0] : order[i - 1];
                params.addRule(RelativeLayout.BELOW, frames[preIndex].getId());
            }
            frames[viewId].setLayoutParams(params);
            LogUtils.dTag(TAG, "layoutPortrait() end slot=" + i + " viewId=" + viewId
                    + " isVisible=" + isVisible + " isSmall=" + isSmall
                    + " 容器高度=" + params.height + " BELOW容器ID=" + params.getRule(RelativeLayout.BELOW));
        }
    }

    /**
     * 折叠/展开动画。
     *
     * @param expand 是否展开布局
     */
    private void animateRows(int[] displayOrder, boolean expand, Runnable onEnd) {
        LogUtils.dTag(TAG, "animateRows() "  + (expand ? "展开" : "折叠")
                + " displayOrder=" + java.util.Arrays.toString(displayOrder)
                + " duration=" + 250 + "ms");
        int[] beforeHeights = new int[frames.length];
        // Slot 0 is skipped. Target heights, indexed by view id, come from the monitor heights
        // just set by layoutPortrait. Expanding starts each container at 0, and collapsing starts
        // it at full height.
        for (int i = 1; i < displayOrder.length; i++) {
            int id = displayOrder[i];
            beforeHeights[id] = monitors[id].getLayoutParams().height;
            frames[id].getLayoutParams().height = expand ? 0 : beforeHeights[id];
            frames[id].requestLayout();
        }
        LogUtils.dTag(TAG, "animateRows() 各画面目标高度=" + java.util.Arrays.toString(beforeHeights)
                + "，主画面不参与动画");
        // The factor runs from 0 to 1 when expanding and from 1 to 0 when collapsing.
        animator = ValueAnimator.ofFloat(expand ? 0f : 1f, expand ? 1f : 0f);
        animator.setDuration(250);
        animator.addUpdateListener(a -> {
            float factor = (Float) a.getAnimatedValue();
            // 主画面 slot[0] 不参与动画
            for (int i = 1; i < displayOrder.length; i++) {
                int id = displayOrder[i];
                ViewGroup.LayoutParams params = frames[id].getLayoutParams();
                // Each height scales with the factor, rounded. For example, 303 at 0.5 gives 152.
                params.height = Math.round(beforeHeights[id] * factor);
                frames[id].setLayoutParams(params);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils.dTag(TAG, "onAnimationEnd() " + (expand ? "展开" : "折叠") + "完成，执行最终布局回调，order=" + Arrays.toString(order));
                // Cleared before onEnd, so a later cancelAnimation finds nothing to cancel.
                animator = null;
                onEnd.run();
            }
        });
        animator.start();
    }
}
