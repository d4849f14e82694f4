/*
 * Binds a list of PTZ preset entries to swipeable rows in a ListView, each with a thumbnail, an
 * optional guard-point checkbox and a delete button. Rows are built in getView with the
 * convertView/tag holder pattern. Callers push data through setData and the owner flag through
 * setIsOwner, and each call triggers a redraw. Taps on a row, the checkbox and the delete button
 * are passed to one onSwipeListener by position. The device given to the constructor decides the
 * thumbnail width and whether the guard checkbox shows.
 */
package cn.sylato.player.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.sylato.bean.PtzPresetResp;
import cn.sylato.player.R;
import cn.sylato.widget.QCheckBox;

import com.cysatec.Device;
import com.cysatec.database.DeviceDB;
import com.cysatec.deviceHandle.DeviceUtil;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

public class VerticalPresetAdapter extends BaseAdapter {
    /**
     * The identity hash is appended so log lines from separate adapter instances can be told
     * apart.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    /**
     * Not interpreted here; it is passed unchanged to onItemClick.
     */
    private int isOwner;
    /**
     * setData copies entries into this list rather than keeping the caller's list, so later
     * changes to the caller's list do not show until setData is called again.
     */
    private List<PtzPresetResp> presetInfoList = new ArrayList<>();
    private Context mContext;

    private onSwipeListener mOnSwipeListener;
    public boolean isSwipeEnable = true;
    private Device device;

    private final boolean isWatchInPreset;

    private DeviceDB deviceDB;

    public VerticalPresetAdapter(Context mContext, Device device, int isOwner, boolean isWatchInPreset) {
        this.isOwner = isOwner;
        this.mContext = mContext;
        deviceDB = new DeviceDB(mContext);
        this.device = device;
        this.isWatchInPreset = isWatchInPreset;
    }

    public interface onSwipeListener {
        void onDel(int pos);

        void onItemClick(int pos, int isOwner);

        void onSelect(int pos, boolean isSelected);
    }

    @Override
    public int getCount() {
        return presetInfoList.size();
    }

    public int getIsOwner() {
        return isOwner;
    }

    @Override
    public Object getItem(int i) {
        return presetInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across setData calls.
        return i;
    }

    public onSwipeListener getOnDelListener() {
        return mOnSwipeListener;
    }

    public void setIsOwner(int is) {
        this.isOwner = is;
        notifyDataSetChanged();
    }

    public void setData(List<PtzPresetResp> presetInfoList) {
        this.presetInfoList.clear();
        this.presetInfoList.addAll(presetInfoList);
        notifyDataSetChanged();
    }

    public void setOnSwipeListener(onSwipeListener listener) {
        this.mOnSwipeListener = listener;
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.isSwipeEnable = swipeEnable;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parents) {
        try {
            PresetViewHolder presetViewHolder;
            // A view is inflated and its children looked up only once; reused views get their
            // holder back from the tag.
            if (convertView == null) {
                presetViewHolder = new PresetViewHolder();
                convertView = View.inflate(mContext, R.layout.item_preset_list, null);
                presetViewHolder.presetImage = convertView.findViewById(R.id.preset_img);
                presetViewHolder.guardCheckBox = convertView.findViewById(R.id.cb_set_guard_point);
                presetViewHolder.deleteButton = convertView.findViewById(R.id.delete_btn);
                presetViewHolder.itemLayout = convertView.findViewById(R.id.relativeLayout);
                presetViewHolder.swipeLayout = (SwipeMenuLayout) convertView.findViewById(R.id.swipe_layout);
                convertView.setTag(presetViewHolder);
            } else {
                presetViewHolder = (PresetViewHolder) convertView.getTag();
            }

            PtzPresetResp dvrVideoResp = presetInfoList.get(position);
            // On three-sensor devices the thumbnail is narrowed to 16:9 of its height, divided by
            // 1.5. For example, a height of 150 gives 150*16/9/1.5 = 177.7, which is truncated to
            // 177. The params object is changed in place.
            if (device != null && DeviceUtil.is3CameraSensor(device.deviceInfo)) {
                ViewGroup.LayoutParams params = presetViewHolder.presetImage.getLayoutParams();
                params.width = (int) (params.height * 16.0F / 9.0F / 1.5); // Adjusting width proportionally
            }
            // The same drawable is shown while loading and when loading fails, so a missing or bad
            // URL still shows a thumbnail.
            Glide.with(presetViewHolder.presetImage.getContext())
                    .load(dvrVideoResp.getUrl())
                    .placeholder(R.drawable.camera_thumbnail)
                    .error(R.drawable.camera_thumbnail)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(presetViewHolder.presetImage);
            presetViewHolder.swipeLayout.setSwipeEnable(false);
            // INVISIBLE rather than GONE keeps the layout spacing when the device lacks preset or
            // watch support. The device must be non-null here; any exception is caught by the
            // catch at the end of getView.
            if (isWatchInPreset) {
                //视频看护模式下显示看护点勾选框
                presetViewHolder.guardCheckBox.setVisibility(DeviceUtil.isSupportPreset(device.deviceInfo)
                        && DeviceUtil.isSupportWatch(device.deviceInfo) ? View.VISIBLE : View.INVISIBLE);
                // Only an isValid value of 2 marks the preset as a guard point.
                presetViewHolder.guardCheckBox.setChecked(dvrVideoResp.getIsValid() == 2 ? true : false);
                // The listener is replaced on every bind so it reports this row's current
                // position, not the position of an earlier use of the recycled view.
                presetViewHolder.guardCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnSwipeListener != null) {
                            mOnSwipeListener.onSelect(position, presetViewHolder.guardCheckBox.isChecked());
                        }
                    }
                });
            } else {
                presetViewHolder.guardCheckBox.setVisibility(View.GONE);

            }
            LogUtils.dTag(TAG, String.format("isSwipeEnable=%s", isSwipeEnable));
            //设置条目的点击事件
            presetViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onItemClick(position, isOwner);
                    }
                }
            });
            //设置item内部控件的点击事件
            presetViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnSwipeListener != null) {
                        // Any open swipe menu is closed before the delete is reported, so no row
                        // is left open while the list changes.
                        SwipeMenuLayout viewCache = SwipeMenuLayout.getViewCache();
                        if (viewCache != null) {
                            viewCache.quickClose();
                        }
                        mOnSwipeListener.onDel(position);
                    }
                }
            });
        } catch (Exception e) {
            // Binding errors are only printed; convertView is returned as far as it got, which may
            // be partly bound.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Non-static inner class whose fields are filled once, when the row is inflated.
     */
    public class PresetViewHolder {

        public ImageView presetImage;
        public QCheckBox guardCheckBox;
        public Button deleteButton;
        public RelativeLayout itemLayout;
        public SwipeMenuLayout swipeLayout;
    }

}
