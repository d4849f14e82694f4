package cn.sylato.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.bean.result.ResultTypeAndDevLightState;

/**
 * The states a device's light can show, for a support ticket: one row per state with its
 * picture (the state's position in the ticket's picture table) and description, the chosen one
 * checked.
 */
public class LedStatusAdapter extends BaseAdapter {
    private final Context context;
    private final ResultTypeAndDevLightState data;
    private final int selected;

    public LedStatusAdapter(Context context, ResultTypeAndDevLightState data, int selected) {
        this.context = context;
        this.data = data;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return data == null || data.getDev_light_states() == null ? 0 : data.getDev_light_states().size();
    }

    @Override
    public Object getItem(int position) {
        return data.getDev_light_states().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_led_status, parent, false);
        }
        ImageView picture = convertView.findViewById(R.id.iv_led_state);
        int[] pictures = data.getLed_state();
        if (pictures != null && position < pictures.length) {
            picture.setImageResource(pictures[position]);
        } else {
            picture.setImageDrawable(null);
        }
        TextView text = convertView.findViewById(R.id.tv_led_state);
        text.setText(data.getDev_light_states().get(position).getText_content());
        convertView.findViewById(R.id.iv_led_check).setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
