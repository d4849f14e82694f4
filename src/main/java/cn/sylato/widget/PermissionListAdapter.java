/*
 * Holds the permission rows from setData and the checked ids, as strings, from setPermissionState.
 * getView draws each row from both and flips its id on a tap, and getPermission reads the checked
 * ids back in row order. Ids are compared as String.valueOf(getId()), so the state string must use
 * that text form. Rows named ptz are hidden but still counted when DeviceManagerment reports the
 * device's ptz as 0.
 */
package cn.sylato.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.sylato.bean.json.ShareJsonBean;
import cn.sylato.callback.OnItemCheckListener;
import cn.sylato.home.R;
import cn.sylato.home.databinding.ItemSharePermissionListBinding;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;

import java.util.ArrayList;
import java.util.List;

/**
 * The permissions a shared user may have on a device, one row each with a check mark. The state
 * is the comma-joined ids of the checked permissions ("1,2,4"), as the share screens store and
 * send it. A device without pan-tilt keeps the pan-tilt row but hides it.
 */
public class PermissionListAdapter extends BaseAdapter {
    /**
     * Compared with the row's name ignoring case, so "PTZ" and "Ptz" both match.
     */
    private static final String PTZ_PERMISSION = "ptz";

    private final Context mContext;
    private final OnItemCheckListener onItemCheckListener;
    /**
     * Filled by setData from a copy of the caller's list, so later changes to that list do not
     * reach the adapter.
     */
    private final List<ShareJsonBean.SharePermission.Result.Data> permissionList = new ArrayList<>();
    /**
     * May hold ids that no row has; getPermission drops them.
     */
    private final List<String> checkedIds = new ArrayList<>();
    private boolean hidePtz;

    public PermissionListAdapter(Context context) {
        this(context, null);
    }

    /**
     * The listener hears each tap that checks or unchecks a row, after the state has changed.
     */
    public PermissionListAdapter(Context context, OnItemCheckListener onItemCheckListener) {
        this.mContext = context;
        this.onItemCheckListener = onItemCheckListener;
    }

    public void setData(List<ShareJsonBean.SharePermission.Result.Data> list, String uid) {
        permissionList.clear();
        if (list != null) {
            permissionList.addAll(list);
        }
        Device device = uid == null ? null : DeviceManagerment.getDevice(uid);
        // An unknown uid or device leaves the pan-tilt row shown; only a known device with ptz 0
        // hides it.
        hidePtz = device != null && device.deviceInfo.ptz == 0;
        notifyDataSetChanged();
    }

    public void setPermissionState(String state) {
        checkedIds.clear();
        if (!TextUtils.isEmpty(state)) {
            // " 1, ,4," splits into " 1", " " and "4" because split drops the trailing empty
            // piece. After trimming and skipping blanks, 1 and 4 are checked.
            for (String id : state.split(",")) {
                if (!TextUtils.isEmpty(id.trim())) {
                    checkedIds.add(id.trim());
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * The ids of the checked permissions, in list order.
     */
    public List<String> getPermission() {
        List<String> result = new ArrayList<>();
        for (ShareJsonBean.SharePermission.Result.Data data : permissionList) {
            String id = String.valueOf(data.getId());
            // Order follows the rows, not the state string. With state "4,1" and rows 1, 2, 4 the
            // result is [1, 4].
            if (checkedIds.contains(id)) {
                result.add(id);
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        return permissionList.size();
    }

    @Override
    public Object getItem(int position) {
        return permissionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemSharePermissionListBinding holder;
        if (convertView == null) {
            holder = ItemSharePermissionListBinding.inflate(LayoutInflater.from(mContext), parent, false);
            convertView = holder.getRoot();
            convertView.setTag(holder);
        } else {
            holder = (ItemSharePermissionListBinding) convertView.getTag();
        }
        ShareJsonBean.SharePermission.Result.Data data = permissionList.get(position);
        String id = String.valueOf(data.getId());
        boolean isPtz = PTZ_PERMISSION.equalsIgnoreCase(data.getName());
        // A hidden row stays in the count and keeps its check state, so getPermission can still
        // return the pan-tilt id.
        holder.rlPermissionItem.setVisibility(hidePtz && isPtz ? View.GONE : View.VISIBLE);
        holder.tvPermissionName.setText(data.getName());
        boolean checked = checkedIds.contains(id);
        holder.ivPermissionSellect.setImageResource(checked ? R.drawable.comm_ic_select_check : R.drawable.common_unselected);
        // The listener is set again on every bind with this row's id and position, so a recycled
        // view always flips the row it now shows.
        holder.rlPermissionItem.setOnClickListener(v -> {
            // remove returns true when the id was checked, so nowChecked is its negation. A newly
            // checked id goes to the end, which getPermission's row order makes harmless.
            boolean nowChecked = !checkedIds.remove(id);
            if (nowChecked) {
                checkedIds.add(id);
            }
            notifyDataSetChanged();
            // The listener is called after the state changes, so getPermission already gives the
            // new set inside it.
            if (onItemCheckListener != null) {
                onItemCheckListener.onItemCheck(v, position, nowChecked);
            }
        });
        return convertView;
    }
}
