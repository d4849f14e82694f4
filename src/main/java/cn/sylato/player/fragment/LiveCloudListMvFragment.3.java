package cn.sylato.player.fragment;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseCommFragment;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.FileInfo;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.player.R;
import cn.sylato.player.adapter.CloudVideoAdapter;
import cn.sylato.player.viewmodel.LiveCloudListViewModel;
import cn.sylato.ubox.databinding.FragmentLiveCloudListMvBinding;
import cn.sylato.util.BitmapUtil;
import cn.sylato.util.DateUtil;
import cn.sylato.view.PayTagType;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.CacheDoubleUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LiveCloudListMvFragment extends BaseCommFragment<FragmentLiveCloudListMvBinding, LiveCloudListViewModel> implements CloudVideoAdapter.OnAdapterListener, AdapterView.OnItemClickListener
{
    private View rootView;
    public TextView calendarTitle;

    private SwipeRefreshLayout swipeRefreshLayout;

    private ListView video_list;
    private ViewGroup video_empty_ll;
    private ViewGroup fl_no_video_big;
    public TextView tvEmptyPay;
    public TextView video_tip_txt;
    public TextView tvEmptyContact;

    private RelativeLayout topRl;
    private boolean hideCloudListTop;


    private RelativeLayout selectLeftLl;


    private ProgressDialog progressDialog;


    private List<String> historyList;
    private CloudVideoAdapter.OnDownloadStateListener onDownloadStateListener = new OnDownloadStateListener();

    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    private void checkShowEmptyTip() {

        tvEmptyContact.setVisibility(View.GONE);

        // ucon device without a cloud list, or in work mode 1 on playback: show the "open cloud" tip
        boolean showOpenTip = UbiaAppUtils.isUcon() && viewModel.cloudFileList == null;
        if (!showOpenTip && viewModel.cloudFileList.isEmpty() && viewModel.device != null && viewModel.device.deviceInfo.uConWorkModeCur == 1 && TextUtils.equals(viewModel.mBelongs, "PlaybackMp4Activity")) {
            showOpenTip = true;
        }

        if (!showOpenTip) {
            // initFileList makes the list visible before calling here, so this branch adds a tip
            // only when the list was hidden. It also applies only on the playback and live
            // screens.
            if (video_list.getVisibility() == View.VISIBLE || (!TextUtils.equals(viewModel.mBelongs, "PlaybackMp4Activity") && !TextUtils.equals(viewModel.mBelongs, "LiveActivity"))) {
                return;
            }
            if (viewModel.device != null) {
                // This reduces to "no cloud storage and cloud is not 1": such devices keep no
                // empty tip at all. The tip shows only when the device has cloud storage or cloud
                // equals 1.
                if (!viewModel.device.deviceInfo.has_cloud_storage && (viewModel.device.deviceInfo.has_cloud_storage || viewModel.device.deviceInfo.cloud != 1)) {
                    return;
                } else {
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

        video_empty_ll.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.no_service_ll).setVisibility(View.GONE);
        binding.playerLayoutCloudMarketing.llCloudMarketing.setVisibility(View.GONE);
        video_tip_txt.setText(R.string.play_cloud_open_ex);
        DeviceInfo deviceInfo = viewModel.device.deviceInfo;
        // Both halves need has_cloud_storage false, so the pay button shows whenever the device
        // has no cloud storage.
        if (!deviceInfo.has_cloud_storage || (!deviceInfo.has_cloud_storage && deviceInfo.cloud == 1)) {
            tvEmptyPay.setVisibility(View.VISIBLE);
        }
    }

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

        // Avoids rebinding the listeners and reloading products while the panel is already shown.
        if (binding.playerLayoutCloudMarketing.llCloudMarketing.getVisibility() == View.VISIBLE)
            return;

        if (viewModel.device != null && viewModel.device.deviceInfo.hide_cloud_video_expire)
            return;

        // The flag is stored per user name plus device uid, so closing the panel for one camera
        // leaves the others unaffected.
        String key = getHelper().getConfig("USER_NAME") + viewModel.device.getUid();
        boolean isClose = getHelper().getBooleanConfig(key);
        if (viewModel.device != null
                && !viewModel.device.deviceInfo.hasTicketService
                && viewModel.device.deviceInfo.cloud == 0
                && viewModel.device.deviceInfo.no_cloud != 1
                && !isClose
        ) {
            // On these builds the closed flag is set as soon as the panel shows. Any later call
            // sees isClose true, so the panel appears once per user and device.
            if (UbiaAppUtils.isUboxPro() || UbiaAppUtils.isUcon()) {
                getHelper().saveConfig(key, true);
            }
            // Products are requested before the panel is made visible and its four tiers are
            // bound.
            viewModel.loadPurchaseProduct();
            binding.playerLayoutCloudMarketing.llCloudMarketing.setVisibility(View.VISIBLE);

            // Premium
            binding.playerLayoutCloudMarketing.payPremiumTag.setPayType(PayTagType.Premium, false);
            binding.playerLayoutCloudMarketing.payPremiumContainer.setOnClickListener(v -> onPremiumContainerClick(v));

            // Standard
            binding.playerLayoutCloudMarketing.payStandardTag.setPayType(PayTagType.Standard, false);
            // The Standard tip depends on the bird and animal values. Both below 1 gives tip7, and
            // any value of 1 or more gives tip8.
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
            binding.playerLayoutCloudMarketing.payLiteContainer.setOnClickListener(v -> onLiteContainerClick(v));
        }
    }

    public static ViewGroup getFlNoVideoBig(LiveCloudListMvFragment fragment) {
        return fragment.fl_no_video_big;
    }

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

    private void getHistory() {
        String string = CacheDoubleUtils.getInstance().getString("AI_SEARCH_HISTORY");
        LogUtils.dTag(TAG, "getHistory:" + string);
        Type listType = new TypeToken<List<String>>() {
        }.getType();
        Gson gson = new Gson();
        // Gson yields null for a missing cache string, and then no suggestions are shown.
        historyList = gson.fromJson(string, listType);
        if (historyList != null) {
            updateSuggestionView(historyList, true);
        }
    }

    /**
     * Without a device, the list mixes devices, so only files of the given uid count, and the last
     * one's end UTC is used. For example, uid files ending at 100 and 200 give 200. Returns 0 when
     * nothing matches or the list is empty.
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
     * Returns a copy. Without a device it holds only that uid's files and may be empty. With a
     * device it returns null when the list is null or empty.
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

    private void gotoPayCloudService(Device d) {
        // A null device opens nothing.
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

    private void initFileList() {
        LogUtils.dTag(TAG, "initFileList()");
        if (TextUtils.equals("MainActivity", viewModel.mBelongs)) {
            if (viewModel.mCloudVideoAdapter != null && viewModel.mCloudVideoAdapter.isEditing) {
                setEditMode();
            }

            // The device selector shows if any device exists. The home-address icon shows only
            // with more than one device.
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
            // The tab callback runs 100 ms later on the UI thread.
            if (UbiaApplication.mainTabIndex == 1) {
                ThreadUtils.runOnUiThreadDelayed(() -> onMainTabSelectedDelayed(), 100L);
            }
        }
        fl_no_video_big.setVisibility(View.GONE);

        video_empty_ll.setVisibility(View.GONE);
        rootView.findViewById(R.id.no_service_ll).setVisibility(View.GONE);
        video_list.setVisibility(View.VISIBLE);
        // Order matters: the list is already VISIBLE here, so checkShowEmptyTip can only change
        // the views through the open-cloud path.
        checkShowEmptyTip();

        // A new adapter replaces the old one on every call, so listeners and the list binding are
        // set again below.
        if (viewModel.isCurrentHomePage) {
            viewModel.mCloudVideoAdapter = new CloudVideoAdapter(getActivity(), this, handler, false, viewModel.isShowDeviceName);
        } else {
            // The device name column shows for relay cameras or when isShowDeviceName is set.
            viewModel.mCloudVideoAdapter = new CloudVideoAdapter(getActivity(), true, handler, viewModel.isRelayCam ? true : viewModel.isShowDeviceName ? true : false);
        }

        viewModel.mCloudVideoAdapter.setOnAdapterListener(this);

        viewModel.mCloudVideoAdapter.setOnDownloadStateListener(onDownloadStateListener);

        video_list.setAdapter(viewModel.mCloudVideoAdapter);
        video_list.setOnItemClickListener(this);

        video_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // lastItem is the first visible position plus the visible count, frozen while a
                // download runs. With first 10 and 5 visible it is 15, and equals a listCount of
                // 15 only at the bottom.
                if (!viewModel.mCloudVideoAdapter.isDownloading) {
                    viewModel.lastItem = i + i1;
                }

                // The fast-scroll thumb is hidden at the top of the list and enabled once the
                // first visible row is past 0.
                if (i == 0) {
                    getVideoList(LiveCloudListMvFragment.this).setFastScrollAlwaysVisible(false);
                    getVideoList(LiveCloudListMvFragment.this).setFastScrollEnabled(false);
                } else {
                    getVideoList(LiveCloudListMvFragment.this).setFastScrollAlwaysVisible(true);
                    getVideoList(LiveCloudListMvFragment.this).setFastScrollEnabled(true);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (!viewModel.mCloudVideoAdapter.isDownloading) {
                    LogUtils.dTag(getLogTag(LiveCloudListMvFragment.this), "onScrollStateChanged:" + viewModel.lastItem + "." + viewModel.listCount);
                    // The next page is requested only when the scroll comes to rest at the exact
                    // bottom.
                    if (viewModel.lastItem == viewModel.listCount && i == SCROLL_STATE_IDLE) {
                        LogUtils.dTag(getLogTag(LiveCloudListMvFragment.this), "onScrollStateChanged: \u5230\u5e95");
                        if (viewModel.cloudFileList.size() > 0) {
                            // Nothing is requested once every page is loaded or while a refresh is
                            // in flight, so paging never overlaps a refresh.
                            if (!viewModel.is_all && !viewModel.isRefreshing) {
                                // Relay cameras rebuild uids from uidJson before every page
                                // request.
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
        viewModel.checkExistCache(null);
        // With a single device the device service is loaded first. Without one, a date is chosen
        // straight away.
        if (viewModel.device != null) {
            getDeviceService(true);
        } else {
            // Date priority is an already chosen currTime, then the jump file date, then today's
            // start.
            if (viewModel.currTime != 0) {
                calendarTitle.setText(viewModel.dateStr);
                viewModel.chooseDate(viewModel.currTime);
            } else if (viewModel.mJumpFileDate != 0) {
                viewModel.dateStr = DateUtil.formatToEventDateStyle(viewModel.mJumpFileDate);

                calendarTitle.setText(viewModel.dateStr);
                // mJumpFileDate is in milliseconds and chooseDate takes seconds, so 5000 ms
                // becomes 5.
                viewModel.chooseDate((int) (viewModel.mJumpFileDate / 1000));
            } else {
                viewModel.chooseDate(viewModel.getTodayStartTime());
            }
        }
    }

    private void initOss() {
        initFileList();
    }

    private void initVideoImg(FileInfo fileInfo) {
        if (fileInfo != null) {
            for (FileInfo oldFileInfo : viewModel.cloudFileList) {
                // Only the first file with the same name is updated.
                if (oldFileInfo.getFileName().equals(fileInfo.getFileName())) {
                    if (fileInfo.getThumbnailImg() != null) {
                        try {
                            // The thumbnail is kept in memory only if saving it to the cloud path
                            // succeeded.
                            BitmapUtil.savePhoto(getActivity(), fileInfo.getThumbnailImg(), fileInfo.getFileCloudPath());
                            oldFileInfo.setThumbnailImg(fileInfo.getThumbnailImg());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (fileInfo.getFileLocatPath() != null) {
                        // When there is no thumbnail, the image is decoded from the temp path,
                        // although the check above is on the local path.
                        String filePath = fileInfo.getFileLocatTempPath();
                        oldFileInfo.setThumbnailImg(BitmapFactory.decodeFile(filePath));
                    }
                    break;
                }
            }
        }

        // The list is refiltered after every thumbnail update, even when no file matched.
        if (viewModel != null && viewModel.mCloudVideoAdapter != null) {
            filterAiCloudList();
        }
    }
}
