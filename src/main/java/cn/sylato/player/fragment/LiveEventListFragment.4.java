package cn.sylato.player.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import cn.sylato.base.BaseSingleFragment;
import cn.sylato.bean.EventResult;
import cn.sylato.manager.TFCardDataChannelDownloadingManager;
import cn.sylato.mv.data.busevent.PlayerEventClientStatusCB;
import cn.sylato.mv.data.busevent.PlayerEventDataChannelStopDownload;
import cn.sylato.mv.data.busevent.PlayerEventFrameState;
import cn.sylato.mv.data.busevent.PlayerEventStopRecord;
import cn.sylato.mv.data.busevent.PlayerEventVideoListEmpty;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.activity.LiveActivity;
import cn.sylato.player.activity.PlaybackTFActivity;
import cn.sylato.player.adapter.EventVideoAdapter;
import cn.sylato.player.util.ReportUtils;
import cn.sylato.util.DateUtil;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.CommToastUtil;

import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.deviceHandle.pipeline.UBIAMediaPlayerPipeline;
import com.cysatec.interfaceManager.IOCtrlCallBackInterface;
import com.cysatec.interfaceManager.IOCtrlCallbackInterface_Manager;
import com.cysatec.interfaceManager.P4P_clientDownloadPercentCB_Interface;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LiveEventListFragment extends BaseSingleFragment implements View.OnClickListener, IOCtrlCallBackInterface, AdapterView.OnItemClickListener, EventVideoAdapter.onSwipeListener, GestureDetector.OnGestureListener, P4P_clientDownloadPercentCB_Interface {

    /**
     * These static accessors expose private state to helpers that receive the fragment as a
     * parameter rather than using this.
     */
    public static int getRetTFVideoDownload(LiveEventListFragment fragment) {
        return fragment.retTFVideoDownload;
    }

    public static int getRetTFVideoDownloadIsPlayingDownloading(LiveEventListFragment fragment) {
        return fragment.retTFVideoDownload_IS_PLAYING_DOWNLOADING;
    }

    public static SwipeRefreshLayout getSwipeRefreshLayout(LiveEventListFragment fragment) {
        return fragment.swipeRefreshLayout;
    }

    public static ListView getVideoList(LiveEventListFragment fragment) {
        return fragment.video_list;
    }

    public static RelativeLayout getTopRl(LiveEventListFragment fragment) {
        return fragment.topRl;
    }

    public static ImageView getVideoTipImg(LiveEventListFragment fragment) {
        return fragment.video_tip_img;
    }

    /**
     * Steps the calendar back one device-local day. The request window is [start, start + 86400
     * s), so a start of 1700006400 queries up to 1700092800. The thumbnail position restarts at 0
     * because the list is replaced.
     */
    private void handleLastDayClick() {
        LogUtils.dTag(this.TAG, "click last_day", " currentTime=" + currentDeviceTimeZoneTs);
        currentDeviceTimeZoneTs = (int) (currentDeviceTimeZoneTs - 24 * 3600);
        int endTime = ((int) currentDeviceTimeZoneTs) + 24 * 3600;
        LogUtils.dTag(TAG, "click last_day", " currentTime=" + currentDeviceTimeZoneTs + "，endTime=" + endTime);
        mDownloadThumbnailPos = 0;
        getRecordEventList((int) currentDeviceTimeZoneTs, endTime, "click last_day");
        // The title takes milliseconds, hence the ×1000. The offset is timeDiff plus one hour when
        // enableDST is 1.
        calendarTitle.setText(DateUtil.formatDateInDeviceTimeZone(currentDeviceTimeZoneTs * 1000, device.deviceInfo.timeDiff + device.deviceInfo.enableDST * 3600));
    }

    private void handleNextDayClick() {
        // This is the start of tomorrow in the device time zone: today's start plus 86400.
        long todayStartTime = DateUtil.getTodayStartTimeOfDeviceTimeZone(System.currentTimeMillis(), device.deviceInfo.timeDiff + device.deviceInfo.enableDST * 3600) + 24 * 3600;
        long nextTime = currentDeviceTimeZoneTs + 24 * 3600;
        // Moving forward is allowed only while the new day starts before tomorrow, so the calendar
        // never passes today. If today starts at T and the current day is T − 86400, the next day
        // T is accepted. From T, the next day T + 86400 is ignored with no request and no title
        // change.
        if (nextTime < todayStartTime) {
            currentDeviceTimeZoneTs = nextTime;
            int endTime = ((int) currentDeviceTimeZoneTs) + 24 * 3600;
            mDownloadThumbnailPos = 0;
            LogUtils.dTag(TAG, "click next_day", " currentTime=" + currentDeviceTimeZoneTs + "，endTime=" + endTime);
            getRecordEventList((int) currentDeviceTimeZoneTs, endTime, "click next_day");
            calendarTitle.setText(DateUtil.formatDateInDeviceTimeZone(currentDeviceTimeZoneTs * 1000, device.deviceInfo.timeDiff + device.deviceInfo.enableDST * 3600));
        }
    }

    Dialog mFormatSdDialog;
    Dialog mCardFullDialog;
    private TextView service_tip_txt;

    /**
     * Applies only to AOV devices, which drop events of type "d", "3" and "1" after spaces are
     * removed. Other devices keep the list unchanged. The list is rebuilt with clear then addAll,
     * so readers may briefly see it empty.
     */
    private void filterList() {
        if (DeviceUtil.isAovDevice(device.deviceInfo)) {
            List<EventResult> newList = new ArrayList<EventResult>();

            for (EventResult eventResult : eventFileList) {
                String eventType = eventResult.getEventType();
                eventType = eventType.replace(" ", "");
                if (eventType.equals("d") || eventType.equals("3") || eventType.equals("1"))
                    continue;
                newList.add(eventResult);
            }
            eventFileList.clear();
            eventFileList.addAll(newList);
        }
    }

    public View rootView;
    private TextView calendarTitle, video_tip_txt;
    private ListView video_list;
    private EventVideoAdapter mEventVideoAdapter;
    private ImageView video_tip_img, lastDayBtn, nextDaybtn, ivFilter;
    private ProgressBar mProgressBar;

    private String mDevUID;
    private Device device;
    /**
     * A copy-on-write list: iterating it while another path clears or refills it never throws, and
     * each mutation copies the backing array.
     */
    private List<EventResult> eventFileList = new CopyOnWriteArrayList<EventResult>();
    private List<byte[]> fileByteList;
    private boolean isRefreshing = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DialogUtil dialogUtil;
    private ProgressDialog progressDialog;
    private int mDownloadThumbnailPos;
    private long currentDeviceTimeZoneTs;
    private RelativeLayout topRl;
    private int mPendingStartTime;
    private int mPendingEndTime;
    private int retTFVideoDownload;
    private int retTFVideoDownload_IS_PLAYING_DOWNLOADING;
    // 是否开启超清事件录像列表
    public static boolean sEventFileListIsSuperHd = true;

    /**
     * The identity hash is appended so that logs from several live instances can be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    /**
     * Returns the first event with this exact start time, or null when none matches.
     */
    private EventResult findEventResultByStTime(int stTime) {
        LogUtils.dTag(TAG, "findEventResultByStTime() startTime=" + stTime);
        for (EventResult e : eventFileList) {
            if (e.getStTime() == stTime) {
                return e;
            }
        }
        return null;
    }

    private EventResult findVideoDownloadingFromDataChannel(int stTime) {
        for (EventResult e : TFCardDataChannelDownloadingManager.getInstance().getList()) {
            if (e.getStTime() == stTime) {
                return e;
            }
        }
        return null;
    }

    /**
     * The window is stored as pending before any other work, so it holds the last requested range
     * even when no request is sent.
     */
    private void getRecordEventList(int startTime, int endTime, String callFrom) {
        mPendingStartTime = startTime;
        mPendingEndTime = endTime;
        LogUtils.dTag(TAG, "getRecordEventList() startTime=" + startTime + ".endTime=" + endTime + " mDevUID=" + mDevUID + " callFrom=" + callFrom);
        // In timeline mode outside AP mode, any new list fetch first stops the clip that is
        // playing.
        if (DeviceUtil.isTimeline(device.deviceInfo) && !UbiaUtil.isAPMode(getContext())) {
            LogUtils.dTag(TAG, "getRecordEventList() 时间轴：切日历或下拉刷新等要取新卡视频列表时：自动打断当前在播    发 PlayerEventStopRecord");
            RxBus.getDefault().post(new PlayerEventStopRecord(mDevUID));
        }
        if (device != null) {
            fileByteList = new ArrayList<>();
            // Only TfCardIn values 0 and 2, with no_format not equal to 1, reach the device
            // request. Every other value shows an empty state instead. no_format == 1 takes
            // priority over the card state.
            if ((device.deviceInfo.TfCardIn != 0 && device.deviceInfo.TfCardIn != 2) || device.deviceInfo.no_format == 1) {
                // Unlike the two branches below, this branch posts no PlayerEventVideoListEmpty.
                if (device.deviceInfo.no_format == 1) {
                    video_tip_txt.setText(R.string.cloud_tf_card_no_format_in_list);
                    video_tip_img.setBackgroundResource(R.drawable.file_format);
                    video_list.setVisibility(View.GONE);
                    rootView.findViewById(R.id.video_empty_ll).setVisibility(View.VISIBLE);

                } else if (device.deviceInfo.TfCardIn == 1) {
                    video_tip_txt.setText(R.string.cloud_tf_card_without);
                    LogUtils.dTag(TAG, "显示 无卡 1");
                    video_tip_img.setBackgroundResource(R.drawable.file_nocard);
                    video_list.setVisibility(View.GONE);
                    rootView.findViewById(R.id.video_empty_ll).setVisibility(View.VISIBLE);
                    RxBus.getDefault().post(new PlayerEventVideoListEmpty(false));
                } else {
                    video_list.setVisibility(View.GONE);
                    video_tip_txt.setText(R.string.player_event_empty);
                    LogUtils.dTag(TAG, "显示今天无视频 2");
                    video_tip_img.setBackgroundResource(R.drawable.file_empty);
                    rootView.findViewById(R.id.video_empty_ll).setVisibility(View.VISIBLE);
                    RxBus.getDefault().post(new PlayerEventVideoListEmpty(false));
                }
            } else {
                rootView.findViewById(R.id.no_service_ll).setVisibility(View.GONE);
                // The super-HD list is requested only when the device supports it and the shared
                // static flag is on.
                if (DeviceUtil.isAOVInCarApModeSupportSuperHd(device.deviceInfo) && sEventFileListIsSuperHd) {
                    device.advancedSettings.getRecordEventListSuperHd(startTime, endTime, 0);
                } else {
                    device.advancedSettings.getRecordEventList(startTime, endTime, 0);
                }
                device.advancedSettings.getAdvancedSettings();
                if (!isRefreshing) {
                    mProgressBar.setVisibility(View.VISIBLE);// 下拉刷新时不显示这个进度条
                }
                // The old entries are cleared after the request is issued, not before.
                eventFileList.clear();
            }
        }
    }

    /**
     * The parameter shadows the field; the log line uses this.TAG explicitly.
     */
    private void getTodayRecordEventList(String TAG) {
        LogUtils.dTag(this.TAG, "getTodayRecordEventList() " + DateUtil.formatToEventDateStyle(System.currentTimeMillis()));
        // This fragment is registered as the IO control callback before the list request goes out.
        IOCtrlCallbackInterface_Manager.getInstance().setCallback(this);
        long todayStartTime = DateUtil.getTodayStartTimeOfDeviceTimeZone(System.currentTimeMillis(), device.deviceInfo.timeDiff + device.deviceInfo.enableDST * 3600);
        long todayEndTime = todayStartTime + 24 * 3600;
        currentDeviceTimeZoneTs = todayStartTime;
        // An unformatted card skips the request and leaves the calendar title unchanged.
        if (device.deviceInfo.no_format == 1) {
            video_tip_txt.setText(R.string.cloud_tf_card_no_format_in_list);
            video_tip_img.setBackgroundResource(R.drawable.file_format);
            video_list.setVisibility(View.GONE);
            rootView.findViewById(R.id.video_empty_ll).setVisibility(View.VISIBLE);
        } else {
            getRecordEventList((int) todayStartTime, (int) (todayEndTime), TAG + "->getTodayRecordEventList()");
            calendarTitle.setText(DateUtil.formatDateInDeviceTimeZone(currentDeviceTimeZoneTs * 1000, device.deviceInfo.timeDiff + device.deviceInfo.enableDST * 3600));
        }
    }

    private boolean isCompleteImage(byte[] data) {
        // Fewer than 4 bytes counts as incomplete. It also keeps the header and trailer indexes
        // below within bounds.
        if (data == null || data.length < 4) {
            return false;
        }
        // 检测JPEG图片的头部和尾部是否完整
        if (((data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8)) {
            // JPEG图片的头部为0xFFD8，尾部为0xFFD9
            return (data[data.length - 2] & 0xFF) == 0xFF && (data[data.length - 1] & 0xFF) == 0xD9;
        }
        // 非JPEG数据不做检查
        return true;
    }

    /**
     * Acts only when no format dialog is open, which prevents duplicates, and only when owner ==
     * 1.
     */
    private void formatTF() {
        if (mFormatSdDialog == null) {
            if (device.deviceInfo.owner == 1) {
                // TfCardIn is set to 2 before the dialog appears. getRecordEventList treats 2 like
                // 0 and issues a request.
                device.deviceInfo.TfCardIn = 2;
                ReportUtils.reportTFCardException(device, "1", device.deviceInfo.is4GDevice ? "4g" : "wifi", device.advancedSettings.firmwareVersion, device.deviceInfo.modelNum + "",
                        device.deviceInfo.is4GDevice ? device.advancedSettings.firmwareVersion4G : "", device.deviceInfo.is4GDevice ? device.advancedSettings.firmwareVersion4G : "",
                        device.deviceInfo.hardware_pkg + "");
                mFormatSdDialog = DialogUtil.getInstance().showCommTipDialog(getContext(), null, getString(R.string.cloud_tf_card_no_format), getString(R.string.comm_no), getString(R.string.comm_yes), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // "No" only clears the field, so the dialog can be offered again.
                        mFormatSdDialog = null;
                    }
                }, v -> {
                    // "Yes" shows a 90-second wait dialog, starts formatting, and clears the
                    // field.
                    mFormatSdDialog.dismiss();
                    showWaitDialog(90);
                    device.advancedSettings.formatSdStorage();
                    mFormatSdDialog = null;
                });
            }
        }
    }

    private void initView() {
        dialogUtil = new DialogUtil();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.cloud_tf_delete_file_wait));
        calendarTitle = (TextView) rootView.findViewById(R.id.event_date);
        video_tip_txt = (TextView) rootView.findViewById(R.id.video_tip_txt);
        video_tip_img = (ImageView) rootView.findViewById(R.id.video_tip_iv);
        service_tip_txt = (TextView) rootView.findViewById(R.id.open_service_tv);
        video_list = (ListView) rootView.findViewById(R.id.video_list);
        rootView.findViewById(R.id.top_title).setVisibility(View.GONE);
        rootView.findViewById(R.id.no_service_ll).setVisibility(View.GONE);
        lastDayBtn = (ImageView) rootView.findViewById(R.id.last_day);
        lastDayBtn.setOnClickListener(this);
        nextDaybtn = (ImageView) rootView.findViewById(R.id.next_day);
        nextDaybtn.setOnClickListener(this);

        ivFilter = (ImageView) rootView.findViewById(R.id.iv_filter);
        ivFilter.setOnClickListener(this);

        rootView.findViewById(R.id.video_empty_ll).setOnClickListener(this);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.MyprogressBar);
        topRl = (RelativeLayout) rootView.findViewById(R.id.event_date_rl);
        // The adapter looks up its own device by UID instead of using the field.
        mEventVideoAdapter = new EventVideoAdapter(getActivity(), DeviceManagerment.getDevice(mDevUID));
        mEventVideoAdapter.setOnDelListener(this);
        video_list.setAdapter(mEventVideoAdapter);
        video_list.setOnItemClickListener(this);
        // When device or deviceInfo is null, the offset falls back to 0 and the date is shown
        // without a time-zone shift.
        calendarTitle.setText(DateUtil.formatDateInDeviceTimeZone(System.currentTimeMillis(), device != null && device.deviceInfo != null ? device.deviceInfo.timeDiff + device.deviceInfo.enableDST * 3600 : 0));
        calendarTitle.setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // An earlier video or thumbnail download blocks refresh entirely.
                if (isOldVideoPicDownloading()) {
                    CommToastUtil.showToast(R.string.play_there_are_currently_downloads_in_progress);
                    // 不处理刷新后逻辑
                    return;
                }

                if (isDataChannelVideoDownloading()) {
                    // 正在通过数据通道下载视频
                    // 显示是否中断当前下载并执行刷新操作
                    runShowDataChannelDownloadInterceptDialog(LiveEventListFragment.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stop and clear run only when the queue is non-empty. The refresh
                            // below runs on confirm either way.
                            if (TFCardDataChannelDownloadingManager.getInstance().getList() != null && TFCardDataChannelDownloadingManager.getInstance().getList().size() > 0) {
                                // 下载队列不为空
                                // 发送断开数据通道下载请求
                                LogUtils.dTag(getLogTag(LiveEventListFragment.this), "onRefresh#showDataChannelDownloadInterruptDialog#click 要清空下载队列  停止下载TF卡文件 调 UBICAPIs.p4p_stop_download_req()");
                                int ret = UBIAMediaPlayerPipeline.stopTFDownloads();
                                LogUtils.dTag(getLogTag(LiveEventListFragment.this), "UBICAPIs.p4p_stop_download_req() ret=" + ret);
                                TFCardDataChannelDownloadingManager.getInstance().clearList("onRefresh#showDataChannelDownloadInterruptDialog#click");
                                runResetDataListStopDownload(LiveEventListFragment.this);
                                // Only a PlaybackTFActivity host is told that data-channel
                                // downloading stopped.
                                if (getActivity() != null && getActivity() instanceof PlaybackTFActivity) {
                                    RxBus.getDefault().post(new PlayerEventDataChannelStopDownload());
                                }
                            }
                            runPerformRefresh(LiveEventListFragment.this);
                        }
                    });
                    getSwipeRefreshLayout(LiveEventListFragment.this).setRefreshing(false);
                } else {
                    // 执行刷新操作
                    runPerformRefresh(LiveEventListFragment.this);
                    // After 4000 ms the refresh flag and spinner are reset whether or not results
                    // arrived. The null check covers a layout that is gone by then.
                    getHandler(LiveEventListFragment.this).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setIsRefreshing(LiveEventListFragment.this, false);
                            SwipeRefreshLayout s = getSwipeRefreshLayout(LiveEventListFragment.this);
                            if (s != null)
                                s.setRefreshing(false);
                        }
                    }, 4000);
                }
            }
        });
    }

    private void onClientStatusCb(PlayerEventClientStatusCB e) {
        DeviceStateCallbackToUiInterface(e.getDid(), e.getSid(), e.getState());
    }

    private boolean isThumbnailDownloading() {
        // Returns true only when a handler exists and reports itself active.
        if (mThumbDownloadHandler != null && mThumbDownloadHandler.active) {
            LogUtils.dTag(TAG, "isThumbnailDownloading()  true");
            return true;
        }
        LogUtils.dTag(TAG, "isThumbnailDownloading()  false");
        return false;

    }

    DownloadHandler mThumbDownloadHandler;

    private void onFrameStateChanged(PlayerEventFrameState e) {
        LogUtils.dTag(TAG, "receive play event change " + e.toString());
        // Action 0 marks the current item started and 1 marks it ended. Other values are only
        // logged.
        if (e.getAction() == 0) {// start
            mEventVideoAdapter.currentStart();
        } else if (e.getAction() == 1) {// end
            mEventVideoAdapter.currentEnd();
        }
        LogUtils.dTag(TAG, e.toString());
    }

    private void onDataChannelStopDownload(PlayerEventDataChannelStopDownload e) {
        LogUtils.dTag(TAG, "PlayerEventDataChannelStopDownload.class receive getActivity()=" + this.getActivity());
        // Only a LiveActivity host clears the downloading flag, and it clears it on every listed
        // event.
        if (this.getActivity() != null && this.getActivity() instanceof LiveActivity) {
            for (EventResult item : eventFileList) {
                LogUtils.dTag(TAG, "PlayerEventDataChannelStopDownload.class eventResult.setDownloading(false);");
                item.setDownloading(false);
            }
        }
    }
}
