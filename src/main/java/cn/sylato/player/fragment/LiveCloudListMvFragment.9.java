package cn.sylato.player.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import cn.sylato.base.BaseCommFragment;
import cn.sylato.bean.SpeciesItem;
import cn.sylato.player.R;
import cn.sylato.player.activity.AiSearchPlayerActivity;
import cn.sylato.player.adapter.CloudVideoAdapter;
import cn.sylato.player.viewmodel.LiveCloudListViewModel;
import cn.sylato.ubox.databinding.FragmentLiveCloudListMvBinding;
import cn.sylato.util.DateUtil;
import cn.sylato.util.PermissionUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.LogUtils;
import com.guide.lib.GuideViewBundle;
import com.guide.lib.GuideViewFragment;
import java.util.Locale;

public class LiveCloudListMvFragment extends BaseCommFragment<FragmentLiveCloudListMvBinding, LiveCloudListViewModel> implements CloudVideoAdapter.OnAdapterListener, AdapterView.OnItemClickListener {
    // What: 日志tag
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    // What: 顶部tv
    public TextView calendarTitle;
    public TextView topSelectTv;
    private View right_ll;
    private ImageView right_image;

    public TextView tvEmptyPay;

    // What: 云视频为空提示 联系客服
    public TextView tvEmptyContact;

    /**
     * When set, showTopRl hides the top bar and onDownloadEnd leaves pull-to-refresh disabled.
     */
    private boolean hideCloudListTop;//隐藏录像回放顶部栏标志位
    private RelativeLayout topRl;// 提取控件，用以隐藏顶部控件


    
    /**
     * This listener dispatches clicks on the list screen's controls by view id, with an extra
     * time-based filter on top.
     */
    public class MyOnDebouncingClickListener extends ClickUtils.OnDebouncingClickListener {
        @SuppressLint({"SetTextI18n"})
        @Override
        public void onDebouncingClick(View v) {
            // A null view is logged and ignored.
            if (v == null) {
                LogUtils.eTag(getLogTag(LiveCloudListMvFragment.this), "onDebouncingClick received a null view");
                return;
            }
            // 防抖速度
            final int MIN_DEBOUNCE_TIME = 500; // 毫秒
            // 防止快速点击的逻辑代码...

            long currentTime = System.currentTimeMillis();

            // The 500 ms window is kept in the view model and shared by every view this listener
            // handles, so a tap on any button within 500 ms of the last accepted tap is dropped.
            // The time is only updated for accepted taps.
            if ((currentTime - viewModel.lastClickTime) < MIN_DEBOUNCE_TIME) {
                // 如果这次点击事件和上次点击事件之间的间隔小于MIN_DEBOUNCE_TIME，则不处理点击事件
                return;
            }

            viewModel.lastClickTime = currentTime;

            int i = v.getId();
            if (i == R.id.top_select_tv) {
                invokeSetEditMode(LiveCloudListMvFragment.this);

            } else if (i == R.id.delete_tv || i == R.id.top_delete_tv) {
                if (viewModel.mCloudVideoAdapter != null) {
                    // While a download runs, delete, date choice and the left selector are refused
                    // with the same message.
                    if (viewModel.mCloudVideoAdapter.isDownloading) {
                        viewModel.getHelper().showMessage(R.string.cloud_download_is_ing_tip);
                    } else if (viewModel.mCloudVideoAdapter.mSelectList.size() > 0) {
                        invokeShowDeleteDialog(LiveCloudListMvFragment.this);
                    }
                }

            } else if (i == R.id.download_tv) {
                // Without storage permission the click only asks for it. The user has to tap
                // download again afterwards.
                if (PermissionUtil.hasSystemPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (viewModel.mCloudVideoAdapter != null) {
                        // A download only starts when something is selected and no download is
                        // already running.
                        if (viewModel.mCloudVideoAdapter.mSelectList.size() > 0 && !viewModel.mCloudVideoAdapter.isDownloading) {
                            viewModel.mCloudVideoAdapter.onClickDownloadAll();
                        }
                        // Edit mode is left after a download click even when nothing was
                        // downloaded.
                        if (viewModel.mCloudVideoAdapter.isEditing) {
                            invokeSetEditMode(LiveCloudListMvFragment.this);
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
                invokeShowFilterDialog(LiveCloudListMvFragment.this);

            } else if (i == R.id.last_day) {
                LogUtils.dTag(getLogTag(LiveCloudListMvFragment.this), "last_day response");
                // Edit mode is only left while it is on, before the list for the other day is
                // loaded.
                if (viewModel.mCloudVideoAdapter != null && viewModel.mCloudVideoAdapter.isEditing) {
                    invokeSetEditMode(LiveCloudListMvFragment.this);
                }
                // currTime is in seconds. One day back subtracts 86400, e.g. 1700000000 becomes
                // 1699913600. There is no lower bound on how far back the user can step.
                viewModel.currTime = viewModel.currTime - 24 * 60 * 60;
                // The cast to long happens before the multiplication by 1000, so the millisecond
                // value is computed in long. A seconds value near 1.7e9 times 1000 would not fit
                // in an int.
                viewModel.dateStr = DateUtil.formatToEventDateStyle((long) viewModel.currTime * 1000);
                calendarTitle.setText(viewModel.dateStr);
                viewModel.chooseDate(viewModel.currTime);

            } else if (i == R.id.next_day) {
                LogUtils.dTag(getLogTag(LiveCloudListMvFragment.this), "next_day response");
                if (viewModel.mCloudVideoAdapter != null && viewModel.mCloudVideoAdapter.isEditing) {
                    invokeSetEditMode(LiveCloudListMvFragment.this);
                }
                // This is the end of today in seconds: today's start plus 86400.
                long todayEndTime = DateUtil.getTodayStartTimeOfApp() + 24 * 60 * 60;
                // A step is only taken if the new day still starts before the end of today, so the
                // date can never move past today. If currTime is today's start, adding 86400
                // equals todayEndTime and nothing happens.
                if (viewModel.currTime + 24 * 60 * 60 < todayEndTime) {
                    viewModel.currTime = viewModel.currTime + 24 * 60 * 60;
                    viewModel.dateStr = DateUtil.formatToEventDateStyle((long) viewModel.currTime * 1000);
                    calendarTitle.setText(viewModel.dateStr);
                    viewModel.chooseDate(viewModel.currTime);
                }

            } else if (i == R.id.no_service_ll || i == R.id.open_service_tv) {
                // With a current device, the pay page gets its uid, iccid and nickname.
                if (viewModel.device != null) {
                    ARouter.getInstance().build("/pay/main/ai_cloud")
                            .withString("uid", viewModel.device.getUid())
                            .withString("iccid", viewModel.device.deviceInfo.iccid)
                            .withString("name", viewModel.device.deviceInfo.nickName)
                            .navigation();
                } else {
                    // Without a current device, the generic pay page opens with PAY_TYPE 4, but
                    // only if at least one device exists.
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
                callDoAiSearch(LiveCloudListMvFragment.this);

            } else if (R.id.ai_search_word_container == i) {
                binding.searchEdit.clearFocus();

                // 搜索词清空
            } else if (R.id.search_word_clear_ic == i) {
                binding.searchEdit.clearFocus();
                // The search text and aiQuery are cleared before the current day is reloaded, so
                // the reload runs without the word.
                binding.searchEdit.setText("");
                viewModel.aiQuery = "";
                viewModel.chooseDate(viewModel.currTime);

                // AI搜索页面
            } else if (R.id.ai_search_ic == i) {
                // Failures to start the search activity are printed and swallowed. requireActivity
                // throws if the fragment is not attached.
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
                // Both queries are cleared and every species item is deselected before reloading,
                // so no AI filter is left active.
                viewModel.aiQuery = null;
                viewModel.animalQuery = null;
                setAiFilterValid(LiveCloudListMvFragment.this, false);
                if (viewModel.speciesItems != null) {
                    for (SpeciesItem item :
                            viewModel.speciesItems) {
                        item.selected = false;
                    }
                }
                viewModel.chooseDate(viewModel.currTime);

            } else if (R.id.search_history_delete == i) {
                invokeShowDeleteHistoryDialog(LiveCloudListMvFragment.this);
                // 跳转到IM聊天窗口
            } else if (R.id.tvEmptyContact == i) {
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
     * This listener turns pull-to-refresh off while the adapter downloads and back on at the end.
     */
    public class OnDownloadStateListener implements CloudVideoAdapter.OnDownloadStateListener {
        @Override
        public void onDownloadStart() {
            LogUtils.dTag(getLogTag(LiveCloudListMvFragment.this), "onDownloadStart");
            // Pull-to-refresh is disabled for the whole download.
            SwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout(LiveCloudListMvFragment.this);
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setEnabled(false);
            }
        }

        @Override
        public void onDownloadEnd() {
            LogUtils.dTag(getLogTag(LiveCloudListMvFragment.this), "onDownloadEnd");
            SwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout(LiveCloudListMvFragment.this);
            // It is not re-enabled when the top bar is hidden.
            if (swipeRefreshLayout != null && !isHideCloudListTop(LiveCloudListMvFragment.this)) {
                swipeRefreshLayout.setEnabled(true);
            }
        }

    }

    /**
     * 显示引导
     */
    public void showGuide() {
        // The guide runs at most once. The flag is stored before anything is shown, so a guide
        // that fails to show is not offered again. It is skipped when there are no devices.
        if (SharedPreferencesMaganger.isNeedGuile(getActivity(), "GUIDE_CLOUD") && !DeviceManagerment.DeviceList.isEmpty()) {
            SharedPreferencesMaganger.setGuilded(getActivity(), "GUIDE_CLOUD");
            releaseGuide();
            String language = Locale.getDefault().getLanguage();
            // Arabic gets its own guide through showGuideAr.
            if ("ar".equals(language)) {
                showGuideAr();
            } else {
            View selectView = View.inflate(getActivity(), R.layout.guideview_bottom_left, null);
            View filterView = View.inflate(getActivity(), R.layout.guideview_bottom_left, null);
            View dateView = View.inflate(getActivity(), R.layout.guideview_bottom_left, null);
            View abumView = View.inflate(getActivity(), R.layout.guideview_bottom_right, null);
            // Targets are looked up in the activity's hierarchy, not this fragment's binding.
            // tvSelect.getWidth() is 0 if it has not been laid out yet.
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
                // The date step is only added while the top bar is visible, and the album step
                // only while its icon is visible. So the guide has two to four steps, in the order
                // select, filter, date, album.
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
        if (hideCloudListTop) {
            topRl.setVisibility(View.GONE);
        } else {
            // For devices without cloud service or playback permission, this returns early and
            // leaves the top bar as it was. A null device still goes on to show the bar.
            if (viewModel.device != null && (viewModel.device.deviceInfo.no_cloud == 1 || viewModel.device.deviceInfo.cloud == 0 || !PermissionUtil.hasUbiaPermission(viewModel.device.deviceInfo, PermissionUtil.permission_playback))) {
                return;
            }
            // Visibility is changed in a posted runnable. hideCloudListTop is not checked again
            // when it runs.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // History is requested before the AI search bar is shown.
                    if (viewModel.hasAiSearchBar()) {
                        // 获取历史数据
                        callGetHistory(LiveCloudListMvFragment.this);
                        invokeShowAiSearchBar(LiveCloudListMvFragment.this);
                    }
                    getTopRl(LiveCloudListMvFragment.this).setVisibility(View.VISIBLE);
                        topSelectTv.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
