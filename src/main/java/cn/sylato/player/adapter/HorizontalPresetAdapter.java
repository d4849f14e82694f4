/*
 * Shows a horizontal strip of PTZ preset thumbnails for one device, optionally ending in an add
 * tile. setData replaces the list and appends a placeholder PtzPresetResp flagged as the add
 * button when the user owns the device and fewer than 16 presets arrived. getItemViewType keys off
 * that flag, and getDataList and getAddButtonPosition strip or locate it. Taps on a thumbnail, its
 * cruise badge and its delete button go to the single OnSwipeListener. That listener is read at
 * click time, so one set after binding still receives the events.
 */
package cn.sylato.player.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.sylato.bean.PtzPresetResp;
import cn.sylato.player.R;
import cn.sylato.player.view.CircularTextView;

import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class HorizontalPresetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    /**
     * Holds the real presets, followed by at most one add-button placeholder that only setData
     * appends.
     */
    private List<PtzPresetResp> dataList = new ArrayList<>();
    /**
     * A value of 1 marks the current user as owner; it gates both the add tile and the delete
     * buttons.
     */
    private int isOwner;
    public boolean isSwipeEnable = true;
    private Context mContext;
    private final Device device;

    private static final int VIEW_TYPE_PIC = 1;
    private static final int VIEW_TYPE_ADD = 2;

    /**
     * The device may be null; in that case thumbnails keep their layout width.
     */
    public HorizontalPresetAdapter(Context context, Device device, int isOwner) {
        this.isOwner = isOwner;
        this.mContext = context;
        this.device = device;
    }

    /**
     * PicViewHolder reads this field when a click happens, but AddViewHolder captures the value
     * passed in at bind time.
     */
    private OnSwipeListener mOnSwipeListener;

    public interface OnSwipeListener {
        /**
         * Also receives isOwner so the caller can decide what a tap may do.
         */
        void onItemClick(PtzPresetResp presetResp, int isOwner);

        void onDelClick(PtzPresetResp presetResp);

        void onAddClick();

        /**
         * 选择了某个巡航预设的选中状态
         */
        void onSelect(PtzPresetResp presetResp);
    }

    public void setOnSwipeListener(OnSwipeListener mOnSwipeListener) {
        this.mOnSwipeListener = mOnSwipeListener;
    }

    @Nullable
    public View findVisibleItemChildView(RecyclerView recyclerView, int position, int childViewResId) {
        // Example: in a 5-item list, position 5 returns null without a lookup, and position 3
        // returns null if that row has been scrolled off and recycled.
        if (recyclerView != null && position >= 0 && position < dataList.size()){
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            // 可能已经不在内存里面了，已经滚动出屏幕隐藏在了列表后面
            if (holder == null) return null;
            return holder.itemView.findViewById(childViewResId);
        }
        return null;
    }

    /**
     * Only the flagged placeholder maps to VIEW_TYPE_ADD; the position must be inside dataList.
     */
    @Override
    public int getItemViewType(int position) {
        // 判断是否是“添加按钮”
        if (dataList.get(position).getIsAddButton()) {
            return VIEW_TYPE_ADD;
        }
        return VIEW_TYPE_PIC;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The position indexes dataList directly, including the placeholder, whose holder ignores
        // the data.
        PtzPresetResp presetResp = dataList.get(position);

        if (holder instanceof PicViewHolder) {
            ((PicViewHolder) holder).bindData(presetResp, mOnSwipeListener);
        } else if (holder instanceof AddViewHolder) {
            ((AddViewHolder) holder).bindListener(mOnSwipeListener);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than VIEW_TYPE_PIC gets the add layout.
        if (viewType == VIEW_TYPE_PIC) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.player_horizontal_preset_item_view_type_pic, parent, false);
            return new PicViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.player_horizontal_preset_item_view_type_add, parent, false);
            return new AddViewHolder(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<PtzPresetResp> newDataList) {
        // Logs the old list before it is cleared.
        LogUtils.dTag(TAG, "setData dataList="+dataList+"" +
                " dataList.size()="+ dataList.size()+
                " newDataList.size()= "+newDataList.size());
        // The incoming items are copied into the adapter's own list, so later changes to
        // newDataList show up only after another setData.
        dataList.clear();
        dataList.addAll(newDataList);
        // Example: 15 presets for an owner give 16 rows with the add tile at position 15; 16
        // presets, or a non-owner, give no add tile.
        if ((newDataList.size() < 16) && isOwner == 1) {
            PtzPresetResp p = new PtzPresetResp();
            p.setIsAddButton(true);
            dataList.add(p);
        }

        // A full refresh is needed because both the item count and the view types can change.
        notifyDataSetChanged();
    }

    /**
     * When the add tile is present, the shortened result is a subList view backed by dataList, so
     * writing to it changes the adapter's data. Without the tile, dataList itself is returned.
     */
    public List<PtzPresetResp> getDataList() {
        // 如果 dataList 的最后一个元素是“+”按钮，返回不含它的列表
        if (!dataList.isEmpty()){
            if (dataList.get(dataList.size()-1).getIsAddButton()){
                // 得到去掉最后一个“+”号元素的列表
                return dataList.subList(0, dataList.size()-1);
            }else {
                return dataList;
            }
        }
        return dataList;
    }

    /**
     * setData only ever puts the add tile last, so checking the final element is enough; -1 means
     * an empty list or no tile.
     */
    public int getAddButtonPosition(){
        // 如果 dataList 的最后一个元素是“+”按钮，返回它的位置，否则返回 -1
        if (!dataList.isEmpty()){
            if (dataList.get(dataList.size()-1).getIsAddButton()){
                return dataList.size()-1;
            }else {
                return -1;
            }
        }
        return -1;
    }

    /**
     * An inner class so it can read device, isOwner and the current listener from the adapter.
     */
    public class PicViewHolder extends RecyclerView.ViewHolder {
        public final String tag = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
        public ImageView presetImage;
        public ImageView borderImage;
        public Button deleteButton;
        public RelativeLayout cruiseCountLayout;
        public CircularTextView cruiseCountText;
        public TextView guardPointText;
        public RelativeLayout rootLayout;

        public PicViewHolder(View itemView) {
            super(itemView);
            presetImage = itemView.findViewById(R.id.preset_img);
            borderImage = itemView.findViewById(R.id.iv_border);
            deleteButton = itemView.findViewById(R.id.delete_btn);
            cruiseCountLayout = itemView.findViewById(R.id.cruise_count_rl);
            cruiseCountText = itemView.findViewById(R.id.cruise_count_tv);
            guardPointText = itemView.findViewById(R.id.tv_guard_point);
            rootLayout = itemView.findViewById(R.id.relativeLayout);
        }

        @SuppressLint("SetTextI18n")
        public void bindData(@NonNull PtzPresetResp presetResp, OnSwipeListener mOnSwipeListener) {
            LogUtils.dTag(tag, "bind presetResp.getIndex() = " + presetResp.getIndex() + " presetResp.getUrl()="+presetResp.getUrl());
            // For three-sensor devices the width is derived from the layout height. Example: a
            // height of 90 gives 90*16/9 = 160, then 160/1.5 = 106.67, stored as 106. The params
            // are edited in place.
            if (device != null && DeviceUtil.is3CameraSensor(device.deviceInfo)){
                ViewGroup.LayoutParams params1 = presetImage.getLayoutParams();
                float height1 = params1.height;
                params1.width = (int) (height1 * 16/9f/1.5);
                ViewGroup.LayoutParams params2 = borderImage.getLayoutParams();
                float height2 = params2.height;
                params2.width = (int) (height2 * 16/9f/1.5);
            }
            Glide.with(presetImage.getContext())
                    .load(presetResp.getUrl())
                    .placeholder(R.drawable.camera_thumbnail)
                    .error(R.drawable.camera_thumbnail)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(presetImage);
            // The border marks the preset flagged as selected.
            borderImage.setVisibility(presetResp.isSelect() ? View.VISIBLE : View.GONE);
            // 判断是否是设备指定的看守点
            guardPointText.setVisibility(presetResp.getIsValid() == 2 ? View.VISIBLE: View.GONE);
            // A cruise index of 0 or more shows a 1-based badge (index 0 shows "1") and hides
            // delete. Otherwise delete shows only for an owner and a preset whose isValid is not
            // 2, the guard-point value.
            if (presetResp.getCruiseIndex() >= 0) {
                cruiseCountLayout.setVisibility(View.VISIBLE);
                cruiseCountText.setText((presetResp.getCruiseIndex() + 1) + "");
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(presetResp.getIsValid() != 2 && isOwner == 1 ? View.VISIBLE : View.GONE);
                cruiseCountText.setText("");
            }
            cruiseCountLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Uses the adapter's field rather than the bindData parameter, so a listener
                    // replaced later is honoured.
                    OnSwipeListener listener = HorizontalPresetAdapter.this.mOnSwipeListener;
                    if (listener != null) {
                        listener.onSelect(presetResp);
                    }
                }
            });

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnSwipeListener listener = HorizontalPresetAdapter.this.mOnSwipeListener;
                    if (listener != null) {
                        listener.onItemClick(presetResp, isOwner);
                    }
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnSwipeListener listener = HorizontalPresetAdapter.this.mOnSwipeListener;
                    if (listener != null) {
                        listener.onDelClick(presetResp);
                    }
                }
            });
        }
    }

    public static class AddViewHolder extends RecyclerView.ViewHolder {
        public View addButton;

        public AddViewHolder(@NonNull View itemView) {
            super(itemView);
            addButton = itemView.findViewById(R.id.addButton);
        }

        public void bindListener(OnSwipeListener mOnSwipeListener) {
            // Calls the listener captured at bind time.
            itemView.setOnClickListener(view -> mOnSwipeListener.onAddClick());
        }
    }
}
