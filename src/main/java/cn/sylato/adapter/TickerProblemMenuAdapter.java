/*
 * Backs a ListView of problem-type labels given as an array, checking the row at the selected
 * position. The labels and the selection are fixed at construction, so showing a new selection
 * needs a new adapter.
 */
package cn.sylato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sylato.UBell.R;

/**
 * The menu of problem types of a support ticket, with the chosen type checked.
 */
public class TickerProblemMenuAdapter extends BaseAdapter {
    private final Context context;
    private final String[] items;
    private final int selected;

    public TickerProblemMenuAdapter(Context context, String[] items, int selected) {
        this.context = context;
        this.items = items;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        // A null array shows an empty list.
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Uses the same row layout as SellectListAdapter, but never highlights the checked
            // label.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_list, parent, false);
        }
        TextView text = convertView.findViewById(R.id.tv_select_name);
        text.setText(items[position]);
        // Recycled rows have their check reset each time; INVISIBLE keeps every label in the same
        // place.
        convertView.findViewById(R.id.iv_select_check).setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
