/*
 * RecyclerView adapter that lists devices by the first six characters of their UID, with an icon
 * loaded through Glide. It keeps its own copy of the device list plus two parallel snapshots:
 * identity keys (the truncated UID) and content keys (the icon inputs plus the full UID). setData
 * diffs these snapshots with DiffUtil, dispatches only the changes and carries the selection
 * across by key. Selection changes are notified with SELECTION_PAYLOAD, so the payload bind only
 * toggles the selected state. Every other bind is a full bind, where each holder compares the
 * image key it last loaded so an unchanged icon is not requested again.
 */
package cn.sylato.device.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import cn.sylato.bean.DeviceImageBean;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.callback.IClickPositionListener;
import cn.sylato.device.R;
import cn.sylato.util.DeviceShapeUtil;

import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class BleDeviceListAdapter extends RecyclerView.Adapter<BleDeviceListAdapter.BleDeviceViewHolder> {

    /**
     * Marker passed by setSelBleDeviceIndex. A bind whose payloads are all this object only
     * updates the selected state.
     */
    private static final Object SELECTION_PAYLOAD = new Object();
    /**
     * Returned for every changed item by setData's diff. Because it is not SELECTION_PAYLOAD, such
     * binds go through the full bind, where the image key comparison decides whether the icon
     * reloads.
     */
    private static final Object CONTENT_PAYLOAD = new Object();

    private List<Device> devList;
    Context mContext;
    private IClickPositionListener mItemListener;
    /**
     * Position in devList of the selected row, or -1 for none. setData remaps it to the selected
     * device's new position.
     */
    private int selBleDeviceIndex = -1;
    private boolean isNightMode=false;
    private String onlineName;

    public static class BleDeviceViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTv;
        public ImageView iconView;
        public ImageView askBtn;
        public RelativeLayout itemLayout;
        /**
         * The image key the icon was last loaded for. A null value, as left by recycling, forces
         * the next bind to load the icon again.
         */
        public List imageKey;
        /**
         * Glide target of the current icon request, kept so the request can be cleared on recycle
         * or before a different icon is loaded.
         */
        public CustomTarget imageTarget;

        public BleDeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTv =  itemView.findViewById(R.id.tv_devices_list_name);
            iconView =  itemView.findViewById(R.id.iv_devices_list_icon);
            askBtn =  itemView.findViewById(R.id.iv_devices_item_ask);
            itemLayout =  itemView.findViewById(R.id.ll_devices_item_view);
        }
    }

    public boolean isNightMode() {
        return isNightMode;
    }

    /**
     * Night mode is part of every image key and content key, so re-running setData on the same
     * list marks every row changed and the icons reload with the other appearance URL. Setting the
     * current value returns before doing anything.
     */
    public void setNightMode(boolean nightMode) {
        if (isNightMode == nightMode) {
            return;
        }
        isNightMode = nightMode;
        setData(devList);
    }



    @NonNull
    @Override
    public BleDeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.addev_ble_device_list_item, parent, false);
        return new BleDeviceViewHolder(view);
    }

    @Override
    public void onViewRecycled(@NonNull BleDeviceViewHolder holder) {
        // Cancels any pending request so a late result cannot land on the reused view. Clearing
        // imageKey makes the next bind load the icon afresh.
        if (holder.imageTarget != null) {
            Glide.with(holder.itemView).clear(holder.imageTarget);
            holder.imageTarget = null;
        }
        holder.imageKey = null;
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull BleDeviceViewHolder holder, int position) {
        Device dev = devList.get(position);

        
        // Cleared first so a recycled view never keeps the previous device's id when this device
        // has no info or no UID.
        holder.nameTv.setText("");

        List nextImageKey = getImageKey(dev);
        // Equal keys mean the same shape, type, 4G flag, appearance URLs and night mode, so the
        // icon already shown is left alone.
        boolean rebindImage = !Objects.equals(holder.imageKey, nextImageKey);
        if (rebindImage) {
            if (holder.imageTarget != null) {
                Glide.with(holder.itemView).clear(holder.imageTarget);
                holder.imageTarget = null;
            }
            holder.imageKey = nextImageKey;
            // The generic icon shows until one of the branches below replaces it.
            holder.iconView.setBackgroundResource(R.drawable.adddevice_icon_device_general_wifi_xegapro);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 如果需要最新的 position，使用 holder.getBindingAdapterPosition()
                int pos = holder.getBindingAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;

                setSelBleDeviceIndex(pos);
                if(mItemListener!=null){
                    mItemListener.setClickPosition(pos);
                }
            }
        });

        holder.itemView.setSelected(position == selBleDeviceIndex);

        if(null!=dev && null!=dev.deviceInfo){
            String mdevId;
            mdevId = dev.getUid();
            if(null != mdevId){
                // For example, the UID "ABCDEF123" is shown as "ABCDEF", which is the same form
                // snapshotDeviceKeys uses as the identity key.
                if(mdevId.length()>6){
                    mdevId = mdevId.substring(0,6);
                }
                holder.nameTv.setText(mdevId);
            }
        }
        // The icon source is tried in this order: the drawable for an explicit shape_id, then the
        // appearance URL, then the default shape for the device type, then fixed fallback images.
        if (rebindImage && dev != null && dev.deviceInfo != null) {
            Drawable shapeDrawable = null;
            if (dev.deviceInfo.shape_id!=null){
                try {
                    // A shape_id that is not a number throws here; the exception is printed and
                    // the URL path is used instead.
                    int shape =Integer.parseInt(dev.deviceInfo.shape_id);
                    shapeDrawable = DeviceShapeUtil.getDeviceImageUrlWithShapeId(mContext, shape);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            if (shapeDrawable !=null ){
                holder.iconView.setBackgroundColor(Color.TRANSPARENT);
                // The shape drawable is scaled to fit inside 420 by 420 pixels.
                RequestBuilder<Drawable> requestBuilder = Glide.with(mContext).load(shapeDrawable);
                requestBuilder = requestBuilder.override(picWidth, picHeigth);
                requestBuilder = requestBuilder.fitCenter();
                CustomTarget imageTarget =  requestBuilder.placeholder(R.drawable.adddevice_icon_device_general_wifi_xegapro)
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition transition) {
                                holder.iconView.setBackground(resource);
                            }
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                holder.iconView.setBackground(placeholder);
                            }
                        });
                holder.imageTarget = imageTarget;
            }else{
                String url ;
                DeviceImageBean imageBean = dev.deviceInfo.imageAppearance;

                // The URL path is used only when a light appearance URL exists; in night mode the
                // dark URL replaces it.
                if(null != imageBean && null != imageBean.appearance_light){
                    url = imageBean.appearance_light;
                    if(isNightMode ){
                        url = imageBean.appearance_dard;
                    }
                    holder.iconView.setBackgroundColor(Color.TRANSPARENT);
                    try
                    {
                        RequestBuilder<Drawable> requestBuilder = Glide.with(mContext).load(url);
                        // The generic icon serves as both placeholder and error image, and the
                        // disk cache keeps the decoded resource.
                        requestBuilder = requestBuilder.placeholder(R.drawable.adddevice_icon_device_general_wifi_xegapro)
                                .error(R.drawable.adddevice_icon_device_general_wifi_xegapro)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .override(picWidth, picHeigth)
                                .centerCrop();
                        // The target writes the background rather than the image source, so each
                        // callback, including start and failure, sets the background directly.
                        CustomTarget imageTarget =  requestBuilder.into(new CustomTarget<Drawable>() {
                            @Override
                            public void onLoadStarted(@Nullable Drawable placeholder) {
                                holder.iconView.setBackground(placeholder);
                            }
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                holder.iconView.setBackground(errorDrawable);
                            }
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition transition) {
                                holder.iconView.setBackground(resource);
                            }
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                holder.iconView.setBackground(placeholder);
                            }
                        });
                        holder.imageTarget = imageTarget;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else{
                    int shapeId = DeviceShapeUtil.getDefaultDevicehapeId(dev.deviceInfo.deviceType);
                    Drawable defaultShapeDrawable = DeviceShapeUtil.getDeviceImageUrlWithShapeId(mContext,shapeId);
                    // The default shape is used only when its id is positive and resolves to a
                    // drawable.
                    if(shapeId > 0 && defaultShapeDrawable != null){
                        holder.iconView.setBackgroundColor(Color.TRANSPARENT);
                        RequestBuilder<Drawable> requestBuilder = Glide.with(mContext).load(defaultShapeDrawable);
                        requestBuilder = requestBuilder.override(picWidth, picHeigth);
                        requestBuilder =  requestBuilder.fitCenter();
                        CustomTarget imageTarget  = requestBuilder.placeholder(R.drawable.adddevice_icon_device_general_wifi_xegapro).into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition transition) {
                                holder.iconView.setBackground(resource);
                            }
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                holder.iconView.setBackground(placeholder);
                            }
                        });
                        holder.imageTarget = imageTarget;
                    }else{
                        if(DeviceUtil.isRelayRouter(dev.deviceInfo.deviceType)){
                            holder.iconView.setBackgroundResource(R.drawable.add_t32_relay_router_nm_1);
                        }else if(dev.deviceInfo.deviceType == 35){
                            holder.iconView.setBackgroundResource(R.drawable.add_t32_relay_camera_ahead);
                        } else{
                            holder.iconView.setBackgroundResource(DeviceShapeUtil.getDefaultPicIdWithFourGType(dev.deviceInfo.is4GDevice));
                        }
                    }
                }
            }
        }

        // Works like the row click, but reports through setClickHelp instead of setClickPosition.
        holder.askBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getBindingAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;

                setSelBleDeviceIndex(pos);
                if(mItemListener!=null){
                    mItemListener.setClickHelp(pos);
                }

            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull BleDeviceViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Selection-only payloads just toggle the selected state
        if (payloads.isEmpty() || Collections.frequency(payloads, SELECTION_PAYLOAD) != payloads.size()) {
            onBindViewHolder(holder, position);
            return;
        }
        holder.itemView.setSelected(position == selBleDeviceIndex);
    }

    /**
     * Copies the list and takes both key snapshots, so the first setData has an old state to diff
     * against. devList must not be null.
     */
    public BleDeviceListAdapter(@NonNull Context ctx, List<Device> devList, IClickPositionListener listener) {
        this.mContext = ctx;
        this.devList = new ArrayList<>(devList);
        deviceKeys = snapshotDeviceKeys(this.devList);
        contentKeys = snapshotContentKeys(this.devList);
        mItemListener = listener;
    }

    @Override
    public int getItemCount() {
        return this.devList == null ? 0 : this.devList.size();
    }

    public int getSelBleDeviceIndex() {
        return selBleDeviceIndex;
    }

    /**
     * Every icon request is sized to 420 by 420 pixels.
     */
    private final int picWidth = 420;
    private final int picHeigth = 420;

    /**
     * Identity key of each row, parallel to devList: the UID cut to at most six characters, or
     * null.
     */
    private List<String> deviceKeys;
    /**
     * Content key of each row, parallel to devList: the image key plus the full UID.
     */
    private List<List<Object>> contentKeys;

    /**
     * Builds a six-element list of everything that decides the icon. Equal lists mean the same
     * icon would be produced, and a null device or null info yields nulls plus the night mode
     * flag.
     */
    private List<Object> getImageKey(Device dev) {
        DeviceInfo deviceInfo = dev == null ? null : dev.deviceInfo;
        DeviceImageBean imageBean = deviceInfo == null ? null : deviceInfo.imageAppearance;
        return Arrays.asList(
                deviceInfo == null ? null : deviceInfo.shape_id,
                deviceInfo == null ? null : deviceInfo.deviceType,
                deviceInfo == null ? null : deviceInfo.is4GDevice,
                imageBean == null ? null : imageBean.appearance_light,
                imageBean == null ? null : imageBean.appearance_dard,
                isNightMode
        );
    }

    private List<List<Object>> snapshotContentKeys(List<Device> list) {
        List<List<Object>> keys = new ArrayList<>(list.size());
        for (Device dev : list) {
            // Copied into an ArrayList because the fixed-size list from Arrays.asList cannot take
            // the extra element.
            List<Object> key = new ArrayList<>(getImageKey(dev));
            key.add(dev == null ? null : dev.getUid());
            keys.add(key);
        }
        return keys;
    }

    private List<String> snapshotDeviceKeys(List<Device> list) {
        List<String> keys = new ArrayList<>(list.size());
        for (Device dev : list) {
            String mdevId = dev == null ? null : dev.getUid();
            // Two UIDs that share their first six characters produce equal keys, so they count as
            // the same item for diffing and for restoring the selection.
            keys.add(mdevId == null ? null : mdevId.substring(0, Math.min(6, mdevId.length())));
        }
        return keys;
    }

    public void setData(List<Device> newTp) {
        // The caller's list is copied, so later changes to it do not reach the adapter without
        // another setData.
        List<Device> newList = new ArrayList<>(newTp);
        List<String> oldKeys = deviceKeys;
        List<String> newKeys = snapshotDeviceKeys(newList);
        List<List<Object>> oldContentKeys = contentKeys;
        List<List<Object>> newContentKeys = snapshotContentKeys(newList);
        // The selection is remembered by its identity key before the lists are swapped.
        String selectedKey = selBleDeviceIndex >= 0 && selBleDeviceIndex < oldKeys.size()
                ? oldKeys.get(selBleDeviceIndex)
                : null;
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldKeys.size();
            }

            @Override
            public int getNewListSize() {
                return newKeys.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return Objects.equals(oldKeys.get(oldItemPosition), newKeys.get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return Objects.equals(oldContentKeys.get(oldItemPosition), newContentKeys.get(newItemPosition));
            }

            @Nullable
            @Override
            public Object getChangePayload(int oldItemPosition, int newItemPosition) {
                return CONTENT_PAYLOAD;
            }
        });
        // The new state is installed before dispatching, so binds triggered by the dispatched
        // notifications read the new list and the remapped selection.
        this.devList = newList;
        deviceKeys = newKeys;
        contentKeys = newContentKeys;
        // For example, if the selected key "ABCDEF" moves from old position 2 to new position 0,
        // the selection becomes 0; if the key is gone, it becomes -1. indexOf picks the first
        // match.
        selBleDeviceIndex = selectedKey == null ? -1 : newKeys.indexOf(selectedKey);
        diffResult.dispatchUpdatesTo(this);
    }

    public void setSelBleDeviceIndex(int newIndex) {
        Log.i("AddMain", "setSelBleDeviceIndex position: " + newIndex + ",selBleDeviceIndex=" + selBleDeviceIndex);

        // Clamped into range: with 5 items, -3 becomes 0 and 9 becomes 4. With no items the index
        // ends at -1, so the method returns early when nothing is selected.
        if (newIndex < 0) newIndex = 0;
        if (newIndex > getItemCount() - 1) newIndex = getItemCount() - 1;
        if (newIndex == selBleDeviceIndex) return;

        int oldIndex = selBleDeviceIndex;
        selBleDeviceIndex = newIndex;

        // The old row is refreshed only if it still exists. Both notifications use
        // SELECTION_PAYLOAD, so only the selected state is rebound.
        if (oldIndex >= 0 && oldIndex < getItemCount()) {
            notifyItemChanged(oldIndex, SELECTION_PAYLOAD);
        }
        if (newIndex >= 0) {
            notifyItemChanged(newIndex, SELECTION_PAYLOAD);
        }
    }

    public static Object getContentPayload() {
        return CONTENT_PAYLOAD;
    }
}
