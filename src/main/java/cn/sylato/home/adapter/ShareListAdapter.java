/*
 * Lists the users a device is shared with, one row per share record: setData copies records into
 * the adapter's list and refreshes, and getView fills a freshly inflated or recycled row through
 * its ShareViewHolder. Each row's cancel view carries its record as a tag and calls the single
 * click listener passed to the constructor, so one listener serves all rows and reads the tag to
 * learn which share was picked. strToDate reformats four-digit hour-minute text with a colon.
 */
package cn.sylato.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylato.bean.json.ShareJsonBean;
import cn.sylato.home.R;
import cn.sylato.util.StringUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShareListAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Set once in the constructor and attached to the cancel view of every row.
     */
    private View.OnClickListener pauseOnClickListener;

    private List<ShareJsonBean.ShareDeviceUser.Result.Data> shareList = new ArrayList<>();

    public ShareListAdapter(Context mContext,View.OnClickListener pauseOnClickListener) {
        this.pauseOnClickListener = pauseOnClickListener;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return shareList.size();
    }

    @Override
    public Object getItem(int i) {
        return shareList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public String DATE_TO_STRING_DETAIAL_PATTERN = "HHmm";

    /**
     * Parses from the start of the string with the pattern HHmm, then formats the parsed time as
     * HH:mm; for example "0930" becomes "09:30".
     */
    private String strToDate(String dateString) {
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TO_STRING_DETAIAL_PATTERN);
        Date date = sdf.parse(dateString, pos);

        SimpleDateFormat res = new SimpleDateFormat("HH:mm");
        return res.format(date);

    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        try {
            ShareViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ShareViewHolder();
                convertView = View.inflate(mContext, R.layout.item_share_user_list, null);
                viewHolder.alias = (TextView) convertView.findViewById(R.id.share_alias_tv);
                viewHolder.role = (TextView) convertView.findViewById(R.id.share_role_tv);
                viewHolder.time = (TextView) convertView.findViewById(R.id.share_time_tv);
                viewHolder.pause = (TextView) convertView.findViewById(R.id.share_pause_tv);
                viewHolder.roleFlag = (ImageView) convertView.findViewById(R.id.role_flag_iv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ShareViewHolder) convertView.getTag();
            }
            ShareJsonBean.ShareDeviceUser.Result.Data userDeviceInfo = shareList.get(i);
            // Null entries are skipped, so nothing on that row is rebound.
            if (userDeviceInfo != null) {
                // Tagging the cancel view with the record lets the shared listener find which
                // share was clicked through View.getTag.
                viewHolder.pause.setTag(userDeviceInfo);
                // The alias is hidden rather than left blank when there is no user name; both
                // branches set visibility explicitly because rows are recycled.
                if (StringUtils.isEmpty(userDeviceInfo.getTo_user_name())) {
                    viewHolder.alias.setVisibility(View.GONE);
                } else {
                    viewHolder.alias.setVisibility(View.VISIBLE);
                    viewHolder.alias.setText(userDeviceInfo.getTo_user_name());
                }

                if (!StringUtils.isEmpty(userDeviceInfo.getTo_user_account())) {
                    viewHolder.role.setText(userDeviceInfo.getTo_user_account());
                } else {
                    // Cleared explicitly so a recycled row never keeps the previous record's
                    // account.
                    viewHolder.role.setText("");
                }

                viewHolder.time.setText(userDeviceInfo.getCreate_at());
                viewHolder.pause.setOnClickListener(pauseOnClickListener);
                // Enabled state, text and visibility are set again on every bind, so any change
                // made to a recycled cancel view does not carry over to another record.
                viewHolder.pause.setEnabled(true);
                viewHolder.pause.setText(R.string.setting_share_cancel);
                viewHolder.pause.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // Any exception while binding is printed, and the row is returned as it stands.
            e.printStackTrace();
        }

        return convertView;
    }

    public void setData(List<ShareJsonBean.ShareDeviceUser.Result.Data> shareList) {
        this.shareList.clear();
        this.shareList.addAll(shareList);
        this.notifyDataSetChanged();
    }

    public class ShareViewHolder {
        public TextView alias;
        public TextView role;
        public ImageView roleFlag;
        public TextView time;
        public TextView pause;
    }

}
