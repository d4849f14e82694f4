/*
 * RecyclerView adapter that lists relay cameras by nickname, each with a remove button. setData
 * replaces the contents of the adapter's own list and refreshes every row. The remove button is
 * shown only when the user owns the router and the list is not opened from the camera player. Both
 * flags are set through setters that do not notify, so they take effect at the next bind. Remove
 * clicks go to the SellectItemClickListener with the row position.
 */
package cn.sylato.device.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.sylato.bean.DeviceInfo;
import cn.sylato.callback.SellectItemClickListener;
import cn.sylato.device.R;

import com.cysatec.Device;

import java.util.ArrayList;
import java.util.List;

public class CameraListAdapter extends RecyclerView.Adapter<CameraListAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Owned by the adapter and never replaced; setData swaps its contents. It starts empty, so the
     * list shows no rows until data arrives.
     */
    private List<Device> cameraLists = new ArrayList<>();
    private int selPositon = -1 ;
    /**
     * By default the remove button is shown until a setter says otherwise.
     */
    private boolean isOwnerRouter = true;
    private String onlineName;
    private boolean isFromCameraPlayer = false;

    private SellectItemClickListener mListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTv;
        public ImageView removeBtn;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTv =  itemView.findViewById(R.id.tv_camera_name);
            removeBtn =  itemView.findViewById(R.id.iv_remove_camera);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.item_relay_camera_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Device dev = cameraLists.get(position);
        String name = "";

        // The nickname is used only when the device, its UID and its info are all present. In
        // every other case, including a null nickname, the row shows an empty string.
        if(null!=dev && null != dev.getUid() && null!=dev.deviceInfo){
            name = dev.deviceInfo.nickName;
            if(name == null)
                name ="";
        }

        holder.nameTv.setText(name);
        holder.removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured at this bind is passed as both of the listener's index
                // arguments.
                if (mListener != null)
                    mListener.clickButton(view,position,position);
            }
        });

        if(isOwnerRouter &&!isFromCameraPlayer){
            holder.removeBtn.setVisibility(View.VISIBLE);
        }else{
            holder.removeBtn.setVisibility(View.GONE);
        }
    }

    public CameraListAdapter(Context context, SellectItemClickListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        return this.cameraLists == null ? 0 : this.cameraLists.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<Device>  newTp) {

        // Contents are copied in place rather than keeping the caller's list; newTp must not be
        // null.
        cameraLists.clear();
        cameraLists.addAll(newTp);

        notifyDataSetChanged();
    }

    /**
     * Does not notify, so call it before data is set or rows are bound for the button visibility
     * to change.
     */
    public void setDevicePlayerFrom(boolean isCamPlayer) {
        isFromCameraPlayer = isCamPlayer;
    }

    public void setDeviceShareOwner(boolean isRouterOwner) {
        isOwnerRouter = isRouterOwner;
    }
}
