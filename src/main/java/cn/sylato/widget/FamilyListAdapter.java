/*
 * List adapter that shows LocalInfo entries as swipe-menu rows, each with a name line and a
 * country, province and city line. setData copies the given entries into the adapter's own list
 * and refreshes, and getCount, getItem and getView all read that list. getView builds rows,
 * reusing recycled views through a ViewHolder kept in the view tag. A tap on a row's content calls
 * onModify and a tap on its delete button calls onDel, both with the row position and through the
 * listener set by setOnDelListener; with no listener, taps do nothing.
 */
package cn.sylato.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.bean.LocalInfo;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

public class FamilyListAdapter extends BaseAdapter {
    private Context mContext;
    private onSwipeListener mOnSwipeListener;
    /**
     * Owned by the adapter and replaced only through setData.
     */
    private List<LocalInfo> familyInfoList = new ArrayList<>();
    public FamilyListAdapter(Context context) {
        this.mContext = context;
    }

    public interface onSwipeListener {
        void onDel(int pos);

        void onModify(int pos);
    }

    @Override
    public int getCount() {
        return familyInfoList.size();
    }

    @Override
    public LocalInfo getItem(int position) {
        return familyInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setData calls.
        return position;
    }

    public onSwipeListener getOnDelListener() {
        return mOnSwipeListener;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;
        try {
            // A row is inflated only when no recycled view is given. Otherwise the holder is taken
            // from the tag, and the text and listeners are rebound.
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.item_family_list, null);
                mHolder.nameView = (TextView) convertView.findViewById(R.id.family_name_tv);
                mHolder.infoView = (TextView) convertView.findViewById(R.id.family_info_tv);
                mHolder.deleteButton = (Button) convertView.findViewById(R.id.btnDelete);
                mHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.relativeLayout);
                convertView.setTag(mHolder);
            } else
                mHolder = (ViewHolder) convertView.getTag();
            LocalInfo localInfo = familyInfoList.get(position);
            mHolder.nameView.setText(localInfo.getLocalName());
            // Example: country A, province B and city C show as A,B,C.
            mHolder.infoView.setText(localInfo.getCountryName() + "," + localInfo.getProvince() + "," + localInfo.getCity());

            // Click listeners are set again on every bind, so the captured position is always the
            // row currently shown.
            mHolder.contentLayout.setOnClickListener(view -> {
                if (null != mOnSwipeListener) {
                    mOnSwipeListener.onModify(position);
                }
            });
            mHolder.deleteButton.setOnClickListener(v -> {
                if (null != mOnSwipeListener) {
                    // When SwipeMenuLayout has a cached layout, quickClose() is called on it before onDel.
                    // Otherwise onDel runs directly.
                    SwipeMenuLayout mSwipeMenuLayout = SwipeMenuLayout.getViewCache();
                    if (mSwipeMenuLayout == null) {
                        mOnSwipeListener.onDel(position);
                    } else {
                        mSwipeMenuLayout.quickClose();
                        mOnSwipeListener.onDel(position);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView nameView,infoView;
        public Button deleteButton;
        public LinearLayout contentLayout;
    }

    /**
     * Clears and then copies, so later changes to the caller's list do not show until setData is
     * called again.
     */
    public void setData(List<LocalInfo> familyInfos) {
        familyInfoList.clear();
        familyInfoList.addAll(familyInfos);
        notifyDataSetChanged();
    }

    /**
     * Replaces any earlier listener; passing null makes both taps do nothing.
     */
    public void setOnDelListener(onSwipeListener mOnDelListener) {
        this.mOnSwipeListener = mOnDelListener;
    }
}
