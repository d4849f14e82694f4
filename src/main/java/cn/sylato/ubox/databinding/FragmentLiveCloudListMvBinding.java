/*
 * Describes the player_fragment_cloud_list layout: list, calendar, search and empty-state views,
 * two included bindings, and a LiveCloudListViewModel slot. Views are handed to the constructor
 * already found and stay fixed; only the view model can change through setViewModel. inflate and
 * bind use ViewDataBinding's protected helpers with the default component and the layout id from
 * cn.sylato.player.R, and cast the result to this type.
 */
package cn.sylato.ubox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.sylato.player.viewmodel.LiveCloudListViewModel;

/**
 * Abstract binding for the player_fragment_cloud_list layout (the cloud recordings list of a
 * device). Each public final field holds one view from that layout; topTitle and
 * playerLayoutCloudMarketing are the bindings of included layouts.
 */
public abstract class FragmentLiveCloudListMvBinding extends ViewDataBinding {
  /**
   * The only field whose name starts with a capital letter; callers must use it as MyprogressBar.
   */
  @NonNull
  public final android.widget.ProgressBar MyprogressBar;

  @NonNull
  public final android.widget.ImageView aiCleanIc;

  @NonNull
  public final android.widget.ImageView aiSearchIc;

  @NonNull
  public final android.widget.RelativeLayout aiSearchMainRl;

  @NonNull
  public final android.widget.FrameLayout aiSearchWordContainer;

  @NonNull
  public final android.widget.LinearLayout bottomLl;

  @NonNull
  public final android.widget.TextView calendarTitle;

  /**
   * The calendar widget type comes from the com.haibin.calendarview library, not the platform.
   */
  @NonNull
  public final com.haibin.calendarview.CalendarView calendarView;

  @NonNull
  public final android.widget.CheckBox cbSelectAllVideo;

  @NonNull
  public final android.widget.RelativeLayout dateSelectRl;

  @NonNull
  public final android.widget.TextView deleteTv;

  @NonNull
  public final android.widget.RelativeLayout deviceSetRoot;

  @NonNull
  public final android.widget.TextView downloadTv;

  @NonNull
  public final android.widget.LinearLayout eventCalLl;

  @NonNull
  public final android.widget.TextView eventDate;

  @NonNull
  public final android.widget.RelativeLayout eventDateRl;

  @NonNull
  public final android.widget.RelativeLayout eventListRl;

  @NonNull
  public final android.widget.FrameLayout flNoVideoBig;

  /**
   * A FlexboxLayout from the flexbox library; suggestFlexboxLayout further down has the same type.
   */
  @NonNull
  public final com.google.android.flexbox.FlexboxLayout historyFlexboxLayout;

  @NonNull
  public final android.widget.ImageView ivFilter;

  @NonNull
  public final android.widget.ImageView ivNoVideoBig;

  @NonNull
  public final android.widget.ImageView lastDay;

  @NonNull
  public final android.widget.ImageView lastMonth;

  @NonNull
  public final android.widget.ImageView nextDay;

  @NonNull
  public final android.widget.ImageView nextMonth;

  @NonNull
  public final android.widget.LinearLayout noServiceLl;

  @NonNull
  public final android.widget.TextView openServiceTv;

  /**
   * An included layout's binding rather than a view; its own views are reached through this
   * object.
   */
  @NonNull
  public final cn.sylato.player.databinding.PlayerLayoutCloudMarketingBinding playerLayoutCloudMarketing;

  /**
   * Typed as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final android.view.View searchBg;

  @NonNull
  public final android.widget.ImageButton searchBtn;

  @NonNull
  public final android.widget.EditText searchEdit;

  @NonNull
  public final android.widget.RelativeLayout searchHistoryContainer;

  @NonNull
  public final android.widget.ImageView searchHistoryDelete;

  @NonNull
  public final android.widget.LinearLayout searchWordBg;

  @NonNull
  public final android.widget.ImageView searchWordClearIc;

  @NonNull
  public final android.widget.ImageView serviceImg;

  @NonNull
  public final com.google.android.flexbox.FlexboxLayout suggestFlexboxLayout;

  /**
   * The swipe container comes from androidx.swiperefreshlayout.
   */
  @NonNull
  public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final android.widget.TextView topDeleteTv;

  @NonNull
  public final android.widget.RelativeLayout topRl;

  @NonNull
  public final android.widget.TextView topSelectTv;

  /**
   * The binding of an included title layout; like playerLayoutCloudMarketing it is a binding
   * object, not a View.
   */
  @NonNull
  public final cn.sylato.player.databinding.PlayerCloudListTitleBinding topTitle;

  @NonNull
  public final android.widget.TextView tvEmptyContact;

  @NonNull
  public final android.widget.TextView tvEmptyPay;

  @NonNull
  public final android.widget.TextView tvNoVideoBig;

  @NonNull
  public final android.widget.ImageView videoEmptyImg;

  @NonNull
  public final android.widget.LinearLayout videoEmptyLl;

  /**
   * A ListView, so rows come from an adapter set by the caller.
   */
  @NonNull
  public final android.widget.ListView videoList;

  @NonNull
  public final android.widget.TextView videoTipTxt;

  /**
   * Null until the subclass's setViewModel stores a value; getViewModel returns it as held.
   */
  @Bindable
  protected LiveCloudListViewModel mViewModel;

  /** The view arguments come in the same order as the fields. */
  public FragmentLiveCloudListMvBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ProgressBar MyprogressBar,
      android.widget.ImageView aiCleanIc,
      android.widget.ImageView aiSearchIc,
      android.widget.RelativeLayout aiSearchMainRl,
      android.widget.FrameLayout aiSearchWordContainer,
      android.widget.LinearLayout bottomLl,
      android.widget.TextView calendarTitle,
      com.haibin.calendarview.CalendarView calendarView,
      android.widget.CheckBox cbSelectAllVideo,
      android.widget.RelativeLayout dateSelectRl,
      android.widget.TextView deleteTv,
      android.widget.RelativeLayout deviceSetRoot,
      android.widget.TextView downloadTv,
      android.widget.LinearLayout eventCalLl,
      android.widget.TextView eventDate,
      android.widget.RelativeLayout eventDateRl,
      android.widget.RelativeLayout eventListRl,
      android.widget.FrameLayout flNoVideoBig,
      com.google.android.flexbox.FlexboxLayout historyFlexboxLayout,
      android.widget.ImageView ivFilter,
      android.widget.ImageView ivNoVideoBig,
      android.widget.ImageView lastDay,
      android.widget.ImageView lastMonth,
      android.widget.ImageView nextDay,
      android.widget.ImageView nextMonth,
      android.widget.LinearLayout noServiceLl,
      android.widget.TextView openServiceTv,
      cn.sylato.player.databinding.PlayerLayoutCloudMarketingBinding playerLayoutCloudMarketing,
      android.view.View searchBg,
      android.widget.ImageButton searchBtn,
      android.widget.EditText searchEdit,
      android.widget.RelativeLayout searchHistoryContainer,
      android.widget.ImageView searchHistoryDelete,
      android.widget.LinearLayout searchWordBg,
      android.widget.ImageView searchWordClearIc,
      android.widget.ImageView serviceImg,
      com.google.android.flexbox.FlexboxLayout suggestFlexboxLayout,
      androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefreshLayout,
      android.widget.TextView topDeleteTv,
      android.widget.RelativeLayout topRl,
      android.widget.TextView topSelectTv,
      cn.sylato.player.databinding.PlayerCloudListTitleBinding topTitle,
      android.widget.TextView tvEmptyContact,
      android.widget.TextView tvEmptyPay,
      android.widget.TextView tvNoVideoBig,
      android.widget.ImageView videoEmptyImg,
      android.widget.LinearLayout videoEmptyLl,
      android.widget.ListView videoList,
      android.widget.TextView videoTipTxt) {
    // The field count is passed to ViewDataBinding to reserve that many observable slots; the rest
    // of the constructor only copies each argument into its field.
    super(_bindingComponent, _root, _localFieldCount);
    this.MyprogressBar = MyprogressBar;
    this.aiCleanIc = aiCleanIc;
    this.aiSearchIc = aiSearchIc;
    this.aiSearchMainRl = aiSearchMainRl;
    this.aiSearchWordContainer = aiSearchWordContainer;
    this.bottomLl = bottomLl;
    this.calendarTitle = calendarTitle;
    this.calendarView = calendarView;
    this.cbSelectAllVideo = cbSelectAllVideo;
    this.dateSelectRl = dateSelectRl;
    this.deleteTv = deleteTv;
    this.deviceSetRoot = deviceSetRoot;
    this.downloadTv = downloadTv;
    this.eventCalLl = eventCalLl;
    this.eventDate = eventDate;
    this.eventDateRl = eventDateRl;
    this.eventListRl = eventListRl;
    this.flNoVideoBig = flNoVideoBig;
    this.historyFlexboxLayout = historyFlexboxLayout;
    this.ivFilter = ivFilter;
    this.ivNoVideoBig = ivNoVideoBig;
    this.lastDay = lastDay;
    this.lastMonth = lastMonth;
    this.nextDay = nextDay;
    this.nextMonth = nextMonth;
    this.noServiceLl = noServiceLl;
    this.openServiceTv = openServiceTv;
    this.playerLayoutCloudMarketing = playerLayoutCloudMarketing;
    this.searchBg = searchBg;
    this.searchBtn = searchBtn;
    this.searchEdit = searchEdit;
    this.searchHistoryContainer = searchHistoryContainer;
    this.searchHistoryDelete = searchHistoryDelete;
    this.searchWordBg = searchWordBg;
    this.searchWordClearIc = searchWordClearIc;
    this.serviceImg = serviceImg;
    this.suggestFlexboxLayout = suggestFlexboxLayout;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.topDeleteTv = topDeleteTv;
    this.topRl = topRl;
    this.topSelectTv = topSelectTv;
    this.topTitle = topTitle;
    this.tvEmptyContact = tvEmptyContact;
    this.tvEmptyPay = tvEmptyPay;
    this.tvNoVideoBig = tvNoVideoBig;
    this.videoEmptyImg = videoEmptyImg;
    this.videoEmptyLl = videoEmptyLl;
    this.videoList = videoList;
    this.videoTipTxt = videoTipTxt;
  }

  /**
   * Subclasses decide whether setting the view model triggers a rebind.
   */
  public abstract void setViewModel(@Nullable LiveCloudListViewModel viewModel);

  @Nullable
  public LiveCloudListViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentLiveCloudListMvBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component; when attachToRoot is true the inflated root is added to root.
    return ViewDataBinding.<FragmentLiveCloudListMvBinding>inflateInternal(inflater, cn.sylato.player.R.layout.player_fragment_cloud_list, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentLiveCloudListMvBinding bind(@NonNull View view) {
    // The cast throws ClassCastException if the view's binding for player_fragment_cloud_list is
    // of another class.
    return (FragmentLiveCloudListMvBinding) bind(DataBindingUtil.getDefaultComponent(), view, cn.sylato.player.R.layout.player_fragment_cloud_list);
  }
}
