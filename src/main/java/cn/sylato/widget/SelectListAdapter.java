package cn.sylato.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sylato.UBell.R;

/**
 * A settings choice list: one row per label, with a check mark on the row whose label equals
 * {@link #name} (none when name matches no label).
 */
public class SelectListAdapter extends BaseAdapter {
    private final Context context;
    private final String[] items;
    /** The label of the chosen row. */
    public String name;

    public SelectListAdapter(Context context, String[] items, String name) {
        this.context = context;
        this.items = items;
        this.name = name;
    }

    @Override
    public int getCount() {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_list, parent, false);
        }
        TextView text = convertView.findViewById(R.id.tv_select_name);
        text.setText(items[position]);
        convertView.findViewById(R.id.iv_select_check)
                .setVisibility(items[position].equals(name) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
