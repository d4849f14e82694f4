package cn.sylato.player.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseCommFragment;
import cn.sylato.bean.FileInfo;
import cn.sylato.mv.data.busevent.PlayerEventCloudListFragmentShowRequestWriteExternalStoragePermissionDialog;
import cn.sylato.mv.data.busevent.PlayerEventShowPermissionEvent;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.BR;
import cn.sylato.player.R;
import cn.sylato.player.adapter.CloudVideoAdapter;
import cn.sylato.player.viewmodel.LiveCloudListViewModel;
import cn.sylato.ubox.databinding.FragmentLiveCloudListMvBinding;
import cn.sylato.util.DateUtil;
import cn.sylato.util.PermissionUtil;
import cn.sylato.util.ResourceUtil;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.bean.CalendarFilterConfig;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.guide.lib.GuideViewFragment;
import com.haibin.calendarview.CalendarView;
import com.othershe.calendarview.bean.DateBean;
import com.tbruyelle.rxpermissions2.RxPermissions;
import io.reactivex.android.schedulers.AndroidSchedulers;
import java.util.Date;

/**
 * Cloud-video list screen.
 */
public class LiveCloudListMvFragment extends BaseCommFragment<FragmentLiveCloudListMvBinding, LiveCloudListViewModel> implements CloudVideoAdapter.OnAdapterListener, AdapterView.OnItemClickListener {
    /**
     * The identity hash is appended so that log lines from several live instances of this screen
     * can be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private DialogUtil dialogUtil;
    private boolean isAiFilterValid;
    private DateBean dateBeanOnDateChange;
    private DateBean dateBeanOnDateSelected;

    private TextView selectDeviceALLTv;
    public TextView topDelTv;

    @Override
    public int initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are optional; the "cloud_from" value is only logged and has no effect on
        // behaviour.
        if (getArguments() != null) {
            LogUtils.dTag(TAG, "from = " + getArguments().getString("cloud_from"));
        }
        return R.layout.player_fragment_cloud_list;
    }

    @Override
    public void initData() {
        initView();
        // This clears the application-wide flag whenever the screen initialises, so a later reader
        // sees false.
        if (UbiaApplication.isGetCloudList){
            UbiaApplication.isGetCloudList = false;
        }
        // The cloud list is requested whether or not a device is bound. The marketing layout is
        // checked only for a device that has playback permission.
        if (viewModel.device != null) {
            setTitleDeviceALL(viewModel.device.deviceInfo.nickName);
            viewModel.getDeviceCloud();
            if (PermissionUtil.hasUbiaPermission(viewModel.device.deviceInfo, PermissionUtil.permission_playback)) {
                checkShowMarketingLayout();
            }
        } else {
            viewModel.getDeviceCloud();
        }

        // Suggested keywords are fetched only when the AI search bar is present.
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

    @Override
    public void initViewObservable() {
        //初始化滑动列表
        viewModel.uc.initFileListEvent.observe(this, v -> onInitFileListEvent(v));
        //初始化标题
        viewModel.uc.calendarTitleEvent.observe(this, title -> onCalendarTitleEvent(title));
        //设置是否为编辑模式
        viewModel.uc.setEditModeEvent.observe(this, v -> onSetEditModeEvent(v));
        viewModel.uc.setHandlerEvent.observe(this, code -> onSetHandlerEvent(code));
        viewModel.uc.setAliHandlerEvent.observe(this, new Observer<Message>() {
            @Override
            public void onChanged(Message message) {
                LogUtils.dTag(accessTag(LiveCloudListMvFragment.this), "onChanged() aliHandlerEvent sendMessage " + message.what);
                // The message is forwarded unchanged to this fragment's handler.
                accessHandler(LiveCloudListMvFragment.this).sendMessage(message);
            }
        });
        viewModel.uc.dialogCalendarEvent.observe(this, new Observer<Void>() {
            @Override
            public void onChanged(Void aVoid) {
                // Calendar marks are pushed only while the calendar dialog is open. When it is
                // closed, the event is dropped.
                Dialog calendarDialog = accessDialogUtil(LiveCloudListMvFragment.this).calendarDialog;
                if (calendarDialog != null && calendarDialog.isShowing()) {
                    CalendarView calendarView = accessDialogUtil(LiveCloudListMvFragment.this).getCalendarView();
                    if (calendarView != null) {
                        // An empty scheme collection is handed to the calendar as null, not as the
                        // empty collection.
                        if (viewModel.schemes.size() == 0) {
                            calendarView.setSchemeDate(null);
                        } else {
                            calendarView.setSchemeDate(viewModel.schemes);
                        }
                    }
                }
            }
        });
        viewModel.uc.setTitleDeviceAllEvent.observe(this, title -> onSetTitleDeviceAllEvent(title));
        //刷新云视频列表
        viewModel.uc.refreshCloudListEvent.observe(this, v -> onRefreshCloudListEvent(v));
        //显示提示dialog
        viewModel.uc.dialogWaitEvent.observe(this, id -> onDialogWaitEvent(id));
        //显示toast
        viewModel.uc.toastEvent.observe(this, msg -> onToastEvent(msg));
        //是否可以AI搜索
        viewModel.uc.canAiSearchEvent.observe(this, v -> onCanAiSearchEvent(v));
        viewModel.uc.showBuyAiSearchDialogSearchEvent.observe(this, v -> onShowBuyAiSearchDialogEvent(v));
        //AISearch联想词
        viewModel.uc.suggestionSearchWord.observe(this, list -> onSuggestionSearchWord(list));

        // 显示限时优惠
        viewModel.uc.limitedTimeOfferEvent.observe(this, this::updateLimitedTimeOfferText);
        viewModel.uc.hideMarketEvent.observe(this, v -> onHideMarketEvent(v));
    }

    public void notifyDataSetChanged() {
        LogUtils.dTag(TAG, "notifyDataSetChanged");
        if (viewModel.mCloudVideoAdapter != null) {
            viewModel.mCloudVideoAdapter.notifyDataSetChanged();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View onCreateView = super.onCreateView(inflater, container, savedInstanceState);
        return onCreateView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // releaseGuide returns early when the fragment is no longer attached to an activity.
        releaseGuide();
        if (viewModel != null) {
            if (viewModel.cloudFileList != null) {
                // Each file's OSS helper is destroyed here, so those entries must not be used
                // after this screen is destroyed.
                for (FileInfo cloudfile : viewModel.cloudFileList) {
                    if (cloudfile.getOss() != null) {
                        cloudfile.getOss().onDestroy();
                    }
                }
            }

        }

    }

    @Override
    public void onItemDetailClick(int position) {
        // A position at or beyond the end of the list is ignored.
        if (viewModel.cloudFileList.size() > position) {
            FileInfo fileInfo = viewModel.cloudFileList.get(position);
            // For unavailable cloud files, only cloud values 0 and 2 show a dialog. Any other
            // value does nothing, as does a UID with no known device.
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
                // When the bird tag is empty or null, the bird name is used instead.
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
        super.onResume();
        // The guide is shown only when the screen belongs to MainActivity. It is delayed by 200 ms
        // and runs on the UI thread.
        if (TextUtils.equals("MainActivity", viewModel.mBelongs)) {
            ThreadUtils.runOnUiThreadDelayed(this::showGuide,200);
        }
    }

    @Override
    public void onSelect(int position) {
        // A value of 0 always hides the delete label. Otherwise it is shown everywhere except
        // MainActivity and AiSearchPlayerActivity. The delete text is updated in every case.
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


        addSubscribe(RxBus.getDefault().toObservable(PlayerEventCloudListFragmentShowRequestWriteExternalStoragePermissionDialog.class)
                .U(AndroidSchedulers.a())
                .f0(show -> onShowWriteStoragePermissionDialogEvent(show)));

    }

    public void releaseGuide() {
        if (getActivity() == null) {
            return;
        }
        // This looks up the guide fragment by its "hit_cloud" tag. It is dismissed only if it is
        // currently visible.
        GuideViewFragment cloudFragment = (GuideViewFragment) getActivity().getSupportFragmentManager().j0("hit_cloud");
        if (cloudFragment != null && cloudFragment.isVisible()) {
            cloudFragment.dismiss();
            LogUtils.dTag(TAG, "releaseGuide cloudfragment 释放向导资源  ");
        }
    }

    @SuppressLint("CheckResult")
    public void requestPermissionWriteStorage() {
        // The show-permission event is posted before any request, including on versions where no
        // request follows.
        RxBus.getDefault().post(new PlayerEventShowPermissionEvent(true));
        RxPermissions rxPermissions = new RxPermissions(this);
        // Above Android 10 (Q), no runtime request is made. Only at Q and below is
        // WRITE_EXTERNAL_STORAGE requested.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            LogUtils.dTag(TAG, "requestPermissionWriteStorage() SDK_INT >= 33"+ "   isResumed="+isResumed());
        } else {
            LogUtils.dTag(TAG, "requestPermissionWriteStorage() SDK_INT < 33"+ "    isResumed="+isResumed());
            rxPermissions.n("android.permission.WRITE_EXTERNAL_STORAGE")  // 请求权限
                    .f0(permission -> onWriteStoragePermissionResult(permission));
        }

    }


    //切换云盘设备时，更新标题显示。

    public void setTitleDeviceALL(String camera) {
        selectDeviceALLTv.setText(camera);
        // Long device names are limited to one line of at most dp_200 and cut with a trailing
        // ellipsis.
        selectDeviceALLTv.setMaxWidth(ResourceUtil.getDimen(R.dimen.dp_200));
        selectDeviceALLTv.setMaxLines(1);
        selectDeviceALLTv.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void showChooseDateDialog() {
        // Both date holders are created once and reused, so the previous selection carries over to
        // the next time the dialog opens.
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
                            accessSetEditMode(LiveCloudListMvFragment.this);
                        }

                        try {
                            // The selected bean yields year, month and day in that order.
                            int year = accessSelectedDateBean(LiveCloudListMvFragment.this).c()[0];
                            int monthOfYear = accessSelectedDateBean(LiveCloudListMvFragment.this).c()[1];
                            int dayOfMonth = accessSelectedDateBean(LiveCloudListMvFragment.this).c()[2];
                            String yearText = "" + year;
                            // Month and day are zero-padded to two digits, for example month 3
                            // becomes "03" while day 12 stays "12".
                            String month = monthOfYear < 10 ? "0" + monthOfYear : "" + monthOfYear;
                            String day = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;
                            viewModel.chooseDate(viewModel.getStartTime(yearText, month, day)); //更新日期
                            // The list count restarts at 0 for the newly chosen date.
                            viewModel.listCount = 0;
                            LogUtils.dTag(accessTag(LiveCloudListMvFragment.this), "ChooseDate:" + yearText + month + day);
                            // Any exception here, including one thrown while building this log
                            // line, is caught and printed, so the AI filter step below still runs.
                            LogUtils.dTag(accessTag(LiveCloudListMvFragment.this), new Date((DateUtil.formatToCloudSaveDateStyleMs(viewModel.dateStr) - DateUtil.getAppTimeDiff() + viewModel.device.deviceInfo.timeDiff) * 1000L).toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The AI filter is stored and applied only in MainActivity. The stored
                        // value is what the next opening passes in its CalendarFilterConfig.
                        if (TextUtils.equals(viewModel.mBelongs, "MainActivity")) {
                            accessSetAiFilterValid(LiveCloudListMvFragment.this, isAiFilterValid);
                            filterAiCloudList();
                        }

                    }


                    @Override
                    public void lastMonth(DateBean bean) {
                        // Paging stores the shown year and month, then refetches the calendar
                        // flags for that month.
                        viewModel.mYear = bean.c()[0];
                        viewModel.mMonth = bean.c()[1];
                        viewModel.getCalendarFlagV2();
                    }

                    @Override
                    public void nextMonth(DateBean bean) {
                        viewModel.mYear = bean.c()[0];
                        viewModel.mMonth = bean.c()[1];
                        viewModel.getCalendarFlagV2();
                    }
                }
                , new CalendarFilterConfig(TextUtils.equals(viewModel.mBelongs, "MainActivity"), isAiFilterValid));
        // Flags for the current month are fetched once the dialog is showing. The calendar event
        // handler applies the resulting schemes only while the dialog stays open.
        viewModel.getCalendarFlagV2();

    }

}
