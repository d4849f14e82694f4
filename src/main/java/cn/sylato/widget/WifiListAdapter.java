package cn.sylato.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.sylato.UBell.R;
import cn.sylato.bean.WifiInfo;

/**
 * The Wi-Fi networks a device found, one row per SSID.
 */
public class WifiListAdapter extends BaseAdapter {
    private final Context context;
    private List<WifiInfo> list;

    public WifiListAdapter(Context context) {
        this.context = context;
    }

    /** Keeps the caller's list and redraws. */
    public void setData(List<WifiInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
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
        TextView name = convertView.findViewById(R.id.tv_select_name);
        name.setText(list.get(position).ssid);
        convertView.findViewById(R.id.iv_select_check).setVisibility(View.GONE);
        return convertView;
    }
}
