/*
 * Shows a fixed array of strings as centred text rows and highlights one row at a time. Each row's
 * background depends on whether it is first, last or in between, and on whether it is the
 * highlighted row. Calling setSellectItem moves the highlight and redraws every row.
 */
package cn.sylato.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.sylato.UBell.R;

import com.blankj.utilcode.util.LogUtils;

public class AuthMethodAdapter extends ArrayAdapter<String> {
    private Context context;
    private String[] items;

    /**
     * Index of the highlighted row. It starts at 2, so the third item is highlighted before any
     * call to setSellectItem. A value outside 0..items.length-1 highlights no row.
     */
    private int sellectPs = 2;

    public AuthMethodAdapter(Context context, String[] items) {
        // Resource id 0 is passed because getView inflates its own layout and never uses the
        // superclass's default view.
        super(context, 0, items);
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            // 使用item_apn_auth_list.xml布局文件
            convertView = LayoutInflater.from(context).inflate(R.layout.item_apn_auth_list, parent, false);
            // The cast requires the root of item_apn_auth_list to be a TextView, since the row
            // view itself is returned as the text view.
            textView = (TextView) convertView;
        } else {
            textView = (TextView) convertView;
        }

        // 设置文本内容
        textView.setText(items[position]);

        // 设置文本样式
        textView.setGravity(Gravity.CENTER);
        // 根据点击状态设置样式
        if (sellectPs == position) {
            LogUtils.iTag("ApnInfoActivity", "sellectPs == position textView=" + textView.getText());
            // 根据位置设置特定颜色或背景
            if (position == 0) {
                textView.setBackgroundResource(R.drawable.view_item_bg_top);
            } else if (position == items.length - 1) {
                textView.setBackgroundResource(R.drawable.view_item_bg_bottom);
            } else {
                textView.setBackgroundResource(R.drawable.view_item_bg_mid);
            }
            textView.setSelected(true);
        } else {
            if (position == 0) {

                textView.setBackgroundResource(R.drawable.view_selected_bg_top);
            } else if (position == items.length - 1) {

                textView.setBackgroundResource(R.drawable.view_selected_bg_bottom);
            } else {

                textView.setBackgroundResource(R.drawable.view_selected_bg_mid);
            }
            textView.setSelected(false);
        }


        return textView;
    }

    /**
     * Any int is stored without a range check, and the whole list is redrawn through
     * notifyDataSetChanged, not just the old and new rows.
     */
    public void setSellectItem(int position) {
        this.sellectPs = position;
        notifyDataSetChanged();
    }
}
