/*
 * Lists devices in a RecyclerView. Each row shows the first six characters of the device uid, a
 * repair button that is shown only in repair mode, and an icon. The icon is picked through a chain
 * of fallbacks: a drawable for the parsed shape id, then a light or dark appearance URL, then the
 * default shape for the device type, then fixed drawables. Glide loads each icon into a
 * CustomTarget kept on the holder. The holder also keeps a key of every field that affects the
 * icon, so a rebind reloads only when that key changes, and recycling cancels any pending load.
 * One selected row is tracked in selPositon, and setSellection changes it through payload-only
 * rebinds. Clicks are reported to an IClickPositionListener.
 */
package cn.sylato.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.sylato.UBell.R;
import cn.sylato.bean.DeviceImageBean;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.callback.IClickPositionListener;
import cn.sylato.util.DeviceShapeUtil;

import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class BleRepareDeviceListAdapter extends RecyclerView.Adapter<BleRepareDeviceListAdapter.DeviceViewHolder> {
    /**
     * Marker object passed to notifyItemChanged. The three-argument onBindViewHolder finds it with
     * contains, which compares by identity, and then only toggles the selected state instead of
     * rebinding the whole row.
     */
    private static final Object SELECTION_PAYLOAD = new Object();
    private String onlineName;
    private Context mContext;
    private List<Device> devList;
    /**
     * -1 means no row is selected.
     */
    private int selPositon = -1;
    private IClickPositionListener mItemListener;
    private boolean isNightMode = false;
    /**
     * The 420 default is replaced in the constructor by the dp_200 dimension, in pixels.
     */
    private int iconWidth = 420;
    private boolean isRepairDevice = false;

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.addev_dialog_ble_list_item, parent, false);
        return new DeviceViewHolder(inflate);
    }

    @Override
    public void onViewRecycled(@NonNull DeviceViewHolder holder) {
        // Cancels a pending Glide load so it cannot set a background on a view that now shows
        // another device. Clearing imageKey makes the next bind reload the icon.
        if (holder.imageTarget != null) {
            Glide.with(holder.itemView).clear(holder.imageTarget);
            holder.imageTarget = null;
        }
        holder.imageKey = null;
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        Device device = devList.get(position);
        // The position is read when the click happens, not captured from position, because the
        // item may have moved since binding. NO_POSITION means the item is being removed.
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getBindingAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            if (mItemListener != null) {
                mItemListener.setClickPosition(adapterPosition);
            }

            // In repair mode a click is only reported; the selection stays where it is.
            if (!isRepairDevice) {
                setSellection(adapterPosition);
            }

        });
        if (getSelPositon() == position) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }

        if (holder.repairView != null) {
            if (isRepairDevice) {
                holder.repairView.setVisibility(View.VISIBLE);
            } else {
                holder.repairView.setVisibility(View.GONE);
            }
        }

        // The name is cleared first, so a null device or a null uid does not keep the previous
        // row's text.
        holder.nameView.setText("");
        List<Object> imageKey = getImageKey(device);
        // Binding the same device again gives an equal key, so the current image and target stay
        // as they are. A different uid, shape, type, appearance URL or night-mode flag changes the
        // key. The old load is then cleared and relay_camera_black shows until the new icon
        // arrives.
        boolean iconKeyChanged = !Objects.equals(holder.imageKey, imageKey);
        if (iconKeyChanged) {
            if (holder.imageTarget != null) {
                Glide.with(holder.itemView).clear(holder.imageTarget);
                holder.imageTarget = null;
            }
            holder.imageKey = imageKey;
            holder.iconView.setBackgroundResource(R.drawable.relay_camera_black);
        }
        DeviceInfo deviceInfo = null;
        DeviceImageBean imageAppearance;
        if (device != null) {
            String uid = device.getUid();
            if (uid != null) {
                // Example: "ABCDEFGH12" becomes "ABCDEF"; a uid of six characters or fewer is
                // shown whole.
                if (uid.length() > 6) {
                    uid = uid.substring(0, 6);
                }
                holder.nameView.setText(uid);
            }


            // Glide加载和设置背景
            if (iconKeyChanged && (deviceInfo = device.deviceInfo) != null) {
                String shapeIdStr = deviceInfo.shape_id;
                Drawable image = null;
                if (shapeIdStr != null) {
                    try {
                        // A non-numeric shape_id throws NumberFormatException. It is caught, image
                        // stays null, and the appearance branch is used instead.
                        int shapeId = Integer.parseInt(shapeIdStr);
                        image = DeviceShapeUtil.getDeviceImageUrlWithShapeId(mContext, shapeId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // 解析异常不影响使用
                    }

                }
                if (image != null) {
                    holder.iconView.setBackgroundColor(Color.TRANSPARENT);
                    // Loads the local shape drawable, scaled to fit a square iconWidth on each
                    // side.
                    Glide.with(mContext)
                            .load(image)
                            .override(iconWidth, iconWidth)
                            .fitCenter()
                            .placeholder(R.drawable.adddevice_icon_device_general_wifi_xegapro)
                            .into(holder.imageTarget = new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    showDrawable(resource, transition);
                                }

                                private void showDrawable(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    holder.iconView.setBackground(resource);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                    holder.iconView.setBackground(placeholder);
                                }


                            });
                } else {
                    deviceInfo = device.deviceInfo;
                    imageAppearance = deviceInfo.imageAppearance;
                    // Both the URL and the branch below require appearance_light to be non-null. A
                    // device with only appearance_dard therefore falls to the default-shape
                    // branch, even in night mode.
                    String imageUrl = imageAppearance != null && imageAppearance.appearance_light != null
                            ? (isNightMode() ? imageAppearance.appearance_dard : imageAppearance.appearance_light) : null;

                    if (imageAppearance != null && imageAppearance.appearance_light != null) {
                        holder.iconView.setBackgroundColor(Color.TRANSPARENT);
                        try {
                            Glide.with(mContext)
                                    .load(imageUrl)
                                    .placeholder(R.drawable.relay_camera_black)
                                    .error(R.drawable.relay_camera_black)
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .override(iconWidth, iconWidth)
                                    .centerCrop()
                                    .into(holder.imageTarget = new CustomTarget<Drawable>() {
                                        // The target sets backgrounds rather than the image
                                        // source, so it must apply the placeholder and error
                                        // drawables itself.
                                        @Override
                                        public void onLoadStarted(@Nullable Drawable placeholder) {
                                            holder.iconView.setBackground(placeholder);
                                        }

                                        @Override
                                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                            holder.iconView.setBackground(errorDrawable);
                                        }

                                        @Override
                                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                            showDrawable(resource, transition);
                                        }

                                        private void showDrawable(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                            holder.iconView.setBackground(resource);
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {
                                            holder.iconView.setBackground(placeholder);
                                        }


                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Fallback to the default shape for the device type. It is used only when
                        // the id is positive and a drawable exists for it.
                        int deviceTypeShapeId = DeviceShapeUtil.getDefaultDevicehapeId(deviceInfo.deviceType);
                        Drawable deviceShapeDefPicId = DeviceShapeUtil.getDeviceImageUrlWithShapeId(mContext, deviceTypeShapeId);
                        if (deviceTypeShapeId > 0 && deviceShapeDefPicId != null) {
                            holder.iconView.setBackgroundColor(Color.TRANSPARENT);
                            Glide.with(mContext)
                                    .load(deviceShapeDefPicId)
                                    .override(iconWidth, iconWidth)
                                    .fitCenter()
                                    .placeholder(R.drawable.adddevice_icon_device_general_wifi_xegapro)
                                    .into(holder.imageTarget = new CustomTarget<Drawable>() {
                                        @Override
                                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                            showDrawable(resource, transition);
                                        }

                                        private void showDrawable(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                            holder.iconView.setBackground(resource);
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {
                                            holder.iconView.setBackground(placeholder);
                                        }


                                    });
                        } else if (DeviceUtil.isRelayRouter(deviceInfo.deviceType)) {
                            //WiFi中继
                            holder.iconView.setBackgroundResource(R.drawable.add_t32_relay_router_nm_1);
                        } else if (deviceInfo.deviceType == 35) {
                            holder.iconView.setBackgroundResource(R.drawable.add_t32_relay_camera_ahead);
                        } else {
                            // Last fallback: the drawable is chosen from the device's 4G flag.
                            holder.iconView.setBackgroundResource(DeviceShapeUtil.getDefaultPicIdWithFourGType(device.deviceInfo.is4GDevice));
                        }
                    }
                }


            } else if (iconKeyChanged) {
                holder.iconView.setBackgroundResource(R.drawable.relay_camera_black);
            }

        }


        // The repair click sends the current position to setClickHelp. The listener is attached
        // even when the repair icon is hidden.
        holder.repairView.setOnClickListener(v -> {
            int adapterPosition = holder.getBindingAdapterPosition();

            if (mItemListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                mItemListener.setClickHelp(adapterPosition);
            }

        });

    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Glide-style merged payloads: any bind that lacks the selection marker, including one
        // with other payloads, falls back to the full bind.
        if (payloads.isEmpty() || !payloads.contains(SELECTION_PAYLOAD)) {
            onBindViewHolder(holder, position);
            return;
        }

        // This is a partial update only for selection state
        holder.itemView.setSelected(position == selPositon);
    }

    /**
     * Besides the row views, the holder keeps imageKey, the key of the icon last requested, and
     * imageTarget, the live Glide target, or null when no load is pending.
     */
    public static class DeviceViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView iconView;
        public ImageView repairView;
        public List imageKey;
        public CustomTarget imageTarget;


        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_devices_list_name);
            iconView = itemView.findViewById(R.id.iv_devices_list_icon);
            repairView = itemView.findViewById(R.id.iv_devices_item_repair);
        }
    }

    public BleRepareDeviceListAdapter(@NonNull Context context, List<Device> dataList, IClickPositionListener itemListener, boolean isRepairsDevice) {
        mContext = context;
        devList = dataList;
        mItemListener = itemListener;
        // getDimension returns pixels as a float, and the cast truncates it.
        iconWidth = (int) context.getResources().getDimension(R.dimen.dp_200);
        isRepairDevice = isRepairsDevice;

    }

    /**
     * Arrays.asList accepts null elements, and List.equals compares element by element. Two
     * devices with the same uid, shape, type, 4G flag, appearance URLs and night-mode flag
     * therefore produce equal keys.
     */
    private List<Object> getImageKey(Device device) {
        DeviceInfo deviceInfo = device == null ? null : device.deviceInfo;
        DeviceImageBean deviceImageBean = deviceInfo == null ? null : deviceInfo.imageAppearance;
        return Arrays.asList(
                device == null ? null : device.getUid(),
                deviceInfo == null ? null : deviceInfo.shape_id,
                deviceInfo == null ? null : deviceInfo.deviceType,
                deviceInfo == null ? null : deviceInfo.is4GDevice,
                deviceImageBean == null ? null : deviceImageBean.appearance_light,
                deviceImageBean == null ? null : deviceImageBean.appearance_dard,
                isNightMode
        );
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return devList == null ? 0 : devList.size();
    }

    public int getSelPositon() {
        return selPositon;
    }

    public boolean isNightMode() {
        return isNightMode;
    }

    public boolean isRepairDevice() {
        return isRepairDevice;
    }

    /**
     * An index outside 0..count-1 refreshes everything. With 5 items, -1 or 5 calls
     * notifyDataSetChanged, while 3 calls notifyItemChanged(3), which is a full rebind of that row
     * without the selection payload.
     */
    public void reflashNotifyIndex(int index) {
        if (index < 0 || index > getItemCount() - 1) {
            notifyDataSetChanged();
        } else {

            notifyItemChanged(index);
        }
    }

    @SuppressLint({"NotifyDataSetChanged"})
    public void setData(List<Device> list) {
        // Keeps the caller's list reference. selPositon is not reset, so the same index stays
        // selected in the new data.
        this.devList = list;
        notifyDataSetChanged();
    }

    /**
     * No notify call is made; the new flag enters the image key and the URL choice on the next
     * bind.
     */
    public void setNightMode(boolean isNightMode) {
        this.isNightMode = isNightMode;
    }

    /**
     * No notify call is made; repair visibility and click behaviour change only when rows are
     * bound again.
     */
    public void setRepairDevice(boolean repairDevice) {
        isRepairDevice = repairDevice;
    }

    /**
     * Positions above the last index are clamped. With 5 items, 7 becomes 4; with an empty list it
     * becomes -1, which clears the selection. Negative values are stored unchanged without
     * notifying a new row. The old row is refreshed only if it differs and is still in range, and
     * the new row is refreshed whenever it is not negative.
     */
    public void setSellection(int position) {
        if (position > getItemCount() - 1) {
            position = getItemCount() - 1;
        }

        int oldSelPosition = selPositon;
        if (position != oldSelPosition) {
            if (oldSelPosition >= 0 && oldSelPosition < getItemCount()) {
                notifyItemChanged(oldSelPosition, SELECTION_PAYLOAD);
            }
        }

        selPositon = position;
        if (position >= 0) {
            notifyItemChanged(position, SELECTION_PAYLOAD);
        }
    }

}
