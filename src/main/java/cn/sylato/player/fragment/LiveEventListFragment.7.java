package cn.sylato.player.fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import cn.sylato.base.BaseSingleFragment;
import cn.sylato.bean.EventResult;
import cn.sylato.bean.EventVideoQueue;
import cn.sylato.manager.TFCardDataChannelDownloadingManager;
import cn.sylato.mv.data.busevent.PlayerEventClientStatusCB;
import cn.sylato.mv.data.busevent.PlayerEventDataChannelStopDownload;
import cn.sylato.mv.data.busevent.PlayerEventFrameState;
import cn.sylato.mv.data.busevent.TFFileEvent;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.activity.PlaybackTFActivity;
import cn.sylato.player.adapter.EventVideoAdapter;
import cn.sylato.util.DateUtil;
import cn.sylato.widget.CommToastUtil;

import com.cysatec.Device;
import com.cysatec.bean.CalendarFilterConfig;
import com.cysatec.database.DeviceDB;
import com.cysatec.database.FileDB;
import com.cysatec.deviceHandle.pipeline.UBIAMediaPlayerPipeline;
import com.cysatec.interfaceManager.IOCtrlCallBackInterface;
import com.cysatec.interfaceManager.IOCtrlCallbackInterface_Manager;
import com.cysatec.interfaceManager.P4P_clientDownloadPercentCB_Interface;
import com.cysatec.interfaceManager.P4P_clientDownloadPercentCB_Interface_Manager;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.othershe.calendarview.bean.DateBean;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LiveEventListFragment extends BaseSingleFragment implements View.OnClickListener, IOCtrlCallBackInterface, AdapterView.OnItemClickListener, EventVideoAdapter.onSwipeListener, GestureDetector.OnGestureListener, P4P_clientDownloadPercentCB_Interface {

    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    public View rootView;
    private EventVideoAdapter mEventVideoAdapter;
    private String mDevName;
    private String mDevUID;

    private int mJumpPlayIndex = -1;
    private int mJumpPlayStartTimestamp = 0;
    private long mJumpFileDate = 0L;
    private List<EventResult> mJumpEventFileList = new ArrayList<>();
    private List<EventResult> eventFileList = new CopyOnWriteArrayList<>();
    private List<EventResult> originEventFileList = new CopyOnWriteArrayList<>();

    private TextView calendarTitle;
    private long currentDeviceTimeZoneTs;
    private DateBean dateBeanOnDateChange;
    private DateBean dateBeanOnDateSelected;
    private Device device;
    private DeviceDB deviceDB;
    private DialogUtil dialogUtil;
    private List<byte[]> fileByteList;
    private FileDB fileDB;
    private int mDay;
    private int mMonth;
    private int mYear;
    private int mPendingEndTime;
    private int mPendingStartTime;
    DownloadHandler mThumbDownloadHandler;
    DownloadHandler mVideoPicDownloadHandler;
    private Handler eventHandler;
    private Handler handler;
    private final View.OnClickListener mDownloadOnClickListener;


    /**
     * A card list that is still arriving blocks the click, so data for two resolutions is never
     * mixed. An active video or picture download also blocks it. An active data-channel download
     * asks the user first and switches only after they confirm.
     */
    public void onClickCardSuperHd() {
        if (isLoading()) {
            LogUtils.dTag(TAG, "onClickCardSuperHd() 正在接收卡列表数据中，忽略点击，避免在接收到高清列表数据中又接收超清列表数据，导致数据错乱");
        } else if (isOldVideoPicDownloading()) {
            LogUtils.dTag(TAG, "onClickCardSuperHd() 视频或大图下载中，忽略点击");
            CommToastUtil.showToast(R.string.play_there_are_currently_downloads_in_progress);
        } else {
            boolean isDataChannelVideoDownloading = isDataChannelVideoDownloading();
            if (isDataChannelVideoDownloading) {
                showDataChannelDownloadInterceptDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TFCardDataChannelDownloadingManager.getInstance().getList() != null && TFCardDataChannelDownloadingManager.getInstance().getList().size() > 0) {
                            LogUtils.dTag(LiveEventListFragment.getLogTag(LiveEventListFragment.this), "onClickCardSuperHd#showDataChannelDownloadInterruptDialog#click 要清空下载队列  停止下载TF卡文件 调 UBICAPIs.p4p_stop_download_req()");
                            int ret = UBIAMediaPlayerPipeline.stopTFDownloads();
                            LogUtils.dTag(LiveEventListFragment.getLogTag(LiveEventListFragment.this), "UBICAPIs.p4p_stop_download_req() ret=" + ret);
                            TFCardDataChannelDownloadingManager.getInstance().clearList("onClickCardSuperHd#showDataChannelDownloadInterruptDialog#click");

                            LiveEventListFragment.runResetDataListStopDownload(LiveEventListFragment.this);

                            // The stop event is posted only when the host is PlaybackTFActivity,
                            // so other hosts never get it.
                            if (getActivity() != null && getActivity() instanceof PlaybackTFActivity) {
                                RxBus.getDefault().post(new PlayerEventDataChannelStopDownload());
                            }
                        }

                        // Runs after the dialog is confirmed, whether or not the download queue
                        // had entries.
                        LiveEventListFragment.runPerformClickCardSuperHd(LiveEventListFragment.this);
                    }
                });


            } else {
                performClickCardSuperHd();
            }
        }
    }

    /**
     * Per-download state driven through Handler messages. stop() only clears checkScheduled, so
     * callers also remove pending messages to halt work already queued.
     */
    public class DownloadHandler extends Handler {
        public List fileList;
        public int position;
        public boolean active;
        public int lostSegmentCount;
        public boolean checkScheduled = true;
        public int downloadRound;
        public int offset = 0;
        public int downloadSegmentTotal;
        public int progress;
        public int bigSegmentCount;
        public byte[] buffer;
        public int channel;
        public int errorCount;
        public int fileType;
        public int downloadStTime;
        public byte[] chunkBuffer = new byte[1200];
        public EventResult currentEvent;
        public boolean finished;
        public EventVideoQueue downloadQueue = new EventVideoQueue();
        public int consumeDelayMs = 500;

        public void stop() {
            checkScheduled = false;
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDevUID = getArguments().getString("device_uid");
        mDevName = getArguments().getString("devName");
        mJumpPlayIndex = getArguments().getInt("position", -1);
        mJumpPlayStartTimestamp = getArguments().getInt("playStartTimestamp", 0);
        mJumpFileDate = getArguments().getLong("fileDate", 0);
        mJumpEventFileList = getArguments().getParcelableArrayList("tfCardList");
        // Start of a one-day window in seconds, e.g. 1700000000 gives an end of 1700000000 + 86400
        // = 1700086400.
        if (mJumpFileDate != 0) {
            mPendingStartTime = (int) mJumpFileDate;
            mPendingEndTime = mPendingStartTime + 24 * 60 * 60;
        }
        // originEventFileList keeps the passed list itself, while eventFileList gets its own copy,
        // so filtering does not change the original.
        if (mJumpEventFileList != null) {
            originEventFileList = mJumpEventFileList;
            eventFileList = new ArrayList<>(originEventFileList);
        }

        deviceDB = new DeviceDB(getActivity());
        fileDB = new FileDB(getActivity());
        if (mDevUID != null) {
            fileByteList = new ArrayList();
            device = DeviceManagerment.getDevice(mDevUID);
            // Without a device the screen cannot work, so the activity is finished and no view is
            // returned.
            if (device == null && getActivity() != null && !getActivity().isFinishing()) {
                getActivity().finish();
                LogUtils.dTag(TAG, "fatal exception: device is null finish Activity");
                return null;
            }
        }

        filterList();
        // A reused root view is detached from its old parent first, because Android throws when a
        // view that already has a parent is added again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.player_fragment_tf_list, null);
            LogUtils.dTag(TAG, "EventListFragment onCreateView()");
            initView();
        }
        return rootView;
    }

    @Override
    public void onDel(int position) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.dTag(TAG, "onDestroyView()");
        // eventHandler must be set by now, because this call has no null check.
        eventHandler.removeCallbacksAndMessages(null);
        IOCtrlCallbackInterface_Manager instance = IOCtrlCallbackInterface_Manager.getInstance();
        // The callback is cleared only if it still points at this fragment, so a later
        // registration by another screen stays in place.
        if (instance.getCallback() == this) {
            instance.setCallback(null);
        }
        P4P_clientDownloadPercentCB_Interface_Manager.getInstance().removeCallback(this);
        DownloadHandler downloadHandler = mVideoPicDownloadHandler;
        if (downloadHandler != null) {
            downloadHandler.stop();
            downloadHandler.removeCallbacksAndMessages(null);
        }

        DownloadHandler thumbDownloadHandler = mThumbDownloadHandler;
        if (thumbDownloadHandler != null) {
            thumbDownloadHandler.stop();     // Thumbnail download
            thumbDownloadHandler.removeCallbacksAndMessages(null);
        }
        // Static flag shared by all instances, reset here so the next list starts in super HD.
        sEventFileListIsSuperHd = true;
    }


    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the video/picture download pauses here. The thumbnail download keeps running until
        // onDestroyView.
        DownloadHandler downloadHandler = mVideoPicDownloadHandler;
        if (downloadHandler != null) {
            downloadHandler.stop();
            downloadHandler.removeCallbacksAndMessages(null);
        }
    }

    private boolean isFirstResume = false;

    @Override
    public void onResume() {
        if (device != null) {
            if (isFirstResume) {
                if (eventFileList != null && !eventFileList.isEmpty()) {
                    LogUtils.dTag(TAG, "第1次onResume() 并且 卡视频列表有数据，说明是预览页跳转带来过的列表数据，此时要刷新列表，去取DB缩略图，并起播指定 mJumpPlayIndex");
                    mEventVideoAdapter.setData(eventFileList, mDownloadOnClickListener);
                    showExistImg();
                    currentDeviceTimeZoneTs = mJumpFileDate;
                    // The offset is timeDiff plus one hour when enableDST is 1. For example, 28800
                    // + 3600 = 32400. Timestamps are in seconds and are multiplied by 1000 for
                    // milliseconds.
                    calendarTitle.setText(DateUtil.formatDateInDeviceTimeZone(currentDeviceTimeZoneTs * 1000, device.deviceInfo.timeDiff + device.deviceInfo.enableDST * 3600));
                }
            }

            // With no list yet, the jump date loads its own day. Otherwise today's list is loaded.
            if (eventFileList == null || eventFileList.isEmpty()) {
                if (mJumpFileDate > 0) {
                    getRecordEventList((int) mJumpFileDate, (int) (mJumpFileDate + 86400), "onResume()");
                    currentDeviceTimeZoneTs = mJumpFileDate;
                    calendarTitle.setText(DateUtil.formatDateInDeviceTimeZone(currentDeviceTimeZoneTs * 1000, device.deviceInfo.timeDiff + device.deviceInfo.enableDST * 3600));
                } else {
                    getTodayRecordEventList("onResume()");
                }
            }
        }
        // The callbacks are registered on every resume. addCallback is undone only in
        // onDestroyView, not in onPause.
        IOCtrlCallbackInterface_Manager.getInstance().setCallback(this);
        P4P_clientDownloadPercentCB_Interface_Manager.getInstance().addCallback(this);
        interruptDownload();
        super.onResume();
        isFirstResume = false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void registerRxBus() {
        super.registerRxBus();
        addSubscribe(
                RxBus.getDefault()
                        .toObservable(PlayerEventClientStatusCB.class)
                        .U(AndroidSchedulers.mainThread())
                        .f0(this::onClientStatusCb)
        );


        addSubscribe(
                RxBus.getDefault()
                        .toObservable(TFFileEvent.class)
                        .U(AndroidSchedulers.mainThread())
                        .f0(new Consumer<TFFileEvent>() {
                            @Override
                            public void accept(TFFileEvent event) {

                                // Action 3 with downloadSd == 1 means one file has been cached.
                                // Thumbnails resume, and the jump index and date are cleared. With
                                // a date of -1, a later empty-list resume loads today instead of
                                // the jump day.
                                if (LiveEventListFragment.getDevice(LiveEventListFragment.this).deviceInfo.downloadSd == 1 && event.getAction() == 3) {
                                    LogUtils.dTag(LiveEventListFragment.getLogTag(LiveEventListFragment.this), " 卡视频或大图单个 下载到缓存 成功，去恢复继续下载缩略图");
                                    LiveEventListFragment.startThumbnailDownload(LiveEventListFragment.this);
                                    LiveEventListFragment.setJumpPlayIndex(LiveEventListFragment.this, -1);
                                    LiveEventListFragment.setJumpFileDate(LiveEventListFragment.this, -1L);

                                } else if (event.getAction() == 1) {
                                    LogUtils.dTag(LiveEventListFragment.getLogTag(LiveEventListFragment.this), " 收到外部消息，TF卡视频去下载到相册 pos=" + event.getEventResult().getPosition());
                                    LiveEventListFragment.runOnClickDownloadDCIM(LiveEventListFragment.this, event.getEventResult().getPosition());
                                } else if (event.getAction() == 5) {
                                    // refresh the timeline's play item in the list
                                    EventVideoAdapter adapter = LiveEventListFragment.getEventVideoAdapter(LiveEventListFragment.this);
                                    if (adapter != null) {
                                        adapter.updatePlayItemForTimeline(event.getEventResult());
                                    }
                                }
                            }
                        })
        );


        addSubscribe(
                RxBus.getDefault()
                        .toObservable(PlayerEventFrameState.class)
                        .U(AndroidSchedulers.mainThread())
                        .f0(this::onFrameState)
        );


        addSubscribe(
                RxBus.getDefault()
                        .toObservable(PlayerEventDataChannelStopDownload.class)
                        .U(AndroidSchedulers.mainThread())
                        .f0(this::onDataChannelStopDownload)
        );
    }


    /**
     * Static, so its value is shared across fragment instances.
     */
    public static boolean sEventFileListIsSuperHd = true;


    public void showChooseDateDialog() {
        // Changing the date is refused while an old-style download runs.
        if (isOldVideoPicDownloading()) {
            CommToastUtil.showToast(R.string.play_there_are_currently_downloads_in_progress);
        } else {
            // The DateBeans are created once and reused, so the calendar keeps its last state
            // between openings.
            if (dateBeanOnDateChange == null) {
                dateBeanOnDateChange = new DateBean();
            }
            if (dateBeanOnDateSelected == null) {
                dateBeanOnDateSelected = new DateBean();
            }
            LogUtils.dTag(TAG, "showChooseDateDialog() " + mYear + " " + mMonth + " " + mDay);
            DialogUtil dialogUtil = LiveEventListFragment.this.dialogUtil;
            dialogUtil.showCalendarDialog(LiveEventListFragment.this.getActivity(), 0, dateBeanOnDateChange, dateBeanOnDateSelected, mMonth, currentDeviceTimeZoneTs, new DialogUtil.CalendarCallback() {
                @Override
                public void commit(boolean isShowToast) {

                    // Checked at commit time, not when the dialog opens, because a data-channel
                    // download may have started meanwhile.
                    boolean isDataChannelVideoDownloading = isDataChannelVideoDownloading();

                    if (isDataChannelVideoDownloading) {
                        LiveEventListFragment.runShowDataChannelDownloadInterceptDialog(LiveEventListFragment.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (TFCardDataChannelDownloadingManager.getInstance().getList() != null && TFCardDataChannelDownloadingManager.getInstance().getList().size() > 0) {
                                    LogUtils.dTag(LiveEventListFragment.getLogTag(LiveEventListFragment.this), "showChooseDateDialog#showDataChannelDownloadInterruptDialog#click 要清空下载队列  停止下载TF卡文件 调 UBICAPIs.p4p_stop_download_req()");
                                    int ret = UBIAMediaPlayerPipeline.stopTFDownloads();
                                    LogUtils.dTag(LiveEventListFragment.getLogTag(LiveEventListFragment.this), "UBICAPIs.p4p_stop_download_req() ret=" + ret);

                                    TFCardDataChannelDownloadingManager.getInstance().clearList("showChooseDateDialog#showDataChannelDownloadInterruptDialog#click");

                                    LiveEventListFragment.runResetDataListStopDownload(LiveEventListFragment.this);


                                    if (getActivity() != null && getActivity() instanceof PlaybackTFActivity) {
                                        RxBus.getDefault().post(new PlayerEventDataChannelStopDownload());
                                    }
                                }

                                LiveEventListFragment.runPerformChooseData(LiveEventListFragment.this);
                            }
                        });
                    } else {
                        LiveEventListFragment.runPerformChooseData(LiveEventListFragment.this);
                    }
                }

                @Override
                public void lastMonth(DateBean dateBean) {
                    // Index 0 of c() is stored as the year and index 1 as the month. The calendar
                    // for that month is then fetched again.
                    LiveEventListFragment.setYear(LiveEventListFragment.this, dateBean.c()[0]);
                    LiveEventListFragment.setMonth(LiveEventListFragment.this, dateBean.c()[1]);
                    getEventCalendar();
                }

                @Override
                public void nextMonth(DateBean dateBean) {
                    LiveEventListFragment.setYear(LiveEventListFragment.this, dateBean.c()[0]);
                    LiveEventListFragment.setMonth(LiveEventListFragment.this, dateBean.c()[1]);
                    getEventCalendar();
                }
            }, new CalendarFilterConfig());
            // Loads the calendar for the current month right after the dialog is shown.
            getEventCalendar();
        }

    }


    public void showTopRl() {
        // Posted through handler so the visibility change runs on that handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                LiveEventListFragment.getTopRl(LiveEventListFragment.this).setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Handlers are cleared only when a video/picture handler exists. The data-channel list is
     * always cleared.
     */
    public void stopDownload() {
        if (mVideoPicDownloadHandler != null) {
            mVideoPicDownloadHandler.stop();
            mVideoPicDownloadHandler.active = false;
            mVideoPicDownloadHandler.removeCallbacksAndMessages(null);
            if (mEventVideoAdapter != null) {
                mEventVideoAdapter.resetListDownload();
            }
            // Both references are dropped, so each handler is treated as absent until it is
            // assigned again.
            mThumbDownloadHandler = null;
            mVideoPicDownloadHandler = null;
        }
        TFCardDataChannelDownloadingManager.getInstance().clearList("stopDownload()");
    }

}
