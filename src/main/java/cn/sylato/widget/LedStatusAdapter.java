/*
 * Turns the light-state list of a ResultTypeAndDevLightState into rows. Each row shows the entry's
 * text, the picture at the same index of the led_state array, and a check mark if its position
 * equals selected. select moves the mark and refreshes every row.
 */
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
 * The device light states a ticket can name, each with the app's picture of it, the chosen one
 * checked.
 */
public class LedStatusAdapter extends BaseAdapter {
    private final Context context;
    private final ResultTypeAndDevLightState data;
    /**
     * Position of the checked row; a value outside the list, such as -1, checks no row.
     */
    private int selected;

    public LedStatusAdapter(Context context, ResultTypeAndDevLightState data, int selected) {
        this.context = context;
        this.data = data;
        this.selected = selected;
    }

    public void select(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null data or a null list counts as empty. getItem and getView read the list without this
        // check, so they hold only for positions below this count.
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
        ((TextView) convertView.findViewById(R.id.tv_led_state)).setText(data.getDev_light_states().get(position).getText_content());
        ImageView image = convertView.findViewById(R.id.iv_led_state);
        // Pictures pair with states by index. A null array, or a state past its end, hides the
        // image; with 3 pictures and 4 states, row 3 has none.
        int[] pictures = data.getLed_state();
        if (pictures != null && position < pictures.length) {
            image.setVisibility(View.VISIBLE);
            image.setImageResource(pictures[position]);
        } else {
            image.setVisibility(View.GONE);
        }
        // INVISIBLE rather than GONE keeps the mark's space in the layout whether the row is
        // checked or not.
        convertView.findViewById(R.id.iv_led_check).setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
