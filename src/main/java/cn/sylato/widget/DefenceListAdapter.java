/*
 * Backs a ListView of scheduled tasks, one row per PirTime.Task, each showing its valid time
 * ranges, the weekdays taken from a bit mask, and an on/off checkbox. Callers fill it through
 * setData, which replaces the contents and redraws. They register listeners that receive the row
 * position for checkbox toggles, delete-button taps and row taps. The row title depends on the
 * sleepMode given to the constructor. Swiping to reveal delete works only while more than one task
 * is listed and setSwipeEnable has not turned it off, and any error while binding a row is
 * printed, with the row view returned as it stands.
 */
package cn.sylato.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sylato.UBell.R;
import cn.sylato.bean.PirTime;
import cn.sylato.util.UbiaUtil;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DefenceListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Public and changed in place by setData; getCount, getItem and getView all read it, so direct
     * edits need notifyDataSetChanged before they show.
     */
    public List<PirTime.Task> taskList = new ArrayList<>();
    private boolean isSwipeEnable = true;
    private onCheckBoxListener mOnCheckBoxListener;
    private onSwipeListener mOnSwipeListener;
    public String DATE_TO_STRING_DETAIAL_PATTERN = "HHmm";
    /**
     * Only the value 1 changes anything: it selects the record title for every row, while any
     * other value selects the plain active-time title.
     */
    private int sleepMode;
    private View.OnClickListener pauseOnClickListener;

    public DefenceListAdapter(Context context, int sleepMode) {
        this.sleepMode = sleepMode;
        mContext = context;
    }

    @Override
    public int getCount() {
        return taskList.size();
    }

    @Override
    public Object getItem(int position) {
        return taskList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just row positions, so they shift whenever setData replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Starts as the recycled row so the catch path can still return it; if convertView is null
        // and inflation fails, null is returned.
        View view = convertView;
        try {
            TaskViewHolder viewHolder;
            // Recycled rows carry their holder in the tag set below, so the findViewById lookups
            // happen once per inflated row.
            if (convertView != null) {
                viewHolder = (TaskViewHolder) convertView.getTag();
            } else {
                viewHolder = new TaskViewHolder();
                view = View.inflate(mContext, R.layout.item_defence_list, null);
                viewHolder.timeTv = view.findViewById(R.id.time_tv);
                viewHolder.dateTv = view.findViewById(R.id.date_tv);
                viewHolder.alarmCb = view.findViewById(R.id.alarm_cb);
                viewHolder.timeTitleTv = view.findViewById(R.id.time_title);
                viewHolder.deleteBtn = view.findViewById(R.id.btnDelete);
                viewHolder.swipeLayout = view.findViewById(R.id.swipe_layout);
                viewHolder.rootView = view.findViewById(R.id.rootView);
                view.setTag(viewHolder);
            }
            if (sleepMode == 1) {
                viewHolder.timeTitleTv.setText(R.string.setting_pir_active_time_record);
            } else {
                viewHolder.timeTitleTv.setText(R.string.setting_pir_active_time);
            }
            // Needs at least two tasks as well as the adapter flag; with a single task the delete
            // menu cannot be revealed by swiping.
            viewHolder.swipeLayout.setSwipeEnable(taskList.size() > 1 && isSwipeEnable);
            PirTime.Task task = taskList.get(position);
            // A null task skips all binding, so a recycled row keeps the texts and listeners of
            // the task it showed before.
            if (null != task) {
                List<PirTime> mPirTime = task.timeList;
                StringBuilder mPirTimeText = new StringBuilder();
                // Each entry whose valid is 1 becomes HH:MM-HH:MM plus a space; for example
                // startHour 8, startMin 5, endHour 17, endMin 30 gives "08:05-17:30 ".
                for (int j = 0; j < mPirTime.size(); j += 1) {
                    PirTime pirTme = mPirTime.get(j);
                    if (pirTme.valid == 1) {
                        String startHour = String.valueOf(pirTme.startHour);
                        String startMin = String.valueOf(pirTme.startMin);
                        // Padding adds one leading zero to single-digit values only; values of two
                        // or more digits are used unchanged.
                        if (startHour.length() == 1) {
                            startHour = "0" + startHour;
                        }
                        if (startMin.length() == 1) {
                            startMin = "0" + startMin;
                        }
                        // For Arabic-language locales, digits are converted after padding, so the
                        // length check above is made on the Western digits.
                        if (Locale.getDefault().getLanguage().equals("ar")) {
                            startHour = UbiaUtil.decimalToArabic(startHour);
                            startMin = UbiaUtil.decimalToArabic(startMin);
                        }
                        // The line break goes before the entry at list index 2, and only when that
                        // entry is valid. The first two list entries therefore share the first
                        // line even if one of them is skipped.
                        if (j == 2) {
                            mPirTimeText.append("\n");
                        }
                        mPirTimeText.append(startHour).append(":").append(startMin).append("-");

                        String endHour = String.valueOf(pirTme.endHour);
                        String endMin = String.valueOf(pirTme.endMin);
                        if (endHour.length() == 1) {
                            endHour = "0" + endHour;
                        }
                        if (endMin.length() == 1) {
                            endMin = "0" + endMin;
                        }
                        if (Locale.getDefault().getLanguage().equals("ar")) {
                            endHour = UbiaUtil.decimalToArabic(endHour);
                            endMin = UbiaUtil.decimalToArabic(endMin);
                        }
                        mPirTimeText.append(endHour).append(":").append(endMin).append(" ");
                    }
                }
                viewHolder.timeTv.setText(mPirTimeText.toString());
                // Bit i of task.day selects a weekday, with bit 0 as Sunday and bit 6 as Saturday;
                // e.g. day = 34 sets bits 1 and 5 and shows "Monday Friday " in the localized
                // names.
                StringBuilder mDays = new StringBuilder();
                int[] mDay = new int[7];
                for (int i = 0; i <= 6; i += 1) {
                    if (((task.day >> i) & 1) == 1) {
                        mDay[i] = 1;
                        switch (i) {
                            case 0:
                                mDays.append(mContext.getString(R.string.comm_Sunday)).append(" ");
                                break;
                            case 1:
                                mDays.append(mContext.getString(R.string.comm_Monday)).append(" ");
                                break;
                            case 2:
                                mDays.append(mContext.getString(R.string.comm_Tuesday)).append(" ");
                                break;
                            case 3:
                                mDays.append(mContext.getString(R.string.comm_Wednesday)).append(" ");
                                break;
                            case 4:
                                mDays.append(mContext.getString(R.string.comm_Thursday)).append(" ");
                                break;
                            case 5:
                                mDays.append(mContext.getString(R.string.comm_Friday)).append(" ");
                                break;
                            case 6:
                                mDays.append(mContext.getString(R.string.comm_Saturday)).append(" ");
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Removing the old listener first keeps a recycled row's listener, bound to a
                // former position, from firing for the programmatic setChecked below.
                viewHolder.alarmCb.setOnCheckedChangeListener(null);
                viewHolder.dateTv.setText(mDays.toString());
                // Only valid == 1 shows as enabled; every other value leaves the box unchecked.
                if (task.valid == 1) {
                    viewHolder.alarmCb.setChecked(true);
                } else {
                    viewHolder.alarmCb.setChecked(false);
                }
                // The lambda captures this call's position and calls the check listener without a
                // null test, so setOnCheckListener has to be called before the user can toggle a
                // row.
                viewHolder.alarmCb.setOnCheckedChangeListener((buttonView, isChecked)
                        -> mOnCheckBoxListener.onCheck(position, isChecked));
                // Nothing happens without a swipe listener. The cached SwipeMenuLayout, if any,
                // gets quickClose() before onDel receives the position.
                viewHolder.deleteBtn.setOnClickListener(v -> {
                    if (mOnSwipeListener != null) {
                        SwipeMenuLayout viewCache = SwipeMenuLayout.getViewCache();
                        if (viewCache != null) {
                            viewCache.quickClose();
                        }
                        mOnSwipeListener.onDel(position);
                    }
                });

                // Row taps go to the same swipe listener's onItemClick with the row position;
                // without one, taps do nothing.
                viewHolder.rootView.setOnClickListener(v -> {
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onItemClick(position);
                    }
                });


            }
            return view;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Returns the checkbox listener, not the one stored by setOnDelListener.
     */
    public onCheckBoxListener getOnDelListener() {
        return mOnCheckBoxListener;
    }

    /**
     * Copies the elements into the adapter's own list rather than keeping the caller's list, so
     * later changes to data do not reach the adapter; a null argument makes addAll throw.
     */
    public void setData(List<PirTime.Task> data) {
        taskList.clear();
        taskList.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnCheckListener(onCheckBoxListener onCheckBoxListener) {
        mOnCheckBoxListener = onCheckBoxListener;
    }

    /**
     * One listener serves both the delete button and plain row taps.
     */
    public void setOnDelListener(onSwipeListener onSwipeListener) {
        mOnSwipeListener = onSwipeListener;
    }

    public interface onSwipeListener {
        void onDel(int pos);

        void onItemClick(int pos);
    }

    public interface onCheckBoxListener {
        void onCheck(int pos, boolean isCheck);
    }

    /**
     * Takes effect on the next getView pass; it does not call notifyDataSetChanged itself.
     */
    public void setSwipeEnable(boolean swipeEnable) {
        this.isSwipeEnable = swipeEnable;
    }

    /**
     * Cached in each inflated row's tag so recycled rows skip the view lookups.
     */
    public class TaskViewHolder {
        public TextView timeTv;
        public TextView dateTv;
        public CheckBox alarmCb;
        public TextView timeTitleTv;
        public Button deleteBtn;
        public SwipeMenuLayout swipeLayout;
        public LinearLayout rootView;
    }
}
