/*
 * Feeds an expandable list in which each group is one friend and each friend's children are a
 * flattened sequence of shared devices, with every device followed by those of its sub-cameras
 * that have both a name and a uid. getChildrenCount and getChild walk that sequence the same way,
 * so the two must change together. getChild turns a sub-camera into a new ShareDevices entry with
 * status -1, which getChildView reads as a label-only row. Row clicks are forwarded to the
 * onSwipeListener set through setOnDelListener, and setData replaces the friend list and refreshes
 * the view.
 */
package cn.sylato.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.bean.json.FriendJsonBean;
import cn.sylato.util.StringUtils;

import com.blankj.utilcode.util.LogUtils;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

public class FriendExpandListAdapter extends BaseExpandableListAdapter {

    /**
     * The adapter owns this list and setData refills it in place; the field is never reassigned,
     * so the reference handed out by getData stays the one the adapter reads.
     */
    private List<FriendJsonBean.Friend> friendLists=new ArrayList<FriendJsonBean.Friend>();
    private Context mContext;

    private onSwipeListener mOnSwipeListener;

    /**
     * Compared with a device's is_orig value: 1 marks a device this user shares out, and any other
     * value takes the incoming-share branch in getChildView.
     */
    private final int IS_OWNER=1;
    private final int IS_SHARED=2;
    /**
     * Status of an incoming share that still waits for the user's answer; getChildView shows the
     * accept and cancel layout only for this value.
     */
    private final int STATE_WAITE=0;
    private final int STATE_CONFIRM=1;

    /**
     * Caches the group row's child views, so each inflated row looks them up once and not on every
     * bind.
     */
    public class GroupViewHolder {

        public View itemView;
        public TextView nameText;
        public TextView idText;
        public Button deleteButton;
        public ImageView arrowImage;
        public SwipeMenuLayout swipeLayout;
        public RelativeLayout rootLayout;
        public ImageView friendIcon;

        public GroupViewHolder(View itemView) {
            this.itemView = itemView;
            nameText = (TextView) itemView.findViewById(R.id.name_tv);
            idText = (TextView) itemView.findViewById(R.id.id_tv);
            deleteButton = (Button) itemView.findViewById(R.id.delete_btn);
            arrowImage = (ImageView) itemView.findViewById(R.id.arrow_img);
            swipeLayout = (SwipeMenuLayout) itemView.findViewById(R.id.sm_layout);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.root_layout);
            friendIcon = (ImageView) itemView.findViewById(R.id.friend_icon);
        }
    }

    /**
     * Caches the child row's views; getChildView shows or hides shareOutLayout and shareInLayout
     * as a whole, depending on share direction and status.
     */
    public class ChildViewHolder {

        public TextView sharePermissionText;
        public TextView deviceNameText;
        public TextView shareTypeText;

        public LinearLayout shareOutLayout;
        public LinearLayout shareInLayout;

        public TextView shareInAcceptedText;

        public TextView shareInAcceptText;

        public TextView shareInCancelText;

        public TextView shareOutCancelText;

        public ChildViewHolder(View itemView) {
            sharePermissionText = (TextView) itemView.findViewById(R.id.share_out_permission_tv);
            deviceNameText = (TextView) itemView.findViewById(R.id.device_name_tv);
            shareTypeText = (TextView) itemView.findViewById(R.id.share_type_tv);
            shareOutLayout = (LinearLayout) itemView.findViewById(R.id.share_out_ll);
            shareInLayout = (LinearLayout) itemView.findViewById(R.id.share_in_ll);
            shareInAcceptedText = (TextView) itemView.findViewById(R.id.share_in_accepted_tv);
            shareInAcceptText = (TextView) itemView.findViewById(R.id.share_in_accept_tv);
            shareInCancelText = (TextView) itemView.findViewById(R.id.share_in_cancel_tv);
            shareOutCancelText = (TextView) itemView.findViewById(R.id.share_out_cancel_tv);
        }
    }

    public FriendExpandListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * 获取指定组中的指定子元素数据。
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Walks the group's devices while index tracks the flat child position: a device takes the
        // current index, then each valid sub-camera takes the next one. Example: device A with
        // sub-cameras s1 and s2, then device B, gives A=0, s1=1, s2=2, B=3. A position past the
        // end, an empty group or any exception yields null.
        try {
            if (friendLists != null && groupPosition < friendLists.size()){
                FriendJsonBean.Friend friend = friendLists.get(groupPosition);
                if (friend == null || friend.getShare_devices() == null || friend.getShare_devices().isEmpty()) {
                    return null;
                }
                List<FriendJsonBean.ShareDevices> shareDevices = friend.getShare_devices();
                int index = 0;
                for (int i = 0; i < shareDevices.size(); i++) {
                    FriendJsonBean.ShareDevices device = shareDevices.get(i);
                    // Checked before the sub-cameras so that a device always precedes its own
                    // sub-cameras.
                    if (childPosition == index) {
                        return device;
                    }
                    if (device != null && device.getZj_children_devices() != null && !device.getZj_children_devices().isEmpty()) {
                        try {
                            for (int j = 0; j < device.getZj_children_devices().size(); j++) {
                                FriendJsonBean.ShareZjDevice zjDevice = device.getZj_children_devices().get(j);
                                // Must match the filter in getChildrenCount, because a sub-camera
                                // without a name or uid takes no position there either.
                                if (zjDevice != null && zjDevice.getName() != null && zjDevice.getDevice_uid() != null) {
                                    index++;
                                    if (index == childPosition) {
                                        LogUtils.dTag("Friend","子摄像头 index："+index +",childPosition="+childPosition+","+zjDevice.getName()+",uid="+zjDevice.getDevice_uid());
                                        // Builds a fresh entry instead of returning the
                                        // sub-camera, copying the parent's share id, uuid and
                                        // is_orig; status -1 makes getChildView show only the
                                        // share-type label.
                                        FriendJsonBean.ShareDevices sonDevice = new FriendJsonBean.ShareDevices();
                                        sonDevice.zj_children_devices = null;
                                        sonDevice.setDevice_uid(zjDevice.getDevice_uid());
                                        sonDevice.setName(zjDevice.getName());
                                        sonDevice.setId(device.getId());
                                        sonDevice.setUuid(device.getUuid());
                                        sonDevice.setStatus(-1);
                                        sonDevice.setIs_orig(device.getIs_orig());
                                        return sonDevice;
                                    }
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // Moves past the device's last sub-camera to the next device's position.
                    index++;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取子元素ID。
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The flat position doubles as the id, so it identifies a row only within its own group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        ChildViewHolder childViewHolder;
        try {
            // A new row is inflated and tagged with its holder once; a recycled row gets its
            // holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_friend_list_details, null);
                childViewHolder = new ChildViewHolder(convertView);
                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }
            final FriendJsonBean.ShareDevices shareDevices = (FriendJsonBean.ShareDevices) getChild(groupPosition, childPosition);
            // A null entry, from a null device or an unresolved position, leaves the recycled row
            // showing whatever it last held.
            if(shareDevices == null) return convertView;
            final int isOwner = shareDevices.getIs_orig();
            final int status = shareDevices.getStatus();
            final String deviceName = shareDevices.getName();
            // The friend's account is passed to onCancel as the friend identifier for an outgoing
            // share.
            final String friendAccount = friendLists.get(groupPosition).getFriend_account();
            final int shareId = shareDevices.getId();
            final String deviceUid = shareDevices.getDevice_uid();
            final String uuid = shareDevices.getUuid();

            // Listeners are set again on every bind because rows are recycled; each lambda
            // captures this child's values, not those of the row's previous child.
            childViewHolder.shareOutCancelText.setOnClickListener(v -> {
                if(mOnSwipeListener != null){
                    mOnSwipeListener.onCancel(friendAccount, deviceUid);
                }
            });
            childViewHolder.sharePermissionText.setOnClickListener(v -> {
                if(mOnSwipeListener != null){
                    mOnSwipeListener.onClickPermission(shareId, deviceUid, groupPosition, childPosition);
                }
            });
            // onVerifyShare gets type 2 from the cancel button and type 1 from the accept button.
            childViewHolder.shareInCancelText.setOnClickListener(v -> {
                if(mOnSwipeListener != null){
                    mOnSwipeListener.onVerifyShare(uuid, 2);
                }
            });
            childViewHolder.shareInAcceptText.setOnClickListener(v -> {
                if(mOnSwipeListener != null){
                    mOnSwipeListener.onVerifyShare(uuid, 1);
                }
            });
            childViewHolder.deviceNameText.setVisibility(View.VISIBLE);
            childViewHolder.deviceNameText.setText(deviceName);
            // Every branch sets the visibility of each toggled view so a recycled row drops the
            // previous child's state. Status -1 marks the sub-camera entries built by getChild,
            // which show only the device name and the share direction.
            if (status == -1) {
                childViewHolder.shareOutLayout.setVisibility(View.GONE);
                childViewHolder.shareInLayout.setVisibility(View.GONE);
                childViewHolder.shareInAcceptedText.setVisibility(View.GONE);
                childViewHolder.shareTypeText.setVisibility(View.VISIBLE);
                if (isOwner == IS_OWNER) {
                    childViewHolder.shareTypeText.setText(mContext.getString(R.string.my_shated_a));
                } else {
                    childViewHolder.shareTypeText.setText(mContext.getString(R.string.my_bean_shared));
                }
            } else {
                childViewHolder.shareTypeText.setVisibility(View.VISIBLE);
                // Outgoing share: the share-out actions are shown whatever the status is.
                if (isOwner == IS_OWNER) {
                    childViewHolder.shareOutLayout.setVisibility(View.VISIBLE);
                    childViewHolder.shareInLayout.setVisibility(View.GONE);
                    childViewHolder.shareTypeText.setText(mContext.getString(R.string.my_shated_a));
                    childViewHolder.deviceNameText.setText(deviceName);
                    childViewHolder.shareInAcceptedText.setVisibility(View.GONE);
                } else {
                    childViewHolder.shareTypeText.setText(mContext.getString(R.string.my_bean_shared));
                    childViewHolder.deviceNameText.setText(deviceName);
                    childViewHolder.shareOutLayout.setVisibility(View.GONE);
                    // Incoming share: status 0 still needs an answer, so accept and cancel appear;
                    // any other status shows the accepted label instead.
                    if (status == STATE_WAITE) {
                        childViewHolder.shareInLayout.setVisibility(View.VISIBLE);
                        childViewHolder.shareInAcceptedText.setVisibility(View.GONE);
                    } else {
                        childViewHolder.shareInLayout.setVisibility(View.GONE);
                        childViewHolder.shareInAcceptedText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * 获取指定组中的子元素个数。
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // The total is the number of devices plus every sub-camera with a name and a uid. Example: two devices,
        // where the first has three sub-cameras, give 5. An out-of-range or empty group gives 0.
        int childrenCount = 0;
        try {
            if (friendLists == null || groupPosition >= friendLists.size()) return childrenCount;
            FriendJsonBean.Friend friend = friendLists.get(groupPosition);
            if (friend == null || friend.getShare_devices() == null || friend.getShare_devices().isEmpty()) return childrenCount;
            List<FriendJsonBean.ShareDevices> shareDevices = friend.getShare_devices();
            // Starts with every device, null entries included, because getChild also gives each of
            // them a position.
            childrenCount = shareDevices.size();
            for (int i = 0; i < shareDevices.size(); i++) {
                FriendJsonBean.ShareDevices device = shareDevices.get(i);
                if (device != null && device.getZj_children_devices() != null && !device.getZj_children_devices().isEmpty()) {
                    for (FriendJsonBean.ShareZjDevice zjDevice : device.getZj_children_devices()) {
                        if (zjDevice != null && zjDevice.getName() != null && zjDevice.getDevice_uid() != null) {
                            childrenCount++;
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return childrenCount;
    }

    /**
     * Returns the live internal list; changes made through it appear only after
     * notifyDataSetChanged.
     */
    public List<FriendJsonBean.Friend> getData() {
        return this.friendLists;
    }

    /**
     * 获取指定的组数据。
     */
    @Override
    public Object getGroup(int groupPosition) {
        // Unlike getChild, this throws IndexOutOfBoundsException for a position outside the list.
        return friendLists.get(groupPosition);
    }

    /**
     * 获取组的个数。
     */
    @Override
    public int getGroupCount() {
        return friendLists.size();
    }

    /**
     * 获取组ID。
     */
    @Override
    public long getGroupId(int groupPosition) {
        // The friend's id serves as the group id, which hasStableIds reports as stable.
        return friendLists.get(groupPosition).getId();
    }

    /**
     * 获取指定组中的视图显示。
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Binds one friend row: the name falls back to the app name when empty, the id line shows
        // the account or the numeric id, and the arrow reflects the expanded state.
        try {
            GroupViewHolder groupViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_friend_list_title, null);
                groupViewHolder = new GroupViewHolder(convertView);
                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }
            String friendUsername = friendLists.get(groupPosition).getFriend_user_name();
            String uuid = friendLists.get(groupPosition).getUuid();
                String friendAccount = friendLists.get(groupPosition).getFriend_account();
                groupViewHolder.nameText.setText((!StringUtils.isEmpty(friendUsername)) ? friendUsername : mContext.getString(R.string.app_name));
                // These listeners call mOnSwipeListener without a null check, so a listener must
                // be set before any group row is clicked.
                groupViewHolder.rootLayout.setOnClickListener(v -> mOnSwipeListener.onExpand(groupPosition));
                groupViewHolder.friendIcon.setOnClickListener(v -> {
                    mOnSwipeListener.onRemark(groupPosition, uuid, friendUsername);
                });
                groupViewHolder.nameText.setOnClickListener(v -> {
                    mOnSwipeListener.onRemark(groupPosition, uuid, friendUsername);
                });
                int friendId = friendLists.get(groupPosition).getId();
                String uid = friendLists.get(groupPosition).getId()+"";
                try {
                    // The account is shown unchanged whatever prefix it carries; only an empty
                    // account falls back to the friend's id.
                    if (!StringUtils.isEmpty(friendAccount)) {
                        if (friendAccount.contains("aws$")) {
                            groupViewHolder.idText.setText(friendAccount);
                        }
                        if (friendAccount.contains("apple$")) {
                            groupViewHolder.idText.setText(friendAccount);
                        } else {
                            groupViewHolder.idText.setText(friendAccount);
                        }
                    } else {// 朋友account 显示为id
                        groupViewHolder.idText.setText("" + friendId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                groupViewHolder.deleteButton.setOnClickListener(v -> {
                    // Closes the swipe menu the library has cached, if there is one, before the
                    // deletion is reported by group position.
                    SwipeMenuLayout swipeMenuLayout = SwipeMenuLayout.getViewCache();
                    if (null != swipeMenuLayout) {
                        swipeMenuLayout.quickClose();
                    }
                    mOnSwipeListener.onDel(groupPosition);
                });
                // A friend with no shared devices has no children, so the arrow is hidden;
                // otherwise it points up when expanded and down when collapsed.
                if (friendLists.get(groupPosition).getShare_devices() == null || friendLists.get(groupPosition).getShare_devices().isEmpty()) {
                    groupViewHolder.arrowImage.setVisibility(View.GONE);
                } else {
                    groupViewHolder.arrowImage.setVisibility(View.VISIBLE);
                    if (isExpanded) {
                        groupViewHolder.arrowImage.setBackgroundResource(R.drawable.ic_share_point_up);
                    } else {
                        groupViewHolder.arrowImage.setBackgroundResource(R.drawable.ic_share_point_down);
                    }
                }
        }catch (Exception e){
            e.printStackTrace();
        }
        return convertView;
    }


    /**
     * 获取已经在此方法中设置 为true。如果为true，则确保id 与特定子条目绑定时，对应的id也引用相同的基础条目数据。
     */
    @Override
    public boolean hasStableIds() {
        // Declares ids tied to their items: group ids come from friend ids, and child ids from
        // flat positions.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Copies the caller's elements into the adapter's own list, so later changes to the caller's
     * list do not show until setData runs again; lists must not be null.
     */
    public void setData(List<FriendJsonBean.Friend> lists) {
        friendLists.clear();
        this.friendLists.addAll(lists);
        notifyDataSetChanged();
    }

    /**
     * Callbacks for row actions; positions are group positions or flat child positions as this
     * adapter counts them.
     */
    public interface onSwipeListener {

        public void onDel(int position);

        public void onVerifyShare(String uuid, int type);

        public void onVerifyFriend(String uuid, int type);

        public void onCancel(String friendId, String deviceId);

        public void onExpand(int groupPosition);

        public void onRemark(int groupPosition, String uuid, String friendUserName);

        public void onClickPermission(int shareId, String deviceId, int groupPosition, int childPosition);

    }

    public onSwipeListener getOnDelListener() {
        return mOnSwipeListener;
    }

    public void setOnDelListener(onSwipeListener mOnDelListener) {
        this.mOnSwipeListener = mOnDelListener;
    }

    /**
     * Changes only the in-memory friend name and refreshes the list; groupPosition must lie inside
     * the list, or get throws.
     */
    public void updataRemarkName(int groupPosition, String uuid, String remarkName){
        if(friendLists != null){
            FriendJsonBean.Friend friend = friendLists.get(groupPosition);
            if(friend != null){
                friend.setFriend_user_name(remarkName);
                this.notifyDataSetChanged();
            }
        }
    }
}
