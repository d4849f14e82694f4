/*
 * Draws one pay_item_tab row per PayTabBean and keeps a single selected index in selectedPosition.
 * On a tap, the code reads the holder's current position, selects it (which rebinds every row and
 * scrolls the RecyclerView to it), then reports that tab's flag and position to the listener if
 * one is set. To select a tab from code, a caller maps a flag to a position with getTabPosition
 * and passes the result to setSelectedPosition.
 */
package cn.sylato.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cn.sylato.bean.PayTabBean;
import cn.sylato.pay.R;

/**
 * The plan kind tabs of the purchase screen (cloud, 4G data, bird, animal): shows each tab's name,
 * marks the selected one and hands a tapped tab's flag and position to the listener.
 */
public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabHolder> {

    /**
     * Called after the selection has already moved to the tapped tab.
     */
    public interface OnTabClickListener {
        void onTabClick(int flag, int position);
    }

    private final Context context;
    private final List<PayTabBean> tabs;
    private final RecyclerView recyclerView;
    /**
     * Starts at 0, so the first tab is marked before anything is chosen.
     */
    private int selectedPosition;
    private OnTabClickListener listener;

    public TabAdapter(Context context, List<PayTabBean> tabs, RecyclerView recyclerView) {
        this.context = context;
        this.tabs = tabs;
        this.recyclerView = recyclerView;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    /** The list position of the tab with this flag; 0 when that tab is not shown. */
    public int getTabPosition(int flag) {
        // A linear scan; if two tabs share a flag, the first one wins.
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).flag == flag) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Redraws every row, because both the old and the new selected rows need rebinding, then
     * scrolls the tab into view.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
        recyclerView.scrollToPosition(position);
    }

    @NonNull
    @Override
    public TabHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TabHolder(LayoutInflater.from(context).inflate(R.layout.pay_item_tab, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TabHolder holder, int position) {
        PayTabBean tab = tabs.get(position);
        holder.name.setText(tab.name);
        holder.itemView.setSelected(position == selectedPosition);
        // INVISIBLE rather than GONE keeps the line's space, so a tab's text does not shift when
        // it is selected.
        holder.line.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at bind time, because rows can
            // move after binding. NO_POSITION means the row no longer has a place in the adapter,
            // so the tap is ignored.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            setSelectedPosition(pos);
            if (listener != null) {
                listener.onTabClick(tabs.get(pos).flag, pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    static class TabHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final View line;

        TabHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tab_name);
            line = itemView.findViewById(R.id.tab_line);
        }
    }
}
