/*
 * Tracks whether a horizontal RecyclerView sits at its left or right edge and reports this in two
 * ways. Each scroll event recomputes both edges, passes them at once to onEdgeReached, stores
 * them, and reschedules a delayed check on the main thread. The delayed check, or an idle scroll
 * state, runs checkAndNotifyFinalState, which fires the edge callbacks only when the stored state
 * differs from what was last reported.
 */
package cn.sylato.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class HorizontalScrollListener extends RecyclerView.OnScrollListener {

    public interface OnScrollEdgeListener {
        void onScrollToLeft();
        void onScrollToRight();
        void onScrollLeaveEdge();
        void onScrollStateChanged(int newState);
        void onEdgeReached(boolean atLeftEdge, boolean atRightEdge);
    }

    /**
     * Quiet period after the last scroll event before the final edge state is reported.
     */
    private static final int STOP_DELAY_MS = 50;

    private LinearLayoutManager mLayoutManager;
    private OnScrollEdgeListener mListener;
    private boolean mIsAtLeft = false;
    private boolean mIsAtRight = false;
    private boolean mIsScrolling = false;
    /**
     * Bound to the main looper, so the delayed check runs on the UI thread where RecyclerView
     * delivers its scroll callbacks.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mStopRunnable;

    // 记录上次通知的状态，避免重复触发回调
    private boolean mLastNotifiedLeft = false;
    private boolean mLastNotifiedRight = false;

    public HorizontalScrollListener(LinearLayoutManager layoutManager, OnScrollEdgeListener listener) {
        mLayoutManager = layoutManager;
        mListener = listener;
        mStopRunnable = new Runnable() {
            @Override
            public void run() {
                checkAndNotifyFinalState();
                mIsScrolling = false;
            }
        };
    }

    /**
     * Left takes priority when both edges hold, as in a list shorter than the view. The first
     * check fires onScrollToLeft and keeps right unreported; the next fires onScrollToRight, and
     * both then stay reported. Leaving both edges after either was reported fires
     * onScrollLeaveEdge once.
     */
    private void checkAndNotifyFinalState() {
        if (mListener == null) {
            return;
        }

        // 只在状态发生变化时才回调
        if (mIsAtLeft && !mLastNotifiedLeft) {
            mListener.onScrollToLeft();
            mLastNotifiedLeft = true;
            mLastNotifiedRight = mIsAtRight && mLastNotifiedRight;
        } else if (mIsAtRight && !mLastNotifiedRight) {
            mListener.onScrollToRight();
            mLastNotifiedRight = true;
            mLastNotifiedLeft = mIsAtLeft && mLastNotifiedLeft;
        } else if (!mIsAtLeft && !mIsAtRight && (mLastNotifiedLeft || mLastNotifiedRight)) {
            mListener.onScrollLeaveEdge();
            mLastNotifiedLeft = false;
            mLastNotifiedRight = false;
        }
    }

    /**
     * An empty list counts as at the left edge; otherwise the first item must be visible and its
     * left side not cut off.
     */
    private boolean isAtLeftEdge(RecyclerView recyclerView) {
        View firstChild = recyclerView.getChildAt(0);
        if (firstChild == null) {
            return true;
        }

        int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
        int firstItemLeft = firstChild.getLeft();
        return firstVisibleItem <= 0 && firstItemLeft >= 0;
    }

    /**
     * Needs the adapter's last item to be visible and its right side within the padded width. With
     * no items, the last visible position and itemCount - 1 are both -1 and getChildAt(-1) returns
     * null, so an empty list also counts as at the right edge.
     */
    private boolean isAtRightEdge(RecyclerView recyclerView) {
        int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
        int itemCount = mLayoutManager.getItemCount();

        if (lastVisibleItem != itemCount - 1) {
            return false;
        }

        View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
        if (lastChild == null) {
            return true;
        }

        int lastItemRight = lastChild.getRight();
        int recyclerViewRight = recyclerView.getWidth() - recyclerView.getPaddingRight();
        return lastItemRight <= recyclerViewRight;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        if (mListener != null) {
            mListener.onScrollStateChanged(newState);
        }

        // Idle reports at once and removes the pending delayed check, so that check does not run
        // again afterwards.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // 滚动停止时立即检查并回调最终状态
            mHandler.removeCallbacks(mStopRunnable);
            // 立即执行一次检查和回调
            checkAndNotifyFinalState();
            mIsScrolling = false;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (mLayoutManager == null || mListener == null) {
            return;
        }

        // 标记正在滚动
        mIsScrolling = true;

        // 先取消之前的延迟任务，避免多次触发
        mHandler.removeCallbacks(mStopRunnable);
        // 延迟检查滚动是否停止，并执行最终状态回调
        mHandler.postDelayed(mStopRunnable, STOP_DELAY_MS);

        boolean atLeft = isAtLeftEdge(recyclerView);
        boolean atRight = isAtRightEdge(recyclerView);

        // 实时更新边缘状态指示器
        if (mListener != null) {
            mListener.onEdgeReached(atLeft, atRight);
        }

        // 更新当前状态，但不触发回调（由延迟任务或停止滚动时触发）
        mIsAtLeft = atLeft;
        mIsAtRight = atRight;
    }

    /**
     * 重置状态，用于在特定情况下手动重置滚动状态
     */
    public void resetState() {
        // Clears both the current and the reported edges, so the next check that finds an edge
        // reports it again; a pending delayed check is not removed.
        mLastNotifiedLeft = false;
        mLastNotifiedRight = false;
        mIsAtLeft = false;
        mIsAtRight = false;
    }
}
