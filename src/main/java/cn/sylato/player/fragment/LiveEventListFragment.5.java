package cn.sylato.player.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseSingleFragment;
import cn.sylato.bean.EventResult;
import cn.sylato.mv.data.busevent.PlayerEventChangeCH;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.activity.PlaybackTFActivity;
import cn.sylato.player.adapter.EventVideoAdapter;
import cn.sylato.player.util.ReportUtils;
import cn.sylato.util.DateUtil;
import cn.sylato.util.FileUtils;
import cn.sylato.widget.CommToastUtil;

import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.interfaceManager.IOCtrlCallBackInterface;
import com.cysatec.interfaceManager.P4P_clientDownloadPercentCB_Interface;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.othershe.calendarview.bean.DateBean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LiveEventListFragment extends BaseSingleFragment implements View.OnClickListener, IOCtrlCallBackInterface
        , AdapterView.OnItemClickListener, EventVideoAdapter.onSwipeListener, GestureDetector.OnGestureListener,
        P4P_clientDownloadPercentCB_Interface {
    /**
     * This flag is static, so every instance and every later list load shares the last toggled
     * value.
     */
    public static boolean sEventFileListIsSuperHd = true;
    /**
     * The hash code suffix keeps log lines from separate instances of this fragment apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    public View rootView;
    private int retTFVideoDownload;
    private int isMd5OrCrc = 0;
    private String fromMd5OrCrc;
    private TextView calendarTitle, video_tip_txt;
    private ListView video_list;
    private DateBean dateBeanOnDateSelected;
    /**
     * A value of -1 means no jump is pending. showExistImg consumes the jump and resets it to -1
     * after the list is shown.
     */
    private int mJumpPlayIndex = -1;
    private long mJumpFileDate = 0;
    private ProgressBar mProgressBar;
    private Handler handler;
    /**
     * Both lists are copy-on-write, so the background loop in showExistImg can iterate them while
     * the main thread changes them, without a ConcurrentModificationException.
     */
    private List<EventResult> originEventFileList = new CopyOnWriteArrayList<>();
    private boolean isRefreshing = false;
    private Device device;
    private int mMonth;
    private int mYear;
    private String filePath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/XegaPro/";
    private String downloadFileName;
    private String FILE_PATH_CACHE_DOWNLOAD_DCIM = FileUtils.getCacheDownloadDCIMDir(UbiaApplication.context);
    private String FILE_PATH_CACHE_TF = FileUtils.getCacheTFDir(UbiaApplication.context);
    private long currentDeviceTimeZoneTs;
    private DialogUtil dialogUtil;
    Dialog mCardFullDialog;
    /**
     * A tap on an item that is already downloading is ignored. On data-channel devices, video and
     * super-HD video are gated by the data-channel check, and other file types by the older
     * downloader. Any exception, such as a stale position, is logged and swallowed.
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
                                // The channel change is posted only when the host activity's class
                                // name contains "LiveActivity". It posts 1 if the device supports
                                // super HD in this mode, otherwise 0.
                                if (getActivity().getClass().getSimpleName().contains("LiveActivity")) {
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


    /**
     * This builds a "yyyyMMdd" string from the selected calendar date and loads one device-local
     * day starting at its midnight.
     */
    private void performChooseData() {
        try {
            int year = dateBeanOnDateSelected.c()[0];
            int month = dateBeanOnDateSelected.c()[1];
            int day = dateBeanOnDateSelected.c()[2];
            // A month below 10 gets a leading zero so it fills the "MM" field, for example 2024,
            // 3, 15 becomes "20240315".
            if (month < 10) {
                LogUtils.dTag(TAG, "commit() " + year + " 0" + month + " " + day);
                String dateStr = year + "0" + month + day;
                // The offset is timeDiff plus 3600 when enableDST is 1. For example, timeDiff
                // 28800 with DST on gives 32400.
                currentDeviceTimeZoneTs = DateUtil.parseCalendarToTimestampSeconds(dateStr, "yyyyMMdd", device.deviceInfo.timeDiff + device.deviceInfo.enableDST * 3600);
                // The window is [start, start + 86400) seconds. The int casts hold while
                // timestamps stay at or below 2147483647.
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
        // Toggling the flag reloads the same day that is already shown; the date does not change.
        sEventFileListIsSuperHd = !sEventFileListIsSuperHd;
        if (getActivity() instanceof PlaybackTFActivity) {
            ((PlaybackTFActivity) getActivity()).updateCardSuperHdTitle(sEventFileListIsSuperHd);
        }
        getRecordEventList((int) currentDeviceTimeZoneTs, (int) (currentDeviceTimeZoneTs + 60 * 60 * 24), "onClickCardSuperHd");
    }

    private void performRefresh() {
        LogUtils.dTag(TAG, "performRefresh()");
        if (device == null || device.deviceInfo == null) {
            return;
        }
        // isRefreshing is set even when a running download causes the reload to be skipped.
        isRefreshing = true;
        // A running download blocks reloading the list
        if (isOldVideoPicDownloading() || isDataChannelVideoDownloading()) {

        } else {
            getRecordEventList((int) currentDeviceTimeZoneTs, (int) (currentDeviceTimeZoneTs + 60 * 60 * 24), "onRefresh()");
            calendarTitle.setText(DateUtil.formatDateInDeviceTimeZone(currentDeviceTimeZoneTs * 1000L, device.deviceInfo.timeDiff + device.deviceInfo.enableDST * 3600));
            dialogUtil.calendarDialog = null;
        }
    }

    private List<EventResult> eventFileList = new CopyOnWriteArrayList<>();

    /**
     * This only clears each item's downloading flag. It does nothing else to transfers here.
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
        // The index is copied into a local before posting. showExistImg resets mJumpPlayIndex to
        // -1 right after calling this, and the posted runnable runs later.
        int position = mJumpPlayIndex;

        if (position >= 0) {
            // Posting lets the scroll run after the list has handled the data just set on the
            // adapter.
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

    private void showCardFullDialog() {
        // The dialog is built only while no reference is held. The reference is cleared only on
        // the format path, so after a cancel it is not shown again.
        if (mCardFullDialog == null) {
            // Only when owner is 1 does the device get the TF card report and the dialog.
            if (device.deviceInfo.owner == 1) {

                String connType = "wifi";
                if (device.deviceInfo.is4GDevice) {
                    connType = "4g";
                }


                String remoteFirmwareWifi = device.advancedSettings.firmwareVersion;
                String model = String.valueOf(device.deviceInfo.modelNum);
                String accountType = "4";
                boolean is4GDevice = device.deviceInfo.is4GDevice;
                // On non-4G devices, both 4G firmware fields are reported as empty strings.
                String remoteFirmware4G = is4GDevice ? device.advancedSettings.firmwareVersion4G : "";

                String remoteFirmwareWifi2 = is4GDevice ? device.advancedSettings.firmwareVersion4G : "";
                String hardwareVersion = String.valueOf(device.deviceInfo.hardware_pkg);

                ReportUtils.reportTFCardException(device, accountType, connType, remoteFirmwareWifi, model, remoteFirmware4G, remoteFirmwareWifi2, hardwareVersion);

                mCardFullDialog = DialogUtil.getInstance().showCommCheckDialog(getContext(), getString(R.string.player_tfcard_loading_tips),
                        getString(R.string.player_tfcard_has_copied), getString(R.string.comm_cancel), getString(R.string.player_tfcard_format), new DialogUtil.CheckBoxCallback() {
                            @Override
                            public void show(boolean isChecked) {
                                // Formatting runs only when the checkbox is ticked.
                                if (isChecked) {
                                    runFormatTF(LiveEventListFragment.this);
                                    if (mCardFullDialog != null) {
                                        mCardFullDialog.dismiss();
                                        mCardFullDialog = null;
                                    }
                                }
                            }
                        }, (v) -> onCardFullDialogButtonClick(v), true);
            }
        }
    }

    private void showDataChannelDownloadInterceptDialog(View.OnClickListener listener) {
        DialogUtil.getInstance().showCommTipDialog(getContext(), null, getString(R.string.play_the_download_is_in_progress),
                getString(R.string.comm_cancel), getString(R.string.comm_continue), null, listener);
    }

    /**
     * The background work only attaches cached thumbnails and then completes. The list is handed
     * to the adapter on the main thread in onComplete.
     */
    private void showExistImg() {
        mProgressBar.setVisibility(View.VISIBLE);
        long startTimeMs = System.currentTimeMillis();
        // Load cached thumbnails from the DB off the main thread, then refresh the list
        Observable.s(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter emitter) {
                List<EventResult> list = getEventFileList(LiveEventListFragment.this);
                for (EventResult eventResult : list) {
                    // The snapshot key is the device UID, an underscore, then the event start
                    // time.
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
        }).j0(Schedulers.b()).U(AndroidSchedulers.a()).a(new Observer() {
            public void handleVoid(Void value) {
            }

            @Override
            public void onComplete() {
                LogUtils.dTag(getLogTag(LiveEventListFragment.this), "showExistImg() onComplete  取完DB缩略图，刷新列表 mJumpPlayIndex = " + getJumpPlayIndex(LiveEventListFragment.this) + " mJumpPlayStartTimestamp=" + getJumpPlayStartTimestamp(LiveEventListFragment.this) + " costTime=" + (System.currentTimeMillis() - startTimeMs));
                getProgressBar(LiveEventListFragment.this).setVisibility(View.GONE);
                getVideoList(LiveEventListFragment.this).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.video_empty_ll).setVisibility(View.GONE);
                getEventVideoAdapter(LiveEventListFragment.this).setData(getEventFileList(LiveEventListFragment.this), getDownloadOnClickListener(LiveEventListFragment.this));
                // A pending jump is applied only inside PlaybackTFActivity. Timeline devices get
                // the whole list, the origin list if it is non-null, positioned at the jump
                // timestamp. Other devices play the item at the jump index directly.
                if (getActivity() != null && getActivity() instanceof PlaybackTFActivity) {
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
                        // The jump is cleared after use so a later refresh does not replay it.
                        // Note that mJumpFileDate becomes -1 here, while its initial value is 0.
                        mJumpPlayIndex = -1;
                        mJumpFileDate = -1;
                        return;
                    }
                }

                // The remote thumbnail download starts only after the cached thumbnails are
                // applied, on both the jump and no-jump paths.
                startThumbnailDownload(LiveEventListFragment.this);
                mJumpPlayIndex = -1;
                mJumpFileDate = -1;

            }

            @Override
            public void onError(Throwable v) {

            }

            @Override
            public void onNext(Object value) {
                // This is never reached, because subscribe above only calls onComplete.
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

    /**
     * The list reference is stored as passed, not copied.
     */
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
        // Null data is dropped without posting a message. The whole array is copied; dataLength is
        // not used here.
        if (data != null) {
            // Copy the buffer before handing it to the handler thread
            int length = data.length;
            byte[] dataCopy = new byte[length];
            System.arraycopy(data, 0, dataCopy, 0, length);
            Message message = new Message();
            message.what = what;
            // The command code is logged as four hex digits, for example what 769 logs "0x0301".
            LogUtils.dTag(TAG, "IOCtrlResultCallback() =" + String.format("0x%04x", Integer.valueOf(what)));
            message.obj = dataCopy;
            // The handler reads the message later, so the copy keeps its bytes fixed even if the
            // caller reuses its array after this returns.
            handler.sendMessage(message);
        }
    }

}
