/*
 * Binds a list of local file groups, where each row shows the group name above a nested
 * three-column grid of that group's files. The grid is driven by a GroupChildAdapter that is
 * created once per row view and reused when the row is recycled, so rebinding only swaps its
 * items.
 */
package cn.sylato.player.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sylato.player.R;
import cn.sylato.player.bean.LocalFileGroup;

import com.chad.library.adapter4.BaseQuickAdapter;
import com.chad.library.adapter4.viewholder.QuickViewHolder;

public class GroupAdapter extends BaseQuickAdapter<LocalFileGroup, QuickViewHolder> {
    @Override
    public void onBindViewHolder(@NonNull QuickViewHolder holder, int position, @Nullable LocalFileGroup localFileGroup) {
        holder.setText(R.id.tv_title, localFileGroup.getGroupName());

        RecyclerView recyclerView = holder.findView(R.id.rv2);
        GroupChildAdapter adapter;
        // A recycled row already carries its child adapter, so it is reused and only its items are
        // replaced.
        if (recyclerView.getAdapter() == null) {
            adapter = new GroupChildAdapter();
            recyclerView.setAdapter(adapter);
        } else {
            adapter = (GroupChildAdapter) recyclerView.getAdapter();
        }
        adapter.setItems(localFileGroup.getSingleList());
        // The inner grid gets a full refresh because its whole item list was just replaced.
        adapter.notifyDataSetChanged();
        // A new three-column GridLayoutManager is set on every bind. Setting it also makes the
        // inner list lay itself out again.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(holder.itemView.getContext(), 3);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        // The params are only switched to wrap content when they are RecyclerView.LayoutParams,
        // which is the case when this list is a direct child of a RecyclerView.
        if (params instanceof RecyclerView.LayoutParams) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) params;
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            recyclerView.setLayoutParams(params);
        }
        recyclerView.requestLayout();
    }

    @NonNull
    @Override
    public QuickViewHolder onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup viewGroup, int i) {
        // Inflates the group row that holds tv_title and the rv2 grid.
        return new QuickViewHolder(R.layout.player_item_playback_locality, viewGroup);
    }
}
