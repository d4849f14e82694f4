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
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;
import cn.sylato.mv.data.busevent.PlayerEventVideoListEmpty;
import cn.sylato.player.activity.PlaybackTFActivity;
import cn.sylato.player.bean.TFCalendarR;
import cn.sylato.util.DateUtil;
import cn.sylato.util.StringUtils;
import com.haibin.calendarview.Calendar;
import com.sylato.IOTC.Packet;
import java.io.File;
import java.util.Collections;
import java.util.Map;
import cn.sylato.manager.TFCardDataChannelDownloadingManager;
import com.cysatec.deviceHandle.pipeline.UBIAMediaPlayerPipeline;
import cn.sylato.mv.data.busevent.PlayerEventClientStatusCB;
import cn.sylato.mv.data.busevent.PlayerEventDataChannelStopDownload;
import cn.sylato.mv.data.busevent.PlayerEventFrameState;
import cn.sylato.mv.data.busevent.PlayerEventStopRecord;
import cn.sylato.player.util.ReportUtils;
import com.cysatec.interfaceManager.IOCtrlCallbackInterface_Manager;
import com.cysatec.manager.DeviceManagerment;
import android.graphics.Bitmap;
import cn.sylato.mv.data.busevent.PlayerEventChangeCH;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.os.Bundle;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.util.LogDecoderUtils;
import com.cysatec.deviceHandle.SplitMp4Manager;
import com.blankj.utilcode.util.ThreadUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import cn.sylato.bean.EventVideoQueue;
import com.cysatec.bean.CalendarFilterConfig;
import com.cysatec.interfaceManager.P4P_clientDownloadPercentCB_Interface_Manager;
import io.reactivex.functions.Consumer;
import android.os.Build;
import cn.sylato.util.BitmapUtil;
import cn.sylato.util.MD5Util;
import com.sylato.IOTC.AVIOCTRLDEFs;

/**
 * The fragment registers itself as the IO-control callback so device replies reach handler, and as
 * a download-percent callback for data-channel transfers. The gesture-listener methods return
 * false or do nothing, and onDel is empty.
 */
public class LiveEventListFragment extends BaseSingleFragment implements View.OnClickListener, IOCtrlCallBackInterface,
        AdapterView.OnItemClickListener, EventVideoAdapter.onSwipeListener,
        GestureDetector.OnGestureListener, P4P_clientDownloadPercentCB_Interface {
    /**
     * Class name plus identity hash, so log lines from two live instances of this fragment can be
     * told apart; the static getLogTag and accessLogTag accessors hand it to the nested callbacks
     * and to DownloadHandler.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    public View rootView;

    private static final int MAX_CONCURRENT_VIDEO_DOWNLOAD_DATA_CHANNEL = 4;
    /**
     * Static, so every instance of this fragment shares one value. On devices that support the
     * super-HD card list it chooses between the normal and the super-HD list request and decides
     * the file type given to each video row; performClickCardSuperHd flips it and onDestroyView
     * sets it back to true for the next fragment.
     */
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

    /**
     * Return code of the last downloadSdFile or beginTFDownload call. The 261 reply reads it
     * first: a stored 10000 makes that reply be skipped and resets the code to 0, so the following
     * reply is handled normally. DownloadHandler also compares it with the 10000 field before
     * arming a check.
     */
    private int retTFVideoDownload;

    private int timeUnit;

    private int retTFVideoDownload_IS_PLAYING_DOWNLOADING = 10000;      // 表示文件已经在下载中;

    private Device device;

    /**
     * Bounds in seconds of the day last asked for by getRecordEventList, or of the jump date taken
     * from the arguments; they are handed to the timeline view once the list has been built or the
     * jump is carried out.
     */
    private int mPendingStartTime, mPendingEndTime;

    /**
     * Filled in by the calendar dialog; performChooseData reads year, month and day from its solar
     * array when the choice is confirmed.
     */
    private DateBean dateBeanOnDateSelected;

    private CalendarView mCalendarView;

    private ImageView ivFilter;

    /**
     * Year and 1-based month shown in the calendar dialog, plus a day used only for logging.
     * onClick seeds them from the phone clock while mYear is still 0, and lastMonth and nextMonth
     * overwrite year and month before getEventCalendar asks for that month's bitmap.
     */
    private int mYear, mMonth, mDay;

    private String date;

    private String mDevName;

    private String mDevUID;
    /**
     * True until the first onResume finishes; only that first resume may show a list passed in
     * from the preview page without asking the device for it.
     */
    private boolean isFirstResume = true;

    /**
     * Folder for the old-channel file being finished. DownloadHandler sets it again for each
     * completed download (cache-download folder, TF cache folder or system gallery folder) before
     * writing, and the row's local path becomes this folder plus downloadFileName.
     */
    private String filePath = Environment.getExternalStorageDirectory() + "/"
            + Environment.DIRECTORY_DCIM + "/XegaPro/";

    private TextView service_tip_txt;

    /**
     * Gallery folder used for large pictures saved to the gallery: as the write target below
     * Android 11, and as the fallback when the MediaStore save fails.
     */
    private String FILE_PATH_SYSTEM_DCIM = Environment.getExternalStorageDirectory() + "/"
            + Environment.DIRECTORY_DCIM + "/XegaPro/";
    /**
     * Folder that finished gallery downloads are written to, both by DownloadHandler for videos
     * and by clientDownloadPercentCB when it copies a finished data-channel file.
     */
    private String FILE_PATH_CACHE_DOWNLOAD_DCIM = FileUtils.getCacheDownloadDCIMDir(UbiaApplication.context);
    /**
     * Folder for files fetched into the cache for playback rather than saved to the gallery.
     */
    private String FILE_PATH_CACHE_TF = FileUtils.getCacheTFDir(UbiaApplication.context);
    public int currentplaySeq = 0;

    private long onItemClickTime;

    /**
     * Start of the shown day, in epoch seconds measured in the device's time zone. Each list
     * request spans one day from it, and the last and next day buttons move it by 86400 seconds;
     * the calendar dialog opens on it.
     */
    private long currentDeviceTimeZoneTs;

    private List<String> downloadList;

    /**
     * Name the device reported in the 261 reply. When an old-channel transfer completes,
     * DownloadHandler replaces it with the full name built by FileUtils.getFileNameByType, and the
     * file is written under that name.
     */
    private String downloadFileName;
    /**
     * One-based cursor into eventFileList for the thumbnail pass. downloadThumbnail increments it
     * before reading index pos - 1, and day, date and calendar changes reset it to 0 so the next
     * pass starts again at the first row.
     */
    private int mDownloadThumbnailPos;
    /**
     * What codes for DownloadHandler messages: CONSUME drains queued segments into the buffer and
     * finishes the file, CHECK polls until segments are queued, and PATCH asks the device again
     * for segments still missing.
     */
    private final int MSG_TF_DOWNLOAD_CONSUME = 0;
    private final int MSG_TF_DOWNLOAD_CHECK = 1;
    private final int MSG_TF_DOWNLOAD_PATCH = 2;
    private final int MAX_THUMB_PATCH_RETRY = 3;

    private DeviceDB deviceDB;
    private FileDB fileDB;
    /**
     * Read in clientDownloadPercentCB, where it must be true before a finished data-channel file
     * is copied and recorded by this fragment.
     */
    private boolean isDownloadInitiator = true;

    private SwipeRefreshLayout swipeRefreshLayout;

    private DialogUtil dialogUtil;
    Dialog mCardFullDialog;
    Dialog mFormatSdDialog;

    private ProgressDialog progressDialog;

    /**
     * Raw 8-byte event records gathered across the pages of a 257 or 1286 reply.
     * getRecordEventList replaces it with a new list for each request, so records from an earlier
     * request do not count toward the announced total.
     */
    private List<byte[]> fileByteList;


    /**
     * 设备IO回调消息处理
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages here come from IOCtrlResultCallback, which sends only non-null copies, so
            // data is set; what holds the device's IO type and picks the case. Every path returns
            // false, so the Handler then runs its own empty handleMessage as well.
            byte[] data = (byte[]) msg.obj;
            switch (msg.what) {
                case 25: {   // 开锁结果
                    // Byte 7 carries the result code; a code other than 0, 1 or 2 shows no toast
                    // at all.
                    byte result = data[7];
                    if (result == 0) {
                        Toast.makeText(getActivity(), R.string.setting_lock_open_succes, Toast.LENGTH_LONG).show();
                    }
                    if (result == 1) {
                        Toast.makeText(getActivity(), R.string.login_fail_wrong_password, Toast.LENGTH_LONG).show();
                    }
                    if (result == 2) {
                        Toast.makeText(getActivity(), R.string.setting_lock_open_fail, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                case 259: {   // 有录像的日期（按位表示）

                    // Day number counted across the whole bitmap, so the first bit read is day 1;
                    // bits beyond dayCount for the month are ignored.
                    int index = 0;
                    List<Calendar> mSchemeDate = new ArrayList<>();
                    final TFCalendarR unidetify = new TFCalendarR(data);

                    for (int i = 0; i < unidetify.bytes; i++) {
                        for (int j = 0; j < 8; j++) {
                            index++;
                            // The break leaves only the inner loop, but index keeps rising past
                            // dayCount, so every later bit is ignored as well.
                            if (index > getDayCount(LiveEventListFragment.this)) {
                                break;
                            }

                            // Bits are read most significant first: bit 7 of byte 0 is day 1 and
                            // bit 0 of byte 1 is day 16. A first byte of 0xA0, for example, marks
                            // days 1 and 3 of mYear/mMonth.
                            if (((unidetify.dataBitMap[i] >> (7 - j)) & 0x01) == 1) {
                                LogUtils.dTag(getLogTag(LiveEventListFragment.this), "getEventCalendar() resp  UBIA_IO_IPCAM_RECORD_BITMAP_RSP " + getYear(LiveEventListFragment.this) + "-" + getMonth(LiveEventListFragment.this) + "-" + index);
                                Calendar calendar = new Calendar();
                                calendar.setYear(getYear(LiveEventListFragment.this));
                                calendar.setMonth(getMonth(LiveEventListFragment.this));
                                calendar.setDay(index);
                                mSchemeDate.add(calendar);
                            }
                        }
                    }
                    //日历控件---有视频日期显示
                    DialogUtil dialogUtil = getDialogUtil(LiveEventListFragment.this);
                    // Both calendars get the same marked days: the dialog's calendar only while
                    // that dialog is showing, and mCalendarView whenever it has been set.
                    if (dialogUtil != null) {
                        Dialog popUpWindow = dialogUtil.calendarDialog;
                        if (popUpWindow != null && popUpWindow.isShowing()) {
                            CalendarView calendarView = getDialogUtil(LiveEventListFragment.this).getCalendarView();
                            if (calendarView != null) {
                                calendarView.setSchemeDate(mSchemeDate);
                            }
                        }
                    }
                    CalendarView calendarView2 = getCalendarView2(LiveEventListFragment.this);
                    if (calendarView2 != null) {
                        calendarView2.setSchemeDate(mSchemeDate);
                    }
                    break;
                }
                case 257:
                case 1286: {   // 卡录像事件列表
                    // A page of the list has arrived, so anything queued on eventHandler, whose
                    // message 1 would show the empty-day state, is dropped.
                    getEventHandler(LiveEventListFragment.this).removeCallbacksAndMessages(null);
                    // Page header: bytes 0-3 channel, bytes 4 and 5 logged only, byte 6 index,
                    // byte 7 number of records in this page, bytes 8-9 little-endian total;
                    // records start at byte 12, 8 bytes each.
                    byte[] channel = new byte[4];
                    System.arraycopy(data, 0, channel, 0, 4);
                    LogUtils.eTag(getLogTag(LiveEventListFragment.this), "getRecordEventList() resp  channel：" + Packet.byteArrayToInt_Little(channel));

                    LogUtils.eTag(getLogTag(LiveEventListFragment.this), "getRecordEventList() resp  IO：" + String.format("%2x", data[4] & 0xff));

                    LogUtils.eTag(getLogTag(LiveEventListFragment.this), "getRecordEventList() resp  index：" + String.format("%2x", data[5] & 0xff));

                    byte index = data[6];
                    byte count = data[7];

                    LogUtils.eTag(getLogTag(LiveEventListFragment.this), "getRecordEventList() resp  count：" + count);

                    byte[] total = new byte[2];
                    System.arraycopy(data, 8, total, 0, 2);

                    LogUtils.eTag(getLogTag(LiveEventListFragment.this), "getRecordEventList() resp  total：" + Packet.byteArrayToInt_Little(total));

                    byte[] content = new byte[data.length - 12];
                    System.arraycopy(data, 12, content, 0, content.length);

                    // Each record is copied on its own; if the page is shorter than its count
                    // promises, the failing copy is caught and only that record is lost while the
                    // loop goes on.
                    for (int i = 0; i < count; i++) {
                        try {
                            byte[] file = new byte[8];
                            System.arraycopy(content, i * 8, file, 0, file.length);
                            getFileByteList(LiveEventListFragment.this).add(file);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    LogUtils.dTag(getLogTag(LiveEventListFragment.this), "getRecordEventList() resp  fileByteList:" + getFileByteList(LiveEventListFragment.this).size());

                    // The rows are built only when the collected records match the announced
                    // total. With a total of 45 sent as pages of 20, 20 and 5, building starts
                    // after the third page; if a page never arrives the count stays short and
                    // nothing is built.
                    if (getFileByteList(LiveEventListFragment.this).size() == Packet.byteArrayToInt_Little(total)) {
                        // Building runs on a plain thread because it lists the gallery folder and
                        // queries FileDB; the switch between the empty and the filled view is
                        // posted back to handler.
                        new Thread() {
                            public void run() {
                                long startTime = System.currentTimeMillis();
                                File folder = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/XegaPro");
                                File[] allFiles = folder.listFiles();

                                List<String> fileNameListSystemDCIM = new ArrayList<>();
                                if (allFiles != null) {
                                    for (File file : allFiles) {
                                        // 只保留卡视频和卡图片的下载文件，排除已删除的和后视的文件
                                        if ((file.getName().contains("SDCARDVIDEODOWNLOAD") || file.getName().contains("SDCARDPICODOWNLOAD"))
                                                && !file.getName().contains("trashed") && !file.getName().contains("rear")) {
                                            fileNameListSystemDCIM.add(file.getName());
                                        }
                                    }
                                }

                                // Record layout: bytes 0-3 start time in seconds (little-endian),
                                // bytes 4-5 length, byte 6 event byte whose top bit sets the
                                // click-toast flag and whose low 7 bits give the event type, byte
                                // 7 status.
                                for (int i = 0; i < getFileByteList(LiveEventListFragment.this).size(); i++) {
                                    byte[] fileByte = (byte[]) getFileByteList(LiveEventListFragment.this).get(i);
                                    byte[] stTime = new byte[4];
                                    byte[] length = new byte[2];
                                    System.arraycopy(fileByte, 0, stTime, 0, stTime.length);// 开始时间
                                    System.arraycopy(fileByte, 4, length, 0, length.length);// 文件长度
                                    int stEvent = Packet.byteArrayToInt_Little(stTime);
                                    int len = Packet.byteArrayToInt_Little(length);

                                    EventResult eventResult = new EventResult();
                                    eventResult.setStTime(stEvent);
                                    eventResult.setDevName(getDevName(LiveEventListFragment.this));
                                    // Display time and thumbnail name both come from the start
                                    // time in milliseconds; the offset passed is timeDiff plus
                                    // 3600 seconds when enableDST is 1.
                                    long currentTime = eventResult.getStTime() * 1000L;
                                    Device device = getDevice(LiveEventListFragment.this);
                                    eventResult.setDisplayTime(DateUtil.formatToDeviceTimeZoneHHmm(getActivity(), currentTime, device.deviceInfo.timeDiff + device.deviceInfo.enableDST * 3600, device.advancedSettings.timeFormat));
                                    eventResult.setThumbnailName(DateUtil.formatToEventFileName(currentTime) + ".jpg.txt");
                                    eventResult.setLength(len);
                                    // A length of 0xffff marks a large picture; any other length
                                    // is a video, typed super-HD only when the device supports it
                                    // and the super-HD list is selected.
                                    if (eventResult.getLength() == 0xffff) {
                                        eventResult.setFileType(EventResult.FILE_TYPE_BIG_PICTURE);
                                    } else {
                                        if (DeviceUtil.isAOVInCarApModeSupportSuperHd(getDevice(LiveEventListFragment.this).deviceInfo) && sEventFileListIsSuperHd) {
                                            eventResult.setFileType(EventResult.FILE_TYPE_VIDEO_SUPER_HD);
                                        } else {
                                            eventResult.setFileType(EventResult.FILE_TYPE_VIDEO);
                                        }
                                    }
                                    com.blankj.utilcode.util.LogUtils.dTag(getLogTag(LiveEventListFragment.this), "获取到卡视频列表 setFileType() fileType=" + eventResult.getFileType() + " displayTime=" + eventResult.getDisplayTime());

                                    if ((fileByte[6] & 0x80) == 0x80) {
                                        eventResult.setIsNeedDrivingCarModeClickToast(true);
                                    } else {
                                        eventResult.setIsNeedDrivingCarModeClickToast(false);
                                    }

                                    // Type and status are kept as two-character hex text, so a
                                    // type of 3 becomes " 3" with a leading space; filterList
                                    // strips spaces before it compares.
                                    eventResult.setEventType(String.format("%2x", fileByte[6] & 0x7f));
                                    eventResult.setStatus(String.format("%2x", fileByte[7] & 0xff));
                                    eventResult.setSrcEvent(fileByte[6]);
                                    eventResult.setSrcStatus(fileByte[7]);
                                    getEventFileList(LiveEventListFragment.this).add(eventResult);

                                }
                                // 从文件库中按开始时间查出已下载文件的路径
                                if (getDevice(LiveEventListFragment.this).deviceInfo.downloadSd == 1) {
                                    // Rows are matched to downloaded files only on devices with
                                    // downloadSd set to 1; elsewhere no row gets a local path or a
                                    // saved flag here.
                                    List<String> stTimeList = new ArrayList<>();
                                    List<Map> fileListDownloadDCIM = new ArrayList<>();
                                    for (int i = 0; i < getEventFileList(LiveEventListFragment.this).size(); i++) {
                                        stTimeList.add("" + ((EventResult) getEventFileList(LiveEventListFragment.this).get(i)).getStTime());

                                        // Start times go to FileDB in batches: one query when i
                                        // reaches 200, 400 and so on, and one at the last index.
                                        // With 450 events the three queries carry 201, 200 and 49
                                        // times, each returning a map from start time to path.
                                        if (i != 0 && i % 200 == 0) {
                                            LogUtils.dTag(getLogTag(LiveEventListFragment.this), "getRecordEventList() resp  getFileList stTimeList.size()=" + stTimeList.size());
                                            fileListDownloadDCIM.add(getFileDB(LiveEventListFragment.this).getFileList(stTimeList));
                                            stTimeList.clear();
                                        } else if (getEventFileList(LiveEventListFragment.this).size() - 1 == i) {
                                            LogUtils.dTag(getLogTag(LiveEventListFragment.this), "getRecordEventList() resp  getFileList stTimeList.size()=" + stTimeList.size());
                                            fileListDownloadDCIM.add(getFileDB(LiveEventListFragment.this).getFileList(stTimeList));
                                        }
                                    }
                                    // Each row takes the first non-empty path found across the
                                    // batch maps, looked up by its start time as text.
                                    for (EventResult event : (List<EventResult>) getEventFileList(LiveEventListFragment.this)) {
                                        String downloadDCIMAbsolutePath = null;
                                        for (Map map : fileListDownloadDCIM) {
                                            downloadDCIMAbsolutePath = (String) map.get("" + event.getStTime());
                                            if (!TextUtils.isEmpty(downloadDCIMAbsolutePath)) {
                                                break;
                                            }
                                        }
                                        LogUtils.dTag(getLogTag(LiveEventListFragment.this), "downloadDCIMAbsolutePath = " + downloadDCIMAbsolutePath);
                                        String fileSuffix;
                                        if (event.getFileType() == EventResult.FILE_TYPE_BIG_PICTURE) {
                                            fileSuffix = "jpg";  // 大图
                                        } else {
                                            fileSuffix = "mp4";
                                        }
                                        // A recorded path counts only if its suffix fits the row,
                                        // jpg for large pictures and mp4 otherwise; it is then
                                        // compared by file name with the gallery files listed at
                                        // the start of this thread.
                                        if (!TextUtils.isEmpty(downloadDCIMAbsolutePath) && downloadDCIMAbsolutePath.endsWith(fileSuffix)) {
                                            // 比较系统相册中的文件名与已下载文件的文件名
                                            for (String fileNameSystemDCIM : fileNameListSystemDCIM) {
                                                String downloadDCIMFileName = new File(downloadDCIMAbsolutePath).getName();
                                                com.blankj.utilcode.util.LogUtils.dTag(getLogTag(LiveEventListFragment.this), "check  1 fileNameSystemDCIM=" + fileNameSystemDCIM + " downloadDCIMFileName=" + downloadDCIMFileName);
                                                // With the track suffix gone, a gallery copy whose
                                                // name carries _track2 still matches the single name
                                                // recorded in FileDB.
                                                fileNameSystemDCIM = fileNameSystemDCIM.replaceAll("_track[123]", "");  // 移除 _track1 ~ _track3
                                                com.blankj.utilcode.util.LogUtils.dTag(getLogTag(LiveEventListFragment.this), "check  2 fileNameSystemDCIM=" + fileNameSystemDCIM + " downloadDCIMFileName=" + downloadDCIMFileName);
                                                if (fileNameSystemDCIM.equals(downloadDCIMFileName)) {
                                                    // 文件名相同时，还需要检查下载的设备名称字段
                                                    String downloadDCIMDeviceName = FileUtils.getFileFieldByIndex(downloadDCIMAbsolutePath, 9);   // 下载的设备名称
                                                    com.blankj.utilcode.util.LogUtils.dTag(getLogTag(LiveEventListFragment.this), "check  equals fileNameSystemDCIM=" + fileNameSystemDCIM + " downloadDCIMFileName=" + downloadDCIMFileName + " downloadDCIMDeviceName=" + downloadDCIMDeviceName);
                                                    if (event.getFileType() == EventResult.FILE_TYPE_VIDEO_SUPER_HD && !StringUtils.isEmpty(downloadDCIMDeviceName) && downloadDCIMDeviceName.contains("SuperHD")) { // 超清卡视频，在系统相册和fileDB中路径相同，设保存状态true
                                                        com.blankj.utilcode.util.LogUtils.dTag(getLogTag(LiveEventListFragment.this), "check  equals 超清卡视频，在系统相册和fileDB中路径相同 setExistSystemDCIM(true) fileNameSystemDCIM=" + fileNameSystemDCIM + " downloadDCIMFileName=" + downloadDCIMFileName);
                                                        event.setExistSystemDCIM(true);
                                                    } else if (event.getFileType() == EventResult.FILE_TYPE_VIDEO && !StringUtils.isEmpty(downloadDCIMDeviceName) && !downloadDCIMDeviceName.contains("SuperHD")) { // 普通卡视频，在系统相册和fileDB中路径相同，设保存状态true
                                                        com.blankj.utilcode.util.LogUtils.dTag(getLogTag(LiveEventListFragment.this), "check  equals 普通卡视频，在系统相册和fileDB中路径相同 setExistSystemDCIM(true) fileNameSystemDCIM=" + fileNameSystemDCIM + " downloadDCIMFileName=" + downloadDCIMFileName);
                                                        event.setExistSystemDCIM(true);
                                                    } else if (event.getFileType() == EventResult.FILE_TYPE_BIG_PICTURE) { // 大图，在系统相册和fileDB中路径相同，设保存状态true
                                                        com.blankj.utilcode.util.LogUtils.dTag(getLogTag(LiveEventListFragment.this), "check  equals 卡大图，在系统相册和fileDB中路径相同 setExistSystemDCIM(true) fileNameSystemDCIM=" + fileNameSystemDCIM + " downloadDCIMFileName=" + downloadDCIMFileName);
                                                        event.setExistSystemDCIM(true);
                                                    }
                                                    // The scan stops at the first name match, whether or
                                                    // not the type and device-name check set the saved
                                                    // flag.
                                                    break;
                                                }
                                            }
                                        } else {
                                            // A missing path or one with the wrong suffix clears
                                            // the saved flag.
                                            event.setExistSystemDCIM(false);
                                        }
                                        // The path is stored even when no gallery copy matched, so
                                        // downloadFile can still play the row from it if that file
                                        // exists.
                                        event.setFileLocalPath(downloadDCIMAbsolutePath);
                                    }
                                }
                                try {
                                    // The rows are reversed from the order the records arrived in,
                                    // before the snapshot below is taken, so both lists share that
                                    // order.
                                    Collections.reverse(getEventFileList(LiveEventListFragment.this));
                                    // A separate snapshot, so later changes to eventFileList do
                                    // not alter the list given to the timeline view and to the
                                    // AP-mode jump in onItemClick.
                                    setOriginEventFileList(LiveEventListFragment.this, getEventFileList(LiveEventListFragment.this) != null ? new ArrayList<>(getEventFileList(LiveEventListFragment.this)) : new ArrayList<>());
                                    if (DeviceUtil.isTimeline(getDevice(LiveEventListFragment.this).deviceInfo) && getActivity() instanceof PlaybackTFActivity) {
                                        ((PlaybackTFActivity) getActivity()).updateTimelineViewEventList(getPendingStartTime(LiveEventListFragment.this), getPendingEndTime(LiveEventListFragment.this), getEventFileList(LiveEventListFragment.this), 0);
                                    }
                                    // The thumbnail pass starts from this thread; DownloadHandler
                                    // binds to the main looper, so its messages are still handled
                                    // on the UI thread.
                                    startThumbnailDownload(LiveEventListFragment.this);
                                    long endTime = System.currentTimeMillis();
                                    LogUtils.dTag(getLogTag(LiveEventListFragment.this), "getRecordEventList() costTime=" + (endTime - startTime));
                                    // The view switch waits 1000 ms on handler and is dropped if
                                    // the fragment is no longer active by then.
                                    getHandler(LiveEventListFragment.this).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            LogUtils.dTag(getLogTag(LiveEventListFragment.this), "getRecordEventList() resp  isOnActive=" + isOnActive);
                                            if (!isOnActive) {
                                                return;
                                            }
                                            // 列表是空的
                                            if (getEventFileList(LiveEventListFragment.this).size() == 0) {
                                                // Empty list: an unformatted card shows the format
                                                // hint; a full card shows the full-card panel only
                                                // when the shown day is today, with the format
                                                // button wired only for the owner; any other case
                                                // shows the no-video text.
                                                if (getDevice(LiveEventListFragment.this).deviceInfo.no_format == 1) {
                                                    getVideoTipTxt(LiveEventListFragment.this).setText(R.string.cloud_tf_card_no_format_in_list);
                                                    getVideoTipImg(LiveEventListFragment.this).setBackgroundResource(R.drawable.file_format);
                                                    rootView.findViewById(R.id.video_empty_ll).setVisibility(View.VISIBLE);
                                                } else {
                                                    if (getDevice(LiveEventListFragment.this).deviceInfo.sd_is_full == 1) {
                                                        long todayStartTime = DateUtil.getTodayStartTimeOfDeviceTimeZone(System.currentTimeMillis(), getDevice(LiveEventListFragment.this).deviceInfo.timeDiff + getDevice(LiveEventListFragment.this).deviceInfo.enableDST * 3600);
                                                        if (todayStartTime == getCurrentDeviceTimeZoneTs(LiveEventListFragment.this)) {
                                                            rootView.findViewById(R.id.card_full_ll).setVisibility(View.VISIBLE);
                                                            if (getDevice(LiveEventListFragment.this).deviceInfo.owner == 1) {
                                                                rootView.findViewById(R.id.tv_format).setOnClickListener(LiveEventListFragment.this);
                                                            } else {
                                                                rootView.findViewById(R.id.tv_format).setVisibility(View.GONE);
                                                            }
                                                        } else {
                                                            rootView.findViewById(R.id.card_full_ll).setVisibility(View.GONE);
                                                            getVideoTipTxt(LiveEventListFragment.this).setText(R.string.player_event_empty);
                                                            com.blankj.utilcode.util.LogUtils.dTag(getLogTag(LiveEventListFragment.this), "显示今天无视频 4");
                                                            rootView.findViewById(R.id.video_empty_ll).setVisibility(View.VISIBLE);
                                                        }

                                                    } else {
                                                        rootView.findViewById(R.id.card_full_ll).setVisibility(View.GONE);
                                                        getVideoTipTxt(LiveEventListFragment.this).setText(R.string.player_event_empty);
                                                        com.blankj.utilcode.util.LogUtils.dTag(getLogTag(LiveEventListFragment.this), "显示今天无视频 4");
                                                        rootView.findViewById(R.id.video_empty_ll).setVisibility(View.VISIBLE);
                                                    }

                                                }
                                                getProgressBar(LiveEventListFragment.this).setVisibility(View.GONE);
                                                getVideoList(LiveEventListFragment.this).setVisibility(View.GONE);
                                                RxBus.getDefault().post(new PlayerEventVideoListEmpty(false));
                                            } else {            // 列表是有数据的，去取缩略图
                                                // With rows present, the full-card panel is hidden
                                                // and cached thumbnails are read from DeviceDB
                                                // before the list becomes visible.
                                                if (getDevice(LiveEventListFragment.this).deviceInfo.sd_is_full == 1) {
                                                    rootView.findViewById(R.id.card_full_ll).setVisibility(View.GONE);
                                                }
                                                LogUtils.dTag(getLogTag(LiveEventListFragment.this), "getRecordEventList() resp  取到卡列表数据，去取DB缩略图");
                                                runShowExistImg(LiveEventListFragment.this);
                                            }
                                        }
                                    }, 1000);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                super.run();
                            }
                        }.start();
                    }

                    break;
                }

                // Reply to the getAdvancedSettings call sent with each list request; the card
                // capacity is read as a little-endian int at byte 40.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_RESP: {   // 高级设置，取卡容量
                    int totalSize = Packet.byteArrayToInt_Little(data, 40);
                    LogUtils.dTag(getLogTag(LiveEventListFragment.this), "IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_RESP 取到卡容量 totalSize=" + totalSize);
                    // Only a capacity of zero or less changes the view: it cancels eventHandler
                    // and shows the no-card state when TfCardIn is 1, otherwise the empty-day
                    // state.
                    if (totalSize <= 0) {
                        // 根据DeviceInfo中TfCardIn判断，是否有卡
                        getEventHandler(LiveEventListFragment.this).removeCallbacksAndMessages(null);
                        if (getDevice(LiveEventListFragment.this).deviceInfo.TfCardIn == 1) {
                            getVideoTipTxt(LiveEventListFragment.this).setText(R.string.cloud_tf_card_without);
                            com.blankj.utilcode.util.LogUtils.dTag(getLogTag(LiveEventListFragment.this), "显示 无卡 2");
                            getVideoTipImg(LiveEventListFragment.this).setBackgroundResource(R.drawable.file_nocard);
                            rootView.findViewById(R.id.video_empty_ll).setVisibility(View.VISIBLE);
                            getVideoList(LiveEventListFragment.this).setVisibility(View.GONE);
                            RxBus.getDefault().post(new PlayerEventVideoListEmpty(false));
                            getProgressBar(LiveEventListFragment.this).setVisibility(View.GONE);
                        } else {   // 有卡，但没有取到录像
                            getVideoTipTxt(LiveEventListFragment.this).setText(R.string.player_event_empty);
                            com.blankj.utilcode.util.LogUtils.dTag(getLogTag(LiveEventListFragment.this), "显示今天无视频 3");
                            rootView.findViewById(R.id.video_empty_ll).setVisibility(View.VISIBLE);
                            getVideoList(LiveEventListFragment.this).setVisibility(View.GONE);
                            RxBus.getDefault().post(new PlayerEventVideoListEmpty(false));
                            getProgressBar(LiveEventListFragment.this).setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                case 897: {   // 格式化卡的回调
                    // Only a reply whose byte 5 is 100 is handled; any other reply leaves the card
                    // flags and the wait dialog as they are.
                    if (data != null && data[5] == 100) {
                        try {
                            // Resetting these flags locally lets the next getRecordEventList take
                            // the request path instead of the no-card or unformatted branch.
                            getDevice(LiveEventListFragment.this).deviceInfo.TfCardIn = 2;  // 插卡 2 ；无卡1
                            getDevice(LiveEventListFragment.this).deviceInfo.sd_is_full = 0;  // 还原sd_is_full
                            getDevice(LiveEventListFragment.this).deviceInfo.no_format = 0;  // 还原no_format
                            String device_format_succes = getString(R.string.player_format_successfully);
                            CommToastUtil.showToast(LiveEventListFragment.this.getContext(), device_format_succes, 2);
                            getVideoTipTxt(LiveEventListFragment.this).setText(R.string.player_event_empty);
                            com.blankj.utilcode.util.LogUtils.dTag(getLogTag(LiveEventListFragment.this), "显示今天无视频 5");
                            rootView.findViewById(R.id.no_service_ll).setVisibility(View.GONE);
                            rootView.findViewById(R.id.card_full_ll).setVisibility(View.GONE);
                            rootView.findViewById(R.id.video_empty_ll).setVisibility(View.VISIBLE);
                            RxBus.getDefault().post(new PlayerEventVideoListEmpty(false));
                            dismissWaitDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                }
                // Segment header: bytes 5-6 reference time, byte 10 file type, bytes 14-15 event
                // index, bytes 16-19 offset of this segment in the file, bytes 20-23 its size; the
                // payload starts at byte 24.
                case 263: {   // 文件分段数据

                    try {
                        short stTime = Packet.byteArrayToShort_Little(data, 5);//参考时间 16bit
                        byte fileType = data[10];
                        // Segments of FILE_TYPE_8MP_PIC are not handled by this list and are
                        // dropped.
                        if (fileType == EventResult.FILE_TYPE_8MP_PIC) {
                            return false;
                        }
                        // Each new segment cancels a pending thumbnail consume. For thumbnails it
                        // is set again below, so the consume runs downloadTimeOut ms after the
                        // last segment arrives; for videos and pictures it stays cancelled.
                        if (mThumbDownloadHandler != null && mThumbDownloadHandler.hasMessages(MSG_TF_DOWNLOAD_CONSUME)) {
                            com.blankj.utilcode.util.LogUtils.dTag(getLogTag(LiveEventListFragment.this), "remove MSG_TF_DOWNLOAD_CONSUME callFrom " + "\"" + "handleMessage() case UBIA_IO_VIDEO_FILE_DATA_RSP" + "\"");
                            mThumbDownloadHandler.removeMessages(MSG_TF_DOWNLOAD_CONSUME);
                        }
                        short eventIndex = Packet.byteArrayToShort_Little(data, 14);
                        int fileOffset = Packet.byteArrayToInt_Little(data, 16);
                        int fileSize = Packet.byteArrayToInt_Little(data, 20);
                        EventResult event = new EventResult();
                        event.setStTime(stTime);
                        event.setIndex(eventIndex);
                        event.setOffset(fileOffset);
                        event.setFileType(fileType);

                        com.blankj.utilcode.util.LogUtils.dTag(getLogTag(LiveEventListFragment.this), "getVideoFileData() resp()  UBIA_IO_VIDEO_FILE_DATA_RSP 生产数据到， "
                                + " fileType = " + fileType
                                + " time=" + DateUtil.formatToEventDateStyle(stTime));
                        event.setSize(fileSize);
                        event.setData(data);
                        String tag = "";
                        if (fileType == EventResult.FILE_TYPE_THUMBNAIL) {
                            tag = "缩略图";
                        } else if (fileType == EventResult.FILE_TYPE_VIDEO) {
                            tag = "视频";
                        } else if (fileType == EventResult.FILE_TYPE_BIG_PICTURE) {
                            tag = "大图";
                        } else if (fileType == EventResult.FILE_TYPE_VIDEO_SUPER_HD) {
                            tag = "超清视频";
                        } else {
                            tag = "未知";
                        }
                        LogUtils.dTag(getLogTag(LiveEventListFragment.this), "getVideoFileData() resp()  UBIA_IO_VIDEO_FILE_DATA_RSP 下载" + tag + "中  ，生产数据到 downloadDates 队列中，  size=" + fileSize + " fileType = " + fileType);

                        // Video and picture segments mark the video handler busy and the thumbnail
                        // handler idle, so downloadThumbnail holds off while the file is coming
                        // in.
                        if (fileType == EventResult.FILE_TYPE_VIDEO || fileType == EventResult.FILE_TYPE_VIDEO_SUPER_HD || fileType == EventResult.FILE_TYPE_BIG_PICTURE) {
                            if (mVideoPicDownloadHandler != null) {
                                mVideoPicDownloadHandler.active = true;
                                if (mThumbDownloadHandler != null) {
                                    mThumbDownloadHandler.active = false;
                                }
                                // The copy here fills the buffer at once; the queued event still
                                // lets CONSUME remove the offset from segmentOffsetList, which is
                                // how completion is detected.
                                System.arraycopy(data, 24, mVideoPicDownloadHandler.buffer, fileOffset, fileSize);
                                mVideoPicDownloadHandler.downloadQueue.addLast(event);

                                mVideoPicDownloadHandler.progress += fileSize;
                                // Progress is bytes received over fileSize as a whole percent,
                                // e.g. 600000 of 2400000 bytes gives 25.
                                int progress = (int) ((mVideoPicDownloadHandler.progress / (double) mVideoPicDownloadHandler.fileSize) * 100);
                                LogUtils.dTag(getLogTag(LiveEventListFragment.this), "getVideoFileData()() resp  UBIA_IO_VIDEO_FILE_DATA_RSP 下载" + tag + "中 progress=" + progress + " downloadLen=" + mVideoPicDownloadHandler.progress + " downloadSegmentTotal=" + mVideoPicDownloadHandler.downloadSegmentTotal + " size=" + fileSize);
                                Object[] object = new Object[1];
                                object[0] = progress + "/" + mVideoPicDownloadHandler.fileSize + "/" + fileOffset + "--bigSegmentCount=" + mVideoPicDownloadHandler.bigSegmentCount + ",list = " + mVideoPicDownloadHandler.segmentOffsetList.size();
                                LogUtils.dTag(getLogTag(LiveEventListFragment.this), object);

                                if (getVideoProgressView(LiveEventListFragment.this) != null) {
                                    // The row is redrawn only when the percent is a multiple of
                                    // 10, and the same value can be reported by several segments
                                    // in a row; pull-to-refresh is disabled while this runs.
                                    if (progress % 10 == 0) {  // 每10%更新一次进度
                                        LogUtils.dTag(getLogTag(LiveEventListFragment.this), "getVideoFileData() resp  UBIA_IO_VIDEO_FILE_DATA_RSP 下载" + " fileType = " + fileType + " 中 更新进度：" + progress);
                                        getVideoProgressView(LiveEventListFragment.this).setDownloadProgress(mVideoPicDownloadHandler.position, progress, false);
                                        getSwipeRefreshLayout(LiveEventListFragment.this).setEnabled(false);
                                        if (progress == 100 && mVideoPicDownloadHandler != null) {  // 100% 立即去消费， 不要delay 。
                                            LogUtils.dTag(getLogTag(LiveEventListFragment.this), "直接 发消息 MSG_TF_DOWNLOAD_CONSUME callFrom " + "\"" + "下载进度100，立即去消费，不要delay" + "\"");
                                            mVideoPicDownloadHandler.removeMessages(MSG_TF_DOWNLOAD_CONSUME);
                                            mVideoPicDownloadHandler.sendEmptyMessage(MSG_TF_DOWNLOAD_CONSUME);
                                        }
                                    }
                                }
                            }
                        } else {        // 缩略图
                            LogUtils.dTag(getLogTag(LiveEventListFragment.this), "getVideoFileData() resp  UBIA_IO_VIDEO_FILE_DATA_RSP 下载缩略图中 size=" + fileSize);
                            // Thumbnail segments are only queued here; the delayed CONSUME copies
                            // them once no further segment has arrived for downloadTimeOut ms.
                            mThumbDownloadHandler.active = true;
                            mThumbDownloadHandler.downloadQueue.addLast(event);
                            com.blankj.utilcode.util.LogUtils.dTag(getLogTag(LiveEventListFragment.this), "delay5秒 发消息 MSG_TF_DOWNLOAD_CONSUME callFrom " + "\"" + "handleMessage() case UBIA_IO_VIDEO_FILE_DATA_RSP 下载缩略图中" + "\"");
                            mThumbDownloadHandler.sendEmptyMessageDelayed(MSG_TF_DOWNLOAD_CONSUME, downloadTimeOut);
                        }
                    } catch (Exception e) {
                        // Any failure while parsing or copying marks both transfers inactive, so
                        // the busy checks no longer block new actions.
                        if (mThumbDownloadHandler != null) {
                            mThumbDownloadHandler.active = false;
                        }
                        if (mVideoPicDownloadHandler != null) {
                            mVideoPicDownloadHandler.active = false;
                        }
                        com.blankj.utilcode.util.LogUtils.dTag(getLogTag(LiveEventListFragment.this), "getVideoFileData()() resp  UBIA_IO_VIDEO_FILE_DATA_RSP 下载视频或图片或缩略图出错 " + "e=" + e.getMessage());
                    }
                    break;
                }
                // Reply to downloadSdFile that announces a file before its segments: size at byte
                // 8, name length at byte 6, verify type at byte 7, a 16-byte digest from byte 12,
                // the name from byte 28.
                case 261: {   // 下载文件的应答
                    LogUtils.dTag(getLogTag(LiveEventListFragment.this), "downloadSdFile() resp  " + "UBIA_IO_DOWNLOAD_VIDEO_FILE_RESP retTFVideoDownload=" + getRetTFVideoDownload(LiveEventListFragment.this));
                    if (getRetTFVideoDownload(LiveEventListFragment.this) == 10000) {  // 10000 表示文件已经在下载中
                        setRetTFVideoDownload(LiveEventListFragment.this, 0);
                        return false;
                    }


                    final int fileSize = Packet.byteArrayToInt_Little(data, 8);
                    // A negative size ends the reply here without touching either handler.
                    if (fileSize < 0) {
                        com.blankj.utilcode.util.LogUtils.eTag(getLogTag(LiveEventListFragment.this), "downloadSdFile() resp  " + "UBIA_IO_DOWNLOAD_VIDEO_FILE_RESP invalid fileSize=" + fileSize);
                        return false;
                    }
                    byte pathLen = data[5];
                    byte nameLen = data[6];// 文件名字长度
                    setIsMd5OrCrc(LiveEventListFragment.this, data[7]);
                    // The name buffer holds 32 bytes; a longer name length makes the copy throw,
                    // and the catch below drops the reply.
                    byte[] fpublicKey = new byte[16];
                    byte[] fileName = new byte[32]; // 支持存放的文件名长度
                    int Offset = Packet.byteArrayToInt_Little(data, 44);
                    short SegmentSize = Packet.byteArrayToShort_Little(data, 48);
                    byte connectType = data[50];
                    byte currentSegment = data[51];
                    try {
                        System.arraycopy(data, 12, fpublicKey, 0, fpublicKey.length);
                        System.arraycopy(data, 28, fileName, 0, nameLen);// 这里就获取了，文件名
                        // The digest is kept as hex text with spaces removed; DownloadHandler
                        // compares it with the finished file according to the verify type.
                        setFromMd5OrCrc(LiveEventListFragment.this, StringUtils.getHex(fpublicKey, fpublicKey.length));
                        String fromMd5OrCrc = getFromMd5OrCrc(LiveEventListFragment.this);
                        if (fromMd5OrCrc != null) {
                            setFromMd5OrCrc(LiveEventListFragment.this, fromMd5OrCrc.replace(" ", ""));
                        }
                    } catch (Exception e) {
                        com.blankj.utilcode.util.LogUtils.eTag(getLogTag(LiveEventListFragment.this), "downloadSdFile() resp  " + "UBIA_IO_DOWNLOAD_VIDEO_FILE_RESP download Exception!!!!" + e.getMessage());
                        return false;
                    }

                    setDownloadFileName(LiveEventListFragment.this, StringUtils.getStringFromByte(fileName));
                    LogUtils.dTag(getLogTag(LiveEventListFragment.this), "downloadSdFile() resp  " + "UBIA_IO_DOWNLOAD_VIDEO_FILE_RESP 下载文件名 downloadFileName=" + getDownloadFileName(LiveEventListFragment.this)
                            + " fromFileSize=" + fileSize
                            + " isMd5OrCrc=" + getIsMd5OrCrc(LiveEventListFragment.this)
                            + " fromMd5OrCrc=" + getFromMd5OrCrc(LiveEventListFragment.this));

                    // Any name not ending in mp4 is taken as a thumbnail, unless the video handler
                    // is waiting for a large picture.
                    if (!getDownloadFileName(LiveEventListFragment.this).endsWith("mp4")
                            && (mVideoPicDownloadHandler == null || mVideoPicDownloadHandler.fileType != EventResult.FILE_TYPE_BIG_PICTURE)) {
                        // 缩略图
                        if (mThumbDownloadHandler != null) {
                            mThumbDownloadHandler.buffer = new byte[fileSize];
                            // Segment count is fileSize / 1200 rounded up: 2500 bytes gives 3
                            // segments at offsets 0, 1200 and 2400, all listed as still missing.
                            mThumbDownloadHandler.downloadSegmentTotal = (fileSize + 1199) / 1200;
                            mThumbDownloadHandler.segmentOffsetList = new ArrayList<>();
                            mThumbDownloadHandler.fileSize = fileSize;
                            for (int i = 0; i < mThumbDownloadHandler.downloadSegmentTotal; i++) {   // 把开始的位置存入列表中
                                mThumbDownloadHandler.segmentOffsetList.add(i * 1200);
                            }
                            // The first data request asks for every segment from offset 0 over
                            // fileSize bytes, posted on the thumbnail handler's looper.
                            if (fileSize != 0) {
                                //启动下载段
                                mThumbDownloadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        getDevice(LiveEventListFragment.this).advancedSettings.getVideoFileData(EventResult.FILE_TYPE_THUMBNAIL, mThumbDownloadHandler.downloadStTime, mThumbDownloadHandler.downloadSegmentTotal, 0, fileSize, 0, mThumbDownloadHandler.chunkBuffer);
                                    }
                                });
                                return false;
                            }
                            // 空文件
                            if (mVideoPicDownloadHandler != null && mVideoPicDownloadHandler.finished) {
                                // A zero-byte thumbnail means nothing to fetch. If a video or
                                // picture was deferred behind the thumbnail (finished set to
                                // true), that download is started now instead of the next
                                // thumbnail.
                                EventResult event = (EventResult) getEventFileList(LiveEventListFragment.this).get(mVideoPicDownloadHandler.position);
                                String tag = "";
                                if (event.getFileType() == EventResult.FILE_TYPE_BIG_PICTURE) {
                                    tag = "大图";
                                } else {
                                    tag = "视频";
                                }
                                LogUtils.dTag(getLogTag(LiveEventListFragment.this), "downloadSdFile() resp  " + "UBIA_IO_DOWNLOAD_VIDEO_FILE_RESP 空文件，有" + tag + "待下载就优先下载" + tag + "   " + "真正调用 -> advancedSettings.downloadSdFile downloadThumbnailPos =" + getDownloadThumbnailPos(LiveEventListFragment.this) + ",downStTime=" + mThumbDownloadHandler.downloadStTime + ",event.getDisplayTime()=" + event.getDisplayTime() + " event.getFileType()=" + event.getFileType() + "====================");
                                setRetTFVideoDownload(LiveEventListFragment.this, getDevice(LiveEventListFragment.this).advancedSettings.downloadSdFile(event.getFileType(), event.getStTime(), event.getLength(), event.getSrcEvent(), event.getSrcStatus()));
                                LogUtils.dTag(getLogTag(LiveEventListFragment.this), "downloadSdFile() resp  " + "UBIA_IO_DOWNLOAD_VIDEO_FILE_RESP 空文件，有" + tag + "待下载就优先下载" + tag + "  ret=" + getRetTFVideoDownload(LiveEventListFragment.this));
                                // A check is armed only when the request succeeded with a code
                                // other than 10000, no patch has been sent yet, and no consume or
                                // check is already queued, so repeated replies do not stack
                                // checks.
                                if (getRetTFVideoDownload(LiveEventListFragment.this) >= 0 && getRetTFVideoDownload(LiveEventListFragment.this) != 10000 && mVideoPicDownloadHandler.patchCount == 0 && !mVideoPicDownloadHandler.hasMessages(MSG_TF_DOWNLOAD_CONSUME) && !mVideoPicDownloadHandler.hasMessages(MSG_TF_DOWNLOAD_CHECK)) {   // 稍后检查下载是否在继续
                                    mVideoPicDownloadHandler.checkScheduled = true;
                                    com.blankj.utilcode.util.LogUtils.dTag(getLogTag(LiveEventListFragment.this), "delay5秒 发消息 MSG_TF_DOWNLOAD_CHECK callFrom " + "\"" + "handleMessage() case UBIA_IO_DOWNLOAD_VIDEO_FILE_RESP 空文件，老设备的下载，要继续检查消费" + "\"");
                                    mVideoPicDownloadHandler.sendEmptyMessageDelayed(MSG_TF_DOWNLOAD_CHECK, downloadTimeOut);
                                }
                                return false;
                            }
                            // With no deferred download waiting, the thumbnail pass is asked to
                            // continue.
                            runOnDownloadThumbnail(LiveEventListFragment.this);
                        }
                        return false;
                    }

                    // 视频 或 大图
                    if (mVideoPicDownloadHandler != null) {
                        // The whole file is held in memory; segments are copied into this array at
                        // their offsets as they arrive.
                        mVideoPicDownloadHandler.buffer = new byte[fileSize];
                        // Segment count is fileSize / 1200 rounded up, capped at 60000 per block.
                        // For example 3,000,000 bytes gives 2500 segments and bigSegmentCount
                        // stays 0; 80,000,000 bytes would need 66667, so 60000 are requested and
                        // bigSegmentCount ends at 2.
                        mVideoPicDownloadHandler.downloadSegmentTotal = fileSize / 1200;
                        mVideoPicDownloadHandler.fileSize = fileSize;
                        if (fileSize % 1200 != 0) {
                            mVideoPicDownloadHandler.downloadSegmentTotal += 1;
                        }
                        if (mVideoPicDownloadHandler.downloadSegmentTotal > 60000) {
                            mVideoPicDownloadHandler.downloadSegmentTotal = 60000;
                            mVideoPicDownloadHandler.bigSegmentCount = 1;
                        }
                        if (mVideoPicDownloadHandler.bigSegmentCount % 60000 != 0) {
                            mVideoPicDownloadHandler.bigSegmentCount += 1;
                        }
                        mVideoPicDownloadHandler.segmentOffsetList = new ArrayList<>();

                        for (int i = 0; i < mVideoPicDownloadHandler.downloadSegmentTotal; i++) {   // 把开始的位置存入列表中
                            mVideoPicDownloadHandler.segmentOffsetList.add(i * 1200);
                        }
                        //启动下载段
                        mVideoPicDownloadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                getDevice(LiveEventListFragment.this).advancedSettings.getVideoFileData(mVideoPicDownloadHandler.fileType, mVideoPicDownloadHandler.downloadStTime, mVideoPicDownloadHandler.downloadSegmentTotal, 0, fileSize, 0, mVideoPicDownloadHandler.chunkBuffer);  // 循环启动下载的方法
                            }
                        });

                    }
                    return false;

                }
                default:
                    getActivity();
                    break;
            }
            return false;
        }
    });

    /**
     * 事件列表：无数据 或者无记录
     */
    private Handler eventHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 1 shows the empty-day state; list pages and the zero-capacity reply clear
            // this handler's queue before showing their own state.
            if (msg.what == 1) {
                getProgressBar(LiveEventListFragment.this).setVisibility(View.GONE);

                getVideoTipTxt(LiveEventListFragment.this).setText(R.string.player_event_empty);
                com.blankj.utilcode.util.LogUtils.dTag(getLogTag(LiveEventListFragment.this), "显示今天无视频 1");
                rootView.findViewById(R.id.video_empty_ll).setVisibility(View.VISIBLE);
                getVideoList(LiveEventListFragment.this).setVisibility(View.GONE);
                RxBus.getDefault().post(new PlayerEventVideoListEmpty(false));
            }
            return false;
        }
    });
    /**
     * Delay in ms for the thumbnail consume debounce and for the first download check after a
     * start.
     */
    public int downloadTimeOut = 5000;

    /**
     * One handler per file: the thumbnail handler fetches a single thumbnail, the video handler a
     * single old-channel video or large picture. Each is replaced when its next file starts, and
     * stopDownload sets both to null.
     */
    DownloadHandler mThumbDownloadHandler;
    DownloadHandler mVideoPicDownloadHandler;

    /**
     * Row to start once the list arrives when the page was opened from the preview; -1 means none,
     * and showExistImg clears it after use.
     */
    private int mJumpPlayIndex = -1;
    private int mJumpPlayStartTimestamp = 0;
    private long mJumpFileDate = 0;
    private DateBean dateBeanOnDateChange;
    /**
     * List handed over by the preview page in the arguments, used as both working and original
     * list so no request is needed on the first resume.
     */
    private List<EventResult> mJumpEventFileList = new ArrayList<>();
    /**
     * Copy-on-write, so the list-building thread can add rows while other code iterates the same
     * list without a concurrent-modification failure.
     */
    private List<EventResult> eventFileList = new CopyOnWriteArrayList<>();
    private List<EventResult> originEventFileList = new CopyOnWriteArrayList<>();
    /**
     * Set by performRefresh and cleared 4 seconds after a pull-to-refresh; while set,
     * getRecordEventList does not show the progress bar, since the swipe spinner is already
     * visible.
     */
    private boolean isRefreshing = false;
    /**
     * Days in mYear/mMonth, set by getEventCalendar; the bitmap parser in handler stops counting
     * there.
     */
    private int dayCount;
    private TextView titleTv;
    private ImageView right_image;
    private LiveActivity liveViewNewActivity;
    private String fromMd5OrCrc;
    /**
     * Verify type from the 261 reply: DownloadHandler treats 1 as an MD5 check and 2 as a CRC32
     * check of a finished large picture.
     */
    private int isMd5OrCrc = 0;

    private ImageView delete_image;

    /**
     * The adapter tags each row's download button with its position; the click passes that index
     * to onClickDownloadDCIM.
     */
    private final View.OnClickListener mDownloadOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            final int position = (Integer) view.getTag();
            runOnClickDownloadDCIM(LiveEventListFragment.this, position);
        }
    };



    /**
     * Only logs; playback is started from onItemClick(int).
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        LogUtils.dTag(TAG,"onItemClick");
    }

    //回放
    @Override
    public void onItemClick(int position) {
        // Inside LiveActivity a click becomes a jump to the card playback page: a timeline device
        // in AP mode sends the row's start time with the original list, anything else sends 0 with
        // the current list. Elsewhere playback starts here, after a 1 second click guard and the
        // busy-download checks.
        try{
            LogUtils.dTag(TAG,"onItemClick pos=" + position);
            if(getActivity() != null && getActivity() instanceof LiveActivity){
                if(device != null && UbiaUtil.isAPMode(getContext())
                        && DeviceUtil.isTimeline(device.deviceInfo)){
                    EventResult result = eventFileList.get(position);
                    RxBus.getDefault().post(new PlayerEventJumpToTFActivity(position,
                            result.getStTime(),
                            currentDeviceTimeZoneTs,
                            originEventFileList));
                }else {
                    RxBus.getDefault().post(new PlayerEventJumpToTFActivity(position,
                            0,
                            currentDeviceTimeZoneTs,
                            eventFileList));
                }
            }else {
                long onItemClickTime2 = System.currentTimeMillis();
                if (eventFileList.size() > 0 && onItemClickTime2 - onItemClickTime > 1000) {
                    EventResult event =  eventFileList.get(position);
                    // An old-channel transfer in progress blocks the click when this device plays
                    // by downloading, and blocks large pictures on any device.
                    if(isOldVideoPicDownloading() && PlayerUtils.isTFDownloadPlay(device.deviceInfo)){
                        CommToastUtil.showToast(R.string.play_there_are_currently_downloads_in_progress);
                        return;
                    }
                    if(this.isOldVideoPicDownloading() && (event.getFileType()== EventResult.FILE_TYPE_BIG_PICTURE || event.getLength() ==65535)){
                        CommToastUtil.showToast(R.string.play_there_are_currently_downloads_in_progress);
                        return;
                    }
                    event.setPosition(position);
                    // Clicking the row that is already playing does nothing and leaves the click
                    // timer unchanged.
                    if (!(event.isPlaying() && event.isPlay())) {
                        LogUtils.dTag(TAG,"onItemClick  event.getFileType()=" + event.getFileType() + "event.getStTime()=" + event.getStTime());
                        //pause other video
                        RxBus.getDefault().post(new PlayerEventListClickOtherVideo());// 停止播放
                        // Large pictures (length 65535) are fetched into the cache before showing;
                        // videos are too when the device plays by download, otherwise playback
                        // starts through a TFFileEvent with action 0.
                        if (event.getFileType() == EventResult.FILE_TYPE_BIG_PICTURE  || event.getLength() ==65535) {
                            downloadFile(position,EventResult.DOWNLOAD_TYPE_CACHE);
                            mEventVideoAdapter.setPlayItem(event);
                        } else {
                            if (PlayerUtils.isTFDownloadPlay(device.deviceInfo)) {
                                downloadFile(position,EventResult.DOWNLOAD_TYPE_CACHE);
                                mEventVideoAdapter.setPlayItem(event);
                            }else {
                                mEventVideoAdapter.setPlayItem(event);
                                LogUtils.dTag(TAG,"onItemClick  发送起播事件");
                                RxBus.getDefault().post(new TFFileEvent(event, 0));

                            }
                        }
                        onItemClickTime = onItemClickTime2;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void DeviceStateCallbackToUiInterface(String UniActIdLoginChannel, int devState, int networkStatus)
    {
        // Ignored while the fragment is inactive. Network states 3, 4 and 5 reload today's list;
        // state 6 stops an old-channel download with a failure toast.
        if(!isOnActive) {
            return;
        }

        LogUtils.dTag(TAG, "DeviceStateCallbackToUiInterface()  did=" + UniActIdLoginChannel + " sid=" + devState + " state=" + networkStatus);
        switch (networkStatus){
            case 3:
            case 4:
            case 5:
                getTodayRecordEventList("连接成功");
                break;
            case 6:
                if(mVideoPicDownloadHandler != null) {
                    CommToastUtil.showToast(R.string.cloud_tf_download_fail);
                    stopDownload();
                }
                break;
            default:
                break;
        }

    }

    /**
     * True only for a device with a data channel whose shared manager holds fewer than 4
     * downloads; devices without the channel always get false.
     */
    private boolean canStartNewVideoDownloadCheckDataChannel() {
        boolean deviceSupportDataChannel = device.deviceInfo.isSupportDataChannel;

        if(deviceSupportDataChannel) {
            // 数据通道最多同时下载4个
            if (TFCardDataChannelDownloadingManager.getInstance().getList().size() >= 4) {
                LogUtils.dTag(TAG, "canStartNewVideoDownload() reach max concurrent downloads: " + TFCardDataChannelDownloadingManager.getInstance().getList().size());
                return false;
            }

            return true;
        }

        return false;
    }
    /**
     * Starts a download of one row into the cache (for playback) or into the gallery. A cache
     * request is answered at once with TFFileEvent action 4 when the row is already in the gallery
     * or its stored local path exists. Data-channel videos for the gallery go through
     * beginTFDownload and the shared manager; everything else uses the old channel with a new
     * video handler, which waits if a thumbnail is still coming in.
     */
    private void downloadFile(int position, int downloadType) {
        LogUtils.dTag(TAG, "downloadFile() index=" + position + " downloadType=" + downloadType);
        EventResult event = eventFileList.get(position);


        if (downloadType == EventResult.DOWNLOAD_TYPE_CACHE
                && event.isExistSystemDCIM()) {
            LogUtils.dTag(TAG, "downloadFile() 要下载到缓存 isExist() 存在 直接起播  ACTION_TF_DOWNLOAD_EXIST_OPEN_FILE");
            RxBus.getDefault().post(new TFFileEvent(event, 4));
            return;
        }



        if (downloadType == EventResult.DOWNLOAD_TYPE_CACHE && com.blankj.utilcode.util.FileUtils.isFileExists(event.getFileLocalPath())) {
            LogUtils.dTag(TAG, "downloadFile() 要下载到缓存 getFileLocalPath() 存在 直接起播  ACTION_TF_DOWNLOAD_EXIST_OPEN_FILE");
            RxBus.getDefault().post(new TFFileEvent(event, 4));
            return;
        }

        // Gallery downloads announce action 8, then reset the row's speed and redraw its progress
        // before the request goes out.
        event.setDownloadType(downloadType);
        if(downloadType == EventResult.DOWNLOAD_TYPE_DCIM){
            RxBus.getDefault().post(new TFFileEvent(event, 8));

            event.setDownloadSpeed(0);
            mEventVideoAdapter.setDownloadProgress(position, event.getDownloadProgress(),false);
        }


        if (event.getFileType() == EventResult.FILE_TYPE_BIG_PICTURE
                || event.getFileType() == EventResult.FILE_TYPE_VIDEO
                || event.getFileType() == EventResult.FILE_TYPE_VIDEO_SUPER_HD) {

            String fileTypeName = event.getFileType() == EventResult.FILE_TYPE_BIG_PICTURE ? "大图" : "视频" ;
            String saveTargetName = downloadType == EventResult.DOWNLOAD_TYPE_DCIM ? "系统相册" : "缓存" ;

            if(device.deviceInfo.isSupportDataChannel && (event.getFileType() == EventResult.FILE_TYPE_VIDEO|| event.getFileType() == EventResult.FILE_TYPE_VIDEO_SUPER_HD) && downloadType == EventResult.DOWNLOAD_TYPE_DCIM) {
                LogUtils.dTag(TAG, "点击下载按钮，数据通道的视频，下载到系统相册 downloadFile() 真正调用 -> advancedSettings.downloadSdFile downloadThumbnailPos =" + mDownloadThumbnailPos + ",event.getDisplayTime()=" + event.getDisplayTime() + " event.getFileType()=" + event.getFileType() + "====================");

                retTFVideoDownload = UBIAMediaPlayerPipeline.beginTFDownload(device.getSid(), 0,device.getUid(), event.getStTime(),event.getFileType());
                LogUtils.dTag(TAG, "点击下载按钮，数据通道的视频，下载到系统相册 downloadFile()  ret=" + retTFVideoDownload);


                // Only 0 adds the row to the shared manager; progress then comes through
                // clientDownloadPercentCB, not through handler.
                if(retTFVideoDownload == 0) {
                    TFCardDataChannelDownloadingManager.getInstance().add(event);

                    LogUtils.dTag(TAG, "点击下载按钮，数据通道的视频，下载到系统相册。downloadFile() 返回值符合预期 下载卡视频使用新通道（P4P回调）走clientDownloadPercentCB回调，不走Handler消息机制 当前并发数: " + TFCardDataChannelDownloadingManager.getInstance().getList().size());
                } else if(retTFVideoDownload >= 0 ) {
                    LogUtils.wTag(TAG, "警告：点击下载按钮，数据通道的视频，下载到系统相册。downloadFile() 返回值有问题。支持数据通道的设备返回了老通道的ret值: retTFVideoDownload=" + retTFVideoDownload);
                } else {
                    LogUtils.wTag(TAG, "警告：点击下载按钮，数据通道的视频，下载到系统相册。downloadFile() 返回值有问题。retTFVideoDownload < 0 表示调用失败。retTFVideoDownload=" + retTFVideoDownload);
                    // A failed start resets the row's progress to 0 so it no longer looks busy.
                    mEventVideoAdapter.setDownloadProgress(position, 0,false);
                }
                return;
            } else {

                // A new handler replaces any previous one, so the old channel tracks one file at a
                // time.
                DownloadHandler downloadHandler = new DownloadHandler();
                mVideoPicDownloadHandler = downloadHandler;

                downloadHandler.position = position;
                downloadHandler.downloadStTime = event.getStTime();
                downloadHandler.fileType = event.getFileType();
                downloadHandler.active = true;

                // 只有当前没有缩略图的下载 才能下载
                if (!isThumbnailDownloading()) {

                    LogUtils.dTag(TAG, "下载" + fileTypeName + " 到" + saveTargetName + " 走老通道 downloadFile() 真正调用 -> advancedSettings.downloadSdFile downloadThumbnailPos =" + mDownloadThumbnailPos + ",event.getDisplayTime()=" + event.getDisplayTime() + " event.getFileType()=" + event.getFileType() + "====================");
                    retTFVideoDownload = device.advancedSettings.downloadSdFile(event.getFileType(), event.getStTime(), event.getLength(), event.getSrcEvent() ,event.getSrcStatus());

                    LogUtils.dTag(TAG, "下载" + fileTypeName + " 到" + saveTargetName + " 走老通道 downloadFile()  ret=" + retTFVideoDownload);


                    if(retTFVideoDownload == 10000) {
                        LogUtils.dTag(TAG, "理论上不会走这里。卡视频使用新通道（P4P回调）走clientDownloadPercentCB回调，不走Handler消息机制");
                    } else if(retTFVideoDownload >= 0 ) {
                        // 还没有进度时，延时发检查消息
                        if (mVideoPicDownloadHandler.progress == 0) {
                            // Pending consume and check messages are looked for first so that repeated clicks do not
                            // queue duplicate checks. The delay is downloadTimeOut milliseconds.
                            if (!mVideoPicDownloadHandler.hasMessages(MSG_TF_DOWNLOAD_CONSUME) &&
                                    !mVideoPicDownloadHandler.hasMessages(MSG_TF_DOWNLOAD_CHECK)) {
                                mVideoPicDownloadHandler.checkScheduled = true;
                                LogUtils.dTag(TAG, "delay5秒 发消息 MSG_TF_DOWNLOAD_CHECK callFrom downloadFile()点击下载按钮，经检查消费");
                                mVideoPicDownloadHandler.sendEmptyMessageDelayed(MSG_TF_DOWNLOAD_CHECK, downloadTimeOut);
                            }
                        }
                    } else {
                        // A negative code marks the handler inactive, so the busy checks stop
                        // blocking other actions; the handler itself stays assigned.
                        downloadHandler.active = false;
                    }
                } else {
                    LogUtils.dTag(TAG, "下载" + fileTypeName + " 到" + saveTargetName + " 发现正在下载【缩略图】时，要下载【视频或大图】，则等待【缩略图】下载完成1个再下载【视频或大图】");

                    // Here finished means deferred: the thumbnail's consume or its empty-file
                    // reply starts this download when the current thumbnail ends.
                    mVideoPicDownloadHandler.finished = true;
                }
            }

        }
    }

    /**
     * Fetches the next missing thumbnail, one at a time, only when neither an old-channel file nor
     * a thumbnail is in flight. Rows that already hold a bitmap are skipped by calling itself
     * again, once per cached row. The device's 261 reply and the segments that follow drive the
     * transfer, and CONSUME calls back here when it ends.
     */
    private void downloadThumbnail() {
        try {
            boolean oldVideoPicDownloading = isOldVideoPicDownloading();
            boolean thumbnailDownloading = isThumbnailDownloading();

            LogUtils.dTag(TAG, "downloadThumbnail() 想要下载缩略图发现 isOldVideoPicDownloading=" + oldVideoPicDownloading +" isThumbnailDownloading="+thumbnailDownloading);

            if (!oldVideoPicDownloading
                    && !thumbnailDownloading
                    ) {

                mDownloadThumbnailPos++;
                LogUtils.dTag(TAG, "downloadThumbnail() downloadThumbnailPos =" + mDownloadThumbnailPos+",eventFileList.size()="+eventFileList.size());
                // The cursor has just been incremented: with 3 rows, positions 1, 2 and 3 read
                // indexes 0, 1 and 2, and position 4 ends the pass.
                if (mDownloadThumbnailPos > eventFileList.size()) return;
                EventResult event = eventFileList.get(mDownloadThumbnailPos - 1);
                // 已有缩略图则跳到下一个
                if (event.getThumbnail() != null) {
                    downloadThumbnail();
                    return;
                }
                mThumbDownloadHandler = new DownloadHandler();


                mThumbDownloadHandler.downloadStTime = event.getStTime();
                mThumbDownloadHandler.currentEvent = event;
                mThumbDownloadHandler.active = true;

                LogUtils.dTag(TAG, "downloadThumbnail() 真正调用 -> advancedSettings.downloadSdFile downloadThumbnailPos =" + mDownloadThumbnailPos + ",downStTime=" + mThumbDownloadHandler.downloadStTime + ",event.getDisplayTime()=" + event.getDisplayTime() + " event.getFileType()=" + event.getFileType() + "====================");
                retTFVideoDownload = device.advancedSettings.downloadSdFile(EventResult.FILE_TYPE_THUMBNAIL,
                        event.getStTime(),
                        event.getLength(),event.getSrcEvent(),event.getSrcStatus()
                );

                // A failed request clears active, so a later call can try again; the cursor has
                // already moved past this row.
                if (retTFVideoDownload < 0)//下载失败
                    mThumbDownloadHandler.active = false;
                LogUtils.dTag(TAG, "downloadThumbnail() ret=" + retTFVideoDownload);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static accessors give the anonymous callbacks and the nested handler access to private
     * fields; several pairs of them return the same field.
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

    private void handleLastDayClick() {
        LogUtils.dTag(this.TAG, "click last_day", " currentTime=" + currentDeviceTimeZoneTs);
        // One day is 86400 seconds and there is no lower limit, so repeated clicks keep going
        // back; a day start of 1700006400 becomes 1699920000.
        currentDeviceTimeZoneTs = (int) (currentDeviceTimeZoneTs - 24 * 3600);
        int endTime = ((int) currentDeviceTimeZoneTs) + 24 * 3600;
        LogUtils.dTag(TAG, "click last_day", " currentTime=" + currentDeviceTimeZoneTs + "，endTime=" + endTime);
        mDownloadThumbnailPos = 0;
        getRecordEventList((int) currentDeviceTimeZoneTs, endTime, "click last_day");
        calendarTitle.setText(DateUtil.formatDateInDeviceTimeZone(currentDeviceTimeZoneTs * 1000, device.deviceInfo.timeDiff + device.deviceInfo.enableDST * 3600));
    }

    private void handleNextDayClick() {
        // The next day is allowed only while its start is before tomorrow's start in device time,
        // so today is the latest reachable day and further clicks do nothing.
        long todayStartTime = DateUtil.getTodayStartTimeOfDeviceTimeZone(System.currentTimeMillis(), device.deviceInfo.timeDiff + device.deviceInfo.enableDST * 3600) + 24 * 3600;
        long nextTime = currentDeviceTimeZoneTs + 24 * 3600;
        if (nextTime < todayStartTime) {
            currentDeviceTimeZoneTs = nextTime;
            int endTime = ((int) currentDeviceTimeZoneTs) + 24 * 3600;
            mDownloadThumbnailPos = 0;
            LogUtils.dTag(TAG, "click next_day", " currentTime=" + currentDeviceTimeZoneTs + "，endTime=" + endTime);
            getRecordEventList((int) currentDeviceTimeZoneTs, endTime, "click next_day");
            calendarTitle.setText(DateUtil.formatDateInDeviceTimeZone(currentDeviceTimeZoneTs * 1000, device.deviceInfo.timeDiff + device.deviceInfo.enableDST * 3600));
        }
    }

    /**
     * On AOV devices rows whose event type, spaces removed, is d, 3 or 1 are dropped; other
     * devices keep every row.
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
            // The list is refilled in place, so the same CopyOnWriteArrayList object stays shared
            // with whoever holds it.
            eventFileList.clear();
            eventFileList.addAll(newList);
        }
    }

    /**
     * Linear search returning the first row with that start time, or null; clientDownloadPercentCB
     * uses it to find the row for a progress report.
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

    /**
     * Same lookup in the shared data-channel manager. It returns the object stored there, which
     * clientDownloadPercentCB compares by identity with the list row.
     */
    private EventResult findVideoDownloadingFromDataChannel(int stTime) {
        for (EventResult e : TFCardDataChannelDownloadingManager.getInstance().getList()) {
            if (e.getStTime() == stTime) {
                return e;
            }
        }
        return null;
    }

    /**
     * Records the requested day, then either shows a card state or asks the device for the day's
     * events. With TfCardIn other than 0 and 2, or an unformatted card, the state is shown without
     * a request. Otherwise the normal or super-HD list request and an advanced-settings request
     * are sent, and their replies arrive in handler.
     */
    private void getRecordEventList(int startTime, int endTime, String callFrom) {
        mPendingStartTime = startTime;
        mPendingEndTime = endTime;
        LogUtils.dTag(TAG, "getRecordEventList() startTime=" + startTime + ".endTime=" + endTime + " mDevUID=" + mDevUID + " callFrom=" + callFrom);
        // A timeline device outside AP mode stops the current playback first, since the list it
        // plays from is about to be replaced.
        if (DeviceUtil.isTimeline(device.deviceInfo) && !UbiaUtil.isAPMode(getContext())) {
            LogUtils.dTag(TAG, "getRecordEventList() 时间轴：切日历或下拉刷新等要取新卡视频列表时：自动打断当前在播    发 PlayerEventStopRecord");
            RxBus.getDefault().post(new PlayerEventStopRecord(mDevUID));
        }
        if (device != null) {
            // A fresh record list for this request, so the page total is counted from zero.
            fileByteList = new ArrayList<>();
            // TfCardIn values 0 and 2 both allow a request; 1 is shown as no card, the same
            // reading the zero-capacity reply uses.
            if ((device.deviceInfo.TfCardIn != 0 && device.deviceInfo.TfCardIn != 2) || device.deviceInfo.no_format == 1) {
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
                // The no-service panel is hidden whenever a request is actually sent.
                rootView.findViewById(R.id.no_service_ll).setVisibility(View.GONE);
                if (DeviceUtil.isAOVInCarApModeSupportSuperHd(device.deviceInfo) && sEventFileListIsSuperHd) {
                    device.advancedSettings.getRecordEventListSuperHd(startTime, endTime, 0);
                } else {
                    device.advancedSettings.getRecordEventList(startTime, endTime, 0);
                }
                // The settings reply carries the card capacity; a capacity of zero turns the view
                // into the no-card or empty-day state even if no list page arrives.
                device.advancedSettings.getAdvancedSettings();
                if (!isRefreshing) {
                    mProgressBar.setVisibility(View.VISIBLE);// 下拉刷新时不显示这个进度条
                }
                // Rows are cleared here; the list-building thread adds the new ones once every
                // page of the reply has arrived.
                eventFileList.clear();
            }
        }
    }

    /**
     * Registers this fragment as the IO callback, makes today's start in device time the shown
     * day, and requests it unless the card is unformatted. The parameter named TAG only labels the
     * call in the log.
     */
    private void getTodayRecordEventList(String TAG) {
        LogUtils.dTag(this.TAG, "getTodayRecordEventList() " + DateUtil.formatToEventDateStyle(System.currentTimeMillis()));
        IOCtrlCallbackInterface_Manager.getInstance().setCallback(this);
        long todayStartTime = DateUtil.getTodayStartTimeOfDeviceTimeZone(System.currentTimeMillis(), device.deviceInfo.timeDiff + device.deviceInfo.enableDST * 3600);
        long todayEndTime = todayStartTime + 24 * 3600;
        currentDeviceTimeZoneTs = todayStartTime;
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

    /**
     * Used to keep half-received thumbnails out of DeviceDB; null or fewer than 4 bytes counts as
     * incomplete.
     */
    private boolean isCompleteImage(byte[] data) {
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
     * Owner only, and only when no format dialog is open: sets TfCardIn to 2, reports the card
     * state and asks for confirmation. Confirming calls showWaitDialog(90) and sends the format
     * request, whose reply is case 897 in handler.
     */
    private void formatTF() {
        if (mFormatSdDialog == null) {
            if (device.deviceInfo.owner == 1) {
                device.deviceInfo.TfCardIn = 2;
                ReportUtils.reportTFCardException(device, "1", device.deviceInfo.is4GDevice ? "4g" : "wifi", device.advancedSettings.firmwareVersion, device.deviceInfo.modelNum + "",
                        device.deviceInfo.is4GDevice ? device.advancedSettings.firmwareVersion4G : "", device.deviceInfo.is4GDevice ? device.advancedSettings.firmwareVersion4G : "",
                        device.deviceInfo.hardware_pkg + "");
                // The first listener only forgets the dialog; the second dismisses it and sends
                // the request.
                mFormatSdDialog = DialogUtil.getInstance().showCommTipDialog(getContext(), null, getString(R.string.cloud_tf_card_no_format), getString(R.string.comm_no), getString(R.string.comm_yes), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mFormatSdDialog = null;
                    }
                }, v -> {
                    mFormatSdDialog.dismiss();
                    showWaitDialog(90);
                    device.advancedSettings.formatSdStorage();
                    mFormatSdDialog = null;
                });
            }
        }
    }

    /**
     * Binds views and listeners; onCreateView calls it once per inflated rootView and reuses that
     * view afterwards.
     */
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
        mEventVideoAdapter = new EventVideoAdapter(getActivity(), DeviceManagerment.getDevice(mDevUID));
        mEventVideoAdapter.setOnDelListener(this);
        video_list.setAdapter(mEventVideoAdapter);
        video_list.setOnItemClickListener(this);
        calendarTitle.setText(DateUtil.formatDateInDeviceTimeZone(System.currentTimeMillis(), device != null && device.deviceInfo != null ? device.deviceInfo.timeDiff + device.deviceInfo.enableDST * 3600 : 0));
        calendarTitle.setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh is refused during an old-channel download. During a data-channel
                // download a dialog asks first, and confirming stops all data-channel transfers,
                // resets the rows and then refreshes.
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
                            if (TFCardDataChannelDownloadingManager.getInstance().getList() != null && TFCardDataChannelDownloadingManager.getInstance().getList().size() > 0) {
                                // 下载队列不为空
                                // 发送断开数据通道下载请求
                                LogUtils.dTag(getLogTag(LiveEventListFragment.this), "onRefresh#showDataChannelDownloadInterruptDialog#click 要清空下载队列  停止下载TF卡文件 调 UBICAPIs.p4p_stop_download_req()");
                                int ret = UBIAMediaPlayerPipeline.stopTFDownloads();
                                LogUtils.dTag(getLogTag(LiveEventListFragment.this), "UBICAPIs.p4p_stop_download_req() ret=" + ret);
                                TFCardDataChannelDownloadingManager.getInstance().clearList("onRefresh#showDataChannelDownloadInterruptDialog#click");
                                runResetDataListStopDownload(LiveEventListFragment.this);
                                if (getActivity() != null && getActivity() instanceof PlaybackTFActivity) {
                                    RxBus.getDefault().post(new PlayerEventDataChannelStopDownload());
                                }
                            }
                            runPerformRefresh(LiveEventListFragment.this);
                        }
                    });
                    // The spinner stops at once on this path; the refresh itself waits for the
                    // dialog.
                    getSwipeRefreshLayout(LiveEventListFragment.this).setRefreshing(false);
                } else {
                    // 执行刷新操作
                    runPerformRefresh(LiveEventListFragment.this);
                    // isRefreshing and the spinner are cleared 4 seconds later, however long the
                    // list takes to arrive.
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

    /**
     * Thumbnail busy means the thumbnail handler exists and is still active; downloadFile defers a
     * video or picture while this is true.
     */
    private boolean isThumbnailDownloading() {
        if (mThumbDownloadHandler != null && mThumbDownloadHandler.active) {
            LogUtils.dTag(TAG, "isThumbnailDownloading()  true");
            return true;
        }
        LogUtils.dTag(TAG, "isThumbnailDownloading()  false");
        return false;

    }

    private void onFrameStateChanged(PlayerEventFrameState e) {
        LogUtils.dTag(TAG, "receive play event change " + e.toString());
        if (e.getAction() == 0) {// start
            mEventVideoAdapter.currentStart();
        } else if (e.getAction() == 1) {// end
            mEventVideoAdapter.currentEnd();
        }
        LogUtils.dTag(TAG, e.toString());
    }

    /**
     * Only inside LiveActivity are the rows' downloading flags cleared on this event; the fragment
     * that posts it in PlaybackTFActivity has already reset its own rows.
     */
    private void onDataChannelStopDownload(PlayerEventDataChannelStopDownload e) {
        LogUtils.dTag(TAG, "PlayerEventDataChannelStopDownload.class receive getActivity()=" + this.getActivity());
        if (this.getActivity() != null && this.getActivity() instanceof LiveActivity) {
            for (EventResult item : eventFileList) {
                LogUtils.dTag(TAG, "PlayerEventDataChannelStopDownload.class eventResult.setDownloading(false);");
                item.setDownloading(false);
            }
        }
    }
    /**
     * Entry point for gallery downloads, from a row's button or a TFFileEvent with action 1. A row
     * already downloading is ignored. A data-channel video starts while fewer than 4 are running;
     * other cases are refused while an old-channel file downloads.
     */
    private void onClickDownloadDCIM(int position) {
        try {
            LogUtils.dTag(TAG, "onClickDownloadDCIM()  index=" + position + " isOldVideoPicDownloading="
                    + isOldVideoPicDownloading() + " isSupportDataChannel=" + device.deviceInfo.isSupportDataChannel);
            final EventResult eventResult = eventFileList.get(position);
            final int fileType = eventResult.getFileType();
            if (eventResult.isDownloading()) {
            } else {
                if (device.deviceInfo.isSupportDataChannel) {
                    if (fileType == EventResult.FILE_TYPE_VIDEO || fileType == EventResult.FILE_TYPE_VIDEO_SUPER_HD) {
                        if (canStartNewVideoDownloadCheckDataChannel()) {
                            if (getActivity() != null) {
                                if (getActivity().getClass().getSimpleName().contains("LiveActivity")) {
                                    // Inside LiveActivity the channel is switched first: 1 for
                                    // devices with super-HD card lists, 0 otherwise.
                                    RxBus.getDefault().post(new PlayerEventChangeCH(DeviceUtil.isAOVInCarApModeSupportSuperHd(device.deviceInfo) ? 1 : 0));
                                }
                            }

                            downloadFile(position, EventResult.DOWNLOAD_TYPE_DCIM);
                        } else {
                            CommToastUtil.showToast(R.string.play_there_are_currently_downloads_in_progress);
                            return;
                        }

                    } else if (isOldVideoPicDownloading()) {
                        CommToastUtil.showToast(R.string.play_there_are_currently_downloads_in_progress);
                        return;
                    } else {
                        downloadFile(position, EventResult.DOWNLOAD_TYPE_DCIM);
                    }
                } else {
                    if (isOldVideoPicDownloading()) {
                        CommToastUtil.showToast(R.string.play_there_are_currently_downloads_in_progress);
                        return;
                    }
                    downloadFile(position, EventResult.DOWNLOAD_TYPE_DCIM);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.dTag(TAG, "onClickDownloadDCIM() e=" + e.getMessage());
        }
    }


    private void performChooseData() {
        try {
            int year = dateBeanOnDateSelected.getSolar()[0];
            int month = dateBeanOnDateSelected.getSolar()[1];
            int day = dateBeanOnDateSelected.getSolar()[2];
            if (month < 10) {
                LogUtils.dTag(TAG, "commit() " + year + " 0" + month + " " + day);
                // Month gets a leading zero below 10 and the day is appended as given, so 2024, 3,
                // 15 becomes 20240315; the string is parsed in the device's time zone.
                String dateStr = year + "0" + month + day;
                currentDeviceTimeZoneTs = DateUtil.parseCalendarToTimestampSeconds(dateStr, "yyyyMMdd", device.deviceInfo.timeDiff + device.deviceInfo.enableDST * 3600);
                getRecordEventList((int) currentDeviceTimeZoneTs, (int) (currentDeviceTimeZoneTs + 60 * 60 * 24), "click Calendar Dialog OK");
                calendarTitle.setText(DateUtil.formatDateInDeviceTimeZone(currentDeviceTimeZoneTs * 1000L, device.deviceInfo.timeDiff + device.deviceInfo.enableDST * 3600));
            } else {
                LogUtils.dTag(TAG, "commit() " + year + " " + month + " " + day);
                String dateStr = year + "" + month + day;
                currentDeviceTimeZoneTs = DateUtil.parseCalendarToTimestampSeconds(dateStr, "yyyyMMdd", device.deviceInfo.timeDiff + device.deviceInfo.enableDST * 3600);
                getRecordEventList((int) currentDeviceTimeZoneTs, (int) (currentDeviceTimeZoneTs + 60 * 60 * 24), "click Calendar Dialog OK");
                calendarTitle.setText(DateUtil.formatDateInDeviceTimeZone(currentDeviceTimeZoneTs * 1000L, device.deviceInfo.timeDiff + device.deviceInfo.enableDST * 3600));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void performClickCardSuperHd() {
        // The flag flips before the request, so the new list is fetched in the new mode; being
        // static, it also changes the mode for other instances.
        sEventFileListIsSuperHd = !sEventFileListIsSuperHd;
        if (getActivity() instanceof PlaybackTFActivity) {
            ((PlaybackTFActivity) getActivity()).updateCardSuperHdTitle(sEventFileListIsSuperHd);
        }
        getRecordEventList((int) currentDeviceTimeZoneTs, (int) (currentDeviceTimeZoneTs + 60 * 60 * 24), "onClickCardSuperHd");
    }

    private void performRefresh() {
        LogUtils.dTag(TAG, "performRefresh()");
        // Without a device nothing happens. isRefreshing is set before the busy check, so it is
        // also set when a download blocks the reload.
        if (device == null || device.deviceInfo == null) {
            return;
        }
        isRefreshing = true;
        // A running download blocks reloading the list
        if (isOldVideoPicDownloading() || isDataChannelVideoDownloading()) {

        } else {
            getRecordEventList((int) currentDeviceTimeZoneTs, (int) (currentDeviceTimeZoneTs + 60 * 60 * 24), "onRefresh()");
            calendarTitle.setText(DateUtil.formatDateInDeviceTimeZone(currentDeviceTimeZoneTs * 1000L, device.deviceInfo.timeDiff + device.deviceInfo.enableDST * 3600));
            // Clearing calendarDialog makes the 259 reply skip that dialog's calendar until a new
            // one is shown.
            dialogUtil.calendarDialog = null;
        }
    }

    /**
     * Clears every row's downloading flag once the data-channel queue has been emptied.
     */
    private void resetDataListStopDownload() {
        LogUtils.dTag(TAG, "resetDataListStopDownload()");
        for (EventResult eventResult : eventFileList) {
            LogUtils.dTag(TAG, "resetDataListStopDownload() eventResult.setDownloading(false);");
            eventResult.setDownloading(false);
        }
    }

    private void scrollToPlayingItem() {
        if (eventFileList == null || eventFileList.isEmpty() || video_list == null) {
            LogUtils.dTag(TAG, "scrollToPlayingItem() list is empty or null");
            return;
        }
        // The index is read before posting, so showExistImg clearing it right after does not
        // change the scroll target.
        int position = mJumpPlayIndex;

        if (position >= 0) {
            video_list.post(new Runnable() {
                @Override
                public void run() {
                    video_list.smoothScrollToPosition(position);
                    LogUtils.dTag(TAG, "scrollToPlayingItem() scrolled to position: " + position);
                }
            });
        } else {
            LogUtils.dTag(TAG, "scrollToPlayingItem() no valid position found");
        }
    }

    /** The card-full dialog's cancel button: the dialog goes, the card stays as it is. */
    private void onCardFullDialogCancelClick(View v) {
        if (mCardFullDialog != null) {
            mCardFullDialog.dismiss();
            mCardFullDialog = null;
        }
    }

    /**
     * Owner only, and only when no full-card dialog is open: reports the card state and shows a
     * checkbox dialog whose confirm formats the card only when the box is ticked.
     */
    private void showCardFullDialog() {
        if (mCardFullDialog == null) {
            if (device.deviceInfo.owner == 1) {

                String connType = "wifi";
                if (device.deviceInfo.is4GDevice) {
                    connType = "4g";
                }


                String remoteFirmwareWifi = device.advancedSettings.firmwareVersion;
                String model = String.valueOf(device.deviceInfo.modelNum);
                String accountType = "4";
                boolean is4GDevice = device.deviceInfo.is4GDevice;
                String remoteFirmware4G = is4GDevice ? device.advancedSettings.firmwareVersion4G : "";

                String remoteFirmwareWifi2 = is4GDevice ? device.advancedSettings.firmwareVersion4G : "";
                String hardwareVersion = String.valueOf(device.deviceInfo.hardware_pkg);

                ReportUtils.reportTFCardException(device, accountType, connType, remoteFirmwareWifi, model, remoteFirmware4G, remoteFirmwareWifi2, hardwareVersion);

                mCardFullDialog = DialogUtil.getInstance().showCommCheckDialog(getContext(), getString(R.string.player_tfcard_loading_tips),
                        getString(R.string.player_tfcard_has_copied), getString(R.string.comm_cancel), getString(R.string.player_tfcard_format), new DialogUtil.CheckBoxCallback() {
                            @Override
                            public void show(boolean isChecked) {
                                if (isChecked) {
                                    runFormatTF(LiveEventListFragment.this);
                                    if (mCardFullDialog != null) {
                                        mCardFullDialog.dismiss();
                                        mCardFullDialog = null;
                                    }
                                }
                            }
                        }, (v) -> onCardFullDialogCancelClick(v), true);
            }
        }
    }

    /**
     * The cancel button has no listener; the given listener runs on the continue button.
     */
    private void showDataChannelDownloadInterceptDialog(View.OnClickListener listener) {
        DialogUtil.getInstance().showCommTipDialog(getContext(), null, getString(R.string.play_the_download_is_in_progress),
                getString(R.string.comm_cancel), getString(R.string.comm_continue), null, listener);
    }

    /**
     * Reads each row's cached thumbnail by uid_startTime on an io thread, then on the main thread
     * fills the adapter and either carries out the requested jump or continues the thumbnail pass.
     */
    private void showExistImg() {
        mProgressBar.setVisibility(View.VISIBLE);
        long startTimeMs = System.currentTimeMillis();
        // Load cached thumbnails from the DB off the main thread, then refresh the list
        Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) {
                List<EventResult> list = getEventFileList(LiveEventListFragment.this);
                for (EventResult eventResult : list) {
                    String uniqueFileIdMsg = getDevUID(LiveEventListFragment.this) + "_" + eventResult.getStTime();
                    Bitmap eventBitmap = getDeviceDB(LiveEventListFragment.this).getSnapShot(uniqueFileIdMsg);
                    if (eventBitmap != null) {
                        LogUtils.dTag(getLogTag(LiveEventListFragment.this), "showExistImg() setThumbnail() eventBitmap != null ");
                        eventResult.setThumbnail(eventBitmap);
                    }
                    LogUtils.dTag(getLogTag(LiveEventListFragment.this), "showExistImg() getFileLocalPath()  " + eventResult.getFileLocalPath());
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            public void handleVoid(Void value) {
            }

            @Override
            public void onComplete() {
                LogUtils.dTag(getLogTag(LiveEventListFragment.this), "showExistImg() onComplete  取完DB缩略图，刷新列表 mJumpPlayIndex = " + getJumpPlayIndex(LiveEventListFragment.this) + " mJumpPlayStartTimestamp=" + getJumpPlayStartTimestamp(LiveEventListFragment.this) + " costTime=" + (System.currentTimeMillis() - startTimeMs));
                getProgressBar(LiveEventListFragment.this).setVisibility(View.GONE);
                getVideoList(LiveEventListFragment.this).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.video_empty_ll).setVisibility(View.GONE);
                getEventVideoAdapter(LiveEventListFragment.this).setData(getEventFileList(LiveEventListFragment.this), getDownloadOnClickListener(LiveEventListFragment.this));
                if (getActivity() != null && getActivity() instanceof PlaybackTFActivity) {
                    // A jump from the preview page: timeline devices hand the original list and
                    // start timestamp to the timeline view, others start the row through
                    // onItemClick; both then scroll to it, resume thumbnails and clear the jump
                    // state.
                    if (getJumpPlayIndex(LiveEventListFragment.this) >= 0) {
                        if (DeviceUtil.isTimeline(getDevice(LiveEventListFragment.this).deviceInfo)) {
                            int pendingStartTime = getPendingStartTime(LiveEventListFragment.this);
                            int pendingEndTime = getPendingEndTime(LiveEventListFragment.this);
                            List originList = getOriginEventFileList(LiveEventListFragment.this);
                            ((PlaybackTFActivity) getActivity()).updateTimelineViewEventList(pendingStartTime, pendingEndTime, originList != null ? originList : getEventFileList(LiveEventListFragment.this), getJumpPlayStartTimestamp(LiveEventListFragment.this));
                        } else {
                            onItemClick(getJumpPlayIndex(LiveEventListFragment.this));
                        }
                        runScrollToPlayingItem(LiveEventListFragment.this);
                        startThumbnailDownload(LiveEventListFragment.this);
                        mJumpPlayIndex = -1;
                        mJumpFileDate = -1;
                        return;
                    }
                }

                startThumbnailDownload(LiveEventListFragment.this);
                mJumpPlayIndex = -1;
                mJumpFileDate = -1;

            }

            @Override
            public void onError(Throwable v) {

            }

            @Override
            public void onNext(Object value) {
                handleVoid((Void) value);
            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }

    private String strToDate(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH;mm");
        return formatter.format(new Date(time));
    }

    // Static accessors the callbacks above use to reach the fragment's private state and steps
    public static String accessCacheDownloadDcimPath(LiveEventListFragment fragment) {
        return fragment.FILE_PATH_CACHE_DOWNLOAD_DCIM;
    }

    public static String accessDevUID(LiveEventListFragment fragment) {
        return fragment.mDevUID;
    }

    public static Device accessDevice(LiveEventListFragment fragment) {
        return fragment.device;
    }

    public static DeviceDB accessDeviceDB(LiveEventListFragment fragment) {
        return fragment.deviceDB;
    }

    public static String accessDownloadFileName(LiveEventListFragment fragment) {
        return fragment.downloadFileName;
    }

    public static int accessDownloadThumbnailPos(LiveEventListFragment fragment) {
        return fragment.mDownloadThumbnailPos;
    }

    public static EventVideoAdapter accessEventAdapter(LiveEventListFragment fragment) {
        return fragment.mEventVideoAdapter;
    }

    /**
     * Returns the live list, not a copy, so callers see and change the fragment's rows.
     */
    public static List<EventResult> accessEventList(LiveEventListFragment fragment) {
        return fragment.eventFileList;
    }

    public static FileDB accessFileDB(LiveEventListFragment fragment) {
        return fragment.fileDB;
    }

    public static String accessFilePath(LiveEventListFragment fragment) {
        return fragment.filePath;
    }

    public static String accessFromMd5OrCrc(LiveEventListFragment fragment) {
        return fragment.fromMd5OrCrc;
    }

    public static String accessLogTag(LiveEventListFragment fragment) {
        return fragment.TAG;
    }

    public static int accessRetTFVideoDownload(LiveEventListFragment fragment) {
        return fragment.retTFVideoDownload;
    }

    public static int accessRetTFVideoDownloadIsPlayingDownloading(LiveEventListFragment fragment) {
        return fragment.retTFVideoDownload_IS_PLAYING_DOWNLOADING;
    }

    public static SwipeRefreshLayout accessSwipeRefreshLayout(LiveEventListFragment fragment) {
        return fragment.swipeRefreshLayout;
    }

    public static String accessSystemDcimPath(LiveEventListFragment fragment) {
        return fragment.FILE_PATH_SYSTEM_DCIM;
    }

    public static String accessTfCachePath(LiveEventListFragment fragment) {
        return fragment.FILE_PATH_CACHE_TF;
    }

    public static int accessVerifyType(LiveEventListFragment fragment) {
        return fragment.isMd5OrCrc;
    }

    public static CalendarView getCalendarView2(LiveEventListFragment fragment) {
        return fragment.mCalendarView;
    }

    public static long getCurrentDeviceTimeZoneTs(LiveEventListFragment fragment) {
        return fragment.currentDeviceTimeZoneTs;
    }

    public static int getDayCount(LiveEventListFragment fragment) {
        return fragment.dayCount;
    }

    public static String getDevName(LiveEventListFragment fragment) {
        return fragment.mDevName;
    }

    public static String getDevUID(LiveEventListFragment fragment) {
        return fragment.mDevUID;
    }

    public static Device getDevice(LiveEventListFragment fragment) {
        return fragment.device;
    }

    public static DeviceDB getDeviceDB(LiveEventListFragment fragment) {
        return fragment.deviceDB;
    }

    public static DialogUtil getDialogUtil(LiveEventListFragment fragment) {
        return fragment.dialogUtil;
    }

    public static String getDownloadFileName(LiveEventListFragment fragment) {
        return fragment.downloadFileName;
    }

    public static int getDownloadThumbnailPos(LiveEventListFragment fragment) {
        return fragment.mDownloadThumbnailPos;
    }

    public static List<EventResult> getEventFileList(LiveEventListFragment fragment) {
        return fragment.eventFileList;
    }

    public static Handler getEventHandler(LiveEventListFragment fragment) {
        return fragment.eventHandler;
    }

    public static EventVideoAdapter getEventVideoAdapter(LiveEventListFragment fragment) {
        return fragment.mEventVideoAdapter;
    }

    public static List<byte[]> getFileByteList(LiveEventListFragment fragment) {
        return fragment.fileByteList;
    }

    public static FileDB getFileDB(LiveEventListFragment fragment) {
        return fragment.fileDB;
    }

    public static String getFilePathCacheDownloadDcim(LiveEventListFragment fragment) {
        return fragment.FILE_PATH_CACHE_DOWNLOAD_DCIM;
    }

    public static String getFromMd5OrCrc(LiveEventListFragment fragment) {
        return fragment.fromMd5OrCrc;
    }

    public static Handler getHandler(LiveEventListFragment fragment) {
        return fragment.handler;
    }

    public static int getIsMd5OrCrc(LiveEventListFragment fragment) {
        return fragment.isMd5OrCrc;
    }

    public static int getJumpPlayIndex(LiveEventListFragment fragment) {
        return fragment.mJumpPlayIndex;
    }

    public static int getJumpPlayStartTimestamp(LiveEventListFragment fragment) {
        return fragment.mJumpPlayStartTimestamp;
    }

    public static String getLogTag(LiveEventListFragment fragment) {
        return fragment.TAG;
    }

    public static int getMonth(LiveEventListFragment fragment) {
        return fragment.mMonth;
    }

    public static List<EventResult> getOriginEventFileList(LiveEventListFragment fragment) {
        return fragment.originEventFileList;
    }

    public static int getPendingEndTime(LiveEventListFragment fragment) {
        return fragment.mPendingEndTime;
    }

    public static int getPendingStartTime(LiveEventListFragment fragment) {
        return fragment.mPendingStartTime;
    }

    public static ProgressBar getProgressBar(LiveEventListFragment fragment) {
        return fragment.mProgressBar;
    }

    public static EventVideoAdapter getVideoProgressView(LiveEventListFragment fragment) {
        return fragment.mEventVideoAdapter;
    }

    public static int getYear(LiveEventListFragment fragment) {
        return fragment.mYear;
    }

    public static boolean isDownloadInitiator(LiveEventListFragment fragment) {
        return fragment.isDownloadInitiator;
    }

    public static View.OnClickListener getDownloadOnClickListener(LiveEventListFragment fragment) {
        return fragment.mDownloadOnClickListener;
    }

    /**
     * accessStartThumbnailDownload, runOnDownloadThumbnail and startThumbnailDownload all call
     * downloadThumbnail.
     */
    public static void accessStartThumbnailDownload(LiveEventListFragment fragment) {
        fragment.downloadThumbnail();
    }

    public static void runFormatTF(LiveEventListFragment fragment) {
        fragment.formatTF();
    }

    public static void runHandleLastDayClick(LiveEventListFragment fragment) {
        fragment.handleLastDayClick();
    }

    public static void runHandleNextDayClick(LiveEventListFragment fragment) {
        fragment.handleNextDayClick();
    }

    public static void runOnDownloadThumbnail(LiveEventListFragment fragment) {
        fragment.downloadThumbnail();
    }

    public static void runPerformChooseData(LiveEventListFragment fragment) {
        fragment.performChooseData();
    }

    public static void runPerformClickCardSuperHd(LiveEventListFragment fragment) {
        fragment.performClickCardSuperHd();
    }

    public static void runPerformRefresh(LiveEventListFragment fragment) {
        fragment.performRefresh();
    }

    /**
     * runResetDataList and runResetDataListStopDownload both call resetDataListStopDownload.
     */
    public static void runResetDataList(LiveEventListFragment fragment) {
        fragment.resetDataListStopDownload();
    }

    public static void runResetDataListStopDownload(LiveEventListFragment fragment) {
        fragment.resetDataListStopDownload();
    }

    public static void runScrollToPlayingItem(LiveEventListFragment fragment) {
        fragment.scrollToPlayingItem();
    }

    public static void runShowExistImg(LiveEventListFragment fragment) {
        fragment.showExistImg();
    }

    public static void accessSetDownloadFileName(LiveEventListFragment fragment, String downloadFileName) {
        fragment.downloadFileName = downloadFileName;
    }

    public static void accessSetFilePath(LiveEventListFragment fragment, String filePath) {
        fragment.filePath = filePath;
    }

    public static void accessSetRetTFVideoDownload(LiveEventListFragment fragment, int retTFVideoDownload) {
        fragment.retTFVideoDownload = retTFVideoDownload;
    }

    public static void setIsRefreshing(LiveEventListFragment fragment, boolean isRefreshing) {
        fragment.isRefreshing = isRefreshing;
    }

    public static boolean accessCheckCompleteImage(LiveEventListFragment fragment, byte[] data) {
        return fragment.isCompleteImage(data);
    }

    public static EventResult peekFindEventResultByStTime(LiveEventListFragment fragment, int stTime) {
        return fragment.findEventResultByStTime(stTime);
    }

    public static void runOnClickDownloadDCIM(LiveEventListFragment fragment, int position) {
        fragment.onClickDownloadDCIM(position);
    }

    public static void runShowDataChannelDownloadInterceptDialog(LiveEventListFragment fragment, View.OnClickListener listener) {
        fragment.showDataChannelDownloadInterceptDialog(listener);
    }

    // Static accessors used by the anonymous callbacks
    public static TextView getVideoTipTxt(LiveEventListFragment fragment) {
        return fragment.video_tip_txt;
    }

    public static void setDownloadFileName(LiveEventListFragment fragment, String downloadFileName) {
        fragment.downloadFileName = downloadFileName;
    }

    public static void setFilePath(LiveEventListFragment fragment, String filePath) {
        fragment.filePath = filePath;
    }

    public static void setFromMd5OrCrc(LiveEventListFragment fragment, String fromMd5OrCrc) {
        fragment.fromMd5OrCrc = fromMd5OrCrc;
    }

    public static void setIsMd5OrCrc(LiveEventListFragment fragment, int isMd5OrCrc) {
        fragment.isMd5OrCrc = isMd5OrCrc;
    }

    public static void setRefreshing(LiveEventListFragment fragment, boolean isRefreshing) {
        fragment.isRefreshing = isRefreshing;
    }

    public static void setJumpFileDate(LiveEventListFragment fragment, long mJumpFileDate) {
        fragment.mJumpFileDate = mJumpFileDate;
    }

    public static void setJumpPlayIndex(LiveEventListFragment fragment, int mJumpPlayIndex) {
        fragment.mJumpPlayIndex = mJumpPlayIndex;
    }

    public static void setMonth(LiveEventListFragment fragment, int mMonth) {
        fragment.mMonth = mMonth;
    }

    public static void setYear(LiveEventListFragment fragment, int mYear) {
        fragment.mYear = mYear;
    }

    public static void setOriginEventFileList(LiveEventListFragment fragment, List originEventFileList) {
        fragment.originEventFileList = originEventFileList;
    }

    public static void setRetTFVideoDownload(LiveEventListFragment fragment, int retTFVideoDownload) {
        fragment.retTFVideoDownload = retTFVideoDownload;
    }

    public static String getCacheDownloadDcimPath(LiveEventListFragment fragment) {
        return fragment.FILE_PATH_CACHE_DOWNLOAD_DCIM;
    }

    public static void startThumbnailDownload(LiveEventListFragment fragment) {
        fragment.downloadThumbnail();
    }

    public static String getCacheTfPath(LiveEventListFragment fragment) {
        return fragment.FILE_PATH_CACHE_TF;
    }

    public static void runFilterList(LiveEventListFragment fragment) {
        fragment.filterList();
    }

    @Override
    public void IOCtrlResultCallback(int channel, int code, int what, byte[] data, int dataLength) {
        // A null buffer is dropped, so handler never receives a null msg.obj from here.
        if (data != null) {
            // Copy the buffer before handing it to the handler thread
            int length = data.length;
            byte[] dataCopy = new byte[length];
            System.arraycopy(data, 0, dataCopy, 0, length);
            Message message = new Message();
            message.what = what;
            LogUtils.dTag(TAG, "IOCtrlResultCallback() =" + String.format("0x%04x", Integer.valueOf(what)));
            message.obj = dataCopy;
            // sendMessage queues the copy for handler on the main looper, where what selects the
            // case.
            handler.sendMessage(message);
        }
    }

    @Override
    public void clientDownloadPercentCB(int sid, String destpath, int start_time, int percent, int speed) {
        // Everything runs on the UI thread, so row changes and adapter refreshes happen there.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getEventVideoAdapter(LiveEventListFragment.this) == null) {
                    return;
                }
                
                // 在LiveActivity中只处理_S文件的进度
                if (!StringUtils.isEmpty(destpath) && !destpath.endsWith("_S.mp4")) {
                    if (getActivity() != null && getActivity() instanceof LiveActivity) {
                        return;
                    }
                }
                
                // Reports for another session id are ignored; with no device the check passes.
                if (getDevice(LiveEventListFragment.this) != null && getDevice(LiveEventListFragment.this).getSid() != sid) {
                    LogUtils.dTag(getLogTag(LiveEventListFragment.this), "clientDownloadPercentCB() return because sid is not my_sid  isOnActive=" + isOnActive + ",sid=" + sid + ",device.getSid()=" + getDevice(LiveEventListFragment.this).getSid());
                    return;
                }
                
                // 根据start_time匹配对应的EventResult
                EventResult eventResult = peekFindEventResultByStTime(LiveEventListFragment.this, start_time);
                if (eventResult == null) {
                    LogDecoderUtils.dTag(getLogTag(LiveEventListFragment.this), "clientDownloadPercentCB() 找不到对应的EventResult, start_time=" + start_time);
                    return;
                }
                
                LogDecoderUtils.dTag(getLogTag(LiveEventListFragment.this), "clientDownloadPercentCB()  isOnActive=" + isOnActive + " getDisplayTime()=" + eventResult.getDisplayTime() + " getStTime()=" + eventResult.getStTime() + " 更新进度：" + percent + " path=" + destpath);

                // Each matching report marks the row as downloading with its new percent and speed
                // and redraws the whole adapter.
                eventResult.setDownloadProgress(percent);
                eventResult.setDownloadFinish(false);
                eventResult.setDownloading(true);
                eventResult.setDownloadSpeed(speed);
                getEventVideoAdapter(LiveEventListFragment.this).notifyDataAll();

                // The fragment in front copies the file and records it, and so does the one whose
                // row started the download when it is not in front. Any other fragment only
                // observes: it shows progress and, at 100, the final state.
                if (percent == 100 && isDownloadInitiator(LiveEventListFragment.this) && (isOnActive || findVideoDownloadingFromDataChannel(start_time) == eventResult)) {
                    // The copy goes to the cache-download folder. The name is built from the
                    // source's parent folder and file name, e.g. a destpath ending in
                    // 0412/ev_S.mp4 gives 0412_ev_S.mp4 as input to getFileNameByType.
                    String path = getFilePathCacheDownloadDcim(LiveEventListFragment.this);

                    String fileName = new File(destpath).getName();
                    String dirName = new File(destpath).getParentFile().getName();
                    dirName = dirName + "_" + fileName;
                    Device downloadDevice = getDevice(LiveEventListFragment.this);
                    DeviceInfo deviceInfo = downloadDevice.deviceInfo;
                    // 根据设备信息确定设备类型
                    String deviceType;
                    // The model label follows the same rules as in DownloadHandler, except that
                    // DownloadHandler adds a variant when deviceType is 19.
                    if (deviceInfo.incar == 1) {
                        deviceType = "XCJLY";
                    } else if (deviceInfo.vrexttype == 12) {
                        deviceType = "T323L";
                    } else if (deviceInfo.vrexttype == 11 || deviceInfo.vrexttype == 10) {
                        deviceType = "T32SL";
                    } else if (deviceInfo.vrexttype == 8 || deviceInfo.vrexttype == 9) {
                        deviceType = "T23SL";
                    } else if (deviceInfo.split_view == 1) {
                        deviceType = "T40WSLLP";
                    } else if (deviceInfo.vrexttype == 4 || deviceInfo.vrexttype == 6 || deviceInfo.vrexttype == 7) {
                        deviceType = "T40WSL";
                    } else {
                        deviceType = "";
                    }
                    String fName = FileUtils.getFileNameByType(
                            "SDCARDVIDEODOWNLOAD",
                            deviceType,
                            deviceInfo.gnss,
                            downloadDevice.getUid(),
                            dirName,
                            getDevice(LiveEventListFragment.this).deviceInfo.nickName);

                    File dir = new File(path);
                    // The folder is created on demand; a failed copy is only logged and is caught
                    // by the existence check below.
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // 复制文件到相册目录
                    String destFile = path + fName;
                    try {
                        FileUtils.copyFile(destpath, destFile);
                        LogUtils.dTag(getLogTag(LiveEventListFragment.this), "文件已成功复制到: " + destFile);
                    } catch (Exception e) {
                        LogUtils.e(getLogTag(LiveEventListFragment.this), "文件复制失败: " + e.getMessage());
                    }

                    // 记录数据库
                    File sourceFile = new File(destFile);
                    // The DB entry and the split queue are updated only when the copy exists; a
                    // failed copy leaves the row unsaved and unfinished.
                    if (sourceFile.exists()) {

                        // MP4文件加入分割列表
                        if (destFile.endsWith(".mp4")) {
                            SplitMp4Manager.getInstance().addSplitPath(destFile);
                        }
                        eventResult.setFileLocalPath(destFile);
                        getFileDB(LiveEventListFragment.this).addFile(eventResult.getStTime() + "", eventResult.getFileLocalPath());
                    }

                    // The saved and finished flags follow whether a file is at the destination.
                    eventResult.setExistSystemDCIM(sourceFile.exists());
                    eventResult.setDownloadProgress(100);
                    eventResult.setDownloadFinish(sourceFile.exists());
                    eventResult.setDownloading(false);
                    getEventVideoAdapter(LiveEventListFragment.this).notifyDataAll();
                    RxBus.getDefault().post(new TFFileEvent(eventResult, 2));

                    // Removing the entry after the UI update frees a slot for
                    // canStartNewVideoDownloadCheckDataChannel.
                    TFCardDataChannelDownloadingManager.getInstance().removeVideoDownloadingFromDataChannel(start_time);
    
                    // 视频下载完成后，开始下载缩略图
                    LogUtils.dTag(getLogTag(LiveEventListFragment.this), "视频下载到相册完成后，继续下载缩略图");
                    startThumbnailDownload(LiveEventListFragment.this);
                } else {
                    // 非活跃时下载完成：只更新UI终态
                    if (percent == 100 && !isOnActive) {
                        LogUtils.dTag(getLogTag(LiveEventListFragment.this), "clientDownloadPercentCB() 下载完成但非活跃(!isOnActive)，仅更新UI终态，不做文件操作 getDisplayTime()=" + eventResult.getDisplayTime());
                        eventResult.setDownloadProgress(100);
                        eventResult.setDownloadFinish(true);
                        eventResult.setDownloading(false);
                        getEventVideoAdapter(LiveEventListFragment.this).notifyDataAll();
                    }
                    // 如果percent小于0，说明数据异常
                    if (percent < 0) {
                        LogDecoderUtils.dTag(getLogTag(LiveEventListFragment.this), "clientDownloadPercentCB()  percent数据异常 getDisplayTime()=" + eventResult.getDisplayTime() + " percent=" + percent + " start_time=" + start_time + " path=" + destpath);
                    }
                }
            }
        });
    }

    /**
     * Requests the day bitmap for mYear/mMonth from the 1st at 00:00 in the phone's time zone over
     * dayCount days; February 2024 gives dayCount 29 and a span of 2,505,600 seconds.
     */
    public void getEventCalendar() {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.set(java.util.Calendar.YEAR, mYear);
        calendar.set(java.util.Calendar.MONTH, mMonth - 1);
        dayCount = calendar.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        calendar.set(java.util.Calendar.DAY_OF_MONTH, 1); // 从当月1日开始
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        int startTime = (int) (calendar.getTimeInMillis() / 1000);
        int endTime = startTime + dayCount * 24 * 60 * 60;
        LogUtils.dTag(TAG, "getEventCalendar() startTime:" + startTime + ",endTime=" + endTime);
        device.advancedSettings.getEventCalendar(startTime, endTime);
    }

    public void hiddenTopRl() {
        // Posted to handler on the main looper, so it can be called off the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                getTopRl(LiveEventListFragment.this).setVisibility(View.GONE);
            }
        });
    }

    public void interruptDownload() {
        // Called on each resume: an old-channel transfer still assigned is abandoned with a
        // failure toast.
        if (mVideoPicDownloadHandler != null) {
            CommToastUtil.showToast(R.string.cloud_tf_download_fail);
            stopDownload();
        }
    }
    
    /**
     * 检查是否有数据通道视频文件正在下载
     * @return true=正在下载数据通道视频文件, false=没有下载
     */
    public boolean isDataChannelVideoDownloading() {
        // The manager is a single shared instance, so a download started from another page also
        // counts here.
        if (TFCardDataChannelDownloadingManager.getInstance().getList() != null && !TFCardDataChannelDownloadingManager.getInstance().getList().isEmpty()) {
            LogUtils.dTag(TAG, "isDataChannelVideoDownloading() true, 当前并发数: " + TFCardDataChannelDownloadingManager.getInstance().getList().size());
            return true;
        }

        LogUtils.dTag(TAG, "isDataChannelVideoDownloading() false");
        return false;
    }
    
    /**
     * 检查是否正在加载事件列表数据
     * @return true=正在加载, false=加载完成或无加载
     */
    public boolean isLoading() {
        // The progress bar doubles as the loading flag: getRecordEventList shows it, and the
        // empty-state and thumbnail-loading paths hide it.
        return mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE;
    }

    public boolean isOldVideoPicDownloading() {
        // A download deferred behind a thumbnail is active too, so it counts as busy before any
        // byte arrives.
        if (mVideoPicDownloadHandler != null && mVideoPicDownloadHandler.active) {
            LogUtils.dTag(TAG, "isOldVideoPicDownloading()  true");
            return true;
        } else {
            LogUtils.dTag(TAG, "isOldVideoPicDownloading()  false");
            return false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtils.dTag(TAG, "EventListFragment onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }
    
    /**
    * 拦截返回键，检查是否有视频正在下载
    * @return true=拦截返回, false=不拦截返回
    */
    public boolean onBackPressedIntercept() {
        // Two cases intercept, both only in PlaybackTFActivity with a data-channel download
        // running: outside AP mode, and in AP mode with the super-HD list off. Confirming stops
        // all transfers, resets the rows and performs the back press.
        if (!UbiaUtil.isAPMode(UbiaApplication.context) && (isDataChannelVideoDownloading() && getActivity() instanceof PlaybackTFActivity)) {
            LogUtils.dTag(TAG, "onBackPressedIntercept#showDataChannelDownloadInterruptDialog()  if(不是AP模式 && 数据通道正在下载 && 卡回放页返回预览) 要弹窗提示");
            showDataChannelDownloadInterceptDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TFCardDataChannelDownloadingManager.getInstance().getList() != null && TFCardDataChannelDownloadingManager.getInstance().getList().size() > 0) {
                        LogUtils.dTag(getLogTag(LiveEventListFragment.this), "onBackPressedIntercept#showDataChannelDownloadInterruptDialog#click 要清空下载队列  停止下载TF卡文件 调 UBICAPIs.p4p_stop_download_req()");
                        int ret = UBIAMediaPlayerPipeline.stopTFDownloads();
                        LogUtils.dTag(getLogTag(LiveEventListFragment.this), "UBICAPIs.p4p_stop_download_req() ret=" + ret);
                        TFCardDataChannelDownloadingManager.getInstance().clearList("onBackPressedIntercept#showDataChannelDownloadInterruptDialog#click");
                        
                        // 更新事件列表数据的下载状态
                        runResetDataList(LiveEventListFragment.this);
                        
                        // 通知预览播放页面数据通道下载已停止
                        if (getActivity() != null && getActivity() instanceof PlaybackTFActivity) {
                            RxBus.getDefault().post(new PlayerEventDataChannelStopDownload());
                        }
                    }
                    // The back press runs on confirm even if the manager list emptied while the
                    // dialog was open.
                    if (getActivity() != null && getActivity() instanceof PlaybackTFActivity) {
                        ((PlaybackTFActivity) getActivity()).onBackPressed();
                    }
                }
            });
            return true;
        }
        
        // AP模式 && !sEventFileListIsSuperHd && 数据通道正在下载 → 弹窗提示
        if (UbiaUtil.isAPMode(UbiaApplication.context) && !sEventFileListIsSuperHd && (isDataChannelVideoDownloading() && getActivity() instanceof PlaybackTFActivity)) {
            LogUtils.dTag(TAG, "onBackPressedIntercept#showDataChannelDownloadInterruptDialog()  if(是AP模式 && 高清列表 && 卡回放页返回预览) 要弹窗提示");
            showDataChannelDownloadInterceptDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TFCardDataChannelDownloadingManager.getInstance().getList() != null && TFCardDataChannelDownloadingManager.getInstance().getList().size() > 0) {
                        LogUtils.dTag(getLogTag(LiveEventListFragment.this), "onBackPressedIntercept#showDataChannelDownloadInterruptDialog#click 要清空下载队列  停止下载TF卡文件 调 UBICAPIs.p4p_stop_download_req()");
                        int ret = UBIAMediaPlayerPipeline.stopTFDownloads();
                        LogUtils.dTag(getLogTag(LiveEventListFragment.this), "UBICAPIs.p4p_stop_download_req() ret=" + ret);
                        TFCardDataChannelDownloadingManager.getInstance().clearList("onBackPressedIntercept#showDataChannelDownloadInterruptDialog#click");
                        
                        // 更新事件列表数据的下载状态
                        runResetDataList(LiveEventListFragment.this);
                        
                        // 通知预览播放页面数据通道下载已停止
                        if (getActivity() != null && getActivity() instanceof PlaybackTFActivity) {
                            RxBus.getDefault().post(new PlayerEventDataChannelStopDownload());
                        }
                    }
                    
                    if (getActivity() != null && getActivity() instanceof PlaybackTFActivity) {
                        ((PlaybackTFActivity) getActivity()).onBackPressed();
                    }
                }
            });
            return true;
        }
        
        return false;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Date title and filter icon open the calendar, seeding year, month and day from the phone
        // clock while mYear is still 0.
        if (viewId == R.id.event_date || viewId == R.id.iv_filter) {
            try {
                java.util.Calendar calendar = java.util.Calendar.getInstance();
                if (mYear == 0) {
                    mYear = calendar.get(java.util.Calendar.YEAR);
                    mMonth = calendar.get(java.util.Calendar.MONTH) + 1;
                    mDay = calendar.get(java.util.Calendar.DAY_OF_MONTH);
                }
                mDownloadThumbnailPos = 0;
                showChooseDateDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (viewId == R.id.last_day) {
            try {
                // Day changes follow the refresh rules: refused during an old-channel download,
                // confirmed by dialog during a data-channel download, whose confirm stops all
                // transfers before switching.
                if (isOldVideoPicDownloading()) {
                    CommToastUtil.showToast(R.string.play_there_are_currently_downloads_in_progress);
                    return;
                }
               
                if (isDataChannelVideoDownloading()) {
                    showDataChannelDownloadInterceptDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TFCardDataChannelDownloadingManager.getInstance().getList() != null && TFCardDataChannelDownloadingManager.getInstance().getList().size() > 0) {
                                LogUtils.dTag(getLogTag(LiveEventListFragment.this), "last_day#showDataChannelDownloadInterruptDialog#click 要清空下载队列  停止下载TF卡文件 调 UBICAPIs.p4p_stop_download_req()");
                                int ret = UBIAMediaPlayerPipeline.stopTFDownloads();
                                LogUtils.dTag(getLogTag(LiveEventListFragment.this), "UBICAPIs.p4p_stop_download_req() ret=" + ret);
                                TFCardDataChannelDownloadingManager.getInstance().clearList("last_day#showDataChannelDownloadInterruptDialog#click");
                                
                                // 更新事件列表数据的下载状态
                                runResetDataList(LiveEventListFragment.this);
                                
                                // 通知预览播放页面数据通道下载已停止
                                if (getActivity() != null && getActivity() instanceof PlaybackTFActivity) {
                                    RxBus.getDefault().post(new PlayerEventDataChannelStopDownload());
                                }
                            }
                            
                            // 继续切换到前一天
                            runHandleLastDayClick(LiveEventListFragment.this);
                        }
                    });
                    return;
                }
                
                // last_day按钮的核心处理逻辑
                handleLastDayClick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (viewId == R.id.next_day) {
            try {
                if (isOldVideoPicDownloading()) {
                    CommToastUtil.showToast(R.string.play_there_are_currently_downloads_in_progress);
                    return;
                }

                if (isDataChannelVideoDownloading()) {
                    showDataChannelDownloadInterceptDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TFCardDataChannelDownloadingManager.getInstance().getList() != null && TFCardDataChannelDownloadingManager.getInstance().getList().size() > 0) {
                                LogUtils.dTag(getLogTag(LiveEventListFragment.this), "next_day#showDataChannelDownloadInterruptDialog#click 要清空下载队列  停止下载TF卡文件 调 UBICAPIs.p4p_stop_download_req()");
                                int ret = UBIAMediaPlayerPipeline.stopTFDownloads();
                                LogUtils.dTag(getLogTag(LiveEventListFragment.this), "UBICAPIs.p4p_stop_download_req() ret=" + ret);
                                TFCardDataChannelDownloadingManager.getInstance().clearList("next_day#showDataChannelDownloadInterruptDialog#click");
                                
                                // 更新事件列表数据的下载状态
                                runResetDataList(LiveEventListFragment.this);
                                
                                // 通知预览播放页面数据通道下载已停止
                                if (getActivity() != null && getActivity() instanceof PlaybackTFActivity) {
                                    RxBus.getDefault().post(new PlayerEventDataChannelStopDownload());
                                }
                            }
                            
                            // 继续切换到后一天
                            runHandleNextDayClick(LiveEventListFragment.this);
                        }
                    });
                    return;
                }

                // next_day按钮的核心处理逻辑
                handleNextDayClick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (viewId == R.id.video_empty_ll) {
            // Tapping the empty area formats the card only when it is marked unformatted.
            if (device.deviceInfo.no_format == 1) {
                formatTF();
            }
        } else if (viewId == R.id.tv_format) {
            showCardFullDialog();
        }

    }


    public void onClickCardSuperHd() {
        // A click while the list is loading is ignored, so pages of a normal and a super-HD list
        // never mix in fileByteList.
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

                            if (getActivity() != null && getActivity() instanceof PlaybackTFActivity) {
                                RxBus.getDefault().post(new PlayerEventDataChannelStopDownload());
                            }
                        }

                        LiveEventListFragment.runPerformClickCardSuperHd(LiveEventListFragment.this);
                    }
                });


            } else {
                performClickCardSuperHd();
            }
        }
    }

    /**
     * Rebuilds one file from 1200-byte segments. handler queues segments; CONSUME drains them,
     * removing each received offset from segmentOffsetList; offsets left over lead to a thumbnail
     * re-request (up to 3) or a PATCH for videos and pictures; CHECK polls until data is queued.
     * When nothing is missing the file is written or the thumbnail cached, and the next download
     * begins.
     */
    public class DownloadHandler extends Handler {

        /** On the main looper: the list thread that starts the thumbnail download has none. */
        public DownloadHandler() {
            super(android.os.Looper.getMainLooper());
        }

        /**
         * Busy flag read by isThumbnailDownloading and isOldVideoPicDownloading.
         */
        public boolean active;
        /**
         * Bytes received so far for a video or picture, added in case 263; it gives the percent
         * and, while still 0, allows a first check to be armed.
         */
        public int progress;
        /**
         * Size of the last consumed segment; whether it was a full 1200 bytes picks the kind of
         * PATCH scheduled.
         */
        private int lastPacketSize;
        public byte[] buffer;
        public int downloadRound;
        public int downloadStTime;
        public int position;

        /**
         * Segments queued by case 263 of handler, taken from the head in CONSUME.
         */
        public EventVideoQueue downloadQueue = new EventVideoQueue();
        public int consumeDelayMs = 500; // 检查消费的延时(ms)
        public int fileType;

        /**
         * Cleared by stop(); while false, CONSUME still drains the queue but no longer
         * re-requests, patches or finishes the file.
         */
        public boolean checkScheduled = true;

        public int downloadSegmentTotal;// 需要下载的分片总数
        public int lostSegmentCount;// 本次补包请求的缺失分片数
        public int patchCount;// patch requests sent for this file so far
        public int offset = 0;
        /**
         * Byte offsets still missing, multiples of 1200. It is a raw List of Integer, so removal
         * uses Integer.valueOf to remove by value rather than by index.
         */
        public List segmentOffsetList;
        /**
         * Holds up to 600 little-endian segment numbers, 2 bytes each, for re-requests; full
         * requests pass it with a count of 0.
         */
        public byte[] chunkBuffer = new byte[1200];
        public EventResult currentEvent;
        /**
         * Set on the video handler when its start is deferred behind a thumbnail; cleared when the
         * file completes.
         */
        public boolean finished;
        public int bigSegmentCount;// 剩余的大块数
        public int channel; // 缩略图补缺次数，最多3次
        public int fileSize;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TF_DOWNLOAD_CONSUME:
                    EventResult eventResult = null;
                    long startTime = System.currentTimeMillis();
                    LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CONSUME 消费 start");
                    // Drains every queued segment; an offset no longer listed, such as a
                    // duplicate, is skipped.
                    while ((eventResult = downloadQueue.removeHead()) != null) {
                        try {
                            offset = eventResult.getOffset();
                            lastPacketSize = eventResult.getSize();
                            fileType = eventResult.getFileType();
                            final byte[] rs = eventResult.getData();
                            if (!segmentOffsetList.contains(offset)) {
                                continue;
                            }
                            if (segmentOffsetList.size() > 1) {
                                LogUtils.dTag(accessLogTag(LiveEventListFragment.this),
                                        "handleMessage() case MSG_TF_DOWNLOAD_CONSUME 消费 segmentOffsetList.size()=" + (segmentOffsetList.size())
                                                + " offset=" + offset
                                        + " segmentOffsetList.last offset=" + segmentOffsetList.get(segmentOffsetList.size() - 1) + " downloadDates.getCount()=" + (downloadQueue.getCount()));
                            } else {
                                LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CONSUME 消费 segmentOffsetList.size()=" + (segmentOffsetList.size()) + " offset=" + offset + " downloadDates.getCount()=" + (downloadQueue.getCount()));
                            }
                            int len = lastPacketSize;
                            // The copy length is clipped to the buffer end: offset 2400 in a
                            // 2500-byte buffer copies at most 100 bytes even if the segment
                            // reports 1200. An offset past the end stays listed as missing.
                            if (offset >= 0 && offset <= buffer.length) {
                                if (offset + len > buffer.length) {
                                    len = buffer.length - offset;
                                }
                                // 库实收len字节数据+24字节头部
                                if (rs != null && len >= 0 && rs.length >= len + 24) {
                                    if (len > 0) {
                                        System.arraycopy(rs, 24, buffer, offset, len);
                                    }
                                    segmentOffsetList.remove(Integer.valueOf(offset));
                                } else {
                                    continue;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            continue;
                        }
                    }

                    LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CONSUME 消费 阶段性消费完，eventResult == null,segmentOffsetList.size()=" + (segmentOffsetList != null ? segmentOffsetList.size() : "null"));
                    LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CONSUME 消费 end1 costTime=" + (System.currentTimeMillis() - startTime));
                    // After stop(), the drained data is kept but nothing further is scheduled.
                    if (!checkScheduled) {
                        return;
                    }
                    lostSegmentCount = 0;
                    if (segmentOffsetList == null)
                        return;

                    LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CONSUME 消费 segmentOffsetList.size()=" + (segmentOffsetList.size()) + " fileType=" + fileType + " size=" + progress + " offset=" + offset + " lostLen=" + lostSegmentCount);
                    // An incomplete thumbnail is requested again for its missing segments only, at
                    // most 3 times per handler.
                    if (fileType == EventResult.FILE_TYPE_THUMBNAIL && segmentOffsetList.size() > 0) {
                        if (channel < 3) {
                            channel++;
                            lostSegmentCount = 0;
                            for (int i = 0; i < segmentOffsetList.size(); i++) {
                                // 缺失分片的序号(offset/1200)按小端short写入chunkBuffer，最多600个
                                if (lostSegmentCount == 600) {
                                    break;
                                }
                                // Segment numbers are offset / 1200, so missing offsets 1200 and
                                // 3600 are written as 1 and 3 in the first four bytes.
                                byte[] tLen = Packet.shortToByteArray_Little((short) (((int) segmentOffsetList.get(i)) / 1200));
                                System.arraycopy(tLen, 0, chunkBuffer, i * 2, 2);
                                lostSegmentCount++;
                            }

                            // The base offset is 0 unless the last consumed offset lies past 60000
                            // segments.
                            if (offset > 60000 * 1200) {
                                offset = 60000 * 1200;
                            } else {
                                offset = 0;
                            }
                            LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CONSUME 缩略图补缺 第" + channel + "/3次, 缺失分片数=" + segmentOffsetList.size() + " offset=" + offset);
                            accessDevice(LiveEventListFragment.this).advancedSettings.getVideoFileData(fileType, downloadStTime, segmentOffsetList.size(), offset, lostSegmentCount * 1200, lostSegmentCount, chunkBuffer);
                            patchCount++;
                            removeMessages(MSG_TF_DOWNLOAD_CONSUME);
                            // A consume 2 seconds later checks whether the re-request filled the
                            // gaps.
                            sendEmptyMessageDelayed(MSG_TF_DOWNLOAD_CONSUME, 2000);
                            return;
                        } else {
                            LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CONSUME 缩略图补缺已达上限(3次)仍不完整，放弃本次，后续会重新下载整张缩略图");
                        }
                    }
                    // Missing segments of a video or picture end this pass with a PATCH 5 seconds
                    // later; a thumbnail that used up its re-requests falls through to completion,
                    // where its incomplete data is not cached.
                    if (segmentOffsetList.size() > 0) {
                        if (fileType == EventResult.FILE_TYPE_VIDEO || fileType == EventResult.FILE_TYPE_VIDEO_SUPER_HD || fileType == EventResult.FILE_TYPE_BIG_PICTURE ) {
                            // lastPacketSize is the size of the last consumed packet. A full 1200-byte
                            // packet while the last missing offset is not segment 59999 requests a
                            // list of missing segments (arg1 = 1).
                            if (lastPacketSize == 1200 && (int) segmentOffsetList.get(segmentOffsetList.size() - 1) != 59999 * 1200) {
                                Message patchMessage = new Message();
                                patchMessage.arg1 = 1;
                                patchMessage.what = MSG_TF_DOWNLOAD_PATCH;
                                LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "delay5秒 发消息 MSG_TF_DOWNLOAD_PATCH 1");
                                mVideoPicDownloadHandler.sendMessageDelayed(patchMessage, 5000);
                                break;
                            } else {
                                if (lastPacketSize == 1200 && (int) segmentOffsetList.get(segmentOffsetList.size() - 1) == 59999 * 1200) {
                                    LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "卡住了，5秒后仍没数据，从中间补完");
                                    Message patchMessage = new Message();
                                    patchMessage.arg1 = 0;
                                    patchMessage.what = MSG_TF_DOWNLOAD_PATCH;
                                    LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "delay5秒 发消息 MSG_TF_DOWNLOAD_PATCH 2");
                                    mVideoPicDownloadHandler.sendMessageDelayed(patchMessage, 5000);
                                    break;
                                }
                                else {
                                    Message patchMessage = new Message();
                                    patchMessage.arg1 = 1;
                                    patchMessage.what = MSG_TF_DOWNLOAD_PATCH;
                                    LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "delay5秒 发消息 MSG_TF_DOWNLOAD_PATCH 3");
                                    mVideoPicDownloadHandler.sendMessageDelayed(patchMessage, 5000);
                                    break;
                                }
                            }
                        }
                    }
                    LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CONSUME getVideoFileData 下载完  fileType=" + fileType);
                    try {
                        if (fileType == EventResult.FILE_TYPE_VIDEO || fileType == EventResult.FILE_TYPE_VIDEO_SUPER_HD || fileType == EventResult.FILE_TYPE_BIG_PICTURE) {
                            // Each completed block decrements bigSegmentCount; for a file of at
                            // most 60000 segments it goes from 0 to -1 and the file is written.
                            bigSegmentCount--;
                            LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "大块下完:bigSegmentCount=" + bigSegmentCount);
                            if (bigSegmentCount > 0) {
                                Message patchMessage = new Message();
                                patchMessage.arg1 = 1;
                                patchMessage.what = MSG_TF_DOWNLOAD_PATCH;
                                LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "直接 发消息 MSG_TF_DOWNLOAD_PATCH 4");
                                mVideoPicDownloadHandler.sendMessage(patchMessage);
                                return;
                            }
                            // position is the row index saved when the download started.
                            final EventResult event = (EventResult) accessEventList(LiveEventListFragment.this).get(position);
                            LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CONSUME getVideoFileData 下载完成 eventResult.getFileType()=" + event.getFileType() + " eventResult.getDownloadType()=" + event.getDownloadType());

                            // 按设备类型决定文件名中的型号
                            Device device = accessDevice(LiveEventListFragment.this);
                            if (device != null) {
                                DeviceInfo deviceInfo = device.deviceInfo;
                                if (deviceInfo != null) {
                                    String display;
                                    if (deviceInfo.incar == 1) {
                                        display = "XCJLY";
                                        if (deviceInfo.deviceType == 19) {
                                            display = "XCJLY40";
                                        }
                                    } else if (deviceInfo.vrexttype == 12) {
                                        display = "T323L";
                                    } else if (deviceInfo.vrexttype == 11) {
                                        display = "T32SL";
                                    } else if (deviceInfo.vrexttype == 10) {
                                        display = "T32SL";
                                    } else if (deviceInfo.vrexttype == 8 || deviceInfo.vrexttype == 9) {
                                        display = "T23SL";
                                    } else if (deviceInfo.split_view == 1) {
                                        display = "T40WSLLP";
                                    } else if (deviceInfo.vrexttype == 4 || deviceInfo.vrexttype == 6 || deviceInfo.vrexttype == 7) {
                                        display = "T40WSL";
                                    } else {
                                        display = "";
                                    }
                                    if (fileType != EventResult.FILE_TYPE_VIDEO && fileType != EventResult.FILE_TYPE_VIDEO_SUPER_HD) {
                                        accessSetDownloadFileName(LiveEventListFragment.this, FileUtils.getFileNameByType("SDCARDPICODOWNLOAD", display, deviceInfo.gnss, device.getUid(), accessDownloadFileName(LiveEventListFragment.this), accessDevice(LiveEventListFragment.this).deviceInfo.nickName));
                                    } else {
                                        accessSetDownloadFileName(LiveEventListFragment.this, FileUtils.getFileNameByType("SDCARDVIDEODOWNLOAD", display, deviceInfo.gnss, device.getUid(), accessDownloadFileName(LiveEventListFragment.this), accessDevice(LiveEventListFragment.this).deviceInfo.nickName));
                                    }
                                }
                            }
                            // The folder starts as the cache-download folder; cache downloads
                            // switch to the TF cache folder, and gallery pictures to the system
                            // gallery folder below.
                            accessSetFilePath(LiveEventListFragment.this, accessCacheDownloadDcimPath(LiveEventListFragment.this));

                            if (event.getDownloadType() == EventResult.DOWNLOAD_TYPE_CACHE)
                                accessSetFilePath(LiveEventListFragment.this, accessTfCachePath(LiveEventListFragment.this));
                            if (event.getDownloadType() == EventResult.DOWNLOAD_TYPE_DCIM) {

                                if (fileType == EventResult.FILE_TYPE_VIDEO || fileType == EventResult.FILE_TYPE_VIDEO_SUPER_HD) {


                                    // Gallery videos are written to the cache-download folder and
                                    // queued for MP4 splitting when the name ends in mp4.
                                    FileUtils.createFile(getActivity(), accessFilePath(LiveEventListFragment.this), accessDownloadFileName(LiveEventListFragment.this), buffer, buffer.length);
                                    if (accessDownloadFileName(LiveEventListFragment.this).endsWith("mp4")) {
                                        SplitMp4Manager.getInstance().addSplitPath(accessFilePath(LiveEventListFragment.this) + accessDownloadFileName(LiveEventListFragment.this));
                                    }

                                } else {
                                    accessSetFilePath(LiveEventListFragment.this, accessSystemDcimPath(LiveEventListFragment.this));

                                    // Android 11+使用MediaStore API保存到DCIM
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        boolean saved = BitmapUtil.saveFileByMediaStore(getActivity(), accessDownloadFileName(LiveEventListFragment.this), Environment.DIRECTORY_DCIM, buffer);
                                        if (saved) {
                                            LogUtils.eTag(accessLogTag(LiveEventListFragment.this), "saveFileByMediaStore() success");
                                        } else {
                                            LogUtils.eTag(accessLogTag(LiveEventListFragment.this), "saveFileByMediaStore() failed, fallback to FileUtils.createFile");
                                            FileUtils.createFile(getActivity(), accessFilePath(LiveEventListFragment.this), accessDownloadFileName(LiveEventListFragment.this), buffer, buffer.length);
                                        }
                                    } else {
                                        LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "UBIA_IO_VIDEO_FILE_DATA_REQ...下载图片完成！SDK_INT < R downLoadBytes.length=" + buffer.length + " path=" + accessFilePath(LiveEventListFragment.this) + accessDownloadFileName(LiveEventListFragment.this));
                                        FileUtils.createFile(getActivity(), accessFilePath(LiveEventListFragment.this), accessDownloadFileName(LiveEventListFragment.this), buffer, buffer.length);
                                    }
                                }
                            } else {
                                FileUtils.createFile(getActivity(), accessFilePath(LiveEventListFragment.this), accessDownloadFileName(LiveEventListFragment.this), buffer, buffer.length);
                            }
                            event.setFileLocalPath(accessFilePath(LiveEventListFragment.this) + accessDownloadFileName(LiveEventListFragment.this));
                            // FileDB maps the start time to this path; the list build reads it
                            // back to mark rows as saved.
                            accessFileDB(LiveEventListFragment.this).addFile("" + event.getStTime(), event.getFileLocalPath());
                            LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CONSUME 消费 end2 costTime=" + (System.currentTimeMillis() - startTime));
                            // Only large pictures are verified: type 1 by the file's MD5, type 2
                            // by CRC32. A mismatch deletes the file, shows a failure toast, stops
                            // the download and resumes thumbnails.
                            if (fileType == EventResult.FILE_TYPE_BIG_PICTURE) {
                                // MD5校验：仅对大图进行
                                if (accessVerifyType(LiveEventListFragment.this) == 1 && !TextUtils.isEmpty(accessFromMd5OrCrc(LiveEventListFragment.this))) {
                                    String md5 = MD5Util.getFileMD5String(new File(accessFilePath(LiveEventListFragment.this) + accessDownloadFileName(LiveEventListFragment.this)));
                                    LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "UBIA_IO_VIDEO_FILE_DATA_REQ...下载图片完成！ downLoadBytes.length=" + buffer.length + " md5 = " + md5 + "   getFileLocalPath()=" + event.getFileLocalPath());
                                    if (!md5.equals(accessFromMd5OrCrc(LiveEventListFragment.this).toLowerCase())) {
                                        // 删除文件
                                        com.blankj.utilcode.util.FileUtils.delete(accessFilePath(LiveEventListFragment.this) + accessDownloadFileName(LiveEventListFragment.this));
                                        CommToastUtil.showToast(R.string.cloud_tf_download_fail);
                                        event.setExistSystemDCIM(false);
                                        stopDownload();
                                        LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "UBIA_IO_VIDEO_FILE_DATA_REQ...下载图片完成！ md5 不匹配 md5 =" + md5 + " fromMd5OrCrc = " + accessFromMd5OrCrc(LiveEventListFragment.this) + "    getFileLocalPath()=" + event.getFileLocalPath());
                                        accessStartThumbnailDownload(LiveEventListFragment.this);
                                        return;
                                    }
                                    LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "UBIA_IO_VIDEO_FILE_DATA_REQ...下载图片完成！ md5 匹配   getFileLocalPath()=" + event.getFileLocalPath());
                                } else {
                                    // CRC32校验：仅对大图进行
                                    if (accessVerifyType(LiveEventListFragment.this) == 2 && !TextUtils.isEmpty(accessFromMd5OrCrc(LiveEventListFragment.this))) {
                                        long startTime1 = System.currentTimeMillis();
                                        File file = new File(accessFilePath(LiveEventListFragment.this) + accessDownloadFileName(LiveEventListFragment.this));
                                        long crc = CRC32Calculator.calculateCRC32WithProgress(file, new CRC32Calculator.ProgressCallback() {
                                            @Override
                                            public void onProgress(long processedBytes, long totalBytes) {
                                                LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "calculateCRC32WithProgress processedBytes=" + processedBytes + " totalBytes=" + totalBytes);
                                            }
                                        });
                                        LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "calculateCRC32WithProgress end crc=" + crc + " costTime=" + (System.currentTimeMillis() - startTime1));
                                        LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "UBIA_IO_VIDEO_FILE_DATA_REQ...下载图片完成！ downLoadBytes.length=" + buffer.length + " crc = " + crc + "   getFileLocalPath()=" + event.getFileLocalPath());
                                        if (!String.valueOf(crc).equals(accessFromMd5OrCrc(LiveEventListFragment.this).toLowerCase())) {
                                            // 删除文件
                                            com.blankj.utilcode.util.FileUtils.delete(accessFilePath(LiveEventListFragment.this) + accessDownloadFileName(LiveEventListFragment.this));
                                            CommToastUtil.showToast(R.string.cloud_tf_download_fail);
                                            event.setExistSystemDCIM(false);
                                            stopDownload();
                                            LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "UBIA_IO_VIDEO_FILE_DATA_REQ...下载完成！ md5 不匹配 crc =" + crc + " fromMd5OrCrc = " + accessFromMd5OrCrc(LiveEventListFragment.this) + "    getFileLocalPath()=" + event.getFileLocalPath());
                                            accessStartThumbnailDownload(LiveEventListFragment.this);
                                            return;
                                        }
                                        LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "UBIA_IO_VIDEO_FILE_DATA_REQ...下载完成！ crc 匹配   getFileLocalPath()=" + event.getFileLocalPath());
                                    }
                                }
                            }


                            LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CONSUME 消费 end3 costTime=" + (System.currentTimeMillis() - startTime));
                            // Clearing mVideoPicDownloadHandler is what makes
                            // isOldVideoPicDownloading false again.
                            downloadRound = 0;
                            active = false;
                            finished = false;
                            mVideoPicDownloadHandler = null;
                            if (accessEventAdapter(LiveEventListFragment.this) != null && event.getDownloadType() == EventResult.DOWNLOAD_TYPE_DCIM) {
                                // 设置当前下载项的进度为100%
                                event.setExistSystemDCIM(true);
                                // Gallery completion shows 100 percent, marks the row saved and
                                // posts action 2.
                                accessEventAdapter(LiveEventListFragment.this).setDownloadProgress(position, 100, true);

                                // 通知下载完成
                                RxBus.getDefault().post(new TFFileEvent(event, 2));

                                if (!isOldVideoPicDownloading()) {
                                    accessSwipeRefreshLayout(LiveEventListFragment.this).setEnabled(true);
                                }
                            }

                            // 视频下载到缓存完成
                            if ((fileType == EventResult.FILE_TYPE_BIG_PICTURE ||
                                    fileType == EventResult.FILE_TYPE_VIDEO)
                                    && event.getDownloadType() == EventResult.DOWNLOAD_TYPE_CACHE) {

                                LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "下载到缓存完成！  发送 ACTION_DOWNLOAD_CACHE_SUCCEED");

                                RxBus.getDefault().post(new TFFileEvent(event, 3));

                                if (!isOldVideoPicDownloading()) {
                                    accessSwipeRefreshLayout(LiveEventListFragment.this).setEnabled(true);
                                }
                            }
                            // Gallery downloads resume thumbnails here; cache downloads resume
                            // them through the action 3 event, when downloadSd is 1.
                            if (event.getDownloadType() == EventResult.DOWNLOAD_TYPE_DCIM) {
                                accessStartThumbnailDownload(LiveEventListFragment.this);
                            }
                        } else {
                            EventResult event = currentEvent;
                            // The thumbnail must still belong to the row it was requested for;
                            // otherwise it is discarded and the pass moves on.
                            if (event != null && event.getStTime() == downloadStTime) {
                                LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CONSUME 下载缩略图完成1个！" + event.getThumbnailName() + "=================" + buffer.length);

                                // md5校验失败则不缓存缩略图
                                if (!TextUtils.isEmpty(accessFromMd5OrCrc(LiveEventListFragment.this))) {
                                    String md5 = MD5Util.getMD5(buffer);
                                    // When isValidMd5 rejects the digest no comparison is made,
                                    // and the thumbnail goes on to the completeness check.
                                    if (MD5Util.isValidMd5(accessFromMd5OrCrc(LiveEventListFragment.this)) && !md5.equalsIgnoreCase(accessFromMd5OrCrc(LiveEventListFragment.this))) {
                                        LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CONSUME 缩略图MD5校验失败！md5 = " + md5 + " fromMd5OrCrc = " + accessFromMd5OrCrc(LiveEventListFragment.this));
                                    } else {
                                        LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CONSUME 缩略图MD5校验成功！md5 = " + md5 + " fromMd5OrCrc = " + accessFromMd5OrCrc(LiveEventListFragment.this));


                                        // Cached only when no segment is missing and the bytes
                                        // decode; the DB key uid_startTime is the one showExistImg
                                        // reads.
                                        boolean isCompleteData = (segmentOffsetList == null || segmentOffsetList.isEmpty());
                                        Bitmap eventBitmap = accessCheckCompleteImage(LiveEventListFragment.this, buffer) ? BitmapUtil.byteToBitmap(buffer) : null;
                                        if (isCompleteData && eventBitmap != null) {
                                            LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CONSUME deviceDB.addSnapshot()  setThumbnail() eventBitmap != null ");
                                            accessDeviceDB(LiveEventListFragment.this).addSnapshot(accessDevUID(LiveEventListFragment.this) + "_" + event.getStTime(), buffer);
                                            event.setThumbnail(eventBitmap);
                                        } else {
                                            LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CONSUME 缩略图数据不完整/解码失败，跳过缓存以避免花屏。segmentComplete=" + isCompleteData + " length=" + buffer.length);
                                        }
                                    }
                                }



                                active = false;
                                // A deferred video or picture takes priority over the next
                                // thumbnail once this thumbnail ends.
                                if (mVideoPicDownloadHandler == null || !mVideoPicDownloadHandler.finished) {
                                    LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CONSUME 缩略图下载完1个，继续下载缩略图");
                                    accessStartThumbnailDownload(LiveEventListFragment.this);
                                } else {
                                    // The deferred row is read at the position saved in the video
                                    // handler, and its request goes out on the old channel.
                                    EventResult event1 = (EventResult) accessEventList(LiveEventListFragment.this).get(mVideoPicDownloadHandler.position);
                                    LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CONSUME 缩略图下载完1个，有" + (event1.getFileType() == EventResult.FILE_TYPE_BIG_PICTURE ? "大图" : "视频") + "待下载就优先下载" + (event1.getFileType() == EventResult.FILE_TYPE_BIG_PICTURE ? "大图" : "视频") + " 真正调用 -> advancedSettings.downloadSdFile() " + "downloadThumbnailPos =" + accessDownloadThumbnailPos(LiveEventListFragment.this) + ",event.getDisplayTime()=" + event1.getDisplayTime() + " event.getFileType()=" + event1.getFileType() + "====================");
                                    accessSetRetTFVideoDownload(LiveEventListFragment.this, accessDevice(LiveEventListFragment.this).advancedSettings.downloadSdFile(event1.getFileType(), event1.getStTime(), event1.getLength(), event1.getSrcEvent(), event1.getSrcStatus()));
                                    LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CONSUME 缩略图下载完1个，有" + (event1.getFileType() == EventResult.FILE_TYPE_BIG_PICTURE ? "大图" : "视频") + "待下载就优先下载" + (event1.getFileType() == EventResult.FILE_TYPE_BIG_PICTURE ? "大图" : "视频") + " ret=" + accessRetTFVideoDownload(LiveEventListFragment.this));
                                    int retTFVideoDownload = accessRetTFVideoDownload(LiveEventListFragment.this);
                                    if (retTFVideoDownload >= 0) {
                                        if (retTFVideoDownload != accessRetTFVideoDownloadIsPlayingDownloading(LiveEventListFragment.this)) {
                                            if (mVideoPicDownloadHandler.progress == 0 ) {
                                                if (!mVideoPicDownloadHandler.hasMessages(MSG_TF_DOWNLOAD_CONSUME)) {
                                                    if (!mVideoPicDownloadHandler.hasMessages(MSG_TF_DOWNLOAD_CHECK)) {
                                                        mVideoPicDownloadHandler.checkScheduled = true;
                                                        LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "delay500ms 发消息 MSG_TF_DOWNLOAD_CHECK callFrom \"handleMessage() case MSG_TF_DOWNLOAD_CONSUME 老设备的下载，要继续检查消费\"");
                                                        mVideoPicDownloadHandler.sendEmptyMessageDelayed(MSG_TF_DOWNLOAD_CHECK, consumeDelayMs);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // The adapter is refreshed only if the row is still in the list,
                                // which a reload may have replaced.
                                if (accessEventList(LiveEventListFragment.this).contains(event)) {
                                    accessEventAdapter(LiveEventListFragment.this).setData(accessEventList(LiveEventListFragment.this), null);
                                }
                            } else {
                                LogUtils.wTag(accessLogTag(LiveEventListFragment.this), "缩略图回调找不到原始请求数据，丢弃本次结果 downStTime=" + downloadStTime);
                                active = false;
                                accessStartThumbnailDownload(LiveEventListFragment.this);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                    break;
                case MSG_TF_DOWNLOAD_CHECK: // 检查是否继续消费
                    LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CHECK  handleMessage:listData size=" + downloadQueue.listData.size());
                    // Polling stops once the video handler is gone; otherwise queued segments are
                    // consumed now, or the queue is looked at again in 5 seconds.
                    if (mVideoPicDownloadHandler == null)
                        break;
                    if (downloadQueue.listData.size() > 0) {
                        LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "直接 发消息 MSG_TF_DOWNLOAD_CONSUME callFrom \"handleMessage() case MSG_TF_DOWNLOAD_CHECK\"");
                        mVideoPicDownloadHandler.sendEmptyMessage(MSG_TF_DOWNLOAD_CONSUME);
                    } else {
                        LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "delay5秒 发消息 MSG_TF_DOWNLOAD_CHECK callFrom \"handleMessage() case MSG_TF_DOWNLOAD_CHECK\"");
                        mVideoPicDownloadHandler.sendEmptyMessageDelayed(MSG_TF_DOWNLOAD_CHECK, 5000);
                    }
                    break;
                case MSG_TF_DOWNLOAD_PATCH:
                    LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_PATCH   getVideoFileData 补：state=" + msg.arg1 + ", downloadDates.listData.size()=" + downloadQueue.listData.size());
                    // While events are listed and the handler is set, a patch just triggers an
                    // immediate consume and sends no new request when results are queued or no
                    // segment is missing.
                    if (accessEventList(LiveEventListFragment.this).size() > 0 && mVideoPicDownloadHandler != null
                            && (downloadQueue.listData.size() > 0 || segmentOffsetList == null || segmentOffsetList.isEmpty())) {
                        LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "直接 发消息 MSG_TF_DOWNLOAD_CONSUME callFrom \"handleMessage() case MSG_TF_DOWNLOAD_PATCH\"");
                        // Consuming now handles the queued segments first, or finishes the file
                        // when none are missing.
                        mVideoPicDownloadHandler.sendEmptyMessage(MSG_TF_DOWNLOAD_CONSUME);
                        break;
                    }
                    try {
                        if (segmentOffsetList != null && segmentOffsetList.size() > 0) {
                            // downloadSegmentTotal is narrowed to the number still missing, which
                            // is what the re-request asks for.
                            int segmentSize = segmentOffsetList.size();
                            downloadSegmentTotal = segmentSize;
                            // arg1 0 asks again from the last missing offset for
                            // downloadSegmentTotal segments, e.g. 10 missing segments request
                            // 12000 bytes.
                            if (msg.arg1 == 0) {  //卡顿不完整（小包）
                                int lastOffset = (Integer) segmentOffsetList.get(segmentOffsetList.size() - 1);
                                LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_PATCH   getVideoFileData 补完：downloadSegmentTotal=" + downloadSegmentTotal + ",offset = " + lastOffset + ",segmentSize = " + downloadSegmentTotal * 1200);
                                accessDevice(LiveEventListFragment.this).advancedSettings.getVideoFileData(fileType, downloadStTime, downloadSegmentTotal, lastOffset, downloadSegmentTotal * 1200, 0, this.chunkBuffer);
                            } else {  // 补缺失分片
                                if (segmentSize == 0) {
                                    int len = fileSize / 1200; // 每包1200字节，需要的包数
                                    this.downloadSegmentTotal = len;
                                    this.downloadSegmentTotal = len % 1200 == 0 ? len : len + 1;
                                    int segmentSize2 = this.downloadSegmentTotal - bigSegmentCount * 60000;
                                    if (segmentSize2 > 60000) {
                                        segmentSize2 = 60000;
                                    }
                                    for (int k = 0; k < segmentSize2; k++) {
                                        mVideoPicDownloadHandler.segmentOffsetList.add((60000 + k) * 1200);
                                    }
                                    LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_PATCH   getVideoFileData 补大包：leftSegment=" + segmentSize2 + ",bigSegmentCount = " + bigSegmentCount + ",downloadSegmentTotal = " + mVideoPicDownloadHandler.downloadSegmentTotal + ",segmentSize = " + segmentSize2 * 1200);
                                    accessDevice(LiveEventListFragment.this).advancedSettings.getVideoFileData(fileType, downloadStTime, 60000, 60000 * 1200, fileSize, 0, this.chunkBuffer);

                                } else {
                                    // Up to 600 missing segment numbers go into chunkBuffer;
                                    // numbers above 60000 are made relative to the second block,
                                    // so segment 60005 is sent as 5.
                                    for (int loop = 0; loop < downloadSegmentTotal; loop++) {
                                        if (lostSegmentCount == 600) {
                                            break;
                                        }
                                        lostSegmentCount++;
                                        int offsetShort = (Integer) segmentOffsetList.get(loop) / 1200;
                                        if (offsetShort > 60000) {
                                            offsetShort = offsetShort - 60000;
                                        }
                                        byte[] tLen = Packet.shortToByteArray_Little((short) offsetShort);
                                        System.arraycopy(tLen, 0, chunkBuffer, loop * 2, 2);
                                    }

                                    int firstPacketOffset = (Integer) segmentOffsetList.get(0); // 首个缺失分片在大块内时从大块起点补
                                    int offset = 0;
                                    LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_PATCH   getVideoFileData 补缺失：downloadSegmentTotal=" + downloadSegmentTotal + ",offset = " + firstPacketOffset + ",downloadSegmentTotal = " + lostSegmentCount + ",segmentSize = " + lostSegmentCount * 1200);
                                    // The base offset moves to the second block, 72,000,000 bytes
                                    // or 60000 segments in, when the first missing offset lies
                                    // beyond it.
                                    if (firstPacketOffset > 60 * 1200 * 1000) {
                                        offset = 60 * 1200 * 1000;
                                    }
                                    // The count sent is the number of missing segments written
                                    // above, at most 600, and the byte length is that count times
                                    // 1200.
                                    accessDevice(LiveEventListFragment.this).advancedSettings.getVideoFileData(fileType, downloadStTime, downloadSegmentTotal, offset, lostSegmentCount * 1200, lostSegmentCount, this.chunkBuffer);
                                }
                            }
                            LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "delay2秒 发消息 MSG_TF_DOWNLOAD_CHECK callFrom \"handleMessage() case MSG_TF_DOWNLOAD_PATCH\"");
                            // Each patch is followed by a check 2 seconds later.
                            mVideoPicDownloadHandler.sendEmptyMessageDelayed(MSG_TF_DOWNLOAD_CHECK, 2000);
                        }
                    } catch (Exception ex) {
                        LogUtils.d("crash!!", ex.getMessage());
                    }
                    break;
            }
            super.handleMessage(msg);
        }

        public void stop() {
            // stop keeps the queue and buffer; its callers also remove pending messages so no
            // further step runs.
            checkScheduled = false;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments: device uid and name, jump row, start timestamp and date, and an optional list
        // passed from the preview page.
        mDevUID = getArguments().getString("device_uid");
        mDevName = getArguments().getString("devName");
        mJumpPlayIndex = getArguments().getInt("position", -1);
        mJumpPlayStartTimestamp = getArguments().getInt("playStartTimestamp", 0);
        mJumpFileDate = getArguments().getLong("fileDate", 0);
        mJumpEventFileList = getArguments().getParcelableArrayList("tfCardList");
        // A jump date also sets the pending day bounds used by the timeline update.
        if (mJumpFileDate != 0) {
            mPendingStartTime = (int) mJumpFileDate;
            mPendingEndTime = mPendingStartTime + 24 * 60 * 60;
        }
        // A passed list becomes both the original and the working list, so onResume can show it
        // without a request.
        if (mJumpEventFileList != null) {
            originEventFileList = mJumpEventFileList;
            eventFileList = new CopyOnWriteArrayList<>(originEventFileList);
        }

        deviceDB = new DeviceDB(getActivity());
        fileDB = new FileDB(getActivity());
        if (mDevUID != null) {
            fileByteList = new ArrayList();
            device = DeviceManagerment.getDevice(mDevUID);
            // With no known device for the uid the activity is closed and no view is returned.
            if (device == null && getActivity() != null && !getActivity().isFinishing()) {
                getActivity().finish();
                LogUtils.dTag(TAG, "fatal exception: device is null finish Activity");
                return null;
            }
        }

        // At this point filterList can only affect a list passed in the arguments.
        filterList();
        // A retained rootView is detached from its old parent and reused, so initView runs once
        // per view.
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

    /**
     * Unregisters the IO callback only if this fragment still holds it, removes the progress
     * callback, stops both handlers and resets the static super-HD flag to true.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.dTag(TAG, "onDestroyView()");
        eventHandler.removeCallbacksAndMessages(null);
        IOCtrlCallbackInterface_Manager instance = IOCtrlCallbackInterface_Manager.getInstance();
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

    /**
     * Only the video handler is stopped on pause; the thumbnail handler keeps its messages.
     */
    @Override
    public void onPause() {
        super.onPause();
        DownloadHandler downloadHandler = mVideoPicDownloadHandler;
        if (downloadHandler != null) {
            downloadHandler.stop();
            downloadHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * On the first resume a list passed from the preview is shown at once. With no rows, the jump
     * date or today is requested. Each resume re-registers both callbacks and abandons any
     * old-channel download.
     */
    @Override
    public void onResume() {
        if (device != null) {
            if (isFirstResume) {
                if (eventFileList != null && !eventFileList.isEmpty()) {
                    LogUtils.dTag(TAG, "第1次onResume() 并且 卡视频列表有数据，说明是预览页跳转带来过的列表数据，此时要刷新列表，去取DB缩略图，并起播指定 mJumpPlayIndex");
                    mEventVideoAdapter.setData(eventFileList, mDownloadOnClickListener);
                    showExistImg();
                    // The shown day becomes the jump date, so later day changes start from it.
                    currentDeviceTimeZoneTs = mJumpFileDate;
                    calendarTitle.setText(DateUtil.formatDateInDeviceTimeZone(currentDeviceTimeZoneTs * 1000, device.deviceInfo.timeDiff + device.deviceInfo.enableDST * 3600));
                }
            }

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

    /**
     * All subscriptions observe on the main thread. TFFileEvent action 3 resumes thumbnails when
     * downloadSd is 1, action 1 starts a gallery download for the event's position, and action 5
     * updates the timeline's play item.
     */
    @Override
    public void registerRxBus() {
        super.registerRxBus();
        addSubscribe(
                RxBus.getDefault()
                        .toObservable(PlayerEventClientStatusCB.class)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onClientStatusCb)
        );


        addSubscribe(
                RxBus.getDefault()
                        .toObservable(TFFileEvent.class)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<TFFileEvent>() {
                            @Override
                            public void accept(TFFileEvent event) {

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
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onFrameStateChanged)
        );


        addSubscribe(
                RxBus.getDefault()
                        .toObservable(PlayerEventDataChannelStopDownload.class)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onDataChannelStopDownload)
        );
    }


    /**
     * Refused during an old-channel download; otherwise opens the calendar on the shown day and
     * requests this month's bitmap, which case 259 marks on the calendar.
     */
    public void showChooseDateDialog() {
        if (isOldVideoPicDownloading()) {
            CommToastUtil.showToast(R.string.play_there_are_currently_downloads_in_progress);
        } else {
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

                    // Confirming a date goes through the same data-channel dialog as the day
                    // buttons before the day is loaded.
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
                    // Month paging asks for the new month's bitmap, and getEventCalendar
                    // recomputes dayCount for it.
                    LiveEventListFragment.setYear(LiveEventListFragment.this, dateBean.getSolar()[0]);
                    LiveEventListFragment.setMonth(LiveEventListFragment.this, dateBean.getSolar()[1]);
                    getEventCalendar();
                }

                @Override
                public void nextMonth(DateBean dateBean) {
                    LiveEventListFragment.setYear(LiveEventListFragment.this, dateBean.getSolar()[0]);
                    LiveEventListFragment.setMonth(LiveEventListFragment.this, dateBean.getSolar()[1]);
                    getEventCalendar();
                }
            }, new CalendarFilterConfig());
            getEventCalendar();
        }

    }


    public void showTopRl() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LiveEventListFragment.getTopRl(LiveEventListFragment.this).setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Stops and clears the video handler and with it drops the thumbnail handler reference; the
     * data-channel manager is cleared in every case.
     */
    public void stopDownload() {
        if (mVideoPicDownloadHandler != null) {
            mVideoPicDownloadHandler.stop();
            mVideoPicDownloadHandler.active = false;
            mVideoPicDownloadHandler.removeCallbacksAndMessages(null);
            if (mEventVideoAdapter != null) {
                mEventVideoAdapter.resetListDownload();
            }
            mThumbDownloadHandler = null;
            mVideoPicDownloadHandler = null;
        }
        TFCardDataChannelDownloadingManager.getInstance().clearList("stopDownload()");
    }



}
