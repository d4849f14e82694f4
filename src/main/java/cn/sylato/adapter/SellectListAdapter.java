/*
 * Backs a dialog's ListView of text choices. setData replaces the labels, the selected position
 * and the highlight flag, then redraws. getView checks the row at the selected position and, when
 * highlighting is on, colours its label.
 */
package cn.sylato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.sylato.UBell.R;

/**
 * A choice list for dialogs: one row per label, the row at the selected position checked and,
 * when highlighting is asked for, its label in the accent colour.
 */
public class SellectListAdapter extends BaseAdapter {
    private final Context context;
    private List<String> items;
    /**
     * -1, or any position outside the list, checks no row.
     */
    private int selected = -1;
    private boolean highlight;

    public SellectListAdapter(Context context) {
        this.context = context;
    }

    /** Keeps the caller's list and redraws. */
    public void setData(List<String> items, int selected, boolean highlight) {
        this.items = items;
        this.selected = selected;
        this.highlight = highlight;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no data yet the list counts as empty, so getView and getItem are not asked for
        // rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row gets its label, colour and check reset below, so nothing carries over
        // from its previous position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_list, parent, false);
        }
        boolean isSelected = position == selected;
        TextView text = convertView.findViewById(R.id.tv_select_name);
        text.setText(items.get(position));
        text.setTextColor(highlight && isSelected ? 0xFF00C2F3 : 0xFF333333);
        // INVISIBLE rather than GONE keeps the check's space, so labels line up whether a row is
        // checked or not.
        convertView.findViewById(R.id.iv_select_check).setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
