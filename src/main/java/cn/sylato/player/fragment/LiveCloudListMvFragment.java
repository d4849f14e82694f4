/*
 * Lists the cloud-recorded clips and pictures for one device, or for all devices, on a chosen day,
 * and lets the user play, download, delete, filter and AI-search them. List requests go through
 * the view model (chooseDate, getCloudSaveListV2). Results come back as messages on two Handlers,
 * either directly or through the view model events wired in initViewObservable. `handler` drives
 * the service, permission and download-finished states. `aliHandler` receives list, thumbnail and
 * cache-download results and calls assembleData, which marks items that have a local copy and then
 * starts a wanted item or refreshes the adapter. The host screen name in `mBelongs` switches the
 * top bar, device picker, edit bar and empty tips. Playback outside a playback page opens the MP4
 * playback page, with the list parked in CloudListTempDataCache; inside a playback page it posts
 * RxBus events instead.
 */
package cn.sylato.player.fragment;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import cn.sylato.base.BaseCommFragment;
import cn.sylato.bean.FileInfo;
import cn.sylato.mv.data.busevent.PlayerEventVideoListEmpty;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.adapter.CloudVideoAdapter;
import cn.sylato.player.viewmodel.LiveCloudListViewModel;
import cn.sylato.ubox.databinding.FragmentLiveCloudListMvBinding;
import cn.sylato.util.ResourceUtil;
import cn.sylato.widget.CommToastUtil;
import cn.sylato.widget.SpeciesBottomSheet;
import com.cysatec.deviceHandle.SplitMp4Manager;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.othershe.calendarview.bean.DateBean;
import com.xujiaji.happybubble.BubbleDialog;
import io.reactivex.disposables.Disposable;
import java.util.List;
import android.widget.Toast;
import cn.sylato.UbiaApplication;
import cn.sylato.mv.data.busevent.CloudVideoFileEvent;
import cn.sylato.mv.data.busevent.PlayerEventShowPermissionEvent;
import cn.sylato.player.util.CloudListTempDataCache;
import cn.sylato.player.viewmodel.LiveSingleFragmentViewModel;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.TimeUtils;
import java.io.File;
import java.util.ArrayList;
import android.graphics.BitmapFactory;
import android.widget.AbsListView;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.util.BitmapUtil;
import cn.sylato.util.DateUtil;
import cn.sylato.view.PayTagType;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CompoundButton;
import cn.sylato.player.activity.PlaybackMp4Activity;
import cn.sylato.player.activity.PlaybackTFActivity;
import java.util.concurrent.CopyOnWriteArrayList;
import android.Manifest;
import android.content.Context;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import cn.sylato.activity.feedback.IMUtil;
import cn.sylato.bean.SpeciesItem;
import cn.sylato.mv.data.busevent.PlayerEventCloudListFragmentShowRequestWriteExternalStoragePermissionDialog;
import cn.sylato.mv.data.busevent.PlayerEventListClickOtherVideo;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.IntentUtils;
import cn.sylato.util.PermissionUtil;
import com.sylato.serverapi.type.BaseResponse;
import com.sylato.serverapi.type.UbiaApiType_GetAppUserGroupReplyData;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Pair;
import androidx.core.content.ContextCompat;
import com.google.android.flexbox.FlexboxLayout;
import com.guide.lib.GuideViewBundle;
import com.guide.lib.GuideViewFragment;
import java.util.HashMap;
import java.util.Map;
import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import cn.sylato.bean.json.DeviceServiceNewJsonBean;
import cn.sylato.bean.result.ResultBase;
import cn.sylato.util.QRcodeUtil;
import cn.sylato.util.ScreenUtil;
import cn.sylato.widget.DeviceSelAdapter;
import com.cysatec.deviceHandle.DeviceUtil;
import com.blankj.utilcode.util.ToastUtils;
import com.http.NewApiHttpClient;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_GetAppUserGroupRequest;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import android.os.Build;
import androidx.annotation.Nullable;
import cn.sylato.player.BR;
import com.cysatec.bean.CalendarFilterConfig;
import com.haibin.calendarview.CalendarView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import java.util.Date;
import android.content.Intent;
import cn.sylato.player.activity.AiSearchPlayerActivity;
import cn.sylato.util.SharedPreferencesMaganger;
import com.blankj.utilcode.util.ClickUtils;
import com.sylato.IOTC.AVIOCTRLDEFs;

/**
 * Also serves as the adapter's callback target: onItemClick(int), onItemDetailClick,
 * onItemSingleDownloadClick and onSelect arrive from CloudVideoAdapter. The AdapterView click is
 * registered on the list but left empty. The layout binding and view model types come from the
 * generic base class.
 */
public class LiveCloudListMvFragment extends BaseCommFragment<FragmentLiveCloudListMvBinding, LiveCloudListViewModel> implements CloudVideoAdapter.OnAdapterListener, AdapterView.OnItemClickListener {
    /**
     * Host screen names compared with viewModel.mBelongs, which initView reads from the
     * "cloud_from" argument. Much of the class compares the same string literals directly, so a
     * renamed value has to change in both places.
     */
    public static final String CLOUD_FRAGMENT_BELONGS_MAIN = "MainActivity";
    public static final String CLOUD_FRAGMENT_BELONGS_PLAYBACK_MP4 = "PlaybackMp4Activity";
    public static final String CLOUD_FRAGMENT_BELONGS_AI_SEARCH = "AiSearchPlayerActivity";
    public static final String CLOUD_FRAGMENT_BELONGS_RELAY_LIVE = "RelayLiveActivity";
    public static final String CLOUD_FRAGMENT_BELONGS_LIVE = "LiveActivity";

    /**
     * Simple class name plus the identity hash in hex, so log lines from two live instances of
     * this fragment can be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    private final Object mWaitObjectForGetFile = new Object();

    /**
     * Message codes: MSG_ASSEMBLE_DATA goes to aliHandler and the others go to handler. aliHandler
     * reuses some of the same small numbers for its own cases (2 there means a list load error).
     * The two sets do not meet because each is read only by its own Handler.
     */
    public static final int MSG_ASSEMBLE_DATA = 1001;
    public static final int MSG_SERVICE_NOT_ACTIVATED = 2;
    public static final int MSG_SHOW_LISTVIEW = 3;
    public static final int MSG_NO_UBIA_PERMISSION = 4;
    public static final int MSG_DOWNLOAD_ALL_FILE_FINISH = 5;
    public static final int MSG_DOWNLOAD_SINGLE_FILE_FINISH = 6;
    public static final int MSG_NO_CLOUD = 7;


    /**
     * Filled by the calendar dialog. dateBeanOnDateSelected holds the day picked on commit and is
     * read through getSolar() as year, month and day; dateBeanOnDateChange is passed along with
     * it. Both are created lazily in showChooseDateDialog and reused for later openings.
     */
    private DateBean dateBeanOnDateSelected;

    private DateBean dateBeanOnDateChange;

    public TextView calendarTitle;
    private ImageView lastDayBtn;
    private ImageView nextDaybtn;

    /**
     * Set from the "hideCloudListTop" argument. When true, showTopRl keeps the date bar gone and
     * pull-to-refresh stays disabled, also after downloads end and after edit mode is left.
     */
    private boolean hideCloudListTop;

    /**
     * When true, filterAiCloudList gives the adapter only items whose cloud copy is available. It
     * is set by the calendar dialog's commit on the main screen and cleared by the AI filter clean
     * icon.
     */
    private boolean isAiFilterValid;

    private View rootView;

    private ListView video_list;
    //云录像列表为空的提示
    private ViewGroup video_empty_ll;
    private ImageView video_empty_img;
    public TextView video_tip_txt;
    private ViewGroup fl_no_video_big;
    //无服务的时候显示的联络销售人员和开通服务输入框界面
    public LinearLayout noServiceLL;
    public TextView openServiceTv;
    public TextView tvEmptyContact;
    public TextView tvEmptyPay;
    /**
     * Device picker dialog built in initBubbleDialog2; its item listener dismisses it after
     * handling a choice.
     */
    public Dialog deviceDialog2;
    private BubbleDialog deviceDialog;

    private DialogUtil dialogUtil;
    private ProgressDialog progressDialog;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * AI search history, newest first and at most 10 entries, stored as a JSON array under
     * "AI_SEARCH_HISTORY". It may be null until getHistory finds stored data or saveHistory
     * creates it.
     */
    private List<String> historyList;

    private RelativeLayout selectLeftLl;

    /**
     * Subscription of the latest getDeviceService request; each call overwrites it.
     */
    Disposable disposable;

    private SpeciesBottomSheet bottomSheet;

    public TextView topSelectTv;
    private TextView titleTv;
    private ImageView right_image;
    public TextView topDelTv;
    private RelativeLayout topRl;
    private View right_ll;
    private TextView downloadTv;
    private TextView selectDeviceALLTv;
    private ImageView deleteImg;
    private TextView deleteTv;
    private LinearLayout bottomRl;
    public boolean isSwipeEnable = true;

    private CheckBox cbSelectAllVideo;

    /**
     * One listener instance serves every clickable view. Its 500 ms check uses
     * viewModel.lastClickTime, so a tap on one control also blocks a quick tap on another.
     */
    private MyOnDebouncingClickListener myOnDebouncingClickListener = new MyOnDebouncingClickListener();

    private CloudVideoAdapter.OnDownloadStateListener onDownloadStateListener = new OnDownloadStateListener();

    /**
     * Given to the adapter in initFileList. Pull-to-refresh is turned off when the adapter starts
     * a download and turned back on when the download ends.
     */
    public class OnDownloadStateListener implements CloudVideoAdapter.OnDownloadStateListener {

        @Override
        public void onDownloadStart() {
            LogUtils.dTag(accessTag(LiveCloudListMvFragment.this), "onDownloadStart");
            if (getSwipeRefreshLayout(LiveCloudListMvFragment.this) != null) {
                getSwipeRefreshLayout(LiveCloudListMvFragment.this).setEnabled(false);
            }
        }

        @Override
        public void onDownloadEnd() {
            LogUtils.dTag(accessTag(LiveCloudListMvFragment.this), "onDownloadEnd");
            // Re-enabled only when the top bar is not hidden, matching the initial
            // setEnabled(!hideCloudListTop) in initView.
            if (getSwipeRefreshLayout(LiveCloudListMvFragment.this) != null && !isHideCloudListTop(LiveCloudListMvFragment.this)) {
                getSwipeRefreshLayout(LiveCloudListMvFragment.this).setEnabled(true);
            }
        }
    }

    /**
     * Set when the AI search icon is shown on the live screen. setEditMode uses it to hide the
     * icon in edit mode and bring it back afterwards.
     */
    private boolean isDeviceHasAiSearch = false;

    /**
     * Handles service, permission and download-finished states, on the looper of the thread that
     * constructs the fragment. Its codes come from the view model through setHandlerEvent, from
     * the device picker, and from the adapter, which receives this Handler in initFileList.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages sent with sendEmptyMessage carry an empty Bundle, so data is null for them;
            // only the advanced-settings branch reads it.
            byte[] data = msg.getData().getByteArray("data");
            // Setting this on loadingVisibility hides the loading indicator.
            Integer goneVisibility = View.GONE;
            // The file list is built only when byte 48 of the response equals 126; any other value
            // leaves the screen unchanged.
            if (msg.what == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_RESP) {
                if ((char) data[48] == 126) {
                    callInitOss(LiveCloudListMvFragment.this);
                }
                //未开通服务
            } else if (msg.what == MSG_SERVICE_NOT_ACTIVATED) {

                LogUtils.dTag(accessTag(LiveCloudListMvFragment.this), "\u672a\u5f00\u901a\u670d\u52a1:");
                try {
                    // The marketing check runs first. The no-service layout replaces the list only
                    // when no items are loaded, so a list already on screen stays visible.
                    LiveCloudListMvFragment.this.checkShowMarketingLayout();
                    viewModel.loadingVisibility.set(goneVisibility);
                    if (viewModel.cloudFileList.isEmpty()) {
                        getFlNoVideoBig(LiveCloudListMvFragment.this).setVisibility(View.GONE);
                        getVideoEmptyLl(LiveCloudListMvFragment.this).setVisibility(View.GONE);
                        getRootView(LiveCloudListMvFragment.this).findViewById(R.id.no_service_ll).setVisibility(View.VISIBLE);
                        hiddenTopRl();
                        String tipStr = getString(R.string.play_my_cloud_open);
                        SpannableString spannableString = new SpannableString(tipStr);
                        spannableString.setSpan(new UnderlineSpan(), 0, tipStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        openServiceTv.setText(spannableString);
                        openServiceTv.setBackground(null);
                        getVideoList(LiveCloudListMvFragment.this).setVisibility(View.GONE);
                        // Every empty or unavailable state in this class posts this event with the
                        // same false argument.
                        RxBus.getDefault().post(new PlayerEventVideoListEmpty(false));
                        LiveCloudListMvFragment.this.checkShowEmptyTip();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                //没有Ubia权限
            } else if (msg.what == MSG_NO_UBIA_PERMISSION) {
                LogUtils.dTag(accessTag(LiveCloudListMvFragment.this), "\u6ca1\u6709 Ubia \u6743\u9650:");
                try {
                    // Without playback permission the small empty panel shows the permission tip,
                    // and the list, the no-service layout and the top bar are hidden.
                    viewModel.loadingVisibility.set(goneVisibility);
                    getRootView(LiveCloudListMvFragment.this).findViewById(R.id.no_service_ll).setVisibility(View.GONE);
                    getVideoList(LiveCloudListMvFragment.this).setVisibility(View.GONE);
                    getFlNoVideoBig(LiveCloudListMvFragment.this).setVisibility(View.GONE);
                    getVideoEmptyLl(LiveCloudListMvFragment.this).setVisibility(View.VISIBLE);
                    video_tip_txt.setText(getString(R.string.cloud_video_permission_tip));
                    getVideoEmptyImg(LiveCloudListMvFragment.this).setBackgroundResource(R.drawable.player_ic_no_videos_small_gantan);
                    RxBus.getDefault().post(new PlayerEventVideoListEmpty(false));
                    hiddenTopRl();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == MSG_DOWNLOAD_ALL_FILE_FINISH) {
                // Refreshes the counts on the delete and download labels, leaves edit mode if
                // still in it, re-checks which items exist in the system DCIM folder, and redraws.
                LiveCloudListMvFragment fragment = LiveCloudListMvFragment.this;
                accessUpdateDeleteTv(fragment, viewModel.mCloudVideoAdapter.mSelectList.size());
                if (viewModel.mCloudVideoAdapter.isEditing) {
                    callSetEditMode(fragment);
                }
                LogUtils.dTag(accessTag(LiveCloudListMvFragment.this), "\u4e0b\u8f7d\u6240\u6709\u6587\u4ef6\u5b8c\u6210 checkExistFile()");
                viewModel.checkExistSystemDCIM(viewModel.cloudFileList);
                notifyDataSetChanged();
                // The success toast is skipped when the host is the MP4 playback page.
                if (!TextUtils.equals(CLOUD_FRAGMENT_BELONGS_PLAYBACK_MP4, viewModel.mBelongs))
                    CommToastUtil.showToast(getContext(), ResourceUtil.getStr(R.string.event_download_successful_check__album), 0, 2);
            } else if (msg.what == MSG_DOWNLOAD_SINGLE_FILE_FINISH) {
                LogUtils.dTag(accessTag(LiveCloudListMvFragment.this), "\u4e0b\u8f7d\u5355\u4e2a\u6587\u4ef6\u5b8c\u6210 checkExistFile()");
                LiveCloudListMvFragment fragment = LiveCloudListMvFragment.this;
                accessUpdateDeleteTv(fragment, viewModel.mCloudVideoAdapter.mSelectList.size());
                CloudVideoAdapter adapter = viewModel.mCloudVideoAdapter;
                // Outside edit mode the selection is cleared after a single download; in edit mode
                // it is kept.
                if (!adapter.isEditing) {
                    adapter.mSelectList.clear();
                }
                FileInfo fileInfo = LiveCloudListMvFragment.this.getAdapter().getDownloadFile();
                // The local path goes to SplitMp4Manager only when DeviceManagerment still knows
                // the file's device.
                if (DeviceManagerment.getDevice(fileInfo.getUid()) != null) {
                    SplitMp4Manager.getInstance().addSplitPath(fileInfo.getFileLocatPath());
                }
            } else if (msg.what == MSG_NO_CLOUD) {
                // Sent by the device picker when the chosen device, or every device, has no_cloud
                // set to 1. It shows the small panel with the not-supported tip.
                viewModel.loadingVisibility.set(goneVisibility);
                getRootView(LiveCloudListMvFragment.this).findViewById(R.id.no_service_ll).setVisibility(View.GONE);
                getVideoList(LiveCloudListMvFragment.this).setVisibility(View.GONE);
                getFlNoVideoBig(LiveCloudListMvFragment.this).setVisibility(View.GONE);
                getVideoEmptyLl(LiveCloudListMvFragment.this).setVisibility(View.VISIBLE);
                video_tip_txt.setText(R.string.player_cloud_video_not_supported_according_local);
                hiddenTopRl();
                getVideoEmptyImg(LiveCloudListMvFragment.this).setBackgroundResource(R.drawable.player_ic_no_videos_small_gantan);
                RxBus.getDefault().post(new PlayerEventVideoListEmpty(false));
                return false;
            }
            // Returning false lets Handler.handleMessage run afterwards, which does nothing for a
            // plain Handler.
            return false;
        }
    });

    /**
     * Receives list, thumbnail and cache-download results. initView stores it in
     * viewModel.aliHandler, playItem sets it on each item's download helper, and
     * setAliHandlerEvent forwards view model messages to it.
     */
    private Handler aliHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            LogUtils.dTag(TAG,"handleMessage: "+message.what);
            // Every message, whatever its code, first closes the progress dialog and stops the
            // refresh spinner.
            try {
                Dialog dialog = getProgressDialog(LiveCloudListMvFragment.this);
                if (dialog!=null&&dialog.isShowing()){
                    getProgressDialog(LiveCloudListMvFragment.this).dismiss();
                }
            }catch (Exception ignored){

            }
            getSwipeRefreshLayout(LiveCloudListMvFragment.this).setRefreshing(false);
            switch (message.what) {
                case 256: // video downloaded to cache
                    LogUtils.dTag(TAG,"DOWNLOADVIDEOLISTSUCCESS:");
                    viewModel.loadingVisibility.set(View.GONE);
                    // checkExistCache gets the downloaded item, then the DCIM check runs over the
                    // whole list before the redraw.
                    viewModel.checkExistCache((FileInfo) message.obj);
                    LogUtils.dTag(TAG,"点击item下载到缓存成功 checkExistFile()");
                    viewModel.checkExistSystemDCIM(viewModel.cloudFileList);
                    notifyDataSetChanged();
                    break;
                case 5: // thumbnail of an item
                    FileInfo fileInfo = (FileInfo) message.obj;
                    // Items whose getCp() is 2 take their thumbnail from the snapshot stored in
                    // deviceDB under the cloud path. Others go through initVideoImg, which matches
                    // the item by file name.
                    if (fileInfo.getCp() == 2) {
                        LogUtils.dTag(UbiaApplication.LOG_TAG,"initVideoImg="+fileInfo.getFileLocatTempPath());
                        fileInfo.setThumbnailImg(viewModel.deviceDB.getSnapShot(fileInfo.getFileCloudPath()));
                        notifyDataSetChanged();
                    } else {
                        callInitVideoImg(LiveCloudListMvFragment.this, (FileInfo) message.obj);
                    }
                    break;
                // obj is null when the message was sent with sendEmptyMessage, as case 1 does.
                // assembleData then only marks local copies, filters, and applies a pending jump.
                case MSG_ASSEMBLE_DATA:
                    LiveCloudListMvFragment.this.assembleData((FileInfo) message.obj);
                    break;
                case 8:  //刷新adapter
                    viewModel.mCloudVideoAdapter.isEditing = false;
                    notifyDataSetChanged();
                    break;
                case 1: // cloud list loaded
                    // Clears the no-service layout, then shows either the list or an empty state.
                    // In both paths MSG_ASSEMBLE_DATA is queued, so the adapter receives the
                    // current list even when it is empty.
                    LiveCloudListMvFragment.this.checkShowMarketingLayout();
                    getRootView(LiveCloudListMvFragment.this).findViewById(R.id.no_service_ll).setVisibility(View.GONE);
                    if (viewModel.cloudFileList.size() > 0) {//有历史云视频播放
                        getFlNoVideoBig(LiveCloudListMvFragment.this).setVisibility(View.GONE);
                        getVideoEmptyLl(LiveCloudListMvFragment.this).setVisibility(View.GONE);
                        getVideoList(LiveCloudListMvFragment.this).setVisibility(View.VISIBLE);
                        aliHandler.sendEmptyMessage(MSG_ASSEMBLE_DATA);
                        // isRefreshing is cleared here only when items arrived; the swipe refresh
                        // callback also clears it after 4 seconds.
                        viewModel.isRefreshing = false;
                        LiveCloudListMvFragment.this.checkShowEmptyTip();
                    } else {//显示没有云视频
                        getVideoList(LiveCloudListMvFragment.this).setVisibility(View.GONE);
                        // On the main screen an empty day uses the large empty view; other hosts
                        // show the small panel with the no-events-today tip.
                        if (TextUtils.equals("MainActivity", viewModel.mBelongs)) {

                            getFlNoVideoBig(LiveCloudListMvFragment.this).setVisibility(View.VISIBLE);
                            getVideoEmptyLl(LiveCloudListMvFragment.this).setVisibility(View.GONE);
                            LiveCloudListMvFragment.this.checkShowEmptyTip();
                        } else {

                            getFlNoVideoBig(LiveCloudListMvFragment.this).setVisibility(View.GONE);
                            getVideoEmptyLl(LiveCloudListMvFragment.this).setVisibility(View.VISIBLE);
                            video_tip_txt.setText(getString(R.string.album_no_cloud_events_today));
                            // isRelayCamOpenCloud returns true for non-relay devices, so the bar
                            // is hidden only for a relay camera none of whose devices has cloud
                            // service.
                            if (!callIsRelayCamOpenCloud(LiveCloudListMvFragment.this)) {
                                getTopRl(LiveCloudListMvFragment.this).setVisibility(View.GONE);
                            }
                            getVideoEmptyImg(LiveCloudListMvFragment.this).setBackgroundResource(R.drawable.player_ic_no_videos_small_cha);
                        }
                        RxBus.getDefault().post(new PlayerEventVideoListEmpty(false));
                        LiveCloudListMvFragment.this.checkShowEmptyTip();
                        aliHandler.sendEmptyMessage(MSG_ASSEMBLE_DATA);
                    }
                    Device dev = viewModel.device;
                    // Runs after both branches, so a device with no_cloud equal to 1 always ends
                    // on the not-supported panel, even when items were loaded.
                    if (dev!=null&&dev.deviceInfo.no_cloud==1){
                        getRootView(LiveCloudListMvFragment.this).findViewById(R.id.no_service_ll).setVisibility(View.GONE);
                        getFlNoVideoBig(LiveCloudListMvFragment.this).setVisibility(View.GONE);
                        getVideoEmptyLl(LiveCloudListMvFragment.this).setVisibility(View.VISIBLE);
                        getVideoList(LiveCloudListMvFragment.this).setVisibility(View.GONE);
                        video_tip_txt.setText(R.string.player_cloud_video_not_supported_according_local);
                        hiddenTopRl();
                        getVideoEmptyImg(LiveCloudListMvFragment.this).setBackgroundResource(R.drawable.player_ic_no_videos_small_gantan);
                        RxBus.getDefault().post(new PlayerEventVideoListEmpty(false));


                    }
                    break;
                case 2: // list could not be loaded, show the tip in place of the list
                    // Unlike case 4, this branch leaves the loading indicator as it is.
                    LiveCloudListMvFragment.this.checkShowMarketingLayout();
                    video_tip_txt.setText(getString(R.string.cloud_video_error_tip));
                    video_tip_txt.setVisibility(View.VISIBLE);
                    getVideoList(LiveCloudListMvFragment.this).setVisibility(View.GONE);
                    break;
                case 4: // loading failed, show a toast
                    viewModel.loadingVisibility.set(View.GONE);
                    Toast.makeText(getActivity(), getString(R.string.cloud_video_error_tip), Toast.LENGTH_SHORT).show();
                    break;
                case 257: // picture downloaded to cache
                    LogUtils.dTag(TAG,"MSG_DOWNLOAD_PIC_CACHE_SUCCESS:");
                    FileInfo wantPlayFileInfo=(FileInfo) message.obj;
                    viewModel.loadingVisibility.set(View.GONE);
                    // With a null obj, nothing happens beyond hiding the loading indicator.
                    if(wantPlayFileInfo!=null){
                        // Inside a playback page the event lets that page start the picture;
                        // elsewhere the playback page is opened for it.
                        if(callIsPlayPage(LiveCloudListMvFragment.this)){
                            LogUtils.dTag(TAG,"MSG_DOWNLOAD_PIC_CACHE_SUCCESS: 图片下载到缓存成功，当前是播放页面，发送 ACTION_PIC_DOWNLOAD_CACHE_SUCCESS 去起播");
                            RxBus.getDefault().post(new CloudVideoFileEvent("ACTION_PIC_DOWNLOAD_CACHE_SUCCESS",wantPlayFileInfo));
                        }else{
                            LogUtils.dTag(TAG,"MSG_DOWNLOAD_PIC_CACHE_SUCCESS: 图片下载到缓存成功，当前不是播放页面，跳转起播");
                            LiveSingleFragmentViewModel.isToCloudActivity = true;
                            int wantPlayPositionInMyDevice=wantPlayFileInfo.getPositionInMyDevice();
                            String wantPlayUid=wantPlayFileInfo.getUid();
                            String wantPlayfile_path=wantPlayFileInfo.getFileLocatPath();
                            // The list to browse on the opened page is parked in
                            // CloudListTempDataCache under the uid. initView takes such a list
                            // back with getAndRemove, keyed by the device_uid argument, so it is
                            // read only once.
                            CloudListTempDataCache.put(wantPlayFileInfo.getUid(),LiveCloudListMvFragment.this.getJumpCloudFileList(wantPlayFileInfo.getUid()));
                            // fileDate is startTime in milliseconds. The 1000L keeps the product a
                            // long, since any startTime above 2,147,483 seconds would overflow int
                            // arithmetic. animalQuery is never passed as null.
                            ARouter.getInstance()
                                    .build("/player/playback/activity/mp4")
                                    .withString("KEY_PLAYBACK_MP4_PAGE_TYPE","cloud")
                                    .withString("path", wantPlayfile_path)
                                    .withString("device_uid", wantPlayUid)
                                    .withLong("fileDate", viewModel.startTime * 1000L)
                                    .withInt("position", wantPlayPositionInMyDevice)
                                    .withInt("startTime", viewModel.startTime)
                                    .withBoolean("showDeviceName", viewModel.isShowDeviceName)
                                    .withInt("endTime", viewModel.endTime)
                                    .withInt("etUtc", callGetJumpEtUtc(LiveCloudListMvFragment.this, wantPlayUid))
                                    .withBoolean("is_all", viewModel.is_all)
                                    .withString("ai_query_text", viewModel.aiQuery)
                                    .withStringArrayList("animalQuery", viewModel.animalQuery==null?new ArrayList<>():viewModel.animalQuery)
                                    .navigation();
                            viewModel.loadingVisibility.set(View.GONE);
                        }
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}

    @Override
    public void onItemClick(int position) {
        // Taps that isDoubleClick reports as repeats are dropped before anything else.
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        LogUtils.dTag(TAG, "onItemClick=" + position);
        // On the live screen the permission event is posted with false even when the tap is then
        // ignored for edit mode.
        if (TextUtils.equals(CLOUD_FRAGMENT_BELONGS_LIVE, viewModel.mBelongs)) {
            RxBus.getDefault().post(new PlayerEventShowPermissionEvent(Boolean.FALSE));
        }
        // In edit mode a tap never starts playback.
        if (viewModel.mCloudVideoAdapter.isEditing) {
            return;
        }
        playItem(position);
    }

    /**
     * Static pass-throughs used by the inner listeners and handlers of this class. Each one only
     * forwards to the given fragment's private field or method.
     */
    public static void accessShowAiSearchBar(LiveCloudListMvFragment fragment) {
        fragment.showAiSearchBar();
    }

    public static void accessShowDeleteDialog(LiveCloudListMvFragment fragment) {
        fragment.showDeleteDialog();
    }

    public static void accessShowDeleteHistoryDialog(LiveCloudListMvFragment fragment) {
        fragment.showDeleteHistoryDialog();
    }

    public static void accessShowFilterDialog(LiveCloudListMvFragment fragment) {
        fragment.showFilterDialog();
    }

    public static void accessUpdateDeleteTv(LiveCloudListMvFragment fragment, int count) {
        fragment.updateDeleteTv(count);
    }

    public static String accessTag(LiveCloudListMvFragment fragment) {
        return fragment.TAG;
    }

    public static Handler getAliHandler(LiveCloudListMvFragment fragment) {
        return fragment.aliHandler;
    }

    public static CheckBox getCbSelectAllVideo(LiveCloudListMvFragment fragment) {
        return fragment.cbSelectAllVideo;
    }

    public static DateBean getDateBeanOnDateSelected(LiveCloudListMvFragment fragment) {
        return fragment.dateBeanOnDateSelected;
    }

    public static DialogUtil getDialogUtil(LiveCloudListMvFragment fragment) {
        return fragment.dialogUtil;
    }

    /**
     * Returns the start of the local day containing time. It formats the date, appends 00:00:00
     * and parses it back with TimeUtils' default pattern, so a time at 15:30 maps to 00:00 of the
     * same day.
     */
    private long cast0Time(long time) {
        String finalStringTime = TimeUtils.millis2String(time,"yyyy-MM-dd") + " 00:00:00";
        return TimeUtils.string2Millis(finalStringTime);
    }

    /**
     * Merges local copies into the cloud list and can start a wanted item. When the local scan
     * succeeded, each cloud item is compared with every local file. The first local file whose
     * name contains the cloud base name and has the same extension marks the item as synced and
     * gives it the local path. Example: cloud "a1.mp4" matches local "a1.mp4" or "x_a1.mp4", but
     * not "a1.jpg".
     */
    private void assembleData(FileInfo wantPlayFileInfo) {
        LogUtils.dTag(TAG,"assembleData() wantPlayFileInfo="+(wantPlayFileInfo!=null?wantPlayFileInfo.getFileName():"")+" mJumpPlayIndex="+viewModel.mJumpPlayIndex+" mCloudVideoAdapter="+viewModel.mCloudVideoAdapter);
        if (viewModel!=null&&viewModel.mCloudVideoAdapter != null) {
            if(viewModel.isGetLocatViedoSuccess){
                for (FileInfo fileInfo : viewModel.cloudFileList) {
                    // mark cloud files that already have a local copy
                    for (FileInfo locatInfo : viewModel.locatFileList) {
                        try {
                            String cString = FileUtils.getFileExtension(fileInfo.getFileName());
                            String lString = FileUtils.getFileExtension(locatInfo.getFileName());
                            if (!locatInfo.getFileName().contains(FileUtils.getFileNameNoExtension(fileInfo.getFileName())) || !StringUtils.equals(cString, lString))
                                continue;
                            try {
                                fileInfo.setSyncState(1);
                                fileInfo.setFileLocatPath(locatInfo.getFileLocatPath());
                            } catch (Exception e) {
                                new File(fileInfo.getFileLocatPath()).delete();
                            }
                            break;
                        } catch (Exception e) {
                            LogUtils.eTag(TAG, "assembleData() e=" + e.getMessage());
                        }
                    }
                    // When the wanted item is reached, it is played and the method returns at
                    // once. Items after it are not marked, and filterAiCloudList and the jump
                    // index are skipped for this call.
                    if(wantPlayFileInfo!=null&&fileInfo.getFileName().equals(wantPlayFileInfo.getFileName())){
                        if(isPlayPage()){
                            RxBus.getDefault().post(new CloudVideoFileEvent("ACTION_VIDEO_DOWNLOAD_CACHE_SUCCESS",fileInfo));
                        }else{
                            LogUtils.dTag(TAG,"assembleData() mDevUID="+viewModel.mDevUID);
                            LiveSingleFragmentViewModel.isToCloudActivity = true;
                            CloudListTempDataCache.put(wantPlayFileInfo.getUid(),getJumpCloudFileList(wantPlayFileInfo.getUid()));
                            ARouter.getInstance()
                                    .build("/player/playback/activity/mp4")
                                    .withString("KEY_PLAYBACK_MP4_PAGE_TYPE","cloud")
                                    .withString("path", fileInfo.getFileLocatPath())
                                    .withString("device_uid", wantPlayFileInfo.getUid())
                                    .withLong("fileDate", viewModel.startTime * 1000L)
                                    .withInt("position", wantPlayFileInfo.getPositionInMyDevice())
                                    .withInt("startTime", viewModel.startTime)
                                    .withBoolean("showDeviceName", viewModel.isShowDeviceName)
                                    .withInt("endTime", viewModel.endTime)
                                    .withInt("etUtc", getJumpEtUtc(wantPlayFileInfo.getUid()))
                                    .withBoolean("is_all", viewModel.is_all)
                                    .withString("ai_query_text", viewModel.aiQuery)
                                    .withStringArrayList("animalQuery", viewModel.animalQuery==null?new ArrayList<>():viewModel.animalQuery)
                                    .navigation();
                            viewModel.loadingVisibility.set(View.GONE);
                        }
                        return;
                    }
                }
            }

            // Pushes the list, filtered or not, to the adapter; without this step the adapter
            // keeps its old data.
            this.filterAiCloudList();
            // mJumpPlayIndex comes from the "position" argument and is used once, then reset to -1
            // so later reloads do not replay it. With 5 items and index 3, item 3 plays and the
            // list scrolls to it; with 2 items nothing plays, and scrollAfterLayout skips the
            // scroll.
            if (viewModel.mJumpPlayIndex >= 0) {
                if (viewModel.cloudFileList.size() > viewModel.mJumpPlayIndex) {
                    playItem(viewModel.mJumpPlayIndex);
                }
                scrollAfterLayout((viewModel.mJumpPlayIndex));
                viewModel.mJumpPlayIndex = -1;
            }
            viewModel.loadingVisibility.set(View.GONE);
        }
    }

    /**
     * Chooses which link and text the empty panel shows. The open-cloud tip is used when
     * showOpenTip holds. Otherwise a tip is set only when the list is hidden, the host is the MP4
     * playback or live screen, and the device has cloud storage or cloud equal to 1.
     */
    private void checkShowEmptyTip() {

        // The contact link is hidden on every call and is shown again only by the branch below.
        tvEmptyContact.setVisibility(View.GONE);

        // ucon device without a cloud list, or in work mode 1 on playback: show the "open cloud" tip
        boolean showOpenTip = UbiaAppUtils.isUcon() && viewModel.cloudFileList == null;
        // The second case needs an empty list, a device in work mode 1 and the MP4 playback host.
        if (!showOpenTip && viewModel.cloudFileList.isEmpty() && viewModel.device != null && viewModel.device.deviceInfo.uConWorkModeCur == 1 && TextUtils.equals(viewModel.mBelongs, "PlaybackMp4Activity")) {
            showOpenTip = true;
        }

        if (!showOpenTip) {
            if (video_list.getVisibility() == View.VISIBLE || (!TextUtils.equals(viewModel.mBelongs, "PlaybackMp4Activity") && !TextUtils.equals(viewModel.mBelongs, "LiveActivity"))) {
                return;
            }
            if (viewModel.device != null) {
                // The condition reduces to: no cloud storage and cloud not equal to 1. Example:
                // has_cloud_storage false with cloud 2 returns here, while cloud 1 goes on.
                if (!viewModel.device.deviceInfo.has_cloud_storage && (viewModel.device.deviceInfo.has_cloud_storage || viewModel.device.deviceInfo.cloud != 1)) {
                    return;
                } else {
                    // A device with hide_cloud_video_expire set and no cloud storage gets the pay
                    // link in place of the tip text. Otherwise the empty text and the contact link
                    // are shown.
                    if (viewModel.device.deviceInfo.hide_cloud_video_expire && !viewModel.device.deviceInfo.has_cloud_storage) {
                        tvEmptyPay.setVisibility(View.VISIBLE);
                        video_tip_txt.setVisibility(View.GONE);
                    } else {
                        video_tip_txt.setText(R.string.play_cloud_video_empty);
                        tvEmptyContact.setVisibility(View.VISIBLE);
                    }
                }
            }
            return;
        }

        // Open-cloud tip: shows the empty panel, hides the no-service and marketing layouts, and
        // shows the pay link whenever the device has no cloud storage.
        video_empty_ll.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.no_service_ll).setVisibility(View.GONE);
        binding.playerLayoutCloudMarketing.llCloudMarketing.setVisibility(View.GONE);
        video_tip_txt.setText(R.string.play_cloud_open_ex);
        DeviceInfo deviceInfo = viewModel.device.deviceInfo;
        if (!deviceInfo.has_cloud_storage || (!deviceInfo.has_cloud_storage && deviceInfo.cloud == 1)) {
            tvEmptyPay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the cloud plan offer above the list on the live screen. Each gate below returns early.
     * The offer needs no ticket service, cloud 0, no_cloud not 1, and no stored close flag for
     * this user and device.
     */
    private void checkShowMarketingLayout() {
        if (!TextUtils.equals(viewModel.mBelongs, "LiveActivity")) {
            return;
        }

        if (UbiaAppUtils.isUcon() && viewModel.cloudFileList == null) {
            return;
        }
        if (viewModel.cloudFileList.isEmpty() && viewModel.device != null && viewModel.device.deviceInfo.uConWorkModeCur == 1 && TextUtils.equals(viewModel.mBelongs, "PlaybackMp4Activity")) {
            return;
        }

        if (TextUtils.equals(viewModel.mBelongs, "RelayLiveActivity"))
            return;

        if (binding.playerLayoutCloudMarketing.llCloudMarketing.getVisibility() == View.VISIBLE)
            return;

        // Devices with hide_cloud_video_expire set never get the offer.
        if (viewModel.device != null && viewModel.device.deviceInfo.hide_cloud_video_expire)
            return;

        // The close flag is stored per user and device, under the configured user name followed by
        // the uid.
        String key = getHelper().getConfig("USER_NAME") + viewModel.device.getUid();
        boolean isClose = getHelper().getBooleanConfig(key);
        if (viewModel.device != null
                && !viewModel.device.deviceInfo.hasTicketService
                && viewModel.device.deviceInfo.cloud == 0
                && viewModel.device.deviceInfo.no_cloud != 1
                && !isClose
        ) {
            // For the two app variants tested here, the flag is saved as true at once, so isClose
            // is true on later calls and the offer is not shown again.
            if (UbiaAppUtils.isUboxPro() || UbiaAppUtils.isUcon()) {
                getHelper().saveConfig(key, true);
            }
            // Product prices are requested before the panel appears. Each package tile below gets
            // its tag style and a click handler that highlights it and asks for its offer.
            viewModel.loadPurchaseProduct();
            binding.playerLayoutCloudMarketing.llCloudMarketing.setVisibility(View.VISIBLE);

            // Premium
            binding.playerLayoutCloudMarketing.payPremiumTag.setPayType(PayTagType.Premium, false);
            binding.playerLayoutCloudMarketing.payPremiumContainer.setOnClickListener(v -> onPremiumContainerClick(v));

            // Standard
            binding.playerLayoutCloudMarketing.payStandardTag.setPayType(PayTagType.Standard, false);
            // The Standard tile text is pay_main_tip7 when bird and animal are both below 1, and
            // pay_main_tip8 when either is 1 or more.
            if (viewModel.device.deviceInfo.bird < 1 && viewModel.device.deviceInfo.animal < 1) {
                binding.playerLayoutCloudMarketing.payStandardTip.setText(getString(R.string.pay_main_tip7));
            } else {
                binding.playerLayoutCloudMarketing.payStandardTip.setText(getString(R.string.pay_main_tip8));
            }

            binding.playerLayoutCloudMarketing.payStandardContainer.setOnClickListener(v -> onStandardContainerClick(v));

            // Basic
            binding.playerLayoutCloudMarketing.payBasicTag.setPayType(PayTagType.Basic, false);
            binding.playerLayoutCloudMarketing.payBasicContainer.setOnClickListener(v -> onBasicContainerClick(v));

            // Lite
            binding.playerLayoutCloudMarketing.payLiteTag.setPayType(PayTagType.Lite, false);
            binding.playerLayoutCloudMarketing.payLiteContainer.setOnClickListener(v -> onLiteOfferClick(v));
        }
    }

    public static ViewGroup getFlNoVideoBig(LiveCloudListMvFragment fragment) {
        return fragment.fl_no_video_big;
    }

    /**
     * Hands the search to the view model's device service check. onAiSearchClick, observed on
     * canAiSearchEvent, is where the search box text becomes the query and the day is reloaded.
     */
    private void doAiSearch() {
        viewModel.getDeviceServiceForAiSearch();
    }

    public static boolean isHideCloudListTop(LiveCloudListMvFragment fragment) {
        return fragment.hideCloudListTop;
    }

    public static ProgressDialog getProgressDialog(LiveCloudListMvFragment fragment) {
        return fragment.progressDialog;
    }

    public static View getRootView(LiveCloudListMvFragment fragment) {
        return fragment.rootView;
    }

    /**
     * Loads the stored history JSON with Gson. A missing or empty entry parses to null, which
     * leaves historyList null and the history panel untouched.
     */
    private void getHistory() {
        String historyJson = CacheDoubleUtils.getInstance().getString("AI_SEARCH_HISTORY");
        LogUtils.dTag(TAG, "getHistory:" + historyJson);
        Type listType = new TypeToken<List<String>>() {
        }.getType();
        Gson gson = new Gson();
        historyList = gson.fromJson(historyJson, listType);
        if (historyList != null) {
            updateSuggestionView(historyList, true);
        }
    }

    /**
     * Gives the end time passed as etUtc to the playback page. In all-devices mode (no device) it
     * is the etUtc of the last item with the given uid; with a device it is that of the last item
     * in the list; it is 0 when there is none. Example: items A(100), B(200), A(300) with uid A
     * give 300.
     */
    private int getJumpEtUtc(String uid) {
        int etUtc = 0;
        if (viewModel.device == null) {
            List<FileInfo> tempList = new ArrayList<>();
            for (FileInfo fileInfo : viewModel.cloudFileList) {
                if (fileInfo.getUid().equals(uid)) {
                    tempList.add(fileInfo);
                }
            }
            if (!tempList.isEmpty()) {
                etUtc = tempList.get(tempList.size() - 1).getEtUtc();
            }
        } else if (viewModel.cloudFileList != null && !viewModel.cloudFileList.isEmpty()) {
            etUtc = viewModel.cloudFileList.get(viewModel.cloudFileList.size() - 1).getEtUtc();
        }
        return etUtc;
    }

    /**
     * Makes the same selection as getJumpEtUtc and returns it as a new ArrayList, so later edits
     * to cloudFileList do not change the parked list; the FileInfo objects are shared. Returns
     * null when a device is set and the list is empty.
     */
    private ArrayList<FileInfo> getJumpCloudFileList(String uid) {
        if (viewModel.device == null) {
            List<FileInfo> tempList = new ArrayList<>();
            for (FileInfo fileInfo : viewModel.cloudFileList) {
                if (fileInfo.getUid().equals(uid)) {
                    tempList.add(fileInfo);
                }
            }
            return new ArrayList<>(tempList);
        } else if (viewModel.cloudFileList != null && !viewModel.cloudFileList.isEmpty()) {
            return new ArrayList<>(viewModel.cloudFileList);
        }
        return null;
    }

    /**
     * Opens the cloud purchase page for the device; a null device does nothing.
     */
    private void gotoPayCloudService(Device d) {
        if (d != null) {
            ARouter.getInstance()
                    .build("/pay/main/ai_cloud")
                    .withString("uid", d.getUid())
                    .withString("iccid", d.deviceInfo.iccid)
                    .withString("name", d.deviceInfo.nickName)
                    .withInt("PAY_TYPE", 4)
                    .navigation();
        }
    }

    public static SwipeRefreshLayout getSwipeRefreshLayout(LiveCloudListMvFragment fragment) {
        return fragment.swipeRefreshLayout;
    }

    public static RelativeLayout getTopRl(LiveCloudListMvFragment fragment) {
        return fragment.topRl;
    }

    /**
     * Resets the list area, binds a fresh adapter, then starts loading. The main screen first
     * leaves edit mode and sets up the device picker. The adapter, its listeners and the paging
     * scroll listener are recreated on every call, so selection and editing state held by the old
     * adapter are dropped.
     */
    private void initFileList() {
        LogUtils.dTag(TAG, "initFileList()");
        if (TextUtils.equals("MainActivity", viewModel.mBelongs)) {
            if (viewModel.mCloudVideoAdapter != null && viewModel.mCloudVideoAdapter.isEditing) {
                setEditMode();
            }

            // The picker row is shown when any device exists, and the home address icon only when
            // there is more than one.
            if (DeviceManagerment.getDeviceList().size() > 0) {
                binding.topTitle.selectLeftLl.setVisibility(View.VISIBLE);
                if (DeviceManagerment.getDeviceList().size() > 1) {
                    binding.topTitle.imHomeAddr.setVisibility(View.VISIBLE);
                } else {
                    binding.topTitle.imHomeAddr.setVisibility(View.GONE);
                }
                showTopRl();
            } else {
                binding.topTitle.selectLeftLl.setVisibility(View.GONE);
                hiddenTopRl();
            }
            LogUtils.dTag(TAG, "initFileList,mainTabIndex=" + UbiaApplication.mainTabIndex);
            // When mainTabIndex is 1, the guide is shown 100 ms later, after the current layout
            // pass.
            if (UbiaApplication.mainTabIndex == 1) {
                ThreadUtils.runOnUiThreadDelayed(() -> showGuideAfterInit(), 100L);
            }
        }
        // Starts from the list-visible state; the result messages switch to an empty or no-service
        // panel when needed.
        fl_no_video_big.setVisibility(View.GONE);

        video_empty_ll.setVisibility(View.GONE);
        rootView.findViewById(R.id.no_service_ll).setVisibility(View.GONE);
        video_list.setVisibility(View.VISIBLE);
        checkShowEmptyTip();

        if (viewModel.isCurrentHomePage) {
            viewModel.mCloudVideoAdapter = new CloudVideoAdapter(getActivity(), this, handler, false, viewModel.isShowDeviceName);
        } else {
            // The nested ternary reduces to isRelayCam || isShowDeviceName.
            viewModel.mCloudVideoAdapter = new CloudVideoAdapter(getActivity(), true, handler, viewModel.isRelayCam ? true : viewModel.isShowDeviceName ? true : false);
        }

        viewModel.mCloudVideoAdapter.setOnAdapterListener(this);

        viewModel.mCloudVideoAdapter.setOnDownloadStateListener(onDownloadStateListener);

        video_list.setAdapter(viewModel.mCloudVideoAdapter);
        video_list.setOnItemClickListener(this);

        video_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // lastItem is frozen while the adapter downloads, so scrolling during a download
                // cannot trigger paging. Example: first visible 10 with 8 visible gives lastItem
                // 18.
                if (!viewModel.mCloudVideoAdapter.isDownloading) {
                    viewModel.lastItem = firstVisibleItem + visibleItemCount;
                }

                // The fast-scroll thumb is shown only once the list has left its top.
                if (firstVisibleItem == 0) {
                    getVideoList(LiveCloudListMvFragment.this).setFastScrollAlwaysVisible(false);
                    getVideoList(LiveCloudListMvFragment.this).setFastScrollEnabled(false);
                } else {
                    getVideoList(LiveCloudListMvFragment.this).setFastScrollAlwaysVisible(true);
                    getVideoList(LiveCloudListMvFragment.this).setFastScrollEnabled(true);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Paging: when lastItem equals viewModel.listCount and scrolling has stopped, the
                // next page for the same day is requested. It is skipped when the list is empty,
                // is_all is set, or a refresh is running.
                if (!viewModel.mCloudVideoAdapter.isDownloading) {
                    LogUtils.dTag(accessTag(LiveCloudListMvFragment.this), "onScrollStateChanged:" + viewModel.lastItem + "." + viewModel.listCount);
                    if (viewModel.lastItem == viewModel.listCount && i == SCROLL_STATE_IDLE) {
                        LogUtils.dTag(accessTag(LiveCloudListMvFragment.this), "onScrollStateChanged: \u5230\u5e95");
                        if (viewModel.cloudFileList.size() > 0) {
                            if (!viewModel.is_all && !viewModel.isRefreshing) {
                                // Relay cameras rebuild the uid list from the "device_uids" JSON
                                // argument before each page request.
                                if (viewModel.isRelayCam && viewModel.uidJson != null) {
                                    Type listType = new TypeToken<List<String>>() {
                                    }.getType();
                                    Gson gson = new Gson();
                                    viewModel.uids = gson.fromJson(viewModel.uidJson, listType);
                                }
                                viewModel.getCloudSaveListV2(viewModel.uids, viewModel.startTime, viewModel.endTime);
                            }
                        }
                    }
                }
            }
        });
        // Marks items already in the cache before any list request.
        viewModel.checkExistCache(null);
        // With one device, the service list is fetched first and getDeviceService then picks the
        // day. Without a device the day is picked at once: the current day if set, else the jump
        // date, else today.
        if (viewModel.device != null) {
            getDeviceService(true);
        } else {
            if (viewModel.currTime != 0) {
                calendarTitle.setText(viewModel.dateStr);
                viewModel.chooseDate(viewModel.currTime);
            } else if (viewModel.mJumpFileDate != 0) {
                viewModel.dateStr = DateUtil.formatToEventDateStyle(viewModel.mJumpFileDate);

                calendarTitle.setText(viewModel.dateStr);
                // mJumpFileDate is in milliseconds, while chooseDate takes seconds.
                viewModel.chooseDate((int) (viewModel.mJumpFileDate / 1000));
            } else {
                viewModel.chooseDate(viewModel.getTodayStartTime());
            }
        }
    }

    /**
     * Used by the advanced-settings response; it only builds the file list.
     */
    private void initOss() {
        initFileList();
    }

    /**
     * Stores a thumbnail on the list item with the same file name. A bitmap carried by the message
     * is saved under the cloud path and set on the item. Without a bitmap, the local temp file is
     * decoded, but only when a local path is set. Only the first match is updated, then the list
     * is refiltered into the adapter.
     */
    private void initVideoImg(FileInfo fileInfo) {
        if (fileInfo != null) {
            for (FileInfo oldFileInfo : viewModel.cloudFileList) {
                if (oldFileInfo.getFileName().equals(fileInfo.getFileName())) {
                    if (fileInfo.getThumbnailImg() != null) {
                        try {
                            BitmapUtil.savePhoto(getActivity(), fileInfo.getThumbnailImg(), fileInfo.getFileCloudPath());
                            oldFileInfo.setThumbnailImg(fileInfo.getThumbnailImg());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (fileInfo.getFileLocatPath() != null) {
                        String filePath = fileInfo.getFileLocatTempPath();
                        oldFileInfo.setThumbnailImg(BitmapFactory.decodeFile(filePath));
                    }
                    break;
                }
            }
        }

        if (viewModel != null && viewModel.mCloudVideoAdapter != null) {
            filterAiCloudList();
        }
    }

    /**
     * Reads the arguments into the view model and binds views and listeners. initData calls it
     * before anything else, because every later step reads the fields set here.
     */
    private void initView() {
        // Set first so view model results can reach aliHandler.
        viewModel.aliHandler = aliHandler;
        rootView = getView();

        Bundle bundle = getArguments();
        if (bundle != null) {
            hideCloudListTop = bundle.getBoolean("hideCloudListTop", false);
            viewModel.isShowDeviceName = getArguments().getBoolean("showDeviceName", false);
            viewModel.mJumpPlayIndex = getArguments().getInt("position", -1);
            viewModel.mBelongs = getArguments().getString("cloud_from");
            viewModel.mDevUID = bundle.getString("device_uid");
            viewModel.uidJson = bundle.getString("device_uids");
            viewModel.isRelayCam = bundle.getBoolean("isFromRelayCam");
            viewModel.hasPlayPermission = bundle.getBoolean("IS_PLAY_PERMISSION", true);
            viewModel.device = DeviceManagerment.getDevice(viewModel.mDevUID);
            viewModel.mJumpFileDate = bundle.getLong("fileDate", 0);
            // A list left by a previous page under this uid is taken and removed, so the page
            // opens with that list before any request returns.
            ArrayList<FileInfo> f = CloudListTempDataCache.getAndRemove(viewModel.mDevUID);
            if (f != null) {
                viewModel.mJumpCloudFileList = f;
            }
            // Copied into a CopyOnWriteArrayList, which allows iterating while other code adds to
            // it.
            if (viewModel.mJumpCloudFileList != null && !viewModel.mJumpCloudFileList.isEmpty()) {
                viewModel.cloudFileList = new CopyOnWriteArrayList<>(viewModel.mJumpCloudFileList);
            }
            viewModel.startTime = bundle.getInt("startTime", 0);
            viewModel.endTime = bundle.getInt("endTime", 0);
            viewModel.etUtc = bundle.getInt("etUtc", -1);
            viewModel.is_all = bundle.getBoolean("is_all", false);
            viewModel.aiQuery = bundle.getString("ai_query_text");
            viewModel.animalQuery = bundle.getStringArrayList("animalQuery");
            viewModel.speciesItems = (ArrayList) bundle.getSerializable("speciesItems");
            // A jump date sets currTime in seconds and the calendar highlight. mYear, mMonth and
            // mDay are split from the yyyy-MM-dd string formatted in the local time zone.
            if (viewModel.mJumpFileDate > 0) {
                long selectedTime = viewModel.mJumpFileDate;
                viewModel.currTime = (int) (selectedTime / 1000);
                viewModel.initCalendarHighlightTime = selectedTime;
                viewModel.dateStr = TimeUtils.millis2String(selectedTime, "yyyy-MM-dd");
                viewModel.mYear = Integer.parseInt(viewModel.dateStr.split("-")[0]);
                viewModel.mMonth = Integer.parseInt(viewModel.dateStr.split("-")[1]);
                viewModel.mDay = Integer.parseInt(viewModel.dateStr.split("-")[2]);
            }
            // isCurrentHomePage picks the adapter constructor in initFileList.
            if (TextUtils.equals("MainActivity", viewModel.mBelongs)) {
                viewModel.isCurrentHomePage = true;
            } else {
                viewModel.isCurrentHomePage = false;
            }
            // Stored for the view model; isPlayPage is true inside the MP4 or TF playback
            // activities.
            viewModel.isPlayPage = isPlayPage();
        }
        dialogUtil = new DialogUtil();
        lastDayBtn = (ImageView) rootView.findViewById(R.id.last_day);
        lastDayBtn.setOnClickListener(myOnDebouncingClickListener);
        nextDaybtn = (ImageView) rootView.findViewById(R.id.next_day);
        nextDaybtn.setOnClickListener(myOnDebouncingClickListener);

        // Focus shows or hides the suggestion panel and the keyboard; text changes only toggle the
        // clear icon.
        binding.searchEdit.setOnFocusChangeListener((v, hasFocus) -> onSearchFocusChanged(v, hasFocus));
        binding.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().isEmpty()) {
                    binding.searchWordClearIc.setVisibility(View.VISIBLE);
                } else {
                    binding.searchWordClearIc.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        binding.searchBtn.setOnClickListener(myOnDebouncingClickListener);
        binding.aiSearchWordContainer.setOnClickListener(myOnDebouncingClickListener);
        binding.searchWordBg.setOnClickListener(myOnDebouncingClickListener);
        binding.searchHistoryDelete.setOnClickListener(myOnDebouncingClickListener);
        binding.searchWordClearIc.setOnClickListener(myOnDebouncingClickListener);
        binding.aiSearchIc.setOnClickListener(myOnDebouncingClickListener);
        // A single spinner dialog reused for waits; aliHandler closes it on every message.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.cloud_tf_delete_file_wait));
        titleTv = (TextView) rootView.findViewById(R.id.title);
        selectDeviceALLTv = (TextView) rootView.findViewById(R.id.select_left_tv);
        deleteTv = (TextView) rootView.findViewById(R.id.delete_tv);
        downloadTv = (TextView) rootView.findViewById(R.id.download_tv);
        bottomRl = (LinearLayout) rootView.findViewById(R.id.bottom_ll);

        binding.ivFilter.setOnClickListener(myOnDebouncingClickListener);
        binding.aiCleanIc.setOnClickListener(myOnDebouncingClickListener);

        topRl = (RelativeLayout) rootView.findViewById(R.id.event_date_rl);

        if (hideCloudListTop) {
            //hide top rl
            topRl.setVisibility(View.GONE);
        }
        topSelectTv = (TextView) rootView.findViewById(R.id.top_select_tv);
        topDelTv = (TextView) rootView.findViewById(R.id.top_delete_tv);
        noServiceLL = (LinearLayout) rootView.findViewById(R.id.no_service_ll);
        noServiceLL.setOnClickListener(myOnDebouncingClickListener);
        right_image = (ImageView) rootView.findViewById(R.id.right_image);
        right_ll = (View) rootView.findViewById(R.id.right_ll);
        calendarTitle = (TextView) rootView.findViewById(R.id.event_date);
        openServiceTv = (TextView) rootView.findViewById(R.id.open_service_tv);
        openServiceTv.setOnClickListener(myOnDebouncingClickListener);
        video_tip_txt = (TextView) rootView.findViewById(R.id.video_tip_txt);

        video_empty_ll = (ViewGroup) rootView.findViewById(R.id.video_empty_ll);
        video_empty_img = (ImageView) rootView.findViewById(R.id.video_empty_img);
        fl_no_video_big = (ViewGroup) rootView.findViewById(R.id.fl_no_video_big);

        video_list = (ListView) rootView.findViewById(R.id.video_list);

        tvEmptyContact = rootView.findViewById(R.id.tvEmptyContact);
        tvEmptyContact.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvEmptyContact.setOnClickListener(myOnDebouncingClickListener);
        tvEmptyPay = rootView.findViewById(R.id.tvEmptyPay);
        tvEmptyPay.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvEmptyPay.setOnClickListener(myOnDebouncingClickListener);

        LogUtils.dTag(TAG, "mDevUID .." + viewModel.mDevUID);

        topSelectTv.setOnClickListener(myOnDebouncingClickListener);
        topDelTv.setOnClickListener(myOnDebouncingClickListener);
        selectLeftLl = (RelativeLayout) rootView.findViewById(R.id.select_left_ll);
        selectLeftLl.setOnClickListener(myOnDebouncingClickListener);
        cbSelectAllVideo = (CheckBox) rootView.findViewById(R.id.cbSelectAllVideo);
        // The checkbox colour follows its state even when a running download blocks selection.
        // Otherwise each change runs selectAllVideo, which toggles on isAllSelect rather than
        // reading isChecked.
        cbSelectAllVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtils.dTag(accessTag(LiveCloudListMvFragment.this), "onCheckedChanged " + isChecked);
                if (isChecked) {
                    getCbSelectAllVideo(LiveCloudListMvFragment.this).setTextColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
                } else {
                    getCbSelectAllVideo(LiveCloudListMvFragment.this).setTextColor(getResources().getColor(R.color.black_cc_or_white_cc));
                }
                if (viewModel.mCloudVideoAdapter.isDownloading) {
                    viewModel.getHelper().showMessage(R.string.cloud_download_is_ing_tip);
                    return;
                }
                callSelectAllVideo(LiveCloudListMvFragment.this);

            }
        });

        // The main screen shows the title row, the device picker and the right_ll link. Other
        // hosts hide the title row and set the date label from the device's time difference or
        // from the jump date.
        if (TextUtils.equals("MainActivity", viewModel.mBelongs)) {
            if (viewModel.device != null) {
                setTitleDeviceALL(viewModel.device.deviceInfo.nickName);
            } else {
                setTitleDeviceALL(getString(R.string.event_all));
                LogUtils.dTag(TAG, "device is null 左上角显示 全部");
            }
            rootView.findViewById(R.id.top_title).setVisibility(View.VISIBLE);
            showTopRl();
            binding.topTitle.selectLeftLl.setVisibility(View.VISIBLE);
            right_ll.setOnClickListener(myOnDebouncingClickListener);
            titleTv.setOnClickListener(myOnDebouncingClickListener);
            calendarTitle.setOnClickListener(myOnDebouncingClickListener);
            deleteTv.setOnClickListener(myOnDebouncingClickListener);
            downloadTv.setOnClickListener(myOnDebouncingClickListener);
        } else {
            showTopRl();
            rootView.findViewById(R.id.top_title).setVisibility(View.GONE);
            calendarTitle.setOnClickListener(myOnDebouncingClickListener);
            deleteTv.setOnClickListener(myOnDebouncingClickListener);
            downloadTv.setOnClickListener(myOnDebouncingClickListener);

            // The jump date, when given, replaces the date computed from timeDiff.
            if (viewModel.device != null) {
                viewModel.dateStr = DateUtil.formatToEventDateStyleForDiff(viewModel.device.deviceInfo.timeDiff);
                calendarTitle.setText(viewModel.dateStr);

                if (viewModel.mJumpFileDate != 0) {
                    viewModel.dateStr = DateUtil.formatToEventDateStyle(viewModel.mJumpFileDate);
                    calendarTitle.setText(viewModel.dateStr);
                }
            }
        }

        // Opens the cloud purchase page with the current device's uid, iccid and nickname.
        rootView.findViewById(R.id.actuvate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ARouter.getInstance()
                        .build("/pay/main/ai_cloud")
                        .withString("uid", viewModel.device.getUid())
                        .withString("iccid", viewModel.device.deviceInfo.iccid)
                        .withString("name", viewModel.device.deviceInfo.nickName)
                .navigation();
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setEnabled(!hideCloudListTop);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the current day. The spinner and isRefreshing are reset
                // after 4 seconds whatever the result, and aliHandler stops the spinner earlier
                // when any message arrives.
                viewModel.chooseDate(viewModel.currTime);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewModel.isRefreshing = false;
                        SwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout(LiveCloudListMvFragment.this);
                        if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
                    }
                }, 4000);
            }
        });
        // Screens with the AI search bar load their history and show the bar now. The live screen
        // instead asks the view model about AI search support.
        if (viewModel.hasAiSearchBar()) {
            getHistory();
            showAiSearchBar();
        }
        if (TextUtils.equals("LiveActivity", viewModel.mBelongs)) viewModel.getDeviceServiceForAiSearch();
    }

    /**
     * True when the host activity is one of the two playback pages; those pages are told about
     * items through RxBus events instead of being opened again.
     */
    private boolean isPlayPage() {
        Activity activity = getActivity();
        return activity instanceof PlaybackMp4Activity || activity instanceof PlaybackTFActivity;
    }

    /**
     * Returns false only for a relay camera with a uid list in which no uid matches a known device
     * with cloud above 0. Every other case returns true. Example: uids a and b, with a at cloud 0
     * and b at cloud 2, give true.
     */
    private boolean isRelayCamOpenCloud() {
        if (viewModel.isRelayCam && viewModel.uids != null) {
            boolean isOpnCloud = false;
            for (String uid : viewModel.uids) {
                List<Device> list = DeviceManagerment.getDeviceList();
                for (Device device : list) {
                    if (device.getUid().equals(uid) && device.deviceInfo.cloud > 0) {
                        isOpnCloud = true;
                        break;
                    }
                }
            }
            return isOpnCloud;
        }
        return true;
    }

    public static ImageView getVideoEmptyImg(LiveCloudListMvFragment fragment) {
        return fragment.video_empty_img;
    }

    public static ViewGroup getVideoEmptyLl(LiveCloudListMvFragment fragment) {
        return fragment.video_empty_ll;
    }

    public static ListView getVideoList(LiveCloudListMvFragment fragment) {
        return fragment.video_list;
    }

    // Highlights the Premium package and loads its offer
    private void onPremiumContainerClick(View view) {
        binding.playerLayoutCloudMarketing.payPremiumContainer.setBackgroundResource(R.drawable.bg_white_corner_stroker_orange_10);
        binding.playerLayoutCloudMarketing.payStandardContainer.setBackgroundResource(R.drawable.bg_white_corner10);
        binding.playerLayoutCloudMarketing.payBasicContainer.setBackgroundResource(R.drawable.bg_white_corner10);
        binding.playerLayoutCloudMarketing.payLiteContainer.setBackgroundResource(R.drawable.bg_white_corner10);
        // The offer text appears through updateLimitedTimeOfferText when limitedTimeOfferEvent
        // fires.
        viewModel.getLimitedTimeOffer("Premium");
    }

    // Highlights the Standard package and loads its offer
    private void onStandardContainerClick(View view) {
        binding.playerLayoutCloudMarketing.payPremiumContainer.setBackgroundResource(R.drawable.bg_white_corner10);
        binding.playerLayoutCloudMarketing.payStandardContainer.setBackgroundResource(R.drawable.bg_white_corner_stroker_orange_10);
        binding.playerLayoutCloudMarketing.payBasicContainer.setBackgroundResource(R.drawable.bg_white_corner10);
        binding.playerLayoutCloudMarketing.payLiteContainer.setBackgroundResource(R.drawable.bg_white_corner10);
        viewModel.getLimitedTimeOffer("Standard");
    }

    // Highlights the Basic package and loads its offer
    private void onBasicContainerClick(View view) {
        binding.playerLayoutCloudMarketing.payPremiumContainer.setBackgroundResource(R.drawable.bg_white_corner10);
        binding.playerLayoutCloudMarketing.payStandardContainer.setBackgroundResource(R.drawable.bg_white_corner10);
        binding.playerLayoutCloudMarketing.payBasicContainer.setBackgroundResource(R.drawable.bg_white_corner_stroker_orange_10);
        binding.playerLayoutCloudMarketing.payLiteContainer.setBackgroundResource(R.drawable.bg_white_corner10);
        viewModel.getLimitedTimeOffer("Basic");
    }


    private void clearSearchFocus(View v){
        binding.searchEdit.clearFocus();
    }

    private void onSearchFocusChanged(View v, boolean hasFocus){
        if (hasFocus)
        {
            binding.aiSearchWordContainer.setVisibility(View.VISIBLE);
            if (!binding.searchEdit.getText().toString().isEmpty()){
                binding.searchWordClearIc.setVisibility(View.VISIBLE);
            }

        }
        else
        {
            binding.aiSearchWordContainer.setVisibility(View.GONE);
            binding.searchWordClearIc.setVisibility(View.GONE);
            // Losing focus also hides the soft keyboard for this field's window.
            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }
    private void onSuggestionsChanged(List<String> suggestions){
        updateSuggestionView(suggestions, false);
    }

    /**
     * Opens the purchase page on the Premium plan, passing the uid, iccid and name when a device
     * is set. Focus is cleared so the suggestion panel closes.
     */
    private void onBuyAiSearchClick(View v){
        if (viewModel.device != null){
            ARouter.getInstance().build("/pay/main/ai_cloud")
                    .withInt("PAY_TYPE", 4)
                    .withString("uid", viewModel.device.getUid())
                    .withString("iccid", viewModel.device.deviceInfo.iccid)
                    .withString("name", viewModel.device.deviceInfo.nickName)
                    .withString("ident", "Premium")
                    .navigation();
        }else {
            ARouter.getInstance().build("/pay/main/ai_cloud")
                    .withInt("PAY_TYPE", 4)
                    .withString("ident", "Premium")
                    .navigation();
        }
        binding.searchEdit.clearFocus();
    }

    /**
     * Stores an empty string, which getHistory later parses as null.
     */
    private void onClearHistoryClick(View v) {
        CacheDoubleUtils.getInstance().put("AI_SEARCH_HISTORY", "");
        historyList.clear();
        updateSuggestionView(historyList, true);
    }

    /**
     * Runs on canAiSearchEvent. With the search bar, the box text becomes aiQuery, is saved to
     * history, and the day is reloaded with it. On the live screen without the bar, the AI search
     * icon is shown for non-relay devices and remembered for edit mode.
     */
    private void onAiSearchClick(Void v) {
        if (viewModel.hasAiSearchBar()){
                viewModel.aiQuery = binding.searchEdit.getText().toString();
                saveHistory();
                viewModel.chooseDate(viewModel.currTime);
                binding.searchEdit.clearFocus();
            }else if (TextUtils.equals("LiveActivity", viewModel.mBelongs)) {
            if (!viewModel.isRelayCam) {
                binding.aiSearchIc.setVisibility(View.VISIBLE);
                isDeviceHasAiSearch = true;
            }
        }
    }

    /**
     * Runs on showBuyAiSearchDialogSearchEvent. The query is dropped, the day is reloaded without
     * it, and the purchase prompt is shown.
     */
    private void onAiSearchClear(Void v) {
        if (viewModel.hasAiSearchBar()) {
            binding.searchEdit.setText("");
            viewModel.aiQuery = "";
            viewModel.chooseDate(viewModel.currTime);
            showBuyAiSearchDialog();
        }
    }

    private void onWriteStoragePermissionRequest(PlayerEventCloudListFragmentShowRequestWriteExternalStoragePermissionDialog event) {
        requestPermissionWriteStorage();
    }

    private void onTitleDeviceChanged(String title) {
        setTitleDeviceALL(title);
    }

    /**
     * Any non-zero value shows the generic wait text; the given resource id itself is not
     * displayed.
     */
    private void onLoadingChanged(Integer stringRes) {
        if (stringRes == 0) {
            dismissDialog();
        } else {
            showDialog(getString(R.string.comm_com_wait));
        }
    }

    private void onCalendarTitleChanged(String title) {
        calendarTitle.setText(title);
    }

    private void onInitFileList(Void v) {
        initFileList();
    }

    private void onDeviceServiceRequest(Void v) {
        getDeviceService(false);
    }

    /**
     * Routes view model codes into handler, so they are handled on its looper after the current
     * message.
     */
    private void onHandlerMessage(Integer what) {
        handler.sendEmptyMessage(what);
    }

    private void onEditModeClick(Void v) {
        setEditMode();
    }

    private void showToastMessage(String msg) {
        getHelper().showMessage(msg, 3);
    }

    /**
     * A denial on the main or live screen shows a dialog whose confirm button opens the app's
     * permission settings page; other hosts show nothing.
     */
    private void onWriteStoragePermissionResult(Boolean granted) {
        LogUtils.dTag(TAG, "requestPermissionWriteStorage() granted:"+granted);
        if (!granted) {
            if (TextUtils.equals("MainActivity", viewModel.mBelongs) ||
                    TextUtils.equals("LiveActivity", viewModel.mBelongs)) {
                DialogUtil.getInstance().showCommTipDialog(getActivity(), null,
                        getString(R.string.comm_permission_tip_write),
                        getString(R.string.comm_cancel), getString(R.string.comm_notify_tip_yes), null,
                        view1 -> new IntentUtils(getActivity()).jumpPermissionPage());
            }
        }
    }


    /**
     * The not-opened and expired dialogs both lead to the same purchase page.
     */
    private void onGotoPayCloudClick0( Device device, View view) {
        gotoPayCloudService(device);
    }
    private void onGotoPayCloudClick2(Device device, View view) {
        gotoPayCloudService(device);
    }


    /**
     * The tapped tile gets the orange outline and the others the plain background. The four tile
     * handlers differ only in which tile they highlight and which plan name they send.
     */
    private void onLiteOfferClick(View v) {
        binding.playerLayoutCloudMarketing.payPremiumContainer.setBackgroundResource(R.drawable.bg_white_corner10);
        binding.playerLayoutCloudMarketing.payStandardContainer.setBackgroundResource(R.drawable.bg_white_corner10);
        binding.playerLayoutCloudMarketing.payBasicContainer.setBackgroundResource(R.drawable.bg_white_corner10);
        binding.playerLayoutCloudMarketing.payLiteContainer.setBackgroundResource(R.drawable.bg_white_corner_stroker_orange_10);
        viewModel.getLimitedTimeOffer("Lite");
    }


    /**
     * Runs on hideMarketEvent.
     */
    private void hideMarketingLayout(Void v) {
        binding.playerLayoutCloudMarketing.llCloudMarketing.setVisibility(View.GONE);
    }


    /**
     * On failure the wait dialog is closed and the error is logged; nothing else is shown.
     */
    private void onGroupChatFailure(Throwable t) {
        LogUtils.eTag(TAG, "getIMGroup onFailure:" + t.getMessage() + t.getCause());
        dismissDialog();
    }


    /**
     * Focus is cleared and the picked word placed in the box, so the search reads that word when
     * onAiSearchClick runs.
     */
    private void onSuggestionClick( String suggestion, View v) {
        binding.searchEdit.clearFocus();
        binding.searchEdit.setText(suggestion);
        doAiSearch();
    }

    /**
     * Opens the chat for the group returned by the server; groupName is the contact_id passed to
     * getIMGroup. A null response does nothing.
     */
    private void openGroupChat(Activity context, String groupName, BaseResponse<UbiaApiType_GetAppUserGroupReplyData.Data> data) {
        if (data != null) {
            LogUtils.dTag(TAG, "getIMGroup() response:" + data);
            IMUtil.goToChat(context, data.getData().ubia_group_info.device_uid, data.getData().ubia_group_info.openim_group_id, groupName,
                    !data.getData().ubia_group_info.is_submitted_issue, "InvitationComment".equals(data.getData().ubia_group_info.group_type));
        }
    }


    private void showGuideAfterInit() {
        showGuide();
    }



/**
 * Plays or prepares the item at position. Checks run in this order: bounds; storage permission
 * (requested when missing); a repeat tap on the item already playing; a known device; then the
 * item's cloud state. Unopened or expired service shows a purchase dialog. Otherwise videos and
 * pictures either download into the cache, with aliHandler receiving the result, or start from the
 * cache at once.
 */
private void playItem(int position) {
    LogUtils.dTag(TAG, "playItem() position = " + position);
    // Out-of-range positions, including -1, return without any message.
    if (viewModel == null || position < 0 || position >= viewModel.cloudFileList.size()) {
        return;
    }
    if (PermissionUtil.hasSystemPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        if (viewModel.cloudFileList.size() > position) {
            final FileInfo cFileInfo = viewModel.cloudFileList.get(position);
            // Compares by identity, so only the same FileInfo object counts as the item already
            // playing.
            if (getAdapter() != null && getAdapter().getCurrentFileInfo() == cFileInfo) {
                LogUtils.dTag(TAG, "playItem() click the playing item return");
                return;
            }
            // The index is recorded even when the device lookup below fails.
            viewModel.curPlayingFileIndex = position;
            Device device = DeviceManagerment.getDevice(cFileInfo.getUid());
            if (device == null) {
                return;
            }
            LogUtils.dTag(TAG, "playItem() cFileInfo.getCloud()=" + cFileInfo.getCloud());
            cFileInfo.setIndex(viewModel.curPlayingFileIndex);
            if (cFileInfo.getCloud() == 0) {// 0是未开通服务
                LogUtils.dTag(TAG, "playItem() 未开通云服务，弹窗");
                showDialogCloud0( device);
            } else if (cFileInfo.getCloud() == 2 && !cFileInfo.isCloudAvailable()) {// 2是已过期
                LogUtils.dTag(TAG, "playItem() 云服务已过期，弹窗");
                showDialogCloud2( device);
            } else {
                // Inside a playback page the adapter marks the item as playing before the checks
                // below, so the highlight moves even when nothing is downloaded.
                if (isPlayPage()) {
                    viewModel.mCloudVideoAdapter.setPlayItem(cFileInfo);
                }
                if (cFileInfo.getCloud() == 1 || cFileInfo.isCloudAvailable()) {
                    RxBus.getDefault().post(new PlayerEventListClickOtherVideo());
                    // Status values 4 and 1 take the picture path; any other status is treated as
                    // a video.
                    if (cFileInfo.getStatus() != 4 && cFileInfo.getStatus() != 1) {//有视频
                        LogUtils.dTag(TAG, "playItem() 点击 有视频");
                        // Set before any download so that the completion message reaches
                        // aliHandler.
                        cFileInfo.getOss().setHandler(aliHandler);
                        if (cFileInfo.getSyncState() == 0) {// 0:没同步（没有缓存）；1：已同步（有缓存）
                            //没有缓存，去下载到手机
                            LogUtils.dTag(TAG, "playItem() 视频未缓存 下载oss:" + cFileInfo.getFileCloudPath());
                            // The device's incar, type, split_view and vrexttype are copied onto
                            // the item before the download.
                            DeviceInfo deviceInfo = device.deviceInfo;
                            if (deviceInfo != null) {
                                cFileInfo.setIncar(deviceInfo.incar);
                                cFileInfo.setDeviceType(device.deviceInfo.deviceType);
                                cFileInfo.setSplit_view(device.deviceInfo.split_view);
                                cFileInfo.setVrexttype(device.deviceInfo.vrexttype);
                            }
                            // Loading stays visible until aliHandler handles the result.
                            cFileInfo.getOss().downloadVideoForUrl(cFileInfo, null, position);
                            viewModel.loadingVisibility.set(View.VISIBLE);
                        } else if (cFileInfo.getSyncState() == 1) {// 0:没同步（没有缓存）；1：已同步（有缓存）
                            LogUtils.dTag(TAG, "playItem() 视频已缓存 isPlayPage=" + isPlayPage() + "  fileDate" + cFileInfo.getRecordTime());
                            // A cached video outside a playback page opens the MP4 playback page
                            // with the current day, filters and list.
                            if (!isPlayPage()) {//去播放
                                ActivityManager.isFinishMainActivity = false;
                                LiveSingleFragmentViewModel.isToCloudActivity = true;
                                CloudListTempDataCache.put(cFileInfo.getUid(), getJumpCloudFileList(cFileInfo.getUid()));

                                // Null filters become empty lists, so the opened page always
                                // receives non-null extras.
                                ArrayList<String> animalQuery =viewModel.animalQuery;
                                if (null==animalQuery){
                                    animalQuery=new ArrayList<>();
                                }
                                ArrayList<SpeciesItem> speciesItems =viewModel.speciesItems;
                                if (null==speciesItems){
                                    speciesItems=new ArrayList<>();
                                }

                                ARouter.getInstance().build("/player/playback/activity/mp4")
                                        .withString("KEY_PLAYBACK_MP4_PAGE_TYPE", "cloud")
                                        .withString("path", cFileInfo.getFileLocatPath())
                                        .withString("device_uid", cFileInfo.getUid())
                                        .withLong("fileDate", viewModel.startTime * 1000L)
                                        .withInt("position", cFileInfo.getPositionInMyDevice())
                                        .withInt("startTime", viewModel.startTime)
                                        .withInt("endTime", viewModel.endTime)
                                        .withInt("etUtc", getJumpEtUtc(cFileInfo.getUid()))
                                        .withBoolean("is_all", viewModel.is_all)
                                        .withString("ai_query_text", viewModel.aiQuery)
                                        .withStringArrayList("animalQuery", animalQuery)
                                        .withSerializable("speciesItems",speciesItems)
                                        .navigation();
                            } else {//播放设备页
                                // Inside a playback page only statuses 3 and 2 post the
                                // cached-video event; other statuses do nothing here.
                                if (cFileInfo.getStatus() == 3 || cFileInfo.getStatus() == 2) {
                                    RxBus.getDefault().post(new CloudVideoFileEvent("ACTION_VIDEO_DOWNLOAD_CACHE_SUCCESS", cFileInfo));
                                    notifyDataSetChanged();
                                }
                            }
                        }
                    } else {//图片
                        //未下载过  先去云端下载图片，再播放
                        if (cFileInfo.getSyncState() == 0) {// 0:没同步（没有缓存）；1：已同步（有缓存）
                            LogUtils.dTag(TAG, "playItem() 播放图片，无缓存，去下载到缓存");
                            DeviceInfo deviceInfo = device.deviceInfo;
                            if (deviceInfo != null) {
                                cFileInfo.setIncar(deviceInfo.incar);
                                cFileInfo.setDeviceType(device.deviceInfo.deviceType);
                                cFileInfo.setSplit_view(device.deviceInfo.split_view);
                                cFileInfo.setVrexttype(device.deviceInfo.vrexttype);
                            }
                            final String cloudImageUrl = cFileInfo.getCloud_image_url();
                            final String fileCloudHdImageUrl = cFileInfo.getFileCloudHdImageUrl();
                            LogUtils.dTag(TAG, "playItem()  cloudImageUrl=" + cloudImageUrl);
                            LogUtils.dTag(TAG, "playItem()  fileCloudHdImageUrl=" + fileCloudHdImageUrl);
                            // Status 4 downloads the HD image URL, and other picture statuses
                            // download the normal image URL.
                            if (cFileInfo.getStatus() == 4) {
                                cFileInfo.getOss().downloadForUrl(getContext(), null, false, cFileInfo.getFileCloudHdImageUrl(), cFileInfo);
                            } else {
                                cFileInfo.getOss().downloadForUrl(getContext(), null, false, cFileInfo.getCloud_image_url(), cFileInfo);
                            }
                            viewModel.loadingVisibility.set(View.VISIBLE);
                        } else if (cFileInfo.getSyncState() == 1) {// 0:没同步（没有缓存）；1：已同步（有缓存）
                            LogUtils.dTag(TAG, "playItem() 播放图片，有缓存，去起播");
                            // A cached picture is sent to aliHandler as code 257, the same code a
                            // finished picture download uses, so both start playback through the
                            // same branch.
                            if (aliHandler != null) {
                                Message message = new Message();
                                message.what = 257;
                                message.obj = cFileInfo;
                                aliHandler.sendMessage(message);
                            }
                        }
                    }
                }
            }
        }
    } else {
        requestPermissionWriteStorage();
    }
}

    /**
     * Moves the current search word to the front of the history, keeps at most 10 entries, and
     * stores the list as JSON. Example: with 10 entries, a new word drops the tenth and is
     * inserted first, giving 10 again; repeating the fifth word removes it first, so 9 remain and
     * none is dropped. An empty word adds nothing, but the list is still saved and redrawn.
     */
    private void saveHistory() {
        if (null == historyList) {
            historyList = new ArrayList<>();
        }
        String currentWord = binding.searchEdit.getText().toString();
        if (!currentWord.isEmpty()){
            historyList.remove(currentWord);
            if (historyList.size() >= 10) {
                historyList.remove(9);
            }
            historyList.add(0,currentWord);
        }
        String historyJson = new Gson().toJson(historyList);
        LogUtils.dTag(TAG, "saveHistory:" + historyJson);
        CacheDoubleUtils.getInstance().put("AI_SEARCH_HISTORY", historyJson);
        updateSuggestionView(historyList, true);
    }

    /**
     * 布局完成后把列表滚动到指定位置
     */
    private void scrollAfterLayout(int position) {
        // The listener removes itself on the first layout pass, so the scroll happens once. The
        // count check skips positions the adapter no longer has.
        video_list.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                video_list.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (position < viewModel.mCloudVideoAdapter.getCount()) {
                    video_list.setSelectionFromTop(position, 0);
                }
            }
        });
    }

    /**
     * Toggles select-all on isAllSelect, not on the checkbox. Selecting stores the indexes of
     * items whose cloud copy is available. Example: 5 items with items 1 and 3 unavailable store
     * 0, 2 and 4, and the labels show (3). Deselecting leaves the selection empty.
     */
    private void selectAllVideo(){
        viewModel.mCloudVideoAdapter.mSelectList.clear();
        CloudVideoAdapter mCloudVideoAdapter = viewModel.mCloudVideoAdapter;
        if (mCloudVideoAdapter.isAllSelect){
            mCloudVideoAdapter.isAllSelect=false;
        }else {
            for (int i = 0; i < viewModel.cloudFileList.size(); i++) {
                if (viewModel.cloudFileList.get(i).isCloudAvailable()){
                    viewModel.mCloudVideoAdapter.mSelectList.add(i);
                }
            }
            viewModel.mCloudVideoAdapter.isAllSelect=true;
        }
        updateDeleteTv(viewModel.mCloudVideoAdapter.mSelectList.size());
        notifyDataSetChanged();
    }


    /**
     * Toggles edit mode only when there are items; the adapter is redrawn either way.
     */
    private void setEditMode() {
        if (viewModel.cloudFileList.size() > 0) {
            if (viewModel.mCloudVideoAdapter.isEditing) {
                topSelectTv.setText(R.string.comm_select);
                topDelTv.setVisibility(View.GONE);
                swipeRefreshLayout.setEnabled(!hideCloudListTop);
                // Leaving edit mode also clears the download flag and the selection.
                viewModel.mCloudVideoAdapter.isEditing = false;
                viewModel.mCloudVideoAdapter.isDownloading = false;
                viewModel.mCloudVideoAdapter.mSelectList.clear();
                if(TextUtils.equals("MainActivity",viewModel.mBelongs) || TextUtils.equals("AiSearchPlayerActivity",viewModel.mBelongs)) {
                    bottomRl.setVisibility(View.GONE);
                    // Unchecking a checked box fires its listener, so selectAllVideo runs once
                    // more on the now empty selection.
                    cbSelectAllVideo.setChecked(false);
                    updateDeleteTv(viewModel.mCloudVideoAdapter.mSelectList.size());
                }
                if (TextUtils.equals("LiveActivity",viewModel.mBelongs) ){
                    if (isDeviceHasAiSearch){
                        binding.aiSearchIc.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                topSelectTv.setText(R.string.comm_cancel);
                // Entering edit mode disables pull-to-refresh. The main and AI search screens show
                // the bottom bar and start with nothing selected.
                swipeRefreshLayout.setEnabled(false);
                viewModel.mCloudVideoAdapter.isEditing = true;
                if(TextUtils.equals("MainActivity",viewModel.mBelongs) || TextUtils.equals("AiSearchPlayerActivity",viewModel.mBelongs)) {
                    bottomRl.setVisibility(View.VISIBLE);
                    topDelTv.setVisibility(View.GONE);
                    viewModel.mCloudVideoAdapter.isAllSelect = false;
                }
                if (TextUtils.equals("LiveActivity",viewModel.mBelongs) ){
                    if (isDeviceHasAiSearch){
                        binding.aiSearchIc.setVisibility(View.GONE);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Shows the AI search row and anchors the date row below it by adding a layout rule to its
     * existing params.
     */
    private void showAiSearchBar() {
        binding.aiSearchMainRl.setVisibility(View.VISIBLE);
        if (UbiaAppUtils.isUCon()) {
            binding.aiCleanIc.setVisibility(View.VISIBLE);
        }
        RelativeLayout.LayoutParams eventDateRlParams = (RelativeLayout.LayoutParams) binding.eventDateRl.getLayoutParams();
        eventDateRlParams.addRule(RelativeLayout.BELOW, R.id.ai_search_main_rl);

    }
    /**
     * The continue button only clears focus; the activate button opens the Premium purchase page.
     */
    private void showBuyAiSearchDialog(){
        DialogUtil.getInstance().showCommTipDialog(this.getContext(), null,
                getString(R.string.event_activate_premium_tip),
                getString(R.string.comm_goon),
                getString(R.string.pay_activate),
                (v) -> clearSearchFocus(v),
                (v) -> onBuyAiSearchClick(v));
    }


    /**
     * Deletion runs in the view model only after the user confirms.
     */
    private void showDeleteDialog() {
        DialogUtil.getInstance().showCommTipDialog(getContext(), null, getString(R.string.cloud_tf_delete_file_tip), getString(R.string.comm_cancel), getString(R.string.comm_delete), null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewModel.deleteFiles();
            }
        });
    }
    /**
     * Confirmation step before onClearHistoryClick wipes the stored history.
     */
    private void showDeleteHistoryDialog() {
        DialogUtil.getInstance().showCommTipDialog(this.requireContext(), null,
                getString(R.string.event_cleart_all_searcht_history),
                getString(R.string.comm_cancel),
                getString(R.string.pay_clear), null, (v) -> onClearHistoryClick(v));
    }

    public static int callGetJumpEtUtc(LiveCloudListMvFragment fragment, String s) {
        return fragment.getJumpEtUtc(s);
    }

    public static void callInitOss(LiveCloudListMvFragment fragment) {
        fragment.initOss();
    }

    /**
     * Shows the offer price in the marketing block, or hides the tip when the price is 0. The
     * price is formatted with two decimals in the default locale, followed by the currency sign:
     * 9.9 with "USD" gives "9.90 USD". That substring is then found in the translated sentence and
     * coloured orange at sp_28 size.
     */
    private void updateLimitedTimeOfferText(Pair<Double, String> priceInfo) {

        double limitedTimeOfferPrice = priceInfo.first;
        String sign = priceInfo.second;
        if (limitedTimeOfferPrice != 0) {
            String priceString = String.format("%.2f", limitedTimeOfferPrice) + " " + sign;
            String text = getString(R.string.pay_limited_time_offer_subscribe_for, priceString);
            SpannableString spannableString = new SpannableString(text);
            int startIndex = text.indexOf(priceString);
            int endIndex = startIndex + priceString.length();
            int color = ContextCompat.getColor(requireContext(), R.color.orange_ef9534);
            spannableString.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int textSize = requireContext().getResources().getDimensionPixelSize(R.dimen.sp_28);
            spannableString.setSpan(new AbsoluteSizeSpan(textSize), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            binding.playerLayoutCloudMarketing.limitedTimeOfferTip.setVisibility(View.VISIBLE);
            binding.playerLayoutCloudMarketing.limitedTimeOfferTip.setText(spannableString);
        } else {
            binding.playerLayoutCloudMarketing.limitedTimeOfferTip.setVisibility(View.GONE);
        }
    }

    /**
     * With no selection both labels show their plain text in grey; otherwise the count is appended
     * in blue. Example: 3 selected gives the delete label followed by (3).
     */
    private void updateDeleteTv(int size) {
        if (size == 0) {
            deleteTv.setText(R.string.comm_delete);
            deleteTv.setTextColor(getResources().getColor(R.color.black_cc_or_white_cc));
            downloadTv.setText(R.string.cloud_download);
            downloadTv.setTextColor(getResources().getColor(R.color.black_cc_or_white_cc));
        } else {
            String sb = getString(R.string.comm_delete) + "(%s)";
            deleteTv.setText(String.format(sb, String.valueOf(size)));
            deleteTv.setTextColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
            String s = getString(R.string.cloud_download) + "(%s)";
            downloadTv.setText(String.format(s, String.valueOf(size)));
            downloadTv.setTextColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
        }
    }

    public static void callInitVideoImg(LiveCloudListMvFragment fragment, FileInfo info) {
        fragment.initVideoImg(info);
    }

    public static boolean callIsPlayPage(LiveCloudListMvFragment fragment) {
        return fragment.isPlayPage();
    }

    public static boolean callIsRelayCamOpenCloud(LiveCloudListMvFragment fragment) {
        return fragment.isRelayCamOpenCloud();
    }

    public static void callSelectAllVideo(LiveCloudListMvFragment fragment) {
        fragment.selectAllVideo();
    }

    public static void callSetEditMode(LiveCloudListMvFragment fragment) {
        fragment.setEditMode();
    }

    /**
     * With the AI filter on, the adapter gets a new list holding only cloud-available items;
     * otherwise it gets cloudFileList itself.
     */
    public void filterAiCloudList() {
        if (isAiFilterValid) {
            List<FileInfo> filteredList = new ArrayList<>();
            Map<String, String> imgCacheMap = new HashMap<>();
            for (FileInfo fileInfo : viewModel.cloudFileList) {
                if (fileInfo.isCloudAvailable()) {
                    filteredList.add(fileInfo);
                }
            }
            viewModel.mCloudVideoAdapter.setData(filteredList);
        } else {
            viewModel.mCloudVideoAdapter.setData(viewModel.cloudFileList);
        }
    }
    /**
     * Offered when the item's service was never opened; the confirm button opens the purchase
     * page.
     */
    private void showDialogCloud0(Device device) {
        DialogUtil.getInstance().showCommTipDialog(getContext(), null, getString(R.string.my_cloud_save_unopen), getString(R.string.comm_cancel), getString(R.string.my_cloud_price_open), null, (v) -> onGotoPayCloudClick0(device, v));
    }

    /**
     * Offered when the item's service has expired, with renew wording on the confirm button.
     */
    private void showDialogCloud2(Device device) {
        DialogUtil.getInstance().showCommTipDialog(getContext(), null, getString(R.string.cloud_delete_expired), getString(R.string.comm_cancel), getString(R.string.cloud_delete_renew), null, (v) -> onGotoPayCloudClick2(device, v));
    }
    /**
     * Without species data, the date dialog opens instead. Apply turns the picked species into
     * animalQuery names and reloads the day. Clear only drops the query, so the list changes on
     * the next reload.
     */
    private void showFilterDialog() {
        if(viewModel.speciesItems == null || viewModel.speciesItems.isEmpty()) {
            showChooseDateDialog();
            return;
        }
        bottomSheet = SpeciesBottomSheet.newInstance(viewModel.speciesItems, new SpeciesBottomSheet.Callback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onClear() {
                viewModel.animalQuery = null;
            }

            @Override
            public void onApply(List<SpeciesItem> selected) {
                // The query names the picked species.
                viewModel.animalQuery = new ArrayList<>();
                for (SpeciesItem item : selected) {
                    viewModel.animalQuery.add(item.name);
                }
                viewModel.chooseDate(viewModel.currTime);
                Log.d("TAG", "选中："+selected);
            }
        });
        bottomSheet.show(getActivity().getSupportFragmentManager(), "species");
    }
    /**
     * Guide for Arabic, with the same steps as showGuide but hints placed for right-to-left. The
     * device and select steps are always added; the date step only when the top bar is visible,
     * and the right_image step only when that icon is visible. It uses the "hit_cloud" tag that
     * releaseGuide looks for.
     */
    private void showGuideAr() {
        View topbarView = View.inflate(getActivity(), R.layout.guideview_bottom_right, null);
        View dateView = View.inflate(getActivity(), R.layout.guideview_bottom_left, null);
        View selectView = View.inflate(getActivity(), R.layout.guideview_bottom_left, null);
        View goAlbumView = View.inflate(getActivity(), R.layout.guideview_bottom_left, null);
        TextView deviceTv = getActivity().findViewById(R.id.select_left_tv);
        View selelctTv = getActivity().findViewById(R.id.top_select_tv);
        View dateTv = getActivity().findViewById(R.id.event_date);
        ImageView goAlbumTv =  right_image;
        GuideViewFragment.Builder builder = new GuideViewFragment.Builder();
        GuideViewBundle guideBundle0 = new GuideViewBundle.Builder()
                .setTargetView(deviceTv)
                .setOutlineType(2)
                .setHintView(topbarView, topbarView.findViewById(R.id.textView), getString(R.string.event_guide_change_device))
                .setDismissOnClicked(true)
                .setHintScreenCenterAlign(getActivity(), 0)
                .setTransparentSpace(deviceTv.getWidth()+(int) getResources().getDimension(R.dimen.dp_28),  (int) getResources().getDimension(R.dimen._dp_8), (int) getResources().getDimension(R.dimen.dp_8), (int) getResources().getDimension(R.dimen._dp_6))
                .setHintViewDirection(1)
                .setHintViewMargin((int) getResources().getDimension(R.dimen.dp_8), 0, 0, 0)
                .setSkipBtnPosition(6)
                .build();
        builder.addGuidViewBundle(guideBundle0);
        GuideViewBundle guideBundle1  = new GuideViewBundle.Builder()
                .setTargetView(selelctTv)
                .setOutlineType(2)
                .setHintView(selectView, selectView.findViewById(R.id.textView), getString(R.string.event_guide_select))
                .setDismissOnClicked(true)
                .setHintScreenCenterAlign(getActivity(), 0)
                .setTransparentSpace( (int) getResources().getDimension(R.dimen.dp_6),  (int) getResources().getDimension(R.dimen.dp_10), (int) getResources().getDimension(R.dimen.dp_16), (int) getResources().getDimension(R.dimen.dp_10))
                .setHintViewDirection(4)
                .setHintViewMargin((int) getResources().getDimension(R.dimen.dp_40), 0, 0, 0)
                .setSkipBtnPosition(6)
                .build();
        builder.addGuidViewBundle(guideBundle1);
        if (topRl.getVisibility()== View.VISIBLE) {
            GuideViewBundle guideBundle2 = new GuideViewBundle.Builder()
                    .setTargetView(dateTv)
                    .setOutlineType(2)
                    .setHintView(dateView, dateView.findViewById(R.id.textView), getString(R.string.event_guide_filter))
                    .setDismissOnClicked(true)
                    .setTransparentSpace( (int) getResources().getDimension(R.dimen.dp_20),  (int) getResources().getDimension(R.dimen.dp_10), (int) getResources().getDimension(R.dimen.dp_20), (int) getResources().getDimension(R.dimen.dp_10))
                    .setHintViewDirection(4)
                    .setHintViewMargin((int) getResources().getDimension(R.dimen.dp_100), 0, 0, 0)
                    .setSkipBtnPosition(6)
                    .build();
            builder.addGuidViewBundle(guideBundle2);
        }
        if (goAlbumTv.getVisibility() == View.VISIBLE) {
            GuideViewBundle guideBundle3 = new GuideViewBundle.Builder()
                    .setTargetView(goAlbumTv)
                    .setOutlineType(2)
                    .setHintView(goAlbumView, goAlbumView.findViewById(R.id.textView), getString(R.string.event_guide_album))
                    .setDismissOnClicked(true)
                    .setTransparentSpace( (int) getResources().getDimension(R.dimen.dp_12),  (int) getResources().getDimension(R.dimen.dp_6), (int) getResources().getDimension(R.dimen.dp_12), (int) getResources().getDimension(R.dimen.dp_6))
                    .setHintViewDirection(4)
                    .setHintViewMargin(0, 0, 0, 0)
                    .setSkipBtnPosition(6)
                    .build();
            builder.addGuidViewBundle(guideBundle3);
        }
        builder.setCancelable(false);
        GuideViewFragment   myGuideFragment = builder.build();
        myGuideFragment.show(getActivity().getSupportFragmentManager(), "hit_cloud");
    }
    /**
     * Fills the history panel when b is true and the suggestion panel when b is false. The history
     * panel is hidden when the list is empty, and otherwise cleared and rebuilt. The suggestion
     * panel is not cleared, so each call adds its words after those already there. Each chip gets
     * 16 px margins and runs the search on tap.
     */
    private void updateSuggestionView(List<String> list, boolean b) {
        if (b) {
            if (list.isEmpty()) {
                binding.searchHistoryContainer.setVisibility(View.GONE);
            } else {
                binding.searchHistoryContainer.setVisibility(View.VISIBLE);
                binding.historyFlexboxLayout.removeAllViews();
            }
        }
        for (String suggestion : list) {
            View root = getLayoutInflater().inflate(R.layout.textview_ai_search_suggestion, b ? binding.historyFlexboxLayout : binding.suggestFlexboxLayout, false);
            TextView suggestionTextView = root.findViewById(R.id.tv_ai_search_suggestion);
            suggestionTextView.setText(suggestion);
            FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(
                    FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(16, 16, 16, 16);
            suggestionTextView.setLayoutParams(layoutParams);
            suggestionTextView.setOnClickListener(v -> onSuggestionClick(suggestion, v));
            if (b) {
                binding.historyFlexboxLayout.addView(suggestionTextView);
            } else {
                binding.suggestFlexboxLayout.addView(suggestionTextView);
            }
        }
    }

    public CloudVideoAdapter getAdapter() {
        return viewModel.mCloudVideoAdapter;
    }

    public TextView getClendarTitle() {
        return calendarTitle;
    }

    /**
     * Fetches the device's service list on an IO thread and handles it on the main thread. Only a
     * result with code 0 is emitted; errors and exceptions end in the empty onError. isRefresh is
     * only logged.
     */
    public void getDeviceService(final boolean isRefresh) {
        LogUtils.dTag(TAG, "getDeviceService isRefresh = "+isRefresh);
        Observable.create(new ObservableOnSubscribe<ResultBase<DeviceServiceNewJsonBean>>() {
            @Override
            public void subscribe(ObservableEmitter<ResultBase<DeviceServiceNewJsonBean>> emitter) throws IOException {
                Map<String, Object> termMap = new LinkedHashMap<>();
                termMap.put("uids", viewModel.mDevUID);
                ResultBase<DeviceServiceNewJsonBean> jsonInfo = NewApiHttpClient.getInstance().getDevcieServiceList(termMap);
                if(jsonInfo != null && jsonInfo.getCode()==0) {
                    emitter.onNext(jsonInfo);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultBase<DeviceServiceNewJsonBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(ResultBase<DeviceServiceNewJsonBean> jsonBean) {

                        try {
                            // birdService is 1 when the first item has bird detection with a
                            // non-empty start, else 0. An empty items list throws here, and the
                            // catch then skips the day load.
                            if (jsonBean.getData().getItems().get(0).getServices().getBirdDetection() != null
                                    && !StringUtils.isEmpty(jsonBean.getData().getItems().get(0).getServices().getBirdDetection().getService_start())
                            ) {
                                viewModel.device.deviceInfo.birdService = 1;
                            } else {
                                viewModel.device.deviceInfo.birdService = 0;
                            }
                            // The day is then picked as in initFileList, except that on the main
                            // screen a non-empty search box reruns the AI search instead.
                            if (viewModel.currTime != 0) {
                                if (TextUtils.equals("MainActivity", viewModel.mBelongs) && !binding.searchEdit.getText().toString().isEmpty()) {
                                    LiveCloudListMvFragment.this.doAiSearch();
                                } else {
                                    viewModel.chooseDate(viewModel.currTime);
                                }
                            } else if (viewModel.mJumpFileDate != 0) {
                                viewModel.dateStr = DateUtil.formatToEventDateStyle(viewModel.mJumpFileDate);
                                calendarTitle.setText(viewModel.dateStr);
                                viewModel.chooseDate((int) (viewModel.mJumpFileDate / 1000));
                            } else {
                                viewModel.chooseDate(viewModel.getTodayStartTime());
                            }
                            // The top bar is shown only after the day load has started.
                            showTopRl();
                        }catch (Exception e){
                            LogUtils.eTag(accessTag(LiveCloudListMvFragment.this),"getDeviceService() Exception e="+e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Looks up the chat group for a device and opens it. An id longer than two characters that
     * starts with "89" only shows a toast. QRcodeUtil.isSN decides whether the id is sent as
     * serial or as uid.
     */
    @SuppressLint({"RxSubscribeOnError"})
    public void getIMGroup(Activity mContext, String device_sn, String contact_id, String group_type) {
        LogUtils.dTag(TAG, "getIMGroup()");
        if (!TextUtils.isEmpty(device_sn)) {
            if (device_sn.length() > 2 && "89".equals(device_sn.substring(0, 2))) {
                ToastUtils.showLong(R.string.add_qrcode_scan_alarm_photo);
                return;
            }
        }
        UbiaApiType_GetAppUserGroupRequest request = new UbiaApiType_GetAppUserGroupRequest();
        if (QRcodeUtil.isSN(device_sn)) {
            request.device_sn = device_sn;
        } else {
            request.device_uid = device_sn;
        }
        request.group_type = group_type;
        ServerApiClient.getApiService().callGetIMGroup(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response ->openGroupChat(mContext, contact_id, response),
                        throwable ->onGroupChatFailure(throwable)
                );
    }

    /**
     * Posted to handler, like showTopRl's changes, so the two run in call order and the later call
     * decides the final state.
     */
    public void hiddenTopRl() {
        LogUtils.dTag(TAG, "hiddenTopRl()");
        handler.post(new Runnable() {
            @Override
            public void run() {
                binding.aiSearchMainRl.setVisibility(View.GONE);
                getTopRl(LiveCloudListMvFragment.this).setVisibility(View.GONE);
                topSelectTv.setVisibility(View.GONE);
                topDelTv.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds and shows the device picker. A null entry meaning all devices leads the list when
     * there are at most 10 devices and not exactly one; relay routers are left out. A pick resets
     * edit mode, re-checks permission and cloud state, keeps the selected day where possible, and
     * reloads.
     */
    public void initBubbleDialog2() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.player_dialog_device_sel, null);
        ListView lv = (ListView) view.findViewById(R.id.device_sel_lv);
        final DeviceSelAdapter adapter = new DeviceSelAdapter(getActivity());
        lv.setAdapter(adapter);
        final List<Device> list = new ArrayList<Device>();
        if (DeviceManagerment.getDeviceList().size() <= 10 && DeviceManagerment.getDeviceList().size() != 1) {
            list.add(null);
        }
        //开始排序过的list
        List<Device> sortedDevices = DeviceManagerment.sortDeviceList;
        for (int i = 0; i < sortedDevices.size(); i++) {
            if (sortedDevices.get(i) != null && !DeviceUtil.isRelayRouter(sortedDevices.get(i).deviceInfo.deviceType)){
                list.add(sortedDevices.get(i));
            }
        }
        LogUtils.dTag(TAG, "initBubbleDialog2 list size:" + list.size()+",旧DeviceList.size="+DeviceManagerment.DeviceList.size());
        // The adapter marks the current device, or nothing in all-devices mode.
        if (viewModel.device != null) {
            adapter.setData(list, viewModel.device.getUid());
        }else {
            adapter.setData(list, null);
        }
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position,
                                    long id) {

                //1.选中设备  日期不改变.
                //2.云存未打开   显示 云存未打开
                //3.无云存    显示 无云存

                if (viewModel.mCloudVideoAdapter.isEditing) {
                    callSetEditMode(LiveCloudListMvFragment.this);
                }
                viewModel.loadingVisibility.set(View.GONE);
                if (list.get(position) != null) {//当前选中设备
                    String currDate = viewModel.dateStr;
                    viewModel.mDevUID = list.get(position).deviceInfo.UID;
                    viewModel.device = DeviceManagerment.getDevice(list.get(position).deviceInfo.UID);
                    setTitleDeviceALL(list.get(position).deviceInfo.nickName);
                    if (viewModel.device != null) {
                        DeviceInfo device = viewModel.device.deviceInfo;
                        // Permission is checked before the cloud flags, so a device without
                        // playback permission sends MSG_NO_UBIA_PERMISSION whatever its cloud state.
                        if (!PermissionUtil.hasUbiaPermission(device, PermissionUtil.permission_playback)) {
                            handler.sendEmptyMessage(MSG_NO_UBIA_PERMISSION);
                        } else {
                            // No cloud and cloud 0 clear the list before sending the message,
                            // because the not-activated branch of handler acts only on an empty
                            // list.
                            if (viewModel.device.deviceInfo.no_cloud == 1) {//无云存
                                viewModel.cloudFileList.clear();
                                handler.sendEmptyMessage(MSG_NO_CLOUD);
                            } else if (viewModel.device.deviceInfo.cloud == 0) {//云存未开启
                                viewModel.cloudFileList.clear();
                                handler.sendEmptyMessage(MSG_SERVICE_NOT_ACTIVATED);
                            } else {
                                // Without a selected day, the device service fetch picks the day.
                                if (currDate == null || currDate.isEmpty()) {
                                    getDeviceService(false);
                                } else {
                                    // 切换设备，保持日期不变，并重新计算时间
                                    long timeInSeconds = DateUtil.parseDateToUtcSeconds(currDate);

                                    // 当前设备时区
                                    int tz = device.timeDiff + device.enableDST*3600;

                                    //根据保持日期计算当天0点
                                    int thisStartDayTime = (int)(timeInSeconds - tz);
                                    // 防检测到未来时间，重置日期为当天
                                    int today = DateUtil.getTodayStartTimeOfDeviceTimeZone(System.currentTimeMillis()/1000*1000, tz);
                                    // The kept date is parsed as UTC midnight, and the device
                                    // offset tz (timeDiff plus 3600 when DST is on) is subtracted.
                                    // Example: tz 28800 gives a start 8 hours before UTC midnight.
                                    // A start later than the device's today is replaced by today.
                                    if (thisStartDayTime > today) {
                                        currDate = DateUtil.formatToEventDateStyle(today * 1000L);
                                        viewModel.dateStr = currDate;
                                        calendarTitle.setText(currDate);
                                        LogUtils.dTag(accessTag(LiveCloudListMvFragment.this), "检测到未来日期(跨时区)，自动回退一天. 修正后日期: " + currDate + ", startTime: " + today);
                                        thisStartDayTime = today;
                                    }

                                    viewModel.currTime = thisStartDayTime;
                                    calendarTitle.setText(currDate);
                                    LogUtils.dTag(accessTag(LiveCloudListMvFragment.this), "切换设备 - 保持日期: " + currDate + ", 新设备时区偏移: " + (viewModel.device.deviceInfo.timeDiff +  viewModel.device.deviceInfo.enableDST*3600) + ", 新startTime: " + thisStartDayTime);
                                    if (TextUtils.equals("MainActivity", viewModel.mBelongs) && !binding.searchEdit.getText().toString().isEmpty()) {
                                        LiveCloudListMvFragment.this.doAiSearch();
                                    } else {
                                        viewModel.chooseDate(viewModel.currTime);
                                    }
                                    showTopRl();
                                }
                            }
                        }
                    }
                } else {//选中全部设备
                    String currDate = viewModel.dateStr;
                    setTitleDeviceALL(getString(R.string.event_all));
                    LogUtils.dTag(accessTag(LiveCloudListMvFragment.this), "选中一个设备，左上角显示 全部");
                    // In all-devices mode the device and uid are cleared, so later loads cover
                    // every device.
                    viewModel.device = null;
                    viewModel.mDevUID = null;

                    List<Device> deviceList = DeviceManagerment.getDeviceList();
                    //全部设备权限检查
                    boolean hasAnyDevice = !deviceList.isEmpty();
                    // Each flag starts true only when devices exist, and any device that breaks it
                    // clears it; devices without deviceInfo are skipped. Checks go in order:
                    // permission, no cloud, cloud off. Example: one device with no_cloud 1 and
                    // cloud 0, plus one with cloud 1, clears both cloud flags, so the list loads.
                    boolean noPermissionAll = hasAnyDevice;
                    boolean noCloudAll = hasAnyDevice;
                    boolean noCloudOffAll = hasAnyDevice;
                    for (Device dev : DeviceManagerment.DeviceList) {
                        if (dev.deviceInfo == null) {
                            continue;
                        }
                        if (PermissionUtil.hasUbiaPermission(dev.deviceInfo, PermissionUtil.permission_playback)) {
                            noPermissionAll = false;
                        }
                        if (dev.deviceInfo.no_cloud != 1) {
                            noCloudAll = false;
                        }
                        if (dev.deviceInfo.cloud != 0) {
                            noCloudOffAll = false;
                        }
                    }
                    if (noPermissionAll) {
                        handler.sendEmptyMessage(MSG_NO_UBIA_PERMISSION);
                    } else if (noCloudAll) {
                        viewModel.cloudFileList.clear();
                        handler.sendEmptyMessage(MSG_NO_CLOUD);
                    } else if (noCloudOffAll) {
                        viewModel.cloudFileList.clear();
                        handler.sendEmptyMessage(MSG_SERVICE_NOT_ACTIVATED);
                    } else {
                        // Without a selected day, the jump date is used when set, else today.
                        if (currDate == null || currDate.isEmpty()) {
                            if(viewModel.mJumpFileDate!=0){
                                viewModel.dateStr = DateUtil.formatToEventDateStyle(viewModel.mJumpFileDate);
                                calendarTitle.setText(viewModel.dateStr);
                                viewModel.chooseDate((int) (viewModel.mJumpFileDate / 1000));
                            }else {
                                viewModel.chooseDate(viewModel.getTodayStartTime());
                            }
                        } else {
                            // 切换到全部，根据各设备时区重新计算startTime
                            int tz;
                            int newStartTime;
                            boolean allSameTimezone = true;
                            int commonTimeDiff = 0;
                            int commonEnableDST = 0;

                            // The zone counts as common only when every device has the same
                            // timeDiff and enableDST. Then the day start uses that zone; otherwise
                            // it uses the app's own offset.
                            if (!deviceList.isEmpty()) {
                                commonTimeDiff = deviceList.get(0).deviceInfo.timeDiff;
                                commonEnableDST = deviceList.get(0).deviceInfo.enableDST;
                                for (Device dev : deviceList) {
                                    if (dev.deviceInfo.timeDiff != commonTimeDiff || dev.deviceInfo.enableDST != commonEnableDST) {
                                        allSameTimezone = false;
                                        break;
                                    }
                                }
                            }

                            long timeInSeconds = DateUtil.parseDateToUtcSeconds(currDate);

                            if (allSameTimezone && !deviceList.isEmpty()) {
                                // 所有设备时区一致，使用设备时区
                                tz = commonTimeDiff + commonEnableDST * 3600;
                                newStartTime = DateUtil.getTodayStartTimeOfDeviceTimeZone(timeInSeconds * 1000L, tz);
                                LogUtils.dTag(accessTag(LiveCloudListMvFragment.this), "切换到全部(时区一致) - 日期: " + currDate + ", 设备时区偏移: " + tz + ", 新startTime: " + newStartTime);
                            } else {
                                // 时区不一致，使用App本地时区
                                newStartTime = (int)(timeInSeconds - DateUtil.getAppTimeDiff());
                                LogUtils.dTag(accessTag(LiveCloudListMvFragment.this), "切换到全部(时区不一致) - 日期: " + currDate + ", 使用App时区, 新startTime: " + newStartTime);
                            }

                            viewModel.currTime = newStartTime;
                            calendarTitle.setText(currDate);
                            if (TextUtils.equals("MainActivity", viewModel.mBelongs) && !binding.searchEdit.getText().toString().isEmpty()) {
                                LiveCloudListMvFragment.this.doAiSearch();
                            } else {
                                viewModel.chooseDate(viewModel.currTime);
                            }
                        }
                        showTopRl();
                    }
                }
                // Species filter choices are reset on every pick, then the dialog closes.
                viewModel.resetSpeciesItems();
                deviceDialog2.dismiss();
            }

        });
        // Transparent dialog placed at the top-left, or top-right in right-to-left locales. It is
        // offset dp_32 across and dp_56 minus the status bar height down.
        Dialog dialog2 = new Dialog(getActivity(), R.style.Theme_Transparent);
        Window window = dialog2.getWindow();
        deviceDialog2 = dialog2;
        dialog2.setContentView(view);
        dialog2.show();
        WindowManager.LayoutParams params = window.getAttributes();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // 对话框位于左上角，RTL 布局时位于右上角
        if(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL){
            layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        }else{
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        }
        layoutParams.x = (int) getResources().getDimension(R.dimen.dp_32);
        layoutParams.y = (int) getResources().getDimension(R.dimen.dp_56)-ScreenUtil.getStatusBarHeight(getContext());
        window.setAttributes(layoutParams);
    }

    /**
     * Returns the layout id; the arguments are only logged here.
     */
    @Override
    public int initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            LogUtils.dTag(TAG, "from = " + getArguments().getString("cloud_from"));
        }
        return R.layout.player_fragment_cloud_list;
    }

    /**
     * Startup order: initView first, then the cloud data request. The marketing check needs a
     * device with playback permission, and suggestions load only where the AI search bar exists.
     */
    @Override
    public void initData() {
        initView();
        // The global isGetCloudList flag is consumed here.
        if (UbiaApplication.isGetCloudList){
            UbiaApplication.isGetCloudList = false;
        }
        if (viewModel.device != null) {
            setTitleDeviceALL(viewModel.device.deviceInfo.nickName);
            viewModel.getDeviceCloud();
            if (PermissionUtil.hasUbiaPermission(viewModel.device.deviceInfo, PermissionUtil.permission_playback)) {
                checkShowMarketingLayout();
            }
        } else {
            viewModel.getDeviceCloud();
        }

        if (viewModel.hasAiSearchBar()) {
            viewModel.getAISearchSuggestion(); //获取建议关键词
        }
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void initParam() {

    }

    /**
     * Connects each view model event to a method of this class, with the fragment as lifecycle
     * owner, so delivery stops when the fragment is destroyed.
     */
    @Override
    public void initViewObservable() {
        //初始化滑动列表
        viewModel.uc.initFileListEvent.observe(this, v -> onInitFileList(v));
        //初始化标题
        viewModel.uc.calendarTitleEvent.observe(this, title -> onCalendarTitleChanged(title));
        //设置是否为编辑模式
        viewModel.uc.setEditModeEvent.observe(this, v -> onEditModeClick(v));
        viewModel.uc.setHandlerEvent.observe(this, code -> onHandlerMessage(code));
        // Messages from the view model are forwarded unchanged to aliHandler.
        viewModel.uc.setAliHandlerEvent.observe(this, new androidx.lifecycle.Observer<Message>() {
            @Override
            public void onChanged(Message message) {
                LogUtils.dTag(accessTag(LiveCloudListMvFragment.this), "onChanged() aliHandlerEvent sendMessage " + message.what);
                getAliHandler(LiveCloudListMvFragment.this).sendMessage(message);
            }
        });
        viewModel.uc.dialogCalendarEvent.observe(this, new androidx.lifecycle.Observer<Void>() {
            @Override
            public void onChanged(Void aVoid) {
                Dialog calendarDialog = getDialogUtil(LiveCloudListMvFragment.this).calendarDialog;
                if (calendarDialog != null && calendarDialog.isShowing()) {
                    CalendarView calendarView = getDialogUtil(LiveCloudListMvFragment.this).getCalendarView();
                    if (calendarView != null) {
                        // Only an open calendar dialog is updated; an empty scheme set clears its
                        // marks.
                        if (viewModel.schemes.size() == 0) {
                            calendarView.setSchemeDate(null);
                        } else {
                            calendarView.setSchemeDate(viewModel.schemes);
                        }
                    }
                }
            }
        });
        viewModel.uc.setTitleDeviceAllEvent.observe(this, title -> onTitleDeviceChanged(title));
        //刷新云视频列表
        viewModel.uc.refreshCloudListEvent.observe(this, v -> onDeviceServiceRequest(v));
        //显示提示dialog
        viewModel.uc.dialogWaitEvent.observe(this, id -> onLoadingChanged(id));
        //显示toast
        viewModel.uc.toastEvent.observe(this, msg -> showToastMessage(msg));
        //是否可以AI搜索
        viewModel.uc.canAiSearchEvent.observe(this, v -> onAiSearchClick(v));
        viewModel.uc.showBuyAiSearchDialogSearchEvent.observe(this, v -> onAiSearchClear(v));
        //AISearch联想词
        viewModel.uc.suggestionSearchWord.observe(this, list -> onSuggestionsChanged(list));

        // 显示限时优惠
        viewModel.uc.limitedTimeOfferEvent.observe(this, this::updateLimitedTimeOfferText);
        viewModel.uc.hideMarketEvent.observe(this, v -> hideMarketingLayout(v));
    }

    /**
     * Null-safe redraw used throughout; there is no adapter before initFileList runs.
     */
    public void notifyDataSetChanged() {
        LogUtils.dTag(TAG, "notifyDataSetChanged");
        if (viewModel.mCloudVideoAdapter != null) {
            viewModel.mCloudVideoAdapter.notifyDataSetChanged();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Dismisses the guide and ends each item's download helper when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseGuide();
        if (viewModel != null) {
            if (viewModel.cloudFileList != null) {
                for (FileInfo cloudfile : viewModel.cloudFileList) {
                    if (cloudfile.getOss() != null) {
                        cloudfile.getOss().onDestroy();
                    }
                }
            }

        }

    }

    /**
     * Unavailable items show the matching purchase dialog; available items open the AI detail page
     * with the item's AI fields.
     */
    @Override
    public void onItemDetailClick(int position) {
        if (viewModel.cloudFileList.size() > position) {
            FileInfo fileInfo = viewModel.cloudFileList.get(position);
            if (!fileInfo.isCloudAvailable()) {
                Device device = DeviceManagerment.getDevice(fileInfo.getUid());
                if (device == null) {
                    return;
                }
                if (fileInfo.getCloud() == 0) {
                    showDialogCloud0(device);
                } else if (fileInfo.getCloud() == 2) {
                    showDialogCloud2(device);
                }
            } else {
                //当birdTag为空则名字改为birdName
                String name;
                if (TextUtils.isEmpty(fileInfo.getBirdTag())) {
                    name = fileInfo.getBirdName();
                } else {
                    name = fileInfo.getBirdTag();
                }
                ARouter.getInstance().build("/player/playback/activity/AiDetail")
                        .withBoolean("isBird", fileInfo.isBird())
                        .withBoolean("isAnimal", fileInfo.isAnimal())
                        .withString("wiki_url", fileInfo.getBirdWikiUrl())
                        .withString("confidence_level", fileInfo.getConfidence() + "")
                        .withString("bird_name", name)
                        .withString("img", fileInfo.getCloud_image_url())
                        .withString("device_uid", fileInfo.getUid())
                        .withString("event_id", fileInfo.getItemId())
                        .withString("llm_summary", fileInfo.getLlm_summary())
                        .navigation();
            }
        }

    }

    /**
     * Handles only unavailable items and leaving edit mode; it starts no download itself.
     */
    @Override
    public void onItemSingleDownloadClick(int position) {
        if (viewModel.cloudFileList.size() > position) {
            FileInfo fileInfo = (FileInfo) viewModel.cloudFileList.get(position);
            if (!fileInfo.isCloudAvailable()) {
                Device device = DeviceManagerment.getDevice(fileInfo.getUid());
                if (device == null) {
                    return;
                }
                if (fileInfo.getCloud() == 0) {
                    showDialogCloud0(device);
                } else if (fileInfo.getCloud() == 2) {
                    showDialogCloud2(device);
                }
            }
        }
        //当在编辑模式时，点击下载，选择列表关闭编辑，
        if (viewModel.mCloudVideoAdapter.isEditing) {
            setEditMode();
        }
    }

    /**
     * 在首页时延迟显示引导
     */
    @Override
    public void onResume() {
        // On the main screen the guide is tried 200 ms after each resume; showGuide's stored flag
        // limits it to one showing.
        super.onResume();
        if (TextUtils.equals("MainActivity", viewModel.mBelongs)) {
            ThreadUtils.runOnUiThreadDelayed(this::showGuide,200);
        }
    }

    /**
     * position is the number of selected items, as passed to updateDeleteTv. The top delete button
     * appears only when something is selected and the host is neither the main nor the AI search
     * screen, which use the bottom bar.
     */
    @Override
    public void onSelect(int position) {
        if (position == 0) {
            topDelTv.setVisibility(View.GONE);
        } else if (!TextUtils.equals("MainActivity", viewModel.mBelongs) && !TextUtils.equals("AiSearchPlayerActivity", viewModel.mBelongs)) {
            topDelTv.setVisibility(View.VISIBLE);
        } else {
            topDelTv.setVisibility(View.GONE);
        }
        updateDeleteTv(position);

    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();


        // Other parts of the app can ask this fragment to request storage permission through this
        // RxBus event.
        addSubscribe(RxBus.getDefault().toObservable(PlayerEventCloudListFragmentShowRequestWriteExternalStoragePermissionDialog.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(show -> onWriteStoragePermissionRequest(show)));

    }

    /**
     * Dismisses a visible guide found under the "hit_cloud" tag; does nothing when the fragment is
     * detached.
     */
    public void releaseGuide() {
        if (getActivity() == null) {
            return;
        }
        GuideViewFragment cloudFragment = (GuideViewFragment) getActivity().getSupportFragmentManager().findFragmentByTag("hit_cloud");
        if (cloudFragment != null && cloudFragment.isVisible()) {
            cloudFragment.dismiss();
            LogUtils.dTag(TAG, "releaseGuide cloudfragment 释放向导资源  ");
        }
    }

    /**
     * Posts the permission event, then requests write storage only on API 29 and below; on newer
     * versions no request is made.
     */
    @SuppressLint("CheckResult")
    public void requestPermissionWriteStorage() {
        RxBus.getDefault().post(new PlayerEventShowPermissionEvent(true));
        RxPermissions rxPermissions = new RxPermissions(this);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            LogUtils.dTag(TAG, "requestPermissionWriteStorage() SDK_INT >= 33"+ "   isResumed="+isResumed());
        } else {
            LogUtils.dTag(TAG, "requestPermissionWriteStorage() SDK_INT < 33"+ "    isResumed="+isResumed());
            rxPermissions.request("android.permission.WRITE_EXTERNAL_STORAGE")  // 请求权限
                    .subscribe(permission -> onWriteStoragePermissionResult(permission));
        }

    }


    //切换云盘设备时，更新标题显示。

    public void setTitleDeviceALL(String camera) {
        // Shows the picker title on one line, cut with an ellipsis at dp_200 width.
        selectDeviceALLTv.setText(camera);
        selectDeviceALLTv.setMaxWidth((int) ResourceUtil.getDimen(R.dimen.dp_200));
        selectDeviceALLTv.setMaxLines(1);
        selectDeviceALLTv.setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Opens the calendar on the current month and day. On commit, edit mode is left, the picked
     * day is zero-padded (month 3 becomes "03") and loaded, paging restarts from listCount 0, and
     * on the main screen the dialog's AI filter choice is applied. Month changes update mYear and
     * mMonth and refetch the day marks; the marks for the opening month are fetched right after
     * the dialog opens.
     */
    public void showChooseDateDialog() {
        if (dateBeanOnDateChange == null) {
            dateBeanOnDateChange = new DateBean();
        }

        if (dateBeanOnDateSelected == null) {
            dateBeanOnDateSelected = new DateBean();
        }

        LogUtils.dTag(TAG, "当前  mMonth=" + viewModel.mMonth);
        dialogUtil.showCalendarDialog(getActivity(), viewModel.initCalendarHighlightTime, dateBeanOnDateChange, dateBeanOnDateSelected
                , viewModel.mMonth, viewModel.currTime
                , new DialogUtil.CalendarCallback() {
                    @Override
                    public void commit(boolean isAiFilterValid) {
                        //回退到列表模式。
                        if (viewModel.mCloudVideoAdapter.isEditing) {
                            callSetEditMode(LiveCloudListMvFragment.this);
                        }

                        try {
                            int year = getDateBeanOnDateSelected(LiveCloudListMvFragment.this).getSolar()[0];
                            int monthOfYear = getDateBeanOnDateSelected(LiveCloudListMvFragment.this).getSolar()[1];
                            int dayOfMonth = getDateBeanOnDateSelected(LiveCloudListMvFragment.this).getSolar()[2];
                            String yearText = "" + year;
                            String month = monthOfYear < 10 ? "0" + monthOfYear : "" + monthOfYear;
                            String day = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;
                            viewModel.chooseDate(viewModel.getStartTime(yearText, month, day)); //更新日期
                            viewModel.listCount = 0;
                            LogUtils.dTag(accessTag(LiveCloudListMvFragment.this), "ChooseDate:" + yearText + month + day);
                            LogUtils.dTag(accessTag(LiveCloudListMvFragment.this), new Date((DateUtil.formatToCloudSaveDateStyleMs(viewModel.dateStr) - DateUtil.getAppTimeDiff() + viewModel.device.deviceInfo.timeDiff) * 1000L).toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (TextUtils.equals(viewModel.mBelongs, "MainActivity")) {
                            LiveCloudListMvFragment.this.isAiFilterValid = isAiFilterValid;
                            filterAiCloudList();
                        }

                    }


                    @Override
                    public void lastMonth(DateBean bean) {
                        viewModel.mYear = bean.getSolar()[0];
                        viewModel.mMonth = bean.getSolar()[1];
                        viewModel.getCalendarFlagV2();
                    }

                    @Override
                    public void nextMonth(DateBean bean) {
                        viewModel.mYear = bean.getSolar()[0];
                        viewModel.mMonth = bean.getSolar()[1];
                        viewModel.getCalendarFlagV2();
                    }
                }
                , new CalendarFilterConfig(TextUtils.equals(viewModel.mBelongs, "MainActivity"), isAiFilterValid));
        viewModel.getCalendarFlagV2();

    }


    
    /**
     * Routes clicks by view id. On top of the base class's own debouncing, it drops any click
     * within 500 ms of the last handled one, counted across all views. Example: with clicks at
     * 1000 and 1300 ms, the second is dropped and the stored time stays 1000, so a click at 1600
     * is handled.
     */
    public class MyOnDebouncingClickListener extends ClickUtils.OnDebouncingClickListener {
        @SuppressLint({"SetTextI18n"})
        @Override
        public void onDebouncingClick(View v) {
            if (v == null) {
                LogUtils.eTag(accessTag(LiveCloudListMvFragment.this), "onDebouncingClick received a null view");
                return;
            }
            // 防抖速度
            final int MIN_DEBOUNCE_TIME = 500; // 毫秒
            // 防止快速点击的逻辑代码...

            long currentTime = System.currentTimeMillis();

            if ((currentTime - viewModel.lastClickTime) < MIN_DEBOUNCE_TIME) {
                // 如果这次点击事件和上次点击事件之间的间隔小于MIN_DEBOUNCE_TIME，则不处理点击事件
                return;
            }

            viewModel.lastClickTime = currentTime;

            int i = v.getId();
            if (i == R.id.top_select_tv) {
                callSetEditMode(LiveCloudListMvFragment.this);

            } else if (i == R.id.delete_tv || i == R.id.top_delete_tv) {
                // Delete needs a selection and no running download.
                if (viewModel.mCloudVideoAdapter != null) {
                    if (viewModel.mCloudVideoAdapter.isDownloading) {
                        viewModel.getHelper().showMessage(R.string.cloud_download_is_ing_tip);
                    } else if (viewModel.mCloudVideoAdapter.mSelectList.size() > 0) {
                        accessShowDeleteDialog(LiveCloudListMvFragment.this);
                    }
                }

            } else if (i == R.id.download_tv) {
                // Download runs only with storage permission; edit mode ends even when nothing was
                // selected.
                if (PermissionUtil.hasSystemPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (viewModel.mCloudVideoAdapter != null) {
                        if (viewModel.mCloudVideoAdapter.mSelectList.size() > 0 && !viewModel.mCloudVideoAdapter.isDownloading) {
                            viewModel.mCloudVideoAdapter.onClickDownloadAll();
                        }
                        if (viewModel.mCloudVideoAdapter.isEditing) {
                            callSetEditMode(LiveCloudListMvFragment.this);
                        }
                    }
                } else {
                    requestPermissionWriteStorage();
                }


            } else if (i == R.id.right_ll) {
                ARouter.getInstance().build("/player/playback/activity/local").navigation();

            } else if (i == R.id.event_date) {
                if (viewModel.mCloudVideoAdapter != null) {
                    if (viewModel.mCloudVideoAdapter.isDownloading) {
                        viewModel.getHelper().showMessage(R.string.cloud_download_is_ing_tip);
                    } else {
                        showChooseDateDialog();
                    }
                }

            } else if (i == R.id.iv_filter) {
                accessShowFilterDialog(LiveCloudListMvFragment.this);

            } else if (i == R.id.last_day) {
                LogUtils.dTag(accessTag(LiveCloudListMvFragment.this), "last_day response");
                if (viewModel.mCloudVideoAdapter != null && viewModel.mCloudVideoAdapter.isEditing) {
                    callSetEditMode(LiveCloudListMvFragment.this);
                }
                // Previous day: 86400 seconds back, with no lower limit.
                viewModel.currTime = viewModel.currTime - 24 * 60 * 60;
                viewModel.dateStr = DateUtil.formatToEventDateStyle((long) viewModel.currTime * 1000);
                calendarTitle.setText(viewModel.dateStr);
                viewModel.chooseDate(viewModel.currTime);

            } else if (i == R.id.next_day) {
                LogUtils.dTag(accessTag(LiveCloudListMvFragment.this), "next_day response");
                if (viewModel.mCloudVideoAdapter != null && viewModel.mCloudVideoAdapter.isEditing) {
                    callSetEditMode(LiveCloudListMvFragment.this);
                }
                // The next day is allowed only if it starts before the app's today ends. Example:
                // on today, currTime + 86400 equals todayEndTime, so nothing changes; on yesterday
                // the day moves to today.
                long todayEndTime = DateUtil.getTodayStartTimeOfApp() + 24 * 60 * 60;
                if (viewModel.currTime + 24 * 60 * 60 < todayEndTime) {
                    viewModel.currTime = viewModel.currTime + 24 * 60 * 60;
                    viewModel.dateStr = DateUtil.formatToEventDateStyle((long) viewModel.currTime * 1000);
                    calendarTitle.setText(viewModel.dateStr);
                    viewModel.chooseDate(viewModel.currTime);
                }

            } else if (i == R.id.no_service_ll || i == R.id.open_service_tv) {
                if (viewModel.device != null) {
                    ARouter.getInstance().build("/pay/main/ai_cloud")
                            .withString("uid", viewModel.device.getUid())
                            .withString("iccid", viewModel.device.deviceInfo.iccid)
                            .withString("name", viewModel.device.deviceInfo.nickName)
                            .navigation();
                } else {
                    // Without a device, the purchase page needs at least one device in the list.
                    if (DeviceManagerment.DeviceList.size() == 0) {
                        // 如果没有设备则提示没有设备，不允许跳转
                        viewModel.getHelper().showMessage(R.string.comm_no_device);
                    } else {
                        ARouter.getInstance().build("/pay/main/ai_cloud")
                                .withInt("PAY_TYPE", 4)
                                .navigation();
                    }
                }

            } else if (R.id.select_left_ll == i) {
                // The picker stays closed while a download runs.
                if (viewModel.mCloudVideoAdapter != null) {
                    if (viewModel.mCloudVideoAdapter.isDownloading) {
                        viewModel.getHelper().showMessage(R.string.cloud_download_is_ing_tip);
                    } else {
                        initBubbleDialog2();
                    }
                }

            } else if (R.id.search_edit == i) {
                if (binding.aiSearchWordContainer.getVisibility() != View.VISIBLE) {
                    binding.aiSearchWordContainer.setVisibility(View.VISIBLE);
                }

            } else if (R.id.search_btn == i) {
                binding.searchEdit.clearFocus();
                LiveCloudListMvFragment.this.doAiSearch();

            } else if (R.id.ai_search_word_container == i) {
                binding.searchEdit.clearFocus();

                // 搜索词清空
            } else if (R.id.search_word_clear_ic == i) {
                binding.searchEdit.clearFocus();
                binding.searchEdit.setText("");
                viewModel.aiQuery = "";
                viewModel.chooseDate(viewModel.currTime);

                // AI搜索页面
            } else if (R.id.ai_search_ic == i) {
                try {
                    Intent intent = new Intent();
                    intent.putExtra("device_uid", viewModel.mDevUID);
                    intent.setClass(requireActivity(), AiSearchPlayerActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 清除AI搜索筛选
            } else if (R.id.ai_clean_ic == i) {
                // Clears every AI filter, including the species ticks, then reloads the day.
                viewModel.aiQuery = null;
                viewModel.animalQuery = null;
                LiveCloudListMvFragment.this.isAiFilterValid = false;
                if (viewModel.speciesItems != null) {
                    for (SpeciesItem item :
                            viewModel.speciesItems) {
                        item.selected = false;
                    }
                }
                viewModel.chooseDate(viewModel.currTime);

            } else if (R.id.search_history_delete == i) {
                accessShowDeleteHistoryDialog(LiveCloudListMvFragment.this);
                // 跳转到IM聊天窗口
            } else if (R.id.tvEmptyContact == i) {
                // The device uid is passed as the id and the nickname as the group name for the
                // after-sales chat.
                getIMGroup(getActivity(), viewModel.device.getUid(), viewModel.device.deviceInfo.nickName, "AfterSales");
                // 跳转到支付
            } else if (R.id.tvEmptyPay == i) {
                ARouter.getInstance().build("/pay/main/ai_cloud")
                        .withString("uid", viewModel.device.getUid())
                        .withString("iccid", viewModel.device.deviceInfo.iccid)
                        .withString("name", viewModel.device.deviceInfo.nickName)
                        .navigation();

            }
        }
    }

    /**
     * 显示引导
     */
    public void showGuide() {
        // Shown only once: the GUIDE_CLOUD flag is set before the guide is built, and there must
        // be devices. Arabic uses showGuideAr; the other layout adds the date and right_image
        // steps only when they are visible.
        if (SharedPreferencesMaganger.isNeedGuile(getActivity(), "GUIDE_CLOUD") && !DeviceManagerment.DeviceList.isEmpty()) {
            SharedPreferencesMaganger.setGuilded(getActivity(), "GUIDE_CLOUD");
            releaseGuide();
            String language = Locale.getDefault().getLanguage();
            if ("ar".equals(language)) {
                showGuideAr();
            } else {
            View selectView = View.inflate(getActivity(), R.layout.guideview_bottom_left, null);
            View filterView = View.inflate(getActivity(), R.layout.guideview_bottom_left, null);
            View dateView = View.inflate(getActivity(), R.layout.guideview_bottom_left, null);
            View abumView = View.inflate(getActivity(), R.layout.guideview_bottom_right, null);
            TextView tvSelect = getActivity().findViewById(R.id.select_left_tv);
            View tvFliter = getActivity().findViewById(R.id.top_select_tv);
            View canendar = getActivity().findViewById(R.id.event_date);
                GuideViewFragment.Builder builder = new GuideViewFragment.Builder();
                // 各种配置通过GuideViewBundle.Builder设置
                GuideViewBundle bundle = new GuideViewBundle.Builder()
                        .setTargetView(tvSelect)
                        .setOutlineType(2)
                        .setHintView(selectView, selectView.findViewById(R.id.textView), getString(R.string.event_guide_change_device))
                        .setDismissOnClicked(true)
                        .setHintScreenCenterAlign(getActivity(), 0)
                        .setTransparentSpace((int) getResources().getDimension(R.dimen.dp_8),
                                (int) getResources().getDimension(R.dimen._dp_8),
                                (int) getResources().getDimension(R.dimen.dp_28) + tvSelect.getWidth(),
                                (int) getResources().getDimension(R.dimen._dp_6))
                        .setHintViewDirection(4)
                        .setHintViewMargin((int) getResources().getDimension(R.dimen.dp_40), 0, 0, 0)
                        .setSkipBtnPosition(6)
                        .build();
                // 每个GuideViewBundle.Builder 设置相关影响，通过addGuidViewBundle添加生效
                builder.addGuidViewBundle(bundle);
                GuideViewBundle bundle2 = new GuideViewBundle.Builder()
                        .setTargetView(tvFliter)
                        .setOutlineType(2)
                        .setHintView(filterView, filterView.findViewById(R.id.textView), getString(R.string.event_guide_select))
                        .setDismissOnClicked(true)
                        .setHintScreenCenterAlign(getActivity(), 0)
                        .setTransparentSpace((int) getResources().getDimension(R.dimen.dp_6), (int) getResources().getDimension(R.dimen.dp_10), (int) getResources().getDimension(R.dimen.dp_16), (int) getResources().getDimension(R.dimen.dp_10))
                        .setHintViewDirection(4)
                        .setHintViewMargin((int) getResources().getDimension(R.dimen.dp_40), 0, 0, 0)
                        .setSkipBtnPosition(6)
                        .build();
                builder.addGuidViewBundle(bundle2);
                if (topRl.getVisibility() == View.VISIBLE) {
                    GuideViewBundle bundle3 = new GuideViewBundle.Builder()
                            .setTargetView(canendar)
                            .setOutlineType(2)
                            .setHintView(dateView, dateView.findViewById(R.id.textView), getString(R.string.event_guide_filter))
                            .setDismissOnClicked(true)
                            .setTransparentSpace((int) getResources().getDimension(R.dimen.dp_20), (int) getResources().getDimension(R.dimen.dp_10), (int) getResources().getDimension(R.dimen.dp_20), (int) getResources().getDimension(R.dimen.dp_10))
                            .setHintViewDirection(4)
                            .setHintViewMargin((int) getResources().getDimension(R.dimen.dp_100), 0, 0, 0)
                            .setSkipBtnPosition(6)
                            .build();
                    builder.addGuidViewBundle(bundle3);
                }
                if (right_image.getVisibility() == View.VISIBLE) {
                    GuideViewBundle bundle4 = new GuideViewBundle.Builder()
                            .setTargetView(right_image)
                            .setOutlineType(2)
                            .setHintView(abumView, abumView.findViewById(R.id.textView), getString(R.string.event_guide_album))
                            .setDismissOnClicked(true)
                            .setTransparentSpace((int) getResources().getDimension(R.dimen.dp_12), (int) getResources().getDimension(R.dimen.dp_6), (int) getResources().getDimension(R.dimen.dp_12), (int) getResources().getDimension(R.dimen.dp_6))
                            .setHintViewDirection(1)
                            .setHintViewMargin(0, 0, (int) getResources().getDimension(R.dimen.dp_34), 0)
                            .setSkipBtnPosition(6)
                            .build();
                    builder.addGuidViewBundle(bundle4);

                }
                builder.setCancelable(false);
                GuideViewFragment fragment = builder.build();
                fragment.show(getActivity().getSupportFragmentManager(), "hit_cloud");
            }
        }
    }

    /**
     * 显示或隐藏顶部栏
     */
    public void showTopRl() {
        LogUtils.dTag(TAG, "showTopRl()");
        // With the top hidden, the bar is forced gone. A device without cloud, with cloud off, or
        // without playback permission returns and leaves the bar as the handler messages set it.
        // Otherwise the changes are posted to handler, together with the AI bar and its history
        // where the bar exists.
        if (hideCloudListTop) {
            topRl.setVisibility(View.GONE);
        } else {
            if (viewModel.device != null && (viewModel.device.deviceInfo.no_cloud == 1 || viewModel.device.deviceInfo.cloud == 0 || !PermissionUtil.hasUbiaPermission(viewModel.device.deviceInfo, PermissionUtil.permission_playback))) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {

                    if (viewModel.hasAiSearchBar()) {
                        // 获取历史数据
                        LiveCloudListMvFragment.this.getHistory();
                        accessShowAiSearchBar(LiveCloudListMvFragment.this);
                    }
                    getTopRl(LiveCloudListMvFragment.this).setVisibility(View.VISIBLE);
                        topSelectTv.setVisibility(View.VISIBLE);
                }
            });
        }
    }

}
