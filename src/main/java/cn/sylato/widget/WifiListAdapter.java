/*
 * Backs a ListView of Wi-Fi networks. setData swaps in the caller's list and redraws, and getCount
 * treats a missing list as empty. Each row reuses the recycled view when one is given and fills
 * the network's name and its formatted signal from the list entry.
 */
package cn.sylato.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sylato.bean.WifiInfo;
import cn.sylato.device.R;

import java.util.List;

/**
 * The Wi-Fi networks a relay reports, one row each: the network name and its signal strength.
 */
public class WifiListAdapter extends BaseAdapter {
    private final Context context;
    private List<WifiInfo> wifiList;

    public WifiListAdapter(Context context) {
        this.context = context;
    }

    /** Keeps the caller's list and redraws the rows. */
    public void setData(List<WifiInfo> wifiList) {
        this.wifiList = wifiList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return wifiList == null ? 0 : wifiList.size();
    }

    @Override
    public Object getItem(int position) {
        // The ListView asks only for positions below getCount, and getCount is 0 while there is no
        // list.
        return wifiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Inflated with no parent, so the layout root's layout params are not applied.
            view = View.inflate(context, R.layout.item_relay_wifi_list, null);
        }
        WifiInfo wifiInfo = wifiList.get(position);
        ((TextView) view.findViewById(R.id.tv_wifi_name)).setText(wifiInfo.ssid);
        ((TextView) view.findViewById(R.id.tv_wifi_signal)).setText(
                context.getString(R.string.adddevice_wifi_signal, wifiInfo.signal));
        return view;
    }
}
