/*
 * Lists devices for a RecyclerView, one row each with a notification checkbox, followed by one
 * footer row that leads to settings. The footer always sits at position devList.size(). Both row
 * kinds report taps through SellectItemClickListener.clickButton(view, opstype, position). A
 * checkbox passes 1 or 0 for its new state and the device index, while the footer passes 0 and -1.
 * setData swaps the list and rebinds every row.
 */
package cn.sylato.my.notificaton.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.sylato.bean.DeviceInfo;
import cn.sylato.callback.SellectItemClickListener;
import cn.sylato.my.R;

import com.cysatec.Device;

import java.util.List;

public class NotificationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;  //内容类型
    private static final int TYPE_FOOTER = 1; //脚布局类型

    private Context  mContext;
    private List<Device> devList;
    private SellectItemClickListener mItemListener;



    public NotificationListAdapter(@NonNull Context pContext, List<Device> list,SellectItemClickListener pCallBack) {
        devList=list;
        mItemListener=pCallBack;
        mContext=pContext;
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows at all, not even the footer. Three devices give 4 rows: items
        // at positions 0 to 2 and the footer at 3.
        return devList==null?0:devList.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only asked for positions below getItemCount, so devList is non-null whenever this runs.
        return position == devList.size() ? TYPE_FOOTER : TYPE_ITEM ;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof FooterHolder) {
            final FooterHolder footerHolder = (FooterHolder) holder;
            footerHolder.settingRl.setOnClickListener(view -> {
                if(mItemListener!=null)
                    mItemListener.clickButton(footerHolder.settingRl,0,-1);
            });
        }else {
            final ItemHolder itemHolder = (ItemHolder) holder;
            Device device = devList.get(position);
            DeviceInfo item = device.deviceInfo;
            String nameStr=item.nickName;
            // Only notice == 1 shows as checked; any other value leaves the box unchecked.
            if(item.notice==1)
                itemHolder.noticeCb.setChecked(true);
            else
                itemHolder.noticeCb.setChecked(false);
            itemHolder.nickNameTv.setText(nameStr);

            // The click fires after the checkbox toggles, so isChecked already holds the new
            // state. The position passed is the one captured when the row was bound.
            itemHolder.noticeCb.setOnClickListener(view -> {
                if(mItemListener!=null) {
                    int opstype=itemHolder.noticeCb.isChecked() ?1:0;
                    mItemListener.clickButton(itemHolder.noticeCb, opstype, position);
                }
            });
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View footer = LayoutInflater.from(parent.getContext()).inflate(R.layout.noti_setting, parent, false);
           return new FooterHolder(footer);
        } else {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_noti_setting, parent, false);
            return new ItemHolder(item);
        }
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public TextView nickNameTv;
        public CheckBox noticeCb;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            nickNameTv = itemView.findViewById(R.id.tv_devicename);
            noticeCb = itemView.findViewById(R.id.checkbox_noti);
        }
    }
    public static class FooterHolder extends RecyclerView.ViewHolder {
        public RelativeLayout settingRl;
        public FooterHolder(View itemView) {
            super(itemView);
            settingRl = itemView.findViewById(R.id.setting_noti_rl);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(  List<Device> list) {
        // Keeps the caller's list reference, and notifyDataSetChanged rebinds every row, including
        // the footer.
        devList=list;
        notifyDataSetChanged();
    }



}
