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

public class LiveCloudListMvFragment extends BaseCommFragment<FragmentLiveCloudListMvBinding, LiveCloudListViewModel> implements CloudVideoAdapter.OnAdapterListener, AdapterView.OnItemClickListener {
    /**
     * Host identifiers matched against viewModel.mBelongs with TextUtils.equals, so a value must
     * match these strings exactly.
     */
    public static final String CLOUD_FRAGMENT_BELONGS_MAIN = "MainActivity";
    public static final String CLOUD_FRAGMENT_BELONGS_PLAYBACK_MP4 = "PlaybackMp4Activity";
    public static final String CLOUD_FRAGMENT_BELONGS_AI_SEARCH = "AiSearchPlayerActivity";
    public static final String CLOUD_FRAGMENT_BELONGS_RELAY_LIVE = "RelayLiveActivity";
    public static final String CLOUD_FRAGMENT_BELONGS_LIVE = "LiveActivity";

    /**
     * The identity hash is appended so log lines from several live instances of this fragment can
     * be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    private final Object mWaitObjectForGetFile = new Object();

    public static final int MSG_ASSEMBLE_DATA = 1001;
    public static final int MSG_SERVICE_NOT_ACTIVATED = 2;
    public static final int MSG_SHOW_LISTVIEW = 3;
    public static final int MSG_NO_UBIA_PERMISSION = 4;
    public static final int MSG_DOWNLOAD_ALL_FILE_FINISH = 5;
    public static final int MSG_DOWNLOAD_SINGLE_FILE_FINISH = 6;
    public static final int MSG_NO_CLOUD = 7;


    private DateBean dateBeanOnDateSelected;

    private DateBean dateBeanOnDateChange;

    public TextView calendarTitle;
    private ImageView lastDayBtn;
    private ImageView nextDaybtn;

    private boolean hideCloudListTop;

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
    public Dialog deviceDialog2;
    private BubbleDialog deviceDialog;

    private DialogUtil dialogUtil;
    private ProgressDialog progressDialog;

    private SwipeRefreshLayout swipeRefreshLayout;

    private List<String> historyList;

    private RelativeLayout selectLeftLl;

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

    private MyOnDebouncingClickListener myOnDebouncingClickListener = new MyOnDebouncingClickListener();

    private CloudVideoAdapter.OnDownloadStateListener onDownloadStateListener = new OnDownloadStateListener();

    public class OnDownloadStateListener implements CloudVideoAdapter.OnDownloadStateListener {

        @Override
        public void onDownloadStart() {
            LogUtils.dTag(getLogTag(LiveCloudListMvFragment.this), "onDownloadStart");
            if (getSwipeRefreshLayout(LiveCloudListMvFragment.this) != null) {
                getSwipeRefreshLayout(LiveCloudListMvFragment.this).setEnabled(false);
            }
        }

        @Override
        public void onDownloadEnd() {
            LogUtils.dTag(getLogTag(LiveCloudListMvFragment.this), "onDownloadEnd");
            // Refresh comes back only when the top bar is shown; with the top hidden it stays off
            // after the download too.
            if (getSwipeRefreshLayout(LiveCloudListMvFragment.this) != null && !isHideCloudListTop(LiveCloudListMvFragment.this)) {
                getSwipeRefreshLayout(LiveCloudListMvFragment.this).setEnabled(true);
            }
        }
    }

    private boolean isDeviceHasAiSearch = false;

    /**
     * Every message returns false, so the Handler's own handleMessage also runs after this
     * callback.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The byte array is read for every message, but only message 961 uses it, so other
            // messages may omit it and get null here.
            byte[] data = msg.getData().getByteArray("data");
            // 8 equals View.GONE, so setting it on loadingVisibility hides the loading indicator.
            Integer integer = 8;
            if (msg.what == 961) {
                // Message 961 must carry "data" with at least 49 bytes, or this line throws before
                // any check.
                if ((char) data[48] == 126) {
                    invokeInitOss(LiveCloudListMvFragment.this);
                }
                //未开通服务
            } else if (msg.what == MSG_SERVICE_NOT_ACTIVATED) {

                LogUtils.dTag(getLogTag(LiveCloudListMvFragment.this), "\u672a\u5f00\u901a\u670d\u52a1:");
                try {
                    callCheckShowMarketingLayout(LiveCloudListMvFragment.this);
                    viewModel.loadingVisibility.set(integer);
                    // The no-service layout only replaces the list when nothing is loaded;
                    // recordings already listed stay visible.
                    if (viewModel.cloudFileList.isEmpty()) {
                        getFlNoVideoBig(LiveCloudListMvFragment.this).setVisibility(View.GONE);
                        getVideoEmptyLl(LiveCloudListMvFragment.this).setVisibility(View.GONE);
                        getRootView(LiveCloudListMvFragment.this).findViewById(R.id.no_service_ll).setVisibility(View.VISIBLE);
                        hiddenTopRl();
                        String tipStr = getString(R.string.play_my_cloud_open);
                        SpannableString spannableString = new SpannableString(tipStr);
                        // The underline spans the whole tip text, from 0 to its length.
                        spannableString.setSpan(new UnderlineSpan(), 0, tipStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        openServiceTv.setText(spannableString);
                        openServiceTv.setBackground(null);
                        getVideoList(LiveCloudListMvFragment.this).setVisibility(View.GONE);
                        RxBus.getDefault().post(new PlayerEventVideoListEmpty(false));
                        callCheckShowEmptyTip(LiveCloudListMvFragment.this);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                //没有Ubia权限
            } else if (msg.what == MSG_NO_UBIA_PERMISSION) {
                LogUtils.dTag(getLogTag(LiveCloudListMvFragment.this), "\u6ca1\u6709 Ubia \u6743\u9650:");
                try {
                    viewModel.loadingVisibility.set(integer);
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
                LiveCloudListMvFragment fragment = LiveCloudListMvFragment.this;
                // The delete label is refreshed with the current selection count before edit mode
                // is left.
                invokeUpdateDeleteTv(fragment, viewModel.mCloudVideoAdapter.mSelectList.size());
                if (viewModel.mCloudVideoAdapter.isEditing) {
                    invokeSetEditMode(fragment);
                }
                LogUtils.dTag(getLogTag(LiveCloudListMvFragment.this), "\u4e0b\u8f7d\u6240\u6709\u6587\u4ef6\u5b8c\u6210 checkExistFile()");
                // The files are checked against the system DCIM folder before the redraw, so the
                // list shows what was saved.
                viewModel.checkExistSystemDCIM(viewModel.cloudFileList);
                notifyDataSetChanged();
                // No toast is shown when the host is the MP4 playback screen.
                if (!TextUtils.equals(CLOUD_FRAGMENT_BELONGS_PLAYBACK_MP4, viewModel.mBelongs))
                    CommToastUtil.showToast(getContext(), ResourceUtil.getStr(R.string.event_download_successful_check__album), 0, 2);
            } else if (msg.what == MSG_DOWNLOAD_SINGLE_FILE_FINISH) {
                LogUtils.dTag(getLogTag(LiveCloudListMvFragment.this), "\u4e0b\u8f7d\u5355\u4e2a\u6587\u4ef6\u5b8c\u6210 checkExistFile()");
                LiveCloudListMvFragment fragment = LiveCloudListMvFragment.this;
                // The count is taken before the selection may be cleared below, so the label shows
                // the size before any clearing.
                invokeUpdateDeleteTv(fragment, viewModel.mCloudVideoAdapter.mSelectList.size());
                CloudVideoAdapter adapter = viewModel.mCloudVideoAdapter;
                // In edit mode the user's multi-selection is kept; otherwise the single selection
                // ends with the download.
                if (!adapter.isEditing) {
                    adapter.mSelectList.clear();
                }
                // getDownloadFile must return a file here; a null would throw on getUid.
                FileInfo fileInfo = LiveCloudListMvFragment.this.getAdapter().getDownloadFile();
                // The saved path is registered for splitting only while the device for that file's
                // uid is still known to DeviceManagerment.
                if (DeviceManagerment.getDevice(fileInfo.getUid()) != null) {
                    SplitMp4Manager.getInstance().addSplitPath(fileInfo.getFileLocatPath());
                }
            } else if (msg.what == MSG_NO_CLOUD) {
                viewModel.loadingVisibility.set(integer);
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
            return false;
        }
    });

}
