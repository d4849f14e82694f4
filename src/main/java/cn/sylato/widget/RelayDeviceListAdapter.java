/*
 * Shows the caller's devices as a RecyclerView list and tracks one selected row. onBindViewHolder
 * writes each row's label and highlight and wires its taps, and setSellection moves the highlight
 * by refreshing only the old and new rows. A row tap reports its position to setClickPosition, a
 * help tap to setClickHelp. The list is held by reference, so the caller must notify the adapter
 * after changing it.
 */
package cn.sylato.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cn.sylato.UBell.R;
import cn.sylato.callback.IClickPositionListener;

import com.cysatec.Device;

/**
 * The relay routers a camera can be added under: one row each with its name (else its uid) and a
 * help button; a tap selects the row. The list is the caller's, read at bind time.
 */
public class RelayDeviceListAdapter extends RecyclerView.Adapter<RelayDeviceListAdapter.ViewHolder> {
    private final Context mContext;
    private final List<Device> devList;
    private final IClickPositionListener mListener;
    /** -1 means nothing is selected. */
    private int selPosition = -1;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTv;
        public ImageView askBtn;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.tv_devices_list_name);
            askBtn = itemView.findViewById(R.id.iv_devices_item_ask);
        }
    }

    public RelayDeviceListAdapter(Context context, List<Device> devList, IClickPositionListener listener) {
        this.mContext = context;
        this.devList = devList;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.addev_ble_device_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Device dev = devList.get(position);
        // Without deviceInfo, or with an empty nickname, the row shows the uid.
        String name = dev.deviceInfo != null ? dev.deviceInfo.nickName : null;
        holder.nameTv.setText(name == null || name.isEmpty() ? dev.getUid() : name);
        // Reapplied on every bind because a recycled row may still carry another row's highlight.
        holder.itemView.setSelected(position == selPosition);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at bind time, so inserts or
            // removes since binding can't report a stale index. NO_POSITION means the row is on
            // its way out.
            int pos = holder.getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            setSellection(pos);
            if (mListener != null) mListener.setClickPosition(pos);
        });
        // The layout may lack the help icon, in which case findViewById gave null.
        if (holder.askBtn != null) {
            holder.askBtn.setOnClickListener(v -> {
                int pos = holder.getBindingAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && mListener != null) mListener.setClickHelp(pos);
            });
        }
    }

    @Override
    public int getItemCount() {
        return devList == null ? 0 : devList.size();
    }

    public void setSellection(int position) {
        int old = selPosition;
        selPosition = position;
        // Rebinds the previously selected row to clear its highlight; the bounds check skips -1
        // and positions past a shrunken list. For example, going from 2 to 5 rebinds rows 2 and 5
        // only.
        if (old >= 0 && old < getItemCount()) notifyItemChanged(old);
        if (position >= 0 && position < getItemCount()) notifyItemChanged(position);
    }

    public int getSelPositon() {
        return selPosition;
    }
}
