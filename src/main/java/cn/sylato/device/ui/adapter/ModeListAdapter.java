/*
 * Binds a list of strings to list rows, each row a single TextView inflated from a layout with a
 * fixed background. setData or setSellectPosition store new values and trigger a refresh.
 */
package cn.sylato.device.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.sylato.device.R;

import java.util.List;

public class ModeListAdapter extends BaseAdapter {
    Context context;
    List<String> devices;
    int sel = 0;
    List<String> choseString;
    boolean isHighlight;
    public ModeListAdapter(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A list that was never set counts as zero rows, so the list shows empty and getView never
        // indexes a null list.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A fresh row is inflated and its holder kept in the view tag; recycled rows get the
        // holder back from the tag and skip findViewById.
        if (view == null) {
            holder = new ViewHolder();
            View v = View.inflate(context, R.layout.addev_sel_mode_list_item, null);
            holder.nameView = (TextView) v.findViewById(R.id.tv_mode_item_name);
            v.setBackgroundResource(R.drawable.addev_bg_sel_mode);
            v.setTag(holder);
            view = v;
        }else {
            holder = (ViewHolder) view.getTag();
        }

        String device = devices.get(i);
        holder.nameView.setText(device);
        // The background is set again on every bind, recycled rows included.
        view.setBackgroundResource(R.drawable.addev_bg_sel_mode);
        return view;
    }

    public class ViewHolder{
        public TextView nameView;

    }

    /**
     * Keeps the caller's list itself rather than a copy, then refreshes the list view.
     */
    public void setData(List<String> devices, int sel, boolean isHighlight) {
        this.devices = devices;
        this.sel = sel;
        this.isHighlight=isHighlight;
        notifyDataSetChanged();
    }

    public void setSellectPosition(int i) {
        this.sel = i;
        notifyDataSetChanged();
    }
}
