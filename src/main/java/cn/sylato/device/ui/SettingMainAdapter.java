/*
 * ListView adapter that shows each SettingItem as a row with a name, a note and a motion-state
 * label that only the motion detection row displays. Rows reuse inflated views through an
 * ItemHolder stored as the view tag. The motion field, set through setMotion, decides whether that
 * row reads on or off. After each bind, a one-shot layout listener keeps the note on a single line
 * whenever the name wraps to more than one line.
 */
package cn.sylato.device.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sylato.settings.R;

import java.util.List;

public class SettingMainAdapter extends BaseAdapter {

    /**
     * Public and read directly by getView; a null list produces zero rows.
     */
    public List<SettingItem> DataSource;
    private Context context;
    private LayoutInflater mGroupInflater;
    /**
     * -1 means no state is known yet; 0 shows the off text and any positive value shows the on
     * text.
     */
    public int motion = -1;

    public SettingMainAdapter(Context context, List<SettingItem> DataSource) {
        this.context = context;
        mGroupInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.DataSource = DataSource;
    }

    @Override
    public int getCount() {
        return DataSource != null ? DataSource.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ItemHolder holder;
            // The first time a row is built it is inflated and its child views are cached in a
            // holder. Recycled views reuse that cached holder instead of looking the children up
            // again.
            if (convertView == null) {
                // Inflated without a parent, so the AbsListView params set next are what give the
                // row full width and content height.
                convertView = mGroupInflater.inflate(R.layout.item_setting_main, null);
                holder = new ItemHolder();
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                convertView.setLayoutParams(params);
                convertView.setTag(holder);

                holder.rootView = (LinearLayout) convertView.findViewById(R.id.root);
                holder.N = (TextView) convertView.findViewById(R.id.tv_setting_name);
                holder.DE = (TextView) convertView.findViewById(R.id.tv_setting_note);
                holder.M = (TextView) convertView.findViewById(R.id.tv_motion);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            String name = DataSource.get(position).getSettingName();
            String note = DataSource.get(position).getSettingNode();
            // The motion row is found by comparing the row name with the localized motion
            // detection string, so the match follows the current locale.
            if(name.equals(context.getString(R.string.setting_motion_detection))){
                holder.M.setVisibility(View.VISIBLE);
                // The label text is only set once motion holds 0 or more.
                if(motion>=0){
                    if(motion==0){
                        holder.M.setText(R.string.setting_off);
                    }else{
                        holder.M.setText(R.string.setting_on);
                    }
                }
            }else{
                holder.M.setVisibility(View.GONE);
            }
            holder.N.setText(name);
            holder.DE.setText(note);

            TextView nameText = holder.N;
            TextView noteText = holder.DE;

            // Once laid out, keep the note on a single line if the name wraps
            nameText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed before doing anything else so the check runs once per bind, and
                    // recycled views do not pile up listeners.
                    nameText.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    if (nameText.getLineCount() > 1) {
                        noteText.setSingleLine();
                    } else {
                        noteText.setSingleLine(false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Refreshes every row, because only the row bound to the motion detection name shows this
     * value.
     */
    public void setMotion(int motion){
        this.motion = motion;
        notifyDataSetChanged();
    }
    public class ItemHolder {
        LinearLayout rootView;
        public TextView N, DE;
        public TextView M;
    }
}
