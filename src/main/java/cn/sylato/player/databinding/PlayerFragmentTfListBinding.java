/*
 * Holds typed references to the views of the player_fragment_tf_list layout that bind looks up, so
 * a fragment can reach them without doing its own lookups. Callers either inflate the layout
 * through one of the two inflate methods, which both end in bind, or call bind directly on a tree
 * that is already inflated. bind checks each required id in a fixed order and builds a nested
 * DetailTitleBinding for the title subtree. It creates the instance only once every lookup has
 * succeeded; the first missing id instead raises an exception that names that id. Every field is
 * final and set once in the private constructor, so an instance stays tied to one inflated tree.
 */
package cn.sylato.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.sylato.player.R;

import com.haibin.calendarview.CalendarView;
import com.eldania.uboxpro.databinding.DetailTitleBinding;

/**
 * Implements ViewBinding so generic code can reach the inflated tree through getRoot. The class is
 * final and its constructor is private, so instances come only from bind.
 */
public final class PlayerFragmentTfListBinding implements ViewBinding {
    /**
     * The layout's root, returned by getRoot. bind casts the passed view to RelativeLayout, so the
     * root of the bound tree must be a RelativeLayout.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ProgressBar MyprogressBar;

    @NonNull
    public final RelativeLayout bottomRl;

    @NonNull
    public final TextView calendarTitle;

    @NonNull
    public final CalendarView calendarView;

    @NonNull
    public final LinearLayout cardFullLl;

    @NonNull
    public final ImageView centerLine;

    @NonNull
    public final ImageView centerLine2;

    @NonNull
    public final RelativeLayout dateSelectRl;

    @NonNull
    public final TextView deleteTv;

    /**
     * Refers to the same object as rootView. bind takes it from the root by cast rather than by an
     * id lookup, so it is set whenever that cast succeeds.
     */
    @NonNull
    public final RelativeLayout deviceSetRoot;

    @NonNull
    public final TextView downloadTv;

    @NonNull
    public final LinearLayout eventCalLl;

    @NonNull
    public final TextView eventDate;

    @NonNull
    public final RelativeLayout eventDateRl;

    @NonNull
    public final RelativeLayout eventListRl;

    @NonNull
    public final ImageView ivFilter;

    @NonNull
    public final ImageView lastDay;

    @NonNull
    public final ImageView lastMonth;

    @NonNull
    public final ImageView nextDay;

    @NonNull
    public final ImageView nextMonth;

    @NonNull
    public final LinearLayout noServiceLl;

    @NonNull
    public final TextView openServiceTv;

    @NonNull
    public final TextView selectAllTv;

    @NonNull
    public final ImageView serviceImg;

    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;

    @NonNull
    public final RelativeLayout topRl;

    /**
     * Holds the nested binding for the title part rather than a view. Its views are reached
     * through this object, which DetailTitleBinding.bind builds from the view found under
     * top_title.
     */
    @NonNull
    public final DetailTitleBinding topTitle;

    @NonNull
    public final TextView tvFormat;

    @NonNull
    public final LinearLayout videoEmptyLl;

    @NonNull
    public final ListView videoList;

    @NonNull
    public final ImageView videoTipIv;

    @NonNull
    public final TextView videoTipTxt;

    /**
     * Called only from bind, with every argument already checked non-null. It stores them as given
     * and does no checks of its own. The arguments are positional, so swapping two of the same
     * type, such as lastDay and nextDay, would still compile but would wire the wrong views.
     */
    private PlayerFragmentTfListBinding(@NonNull RelativeLayout rootView,
            @NonNull ProgressBar MyprogressBar, @NonNull RelativeLayout bottomRl,
            @NonNull TextView calendarTitle, @NonNull CalendarView calendarView,
            @NonNull LinearLayout cardFullLl, @NonNull ImageView centerLine,
            @NonNull ImageView centerLine2, @NonNull RelativeLayout dateSelectRl,
            @NonNull TextView deleteTv, @NonNull RelativeLayout deviceSetRoot,
            @NonNull TextView downloadTv, @NonNull LinearLayout eventCalLl, @NonNull TextView eventDate,
            @NonNull RelativeLayout eventDateRl, @NonNull RelativeLayout eventListRl,
            @NonNull ImageView ivFilter, @NonNull ImageView lastDay, @NonNull ImageView lastMonth,
            @NonNull ImageView nextDay, @NonNull ImageView nextMonth,
            @NonNull LinearLayout noServiceLl, @NonNull TextView openServiceTv,
            @NonNull TextView selectAllTv, @NonNull ImageView serviceImg,
            @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull RelativeLayout topRl,
            @NonNull DetailTitleBinding topTitle, @NonNull TextView tvFormat,
            @NonNull LinearLayout videoEmptyLl, @NonNull ListView videoList,
            @NonNull ImageView videoTipIv, @NonNull TextView videoTipTxt) {
        this.rootView = rootView;
        this.MyprogressBar = MyprogressBar;
        this.bottomRl = bottomRl;
        this.calendarTitle = calendarTitle;
        this.calendarView = calendarView;
        this.cardFullLl = cardFullLl;
        this.centerLine = centerLine;
        this.centerLine2 = centerLine2;
        this.dateSelectRl = dateSelectRl;
        this.deleteTv = deleteTv;
        this.deviceSetRoot = deviceSetRoot;
        this.downloadTv = downloadTv;
        this.eventCalLl = eventCalLl;
        this.eventDate = eventDate;
        this.eventDateRl = eventDateRl;
        this.eventListRl = eventListRl;
        this.ivFilter = ivFilter;
        this.lastDay = lastDay;
        this.lastMonth = lastMonth;
        this.nextDay = nextDay;
        this.nextMonth = nextMonth;
        this.noServiceLl = noServiceLl;
        this.openServiceTv = openServiceTv;
        this.selectAllTv = selectAllTv;
        this.serviceImg = serviceImg;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.topRl = topRl;
        this.topTitle = topTitle;
        this.tvFormat = tvFormat;
        this.videoEmptyLl = videoEmptyLl;
        this.videoList = videoList;
        this.videoTipIv = videoTipIv;
        this.videoTipTxt = videoTipTxt;
    }

    /**
     * Returns the same object that deviceSetRoot also holds.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attach, so the layout's root gets no layout params from a
     * parent. The caller adds the returned root to a hierarchy if needed.
     */
    @NonNull
    public static PlayerFragmentTfListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A null parent works only with attachToParent false, because when it is true the method calls
     * addView on parent.
     */
    @NonNull
    public static PlayerFragmentTfListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always passes false to the inflater and attaches by hand below, so root stays the
        // inflated layout itself. With true, the inflater would return the parent instead, and
        // bind would then search the wrong tree. A non-null parent still supplies layout params
        // for the root.
        View root = inflater.inflate(R.layout.player_fragment_tf_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Binds a tree that is already inflated. Lookups run in field order and each result is
     * checked. The first missing id leaves the labeled block with id still holding that id, and
     * the lookups after it are not tried. For example, a missing delete_tv is reported even if
     * later ids are also absent.
     */
    @NonNull
    public static PlayerFragmentTfListBinding bind(@NonNull View rootView) {
        // Declared outside the block so that its last value survives the break and can be turned
        // into a readable name below.
        int id;
        // Labeled block used as a forward jump. Every break lands just past it on the error path,
        // while the success path returns from inside, so control reaches the throw only when a
        // view is missing.
        missingId: {
            id = R.id.MyprogressBar;
            ProgressBar MyprogressBar = ViewBindings.findChildViewById(rootView, id);
            if (MyprogressBar == null) {
                break missingId;
            }

            id = R.id.bottom_rl;
            RelativeLayout bottomRl = ViewBindings.findChildViewById(rootView, id);
            if (bottomRl == null) {
                break missingId;
            }

            id = R.id.calendar_title;
            TextView calendarTitle = ViewBindings.findChildViewById(rootView, id);
            if (calendarTitle == null) {
                break missingId;
            }

            id = R.id.calendarView;
            CalendarView calendarView = ViewBindings.findChildViewById(rootView, id);
            if (calendarView == null) {
                break missingId;
            }

            id = R.id.card_full_ll;
            LinearLayout cardFullLl = ViewBindings.findChildViewById(rootView, id);
            if (cardFullLl == null) {
                break missingId;
            }

            id = R.id.center_line;
            ImageView centerLine = ViewBindings.findChildViewById(rootView, id);
            if (centerLine == null) {
                break missingId;
            }

            id = R.id.center_line2;
            ImageView centerLine2 = ViewBindings.findChildViewById(rootView, id);
            if (centerLine2 == null) {
                break missingId;
            }

            id = R.id.date_select_rl;
            RelativeLayout dateSelectRl = ViewBindings.findChildViewById(rootView, id);
            if (dateSelectRl == null) {
                break missingId;
            }

            id = R.id.delete_tv;
            TextView deleteTv = ViewBindings.findChildViewById(rootView, id);
            if (deleteTv == null) {
                break missingId;
            }

            // Unlike the other fields, this one needs no lookup because it is the root itself. The
            // cast throws ClassCastException if the root is not a RelativeLayout, before any later
            // id is checked, and id is not updated here.
            RelativeLayout deviceSetRoot = (RelativeLayout) rootView;

            id = R.id.download_tv;
            TextView downloadTv = ViewBindings.findChildViewById(rootView, id);
            if (downloadTv == null) {
                break missingId;
            }

            id = R.id.event_cal_ll;
            LinearLayout eventCalLl = ViewBindings.findChildViewById(rootView, id);
            if (eventCalLl == null) {
                break missingId;
            }

            id = R.id.event_date;
            TextView eventDate = ViewBindings.findChildViewById(rootView, id);
            if (eventDate == null) {
                break missingId;
            }

            id = R.id.event_date_rl;
            RelativeLayout eventDateRl = ViewBindings.findChildViewById(rootView, id);
            if (eventDateRl == null) {
                break missingId;
            }

            id = R.id.event_list_rl;
            RelativeLayout eventListRl = ViewBindings.findChildViewById(rootView, id);
            if (eventListRl == null) {
                break missingId;
            }

            id = R.id.iv_filter;
            ImageView ivFilter = ViewBindings.findChildViewById(rootView, id);
            if (ivFilter == null) {
                break missingId;
            }

            id = R.id.last_day;
            ImageView lastDay = ViewBindings.findChildViewById(rootView, id);
            if (lastDay == null) {
                break missingId;
            }

            id = R.id.last_month;
            ImageView lastMonth = ViewBindings.findChildViewById(rootView, id);
            if (lastMonth == null) {
                break missingId;
            }

            id = R.id.next_day;
            ImageView nextDay = ViewBindings.findChildViewById(rootView, id);
            if (nextDay == null) {
                break missingId;
            }

            id = R.id.next_month;
            ImageView nextMonth = ViewBindings.findChildViewById(rootView, id);
            if (nextMonth == null) {
                break missingId;
            }

            id = R.id.no_service_ll;
            LinearLayout noServiceLl = ViewBindings.findChildViewById(rootView, id);
            if (noServiceLl == null) {
                break missingId;
            }

            id = R.id.open_service_tv;
            TextView openServiceTv = ViewBindings.findChildViewById(rootView, id);
            if (openServiceTv == null) {
                break missingId;
            }

            id = R.id.select_all_tv;
            TextView selectAllTv = ViewBindings.findChildViewById(rootView, id);
            if (selectAllTv == null) {
                break missingId;
            }

            id = R.id.service_img;
            ImageView serviceImg = ViewBindings.findChildViewById(rootView, id);
            if (serviceImg == null) {
                break missingId;
            }

            id = R.id.swipe_refresh_layout;
            SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefreshLayout == null) {
                break missingId;
            }

            id = R.id.top_rl;
            RelativeLayout topRl = ViewBindings.findChildViewById(rootView, id);
            if (topRl == null) {
                break missingId;
            }

            id = R.id.top_title;
            // Looked up as a plain View because only its presence is checked here; typed access
            // comes from the nested binding built next.
            View topTitle = ViewBindings.findChildViewById(rootView, id);
            if (topTitle == null) {
                break missingId;
            }
            // Binds the title views of this subtree. This runs before tv_format and the later ids
            // are checked, so whatever DetailTitleBinding.bind does when its own views are missing
            // happens first.
            DetailTitleBinding binding_topTitle = DetailTitleBinding.bind(topTitle);

            id = R.id.tv_format;
            TextView tvFormat = ViewBindings.findChildViewById(rootView, id);
            if (tvFormat == null) {
                break missingId;
            }

            id = R.id.video_empty_ll;
            LinearLayout videoEmptyLl = ViewBindings.findChildViewById(rootView, id);
            if (videoEmptyLl == null) {
                break missingId;
            }

            id = R.id.video_list;
            ListView videoList = ViewBindings.findChildViewById(rootView, id);
            if (videoList == null) {
                break missingId;
            }

            id = R.id.video_tip_iv;
            ImageView videoTipIv = ViewBindings.findChildViewById(rootView, id);
            if (videoTipIv == null) {
                break missingId;
            }

            id = R.id.video_tip_txt;
            TextView videoTipTxt = ViewBindings.findChildViewById(rootView, id);
            if (videoTipTxt == null) {
                break missingId;
            }

            // Reached only when every lookup returned non-null, which matches the @NonNull mark on
            // each field. The root is cast again here and is the same object as the one stored in
            // deviceSetRoot.
            return new PlayerFragmentTfListBinding((RelativeLayout) rootView, MyprogressBar,
                    bottomRl, calendarTitle, calendarView, cardFullLl, centerLine, centerLine2,
                    dateSelectRl, deleteTv, deviceSetRoot, downloadTv, eventCalLl, eventDate,
                    eventDateRl, eventListRl, ivFilter, lastDay, lastMonth, nextDay, nextMonth,
                    noServiceLl, openServiceTv, selectAllTv, serviceImg, swipeRefreshLayout,
                    topRl, binding_topTitle, tvFormat, videoEmptyLl, videoList, videoTipIv,
                    videoTipTxt);
        }
        // Turns the numeric id left by the break into its resource name, of the form
        // package:id/entry. For a missing delete_tv, the message ends with id/delete_tv, which
        // names the layout entry that is absent.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view surfaces here as a NullPointerException at bind time, rather than later
        // at the first use of a field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
