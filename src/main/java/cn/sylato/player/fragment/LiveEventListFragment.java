package cn.sylato.player.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseSingleFragment;
import cn.sylato.bean.EventResult;
import cn.sylato.mv.data.busevent.PlayerEventJumpToTFActivity;
import cn.sylato.mv.data.busevent.PlayerEventListClickOtherVideo;
import cn.sylato.mv.data.busevent.TFFileEvent;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.activity.LiveActivity;
import cn.sylato.player.adapter.EventVideoAdapter;
import cn.sylato.player.util.PlayerUtils;
import cn.sylato.util.FileUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.CommToastUtil;

import com.cysatec.Device;
import com.cysatec.database.DeviceDB;
import com.cysatec.database.FileDB;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.interfaceManager.IOCtrlCallBackInterface;
import com.cysatec.interfaceManager.P4P_clientDownloadPercentCB_Interface;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.haibin.calendarview.CalendarView;
import com.othershe.calendarview.bean.DateBean;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LiveEventListFragment extends BaseSingleFragment implements View.OnClickListener, IOCtrlCallBackInterface,
        AdapterView.OnItemClickListener, EventVideoAdapter.onSwipeListener,
        GestureDetector.OnGestureListener, P4P_clientDownloadPercentCB_Interface {
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    public View rootView;

    private static final int MAX_CONCURRENT_VIDEO_DOWNLOAD_DATA_CHANNEL = 4;
    public static boolean sEventFileListIsSuperHd = true;

    private RelativeLayout topRl;

    private ImageView lastDayBtn;

    private TextView calendarTitle;

    private ImageView nextDaybtn;

    private ListView video_list;

    private EventVideoAdapter mEventVideoAdapter;

    private ImageView video_tip_img;

    private TextView video_tip_txt;

    private ProgressBar mProgressBar;

    private int scrollMonth;

    private int retTFVideoDownload;

    private int timeUnit;

    private int retTFVideoDownload_IS_PLAYING_DOWNLOADING;

    private Device device;

    private int mPendingStartTime, mPendingEndTime;

    private DateBean dateBeanOnDateSelected;

    private CalendarView mCalendarView;

    private ImageView ivFilter;

    private int mYear, mMonth, mDay;

    private String date;

    private String mDevName;

    private String mDevUID;

    private boolean isFirstResume;

    private String filePath = Environment.getExternalStorageDirectory() + "/"
            + Environment.DIRECTORY_DCIM + "/XegaPro/";

    private TextView service_tip_txt;

    private String FILE_PATH_SYSTEM_DCIM = Environment.getExternalStorageDirectory() + "/"
            + Environment.DIRECTORY_DCIM + "/XegaPro/";
    private String FILE_PATH_CACHE_DOWNLOAD_DCIM = FileUtils.getCacheDownloadDCIMDir(UbiaApplication.context);
    private String FILE_PATH_CACHE_TF = FileUtils.getCacheTFDir(UbiaApplication.context);

    public int currentplaySeq;

    private long onItemClickTime;

    private long currentDeviceTimeZoneTs;

    private List<String> downloadList;

    private String downloadFileName;
    private int mDownloadThumbnailPos;
    private final int MSG_TF_DOWNLOAD_CONSUME;
    private final int MSG_TF_DOWNLOAD_CHECK;
    private final int MSG_TF_DOWNLOAD_PATCH;
    private final int MAX_THUMB_PATCH_RETRY;

    private DeviceDB deviceDB;
    private FileDB fileDB;

    private boolean isDownloadInitiator;

    private SwipeRefreshLayout swipeRefreshLayout;

    private DialogUtil dialogUtil;
    Dialog mCardFullDialog;
    Dialog mFormatSdDialog;

    private ProgressDialog progressDialog;

    private List<byte[]> fileByteList;

    private Handler handler;
    private Handler eventHandler;
    public int downloadTimeOut;

    DownloadHandler mThumbDownloadHandler;
    DownloadHandler mVideoPicDownloadHandler;

    private int mJumpPlayIndex = -1;
    private int mJumpPlayStartTimestamp = 0;
    private long mJumpFileDate = 0;
    private DateBean dateBeanOnDateChange;
    private List<EventResult> mJumpEventFileList = new ArrayList<>();
    /**
     * These copy-on-write lists can be iterated while another thread replaces their contents,
     * without extra locking.
     */
    private List<EventResult> eventFileList = new CopyOnWriteArrayList<>();
    private List<EventResult> originEventFileList = new CopyOnWriteArrayList<>();
    private boolean isRefreshing = false;
    private int dayCount;
    private TextView titleTv;
    private ImageView right_image;
    private LiveActivity liveViewNewActivity;
    private String fromMd5OrCrc;
    private int isMd5OrCrc;

    private ImageView delete_image;

    private final View.OnClickListener mDownloadOnClickListener;



    /**
     * Row clicks from the ListView are only logged; playback is driven by the adapter callback
     * onItemClick(int).
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        LogUtils.dTag(TAG,"onItemClick");
    }

    //回放
    @Override
    public void onItemClick(int position) {
        // Any exception, such as an index that is no longer in a changed list, is printed, and the
        // click is dropped.
        try{
            LogUtils.dTag(TAG,"onItemClick pos=" + position);
            // Inside LiveActivity this fragment never plays anything itself; it posts a jump event
            // with the clicked index and the device time zone offset.
            if(getActivity() != null && getActivity() instanceof LiveActivity){
                if(device != null && UbiaUtil.isAPMode(getContext())
                        && DeviceUtil.isTimeline(device.deviceInfo)){
                    // The start time comes from the clicked row of eventFileList, while the list
                    // sent along is the unfiltered originEventFileList.
                    EventResult result = eventFileList.get(position);
                    RxBus.getDefault().post(new PlayerEventJumpToTFActivity(position,
                            result.getStTime(),
                            currentDeviceTimeZoneTs,
                            originEventFileList));
                }else {
                    // Outside the AP timeline case, the start time is 0 and the index refers to
                    // the same eventFileList that is posted.
                    RxBus.getDefault().post(new PlayerEventJumpToTFActivity(position,
                            0,
                            currentDeviceTimeZoneTs,
                            eventFileList));
                }
            }else {
                long onItemClickTime2 = System.currentTimeMillis();
                // Clicks closer than 1000 ms to the last accepted one are ignored. For example,
                // clicks at 0 and 800 ms start only one item, and a click at 1200 ms is accepted.
                // An empty list ignores every click.
                if (eventFileList.size() > 0 && onItemClickTime2 - onItemClickTime > 1000) {
                    EventResult event =  eventFileList.get(position);
                    // While an older video or picture download is running, new cache downloads are
                    // refused with a toast.
                    if(isOldVideoPicDownloading() && PlayerUtils.isTFDownloadPlay(device.deviceInfo)){
                        CommToastUtil.showToast(R.string.play_there_are_currently_downloads_in_progress);
                        return;
                    }
                    // Big pictures and entries with a length of 65535 always go through a
                    // download, so they are also blocked during a running download.
                    if(this.isOldVideoPicDownloading() && (event.getFileType()== EventResult.FILE_TYPE_BIG_PICTURE || event.getLength() ==65535)){
                        CommToastUtil.showToast(R.string.play_there_are_currently_downloads_in_progress);
                        return;
                    }
                    // The row index is stored on the event so later download and playback
                    // callbacks can find their row in the adapter.
                    event.setPosition(position);
                    // Clicking the item that is already playing does nothing and keeps the
                    // debounce time unchanged.
                    if (!(event.isPlaying() && event.isPlay())) {
                        LogUtils.dTag(TAG,"onItemClick  event.getFileType()=" + event.getFileType() + "event.getStTime()=" + event.getStTime());
                        //pause other video
                        RxBus.getDefault().post(new PlayerEventListClickOtherVideo());// 停止播放
                        if (event.getFileType() == EventResult.FILE_TYPE_BIG_PICTURE  || event.getLength() ==65535) {
                            downloadFile(position,EventResult.DOWNLOAD_TYPE_CACHE);
                            mEventVideoAdapter.setPlayItem(event);
                        } else {
                            // Devices that play TF files by download fetch the file into the cache
                            // instead of streaming it.
                            if (PlayerUtils.isTFDownloadPlay(device.deviceInfo)) {
                                downloadFile(position,EventResult.DOWNLOAD_TYPE_CACHE);
                                mEventVideoAdapter.setPlayItem(event);
                            }else {
                                mEventVideoAdapter.setPlayItem(event);
                                LogUtils.dTag(TAG,"onItemClick  发送起播事件");
                                // Streaming starts at offset 0 of the selected file.
                                RxBus.getDefault().post(new TFFileEvent(event, 0));

                            }
                        }
                        // The debounce time is stored only when an item was actually started, so
                        // clicks that were ignored or rejected do not push the window forward.
                        onItemClickTime = onItemClickTime2;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



}
