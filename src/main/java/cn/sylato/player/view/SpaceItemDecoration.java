/*
 * Adds equal top and bottom space to every item of a grid RecyclerView, so that a few rows are
 * spread evenly down the list's height. The row height is read once from the first child. If that
 * child is not yet measured, the read waits for the next global layout and then re-runs all
 * decorations. Offsets are applied only when the layout manager is a GridLayoutManager whose span
 * count equals the per-row count given to the constructor.
 */
package cn.sylato.player.view;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.LogUtils;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    private int totalVisibleItemsPerRow;
    private int itemHeight = 0;
    private boolean isMeasured = false;

    public SpaceItemDecoration(int totalVisibleItemsPerRow) {
        this.totalVisibleItemsPerRow = totalVisibleItemsPerRow;
    }

    public static void setMeasured(SpaceItemDecoration decoration, boolean isMeasured){
        decoration.isMeasured = isMeasured;
    }

    public static void setItemHeight(SpaceItemDecoration decoration, int height){
        decoration.itemHeight = height;
    }

    @Override
    public void getItemOffsets(@NonNull Rect rect, @NonNull View view, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.State state) {
        super.getItemOffsets(rect, view, recyclerView, state);

        ensureItemHeightMeasured(recyclerView);

        // Until a row height is known, no offset is set and the items stay packed at the top.
        if (itemHeight == 0) {
            return;
        }

        int position = recyclerView.getChildAdapterPosition(view);
        int totalItems = state.getItemCount();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof GridLayoutManager)) {
            return;
        }
        int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        if (spanCount != totalVisibleItemsPerRow) {
            return;
        }
        int rvHeight = recyclerView.getHeight();
        // Example: 7 items with 3 spans gives ceil(7/3) = 3 rows. At itemHeight 200 that is 600 px
        // of content. In a 900 px list, (900 - 600) / 3 / 2 = 50 px goes above and below each
        // item, so each row takes 300 px.
        int totalRows = (int) Math.ceil((double) totalItems / spanCount);
        int totalHeight = itemHeight * totalRows;
        // Clears left and right as well, so this decoration adds no horizontal spacing.
        rect.setEmpty();
        // If the content is taller than the list, no space is added, which keeps the offsets from
        // going negative.
        if (rvHeight >= totalHeight) {
            rect.top = rect.bottom = (rvHeight - totalHeight) / totalRows / 2;
        } else {
            rect.top = rect.bottom = 0;
        }

        LogUtils.dTag(TAG, "position:" + position + " recyclerViewHeight=" + rvHeight + " totalContentHeight=" + totalHeight + " itemHeight=" + itemHeight + " top=" + rect.top + " bottom=" + rect.bottom);
    }

    private void ensureItemHeightMeasured(RecyclerView recyclerView) {
        // The height is read only once per decoration. An empty list is skipped, and the read is
        // tried again on the next offset call.
        if (!isMeasured && recyclerView.getChildCount() != 0) {
            final View child = recyclerView.getChildAt(0);
            if (child.getMeasuredHeight() > 0) {
                setItemHeight(this, child.getHeight());
                setMeasured(this, true);
            } else {
                // Wait for the first layout pass, then re-apply decorations with the real height
                child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first so that it runs for a single layout
                        // pass only.
                        child.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        setItemHeight(SpaceItemDecoration.this, child.getHeight());
                        setMeasured(SpaceItemDecoration.this, true);
                        // Makes RecyclerView call getItemOffsets again, now with a non-zero
                        // itemHeight.
                        recyclerView.invalidateItemDecorations();
                    }
                });
            }
        }
    }
}
