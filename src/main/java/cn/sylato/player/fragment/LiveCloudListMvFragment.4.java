package cn.sylato.player.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import cn.sylato.base.BaseCommFragment;
import cn.sylato.bean.FileInfo;
import cn.sylato.player.R;
import cn.sylato.player.activity.PlaybackMp4Activity;
import cn.sylato.player.activity.PlaybackTFActivity;
import cn.sylato.player.adapter.CloudVideoAdapter;
import cn.sylato.player.util.CloudListTempDataCache;
import cn.sylato.player.viewmodel.LiveCloudListViewModel;
import cn.sylato.ubox.databinding.FragmentLiveCloudListMvBinding;
import cn.sylato.util.DateUtil;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.TimeUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LiveCloudListMvFragment extends BaseCommFragment<FragmentLiveCloudListMvBinding, LiveCloudListViewModel> implements CloudVideoAdapter.OnAdapterListener, AdapterView.OnItemClickListener {

    /**
     * The hex hash code tells log lines from separate fragment instances apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    private View rootView;

    ////云录像列表
    private ListView video_list;
    private ImageView video_empty_img;
    private ViewGroup video_empty_ll, fl_no_video_big;
    public TextView video_tip_txt;
    public TextView calendarTitle;
    public LinearLayout noServiceLL;
    public TextView openServiceTv;
    //空云录像
    public TextView tvEmptyContact, tvEmptyPay;

    //编辑删除按钮
    public TextView topSelectTv, topDelTv;

    //是否隐藏头部
    private boolean hideCloudListTop;

    private ImageView right_image;
    private TextView titleTv;

    private LinearLayout bottomRl;
    private RelativeLayout topRl;
    private RelativeLayout selectLeftLl;
    private TextView selectDeviceALLTv;

    //底部删除和下载按钮
    private TextView deleteTv, downloadTv;


    private ProgressDialog progressDialog;
    private DialogUtil dialogUtil;

    private CheckBox cbSelectAllVideo;

    private ImageView lastDayBtn;
    private ImageView nextDaybtn;
    private View right_ll;

    private MyOnDebouncingClickListener myOnDebouncingClickListener = new MyOnDebouncingClickListener();
    private SwipeRefreshLayout swipeRefreshLayout;

    private void initView() {
        viewModel.aliHandler = aliHandler;
        rootView = getView();

        Bundle bundle = getArguments();
        if (bundle != null) {
            hideCloudListTop = bundle.getBoolean("hideCloudListTop", false);
            viewModel.isShowDeviceName = getArguments().getBoolean("showDeviceName", false);
            // A value of -1 means no item to jump to.
            viewModel.mJumpPlayIndex = getArguments().getInt("position", -1);
            viewModel.mBelongs = getArguments().getString("cloud_from");
            viewModel.mDevUID = bundle.getString("device_uid");
            viewModel.uidJson = bundle.getString("device_uids");
            viewModel.isRelayCam = bundle.getBoolean("isFromRelayCam");
            // Play permission defaults to granted when the argument is absent.
            viewModel.hasPlayPermission = bundle.getBoolean("IS_PLAY_PERMISSION", true);
            viewModel.device = DeviceManagerment.getDevice(viewModel.mDevUID);
            viewModel.mJumpFileDate = bundle.getLong("fileDate", 0);
            // A null result leaves any mJumpCloudFileList set earlier in place.
            ArrayList<FileInfo> f = CloudListTempDataCache.getAndRemove(viewModel.mDevUID);
            if (f != null) {
                viewModel.mJumpCloudFileList = f;
            }
            // cloudFileList is replaced by a copy-on-write copy only for a non-empty jump list; a
            // null or empty list keeps the current cloudFileList.
            if (viewModel.mJumpCloudFileList != null && !viewModel.mJumpCloudFileList.isEmpty()) {
                viewModel.cloudFileList = new CopyOnWriteArrayList<>(viewModel.mJumpCloudFileList);
            }
            viewModel.startTime = bundle.getInt("startTime", 0);
            viewModel.endTime = bundle.getInt("endTime", 0);
            // A value of -1 marks etUtc as not supplied.
            viewModel.etUtc = bundle.getInt("etUtc", -1);
            viewModel.is_all = bundle.getBoolean("is_all", false);
            viewModel.aiQuery = bundle.getString("ai_query_text");
            viewModel.animalQuery = bundle.getStringArrayList("animalQuery");
            viewModel.speciesItems = (ArrayList) bundle.getSerializable("speciesItems");
            // mJumpFileDate is in milliseconds and currTime in seconds, so 5000 ms gives currTime
            // 5. A value of 0 or less keeps the existing date fields.
            if (viewModel.mJumpFileDate > 0) {
                long selectedTime = viewModel.mJumpFileDate;
                viewModel.currTime = (int) (selectedTime / 1000);
                viewModel.initCalendarHighlightTime = selectedTime;
                viewModel.dateStr = TimeUtils.millis2String(selectedTime, "yyyy-MM-dd");
                // The parts come from the "yyyy-MM-dd" string just built, so mMonth is 1 to 12 and
                // not a zero-based calendar month.
                viewModel.mYear = Integer.parseInt(viewModel.dateStr.split("-")[0]);
                viewModel.mMonth = Integer.parseInt(viewModel.dateStr.split("-")[1]);
                viewModel.mDay = Integer.parseInt(viewModel.dateStr.split("-")[2]);
            }
            // TextUtils.equals accepts a null cloud_from, which counts as not the home page.
            if (TextUtils.equals("MainActivity", viewModel.mBelongs)) {
                viewModel.isCurrentHomePage = true;
            } else {
                viewModel.isCurrentHomePage = false;
            }
            // This is true when hosted by either playback activity.
            viewModel.isPlayPage = isPlayPage();
        }
        dialogUtil = new DialogUtil();
        lastDayBtn = (ImageView) rootView.findViewById(R.id.last_day);
        lastDayBtn.setOnClickListener(myOnDebouncingClickListener);
        nextDaybtn = (ImageView) rootView.findViewById(R.id.next_day);
        nextDaybtn.setOnClickListener(myOnDebouncingClickListener);

        binding.searchEdit.setOnFocusChangeListener((v, hasFocus) -> onSearchEditFocusChange(v, hasFocus));
        binding.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while the search text is non-empty.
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
        cbSelectAllVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtils.dTag(getLogTag(LiveCloudListMvFragment.this), "onCheckedChanged " + isChecked);
                if (isChecked) {
                    getCbSelectAllVideo(LiveCloudListMvFragment.this).setTextColor(getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
                } else {
                    getCbSelectAllVideo(LiveCloudListMvFragment.this).setTextColor(getResources().getColor(R.color.black_cc_or_white_cc));
                }
                // Select-all is not applied while the adapter reports a download in progress; a
                // message is shown instead.
                if (viewModel.mCloudVideoAdapter.isDownloading) {
                    viewModel.getHelper().showMessage(R.string.cloud_download_is_ing_tip);
                    return;
                }
                invokeSelectAllVideo(LiveCloudListMvFragment.this);

            }
        });

        // Only when opened from "MainActivity" does the title show the device nickname, or "all"
        // when there is no device. The right area and title are clickable only in this branch.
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

            // The date title starts as today's date for the device's time difference and is shown
            // only when the device is known.
            if (viewModel.device != null) {
                viewModel.dateStr = DateUtil.formatToEventDateStyleForDiff(viewModel.device.deviceInfo.timeDiff);
                calendarTitle.setText(viewModel.dateStr);

                // A jump date, when given, overrides the device's current date in the title.
                if (viewModel.mJumpFileDate != 0) {
                    viewModel.dateStr = DateUtil.formatToEventDateStyle(viewModel.mJumpFileDate);
                    calendarTitle.setText(viewModel.dateStr);
                }
            }
        }

        // The click reads uid, iccid and nickName from viewModel.device, so a device must be
        // present when it fires.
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
        // Pull-to-refresh is available only when the top bar is shown.
        swipeRefreshLayout.setEnabled(!hideCloudListTop);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared after a fixed 4000 ms, whether or not chooseDate has
                // finished loading.
                viewModel.chooseDate(viewModel.currTime);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewModel.isRefreshing = false;
                        SwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout(LiveCloudListMvFragment.this);
                        // The layout may no longer be available when the delayed task runs, hence
                        // the null check.
                        if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
                    }
                }, 4000);
            }
        });
        // History is loaded before the search bar is shown.
        if (viewModel.hasAiSearchBar()) {
            getHistory();
            showAiSearchBar();
        }
        // The AI search service is fetched only when this list is opened from "LiveActivity".
        if (TextUtils.equals("LiveActivity", viewModel.mBelongs)) viewModel.getDeviceServiceForAiSearch();
    }

    /**
     * The host activity type decides this, so the result is false before the fragment is attached.
     */
    private boolean isPlayPage() {
        Activity activity = getActivity();
        return activity instanceof PlaybackMp4Activity || activity instanceof PlaybackTFActivity;
    }

    /**
     * Returns true unless this is a relay camera with a known uid list. In that case it is true
     * only if some uid matches a device whose cloud value is above zero, so an empty uid list
     * gives false. The break leaves only the inner loop, and later uids cannot turn the result
     * back to false.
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
        // All four containers are set on every click, so exactly one keeps the orange outline.
        binding.playerLayoutCloudMarketing.payPremiumContainer.setBackgroundResource(R.drawable.bg_white_corner_stroker_orange_10);
        binding.playerLayoutCloudMarketing.payStandardContainer.setBackgroundResource(R.drawable.bg_white_corner10);
        binding.playerLayoutCloudMarketing.payBasicContainer.setBackgroundResource(R.drawable.bg_white_corner10);
        binding.playerLayoutCloudMarketing.payLiteContainer.setBackgroundResource(R.drawable.bg_white_corner10);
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
}
