/*
 * Lists location names for a ListView; the page replaces the whole list with setData, and each row
 * shows only the item's name.
 */
package cn.sylato.device.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.sylato.device.R;

/** The places near the chosen point, by name, on the GPS calibration page. */
public class LocationListAdapter extends BaseAdapter {
    private final Context context;
    private final List<LocationItem> items = new ArrayList<>();

    public LocationListAdapter(Context context) {
        this.context = context;
    }

    /** Shows a copy of the list. */
    public void setData(List<LocationItem> data) {
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // show only after another setData.
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public LocationItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled through convertView; item_list_location must hold a TextView with the
        // id android.R.id.text1 for the name.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_list_location, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(items.get(position).locationName);
        return view;
    }
}
