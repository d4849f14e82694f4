/*
 * Backs a single-choice ListView of devices in which a null entry stands for an "all" option.
 * setData replaces the list and records the selected uid. getView shows each device's nickname, or
 * the all label for the null entry, and tints the row matching the selection. Text alignment
 * follows the default locale's layout direction.
 */
package cn.sylato.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sylato.UBell.R;

import com.cysatec.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 设备选择列表适配器
 */

public class DeviceSelAdapter extends BaseAdapter {
    private Context mContext;
    public List<Device> idList = new ArrayList<>();
    /**
     * Null means the null "all" row counts as selected; otherwise it is compared with each
     * device's getUid(), not with the nickname shown.
     */
    private String selectedUid;

    public DeviceSelAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return idList.size();
    }

    @Override
    public Object getItem(int position) {
        return idList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder viewHolder;
        View view = convertView;
        if (convertView == null) {
            viewHolder = new DeviceViewHolder();
            view = View.inflate(mContext, R.layout.item_list_device_sel, null);
            viewHolder.idTv = view.findViewById(R.id.id_tv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (DeviceViewHolder) convertView.getTag();
        }
        // Gravity is set as absolute LEFT or RIGHT rather than START or END, so this direction
        // check is what mirrors the text for right-to-left locales.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            viewHolder.idTv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            viewHolder.idTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        if (idList.get(position) != null) {

            // The text shown is the nickname from deviceInfo; the device uid is used only for the
            // selection match below.
            String uid = idList.get(position).deviceInfo.nickName;
            viewHolder.idTv.setText(uid);
        } else {
            //null说明代表的是全部，然后文字显示成多选项目
            viewHolder.idTv.setText(R.string.pay_cloud_all);

        }

        //判断是否选择过需要显示背景颜色的
        if (selectedUid == null && idList.get(position) == null) {
            //未选择设备时默认选中多选项，所以进行加颜色处理
            viewHolder.idTv.setBackgroundResource(R.color.skin_color_dialog_item_select_blue_1a00c2f3);
        } else if (selectedUid != null && idList.get(position) != null && TextUtils.equals(selectedUid, idList.get(position).getUid())) {
            //点过的颜色处理
            viewHolder.idTv.setBackgroundResource(R.color.skin_color_dialog_item_select_blue_1a00c2f3);
        } else {
            //其他情况恢复成没有颜色
            viewHolder.idTv.setBackgroundResource(0);
        }

        return view;
    }


    /**
     * The uid is stored even when data is null, but only a non-null list triggers a redraw.
     * Example: setData(list, null) tints the null row; setData(list, "X") tints the device whose
     * getUid() equals "X", and no row at all if none matches.
     */
    public void setData(List<Device> data, String selectedUid) {
        this.selectedUid = selectedUid;
        if (data != null) {
            idList.clear();
            idList.addAll(data);
            notifyDataSetChanged();
        }
    }


    public class DeviceViewHolder {
        public TextView idTv;
    }

}
