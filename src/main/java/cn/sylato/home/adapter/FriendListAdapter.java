/*
 * Shows friends in a list widget: setData replaces the backing list and triggers a redraw, and
 * getView inflates or reuses a row, keeping its two TextViews in a FriendViewHolder stored as the
 * row's tag. Each row shows the friend's user name or else the app name, and the account or else
 * the numeric id.
 */
package cn.sylato.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sylato.bean.json.FriendJsonBean;
import cn.sylato.home.R;
import cn.sylato.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends BaseAdapter {

    /**
     * Owned by the adapter; setData copies the caller's items into it, so later changes to the
     * caller's list show only after setData runs again.
     */
    private List<FriendJsonBean.Friend> friendLists = new ArrayList<>();
    private Context mContext;

    private onSwipeListener mOnSwipeListener;

    public interface onSwipeListener {
        void onDel(int pos);
    }

    public onSwipeListener getOnDelListener() {
        return mOnSwipeListener;
    }

    public void setOnDelListener(onSwipeListener mOnDelListener) {
        this.mOnSwipeListener = mOnDelListener;
    }

    public FriendListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return friendLists.size();
    }

    @Override
    public Object getItem(int i) {
        return friendLists.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so the same id can name a different friend after
        // setData.
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        FriendViewHolder viewHolder = null;
        // A null convertView means there is no row to recycle; a recycled row already carries its
        // holder as its tag, which avoids repeating the findViewById lookups.
        if (convertView == null) {
            viewHolder = new FriendViewHolder();
            convertView = View.inflate(mContext, R.layout.item_friend_list_share, null);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name_tv);
            viewHolder.account = (TextView) convertView.findViewById(R.id.id_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FriendViewHolder) convertView.getTag();
        }

        FriendJsonBean.Friend userDeviceInfo = friendLists.get(i);
        viewHolder.name.setText(!StringUtils.isEmpty(userDeviceInfo.getFriend_user_name()) ? userDeviceInfo.getFriend_user_name() : mContext.getString(R.string.app_name));
        String account = userDeviceInfo.getFriend_account();
        if (!StringUtils.isEmpty(account)) {
            // Accounts containing the marker aws$ get a provider label appended in parentheses
            // after the raw account text.
            if (account.contains("aws$")) {
                viewHolder.account.setText(account + "(Amazon)");
            } else {
                viewHolder.account.setText(account);
            }
        } else {
            // With no account, the id is shown instead, turned into text by concatenating it with
            // an empty string.
            viewHolder.account.setText("" + userDeviceInfo.getId());
        }

        return convertView;
    }

    public void setData(List<FriendJsonBean.Friend> friendJsonBean) {
        friendLists.clear();
        friendLists.addAll(friendJsonBean);
        this.notifyDataSetChanged();
    }

    public class FriendViewHolder {
        public TextView name;
        public TextView account;
    }

}
