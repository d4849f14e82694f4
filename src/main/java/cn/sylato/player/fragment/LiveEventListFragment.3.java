package cn.sylato.player.fragment;
import android.os.Environment;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import cn.sylato.base.BaseSingleFragment;
import cn.sylato.bean.EventResult;
import cn.sylato.manager.TFCardDataChannelDownloadingManager;
import cn.sylato.mv.data.busevent.TFFileEvent;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.adapter.EventVideoAdapter;
import cn.sylato.widget.CommToastUtil;

import com.cysatec.Device;
import com.cysatec.database.DeviceDB;
import com.cysatec.database.FileDB;
import com.cysatec.deviceHandle.pipeline.UBIAMediaPlayerPipeline;
import com.cysatec.interfaceManager.IOCtrlCallBackInterface;
import com.cysatec.interfaceManager.P4P_clientDownloadPercentCB_Interface;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.haibin.calendarview.CalendarView;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LiveEventListFragment extends BaseSingleFragment implements View.OnClickListener,IOCtrlCallBackInterface,
        AdapterView.OnItemClickListener, EventVideoAdapter.onSwipeListener, GestureDetector.OnGestureListener, P4P_clientDownloadPercentCB_Interface {

    /**
     * The identity hash is added so that log lines from separate fragment instances can be told
     * apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    /**
     * 设备id
     */
    private String mDevUID;
    /**
     * 设备名称
     */
    private String mDevName;
    /**
     * 日历控件
     */
    private CalendarView mCalendarView;
    private EventVideoAdapter mEventVideoAdapter;

    private int mYear;
    private int mMonth;
    private ProgressBar mProgressBar;
    /**
     * 日历切换天数
     */
    private int dayCount;

    /**
     * -1 means no list item is waiting to be played.
     */
    private int mJumpPlayIndex = -1;
    private int mJumpPlayStartTimestamp = 0;

    private DeviceDB deviceDB;
    private FileDB fileDB;
    // 下载的文件位置
    private String filePath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/XegaPro/";
    private String FILE_PATH_SYSTEM_DCIM = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/XegaPro/";

    /**
     * The copy-on-write lists let the list be iterated while another thread replaces entries,
     * without a ConcurrentModificationException.
     */
    private List<EventResult> eventFileList = new CopyOnWriteArrayList<>();
    private List<EventResult> originEventFileList  = new CopyOnWriteArrayList<>();
    private List<byte[]> fileByteList;
    /*** 当前设备的时区ts*/
    private long currentDeviceTimeZoneTs;

    private DialogUtil dialogUtil;
    private Device device;
    private String fromMd5OrCrc;
    private int isMd5OrCrc;
    //下载文件名称
    private String downloadFileName;

    /**
     * 正在下载大图或视频 选取开始区间
     */
    private int mPendingStartTime;
    /**
     * 正在下载大图或视频 选取结束区间
     */
    private int mPendingEndTime;
    // 卡文件下载接口的返回值
    private int retTFVideoDownload;
    // 用来定位正在下载小图的位置
    private int mDownloadThumbnailPos;

    DownloadHandler mThumbDownloadHandler;
    /**
     * 下载视频或大图用的Handler
     */
    DownloadHandler mVideoPicDownloadHandler;

    public int downloadTimeOut;

    private Handler eventHandler;

    private boolean isDownloadInitiator;

    private Handler handler;

    private final View.OnClickListener mDownloadOnClickListener;

    private void DeviceStateCallbackToUiInterface(String UniActIdLoginChannel, int devState, int networkStatus)
    {
        // Device state changes that arrive while the fragment is inactive are dropped and not
        // replayed later.
        if(!isOnActive) {
            return;
        }

        LogUtils.dTag(TAG, "DeviceStateCallbackToUiInterface()  did=" + UniActIdLoginChannel + " sid=" + devState + " state=" + networkStatus);
        // Statuses 3 to 5 reload today's event list. Status 6 aborts only a download on the old
        // channel; downloads on the data channel are left alone.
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
     * Returns false for devices without a data channel, and also once 4 downloads are registered
     * with the manager.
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
     * The cache lookups run before setDownloadType, so an existing file is opened without touching
     * the event's download state.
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



        // The cached copy may be at getFileLocalPath even when no DCIM copy exists. Either hit
        // posts code 4 and returns.
        if (downloadType == EventResult.DOWNLOAD_TYPE_CACHE && com.blankj.utilcode.util.FileUtils.isFileExists(event.getFileLocalPath())) {
            LogUtils.dTag(TAG, "downloadFile() 要下载到缓存 getFileLocalPath() 存在 直接起播  ACTION_TF_DOWNLOAD_EXIST_OPEN_FILE");
            RxBus.getDefault().post(new TFFileEvent(event, 4));
            return;
        }

        event.setDownloadType(downloadType);
        // For the album download, speed and progress are reset first so the row does not show
        // numbers from an earlier run.
        if(downloadType == EventResult.DOWNLOAD_TYPE_DCIM){
            RxBus.getDefault().post(new TFFileEvent(event, 8));

            event.setDownloadSpeed(0);
            mEventVideoAdapter.setDownloadProgress(position, event.getDownloadProgress(),false);
        }


        // Only big pictures and videos are fetched here. Any other file type stops after the steps
        // above.
        if (event.getFileType() == EventResult.FILE_TYPE_BIG_PICTURE
                || event.getFileType() == EventResult.FILE_TYPE_VIDEO
                || event.getFileType() == EventResult.FILE_TYPE_VIDEO_SUPER_HD) {

            String str1 = event.getFileType() == EventResult.FILE_TYPE_BIG_PICTURE ? "大图" : "视频" ;
            String str2 = downloadType == EventResult.DOWNLOAD_TYPE_DCIM ? "系统相册" : "缓存" ;

            // Only videos saved to the album use the data channel. Big pictures and cache
            // downloads always use the old channel.
            if(device.deviceInfo.isSupportDataChannel && (event.getFileType() == EventResult.FILE_TYPE_VIDEO|| event.getFileType() == EventResult.FILE_TYPE_VIDEO_SUPER_HD) && downloadType == EventResult.DOWNLOAD_TYPE_DCIM) {
                LogUtils.dTag(TAG, "点击下载按钮，数据通道的视频，下载到系统相册 downloadFile() 真正调用 -> advancedSettings.downloadSdFile downloadThumbnailPos =" + mDownloadThumbnailPos + ",event.getDisplayTime()=" + event.getDisplayTime() + " event.getFileType()=" + event.getFileType() + "====================");

                retTFVideoDownload = UBIAMediaPlayerPipeline.beginTFDownload(device.getSid(), 0,device.getUid(), event.getStTime(),event.getFileType());
                LogUtils.dTag(TAG, "点击下载按钮，数据通道的视频，下载到系统相册 downloadFile()  ret=" + retTFVideoDownload);


                // Only 0 registers the event with the manager, which is what counts toward the
                // limit of 4. Progress then comes through clientDownloadPercentCB instead of
                // handler messages.
                if(retTFVideoDownload == 0) {
                    TFCardDataChannelDownloadingManager.getInstance().add(event);

                    LogUtils.dTag(TAG, "点击下载按钮，数据通道的视频，下载到系统相册。downloadFile() 返回值符合预期 下载卡视频使用新通道（P4P回调）走clientDownloadPercentCB回调，不走Handler消息机制 当前并发数: " + TFCardDataChannelDownloadingManager.getInstance().getList().size());
                } else if(retTFVideoDownload >= 0 ) {
                    LogUtils.wTag(TAG, "警告：点击下载按钮，数据通道的视频，下载到系统相册。downloadFile() 返回值有问题。支持数据通道的设备返回了老通道的ret值: retTFVideoDownload=" + retTFVideoDownload);
                } else {
                    LogUtils.wTag(TAG, "警告：点击下载按钮，数据通道的视频，下载到系统相册。downloadFile() 返回值有问题。retTFVideoDownload < 0 表示调用失败。retTFVideoDownload=" + retTFVideoDownload);
                    mEventVideoAdapter.setDownloadProgress(position, 0,false);
                }
                return;
            } else {

                DownloadHandler downloadHandler = new DownloadHandler();
                mVideoPicDownloadHandler = downloadHandler;

                downloadHandler.position = position;
                downloadHandler.downloadStTime = event.getStTime();
                downloadHandler.fileType = event.getFileType();
                downloadHandler.active = true;

                // 只有当前没有缩略图的下载 才能下载
                if (!isThumbnailDownloading()) {

                    LogUtils.dTag(TAG, "下载" + str1 + " 到" + str2 + " 走老通道 downloadFile() 真正调用 -> advancedSettings.downloadSdFile downloadThumbnailPos =" + mDownloadThumbnailPos + ",event.getDisplayTime()=" + event.getDisplayTime() + " event.getFileType()=" + event.getFileType() + "====================");
                    retTFVideoDownload = device.advancedSettings.downloadSdFile(event.getFileType(), event.getStTime(), event.getLength(), event.getSrcEvent() ,event.getSrcStatus());

                    LogUtils.dTag(TAG, "下载" + str1 + " 到" + str2 + " 走老通道 downloadFile()  ret=" + retTFVideoDownload);


                    if(retTFVideoDownload == 10000) {
                        LogUtils.dTag(TAG, "理论上不会走这里。卡视频使用新通道（P4P回调）走clientDownloadPercentCB回调，不走Handler消息机制");
                    } else if(retTFVideoDownload >= 0 ) {
                        // 还没有进度时，延时发检查消息
                        if (mVideoPicDownloadHandler.progress == 0) {
                            // Messages 0 and 1 are checked first so that repeated clicks do not
                            // queue duplicate checks. The delay is downloadTimeOut milliseconds.
                            if (!mVideoPicDownloadHandler.hasMessages(0) &&
                                    !mVideoPicDownloadHandler.hasMessages(1)) {
                                mVideoPicDownloadHandler.checkScheduled = true;
                                LogUtils.dTag(TAG, "delay5秒 发消息 MSG_TF_DOWNLOAD_CHECK callFrom downloadFile()点击下载按钮，经检查消费");
                                mVideoPicDownloadHandler.sendEmptyMessageDelayed(1, downloadTimeOut);
                            }
                        }
                    }
                } else {
                    LogUtils.dTag(TAG, "下载" + str1 + " 到" + str2 + " 发现正在下载【缩略图】时，要下载【视频或大图】，则等待【缩略图】下载完成1个再下载【视频或大图】");

                    mVideoPicDownloadHandler.finished = true;
                }
            }

        }
    }

    /**
     * This runs only when the old channel is idle. Each call starts at most one thumbnail.
     */
    private void downloadThumbnail() {
        try {
            boolean oldVideoPicDownloading = isOldVideoPicDownloading();
            boolean thumbnailDownloading = isThumbnailDownloading();

            LogUtils.dTag(TAG, "downloadThumbnail() 想要下载缩略图发现 isOldVideoPicDownloading=" + oldVideoPicDownloading +" isThumbnailDownloading="+thumbnailDownloading);

            if (!oldVideoPicDownloading
                    && !thumbnailDownloading
                    ) {

                // Example with 3 events: the cursor goes 0 -> 1 and fetches index 0. At 3 it goes
                // to 4, which is larger than 3, and the method returns. It keeps returning until
                // the cursor is reset.
                mDownloadThumbnailPos++;
                LogUtils.dTag(TAG, "downloadThumbnail() downloadThumbnailPos =" + mDownloadThumbnailPos+",eventFileList.size()="+eventFileList.size());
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

                // A negative return means the request failed. The handler is marked inactive and
                // is not left waiting for data.
                if (retTFVideoDownload < 0)//下载失败
                    mThumbDownloadHandler.active = false;
                LogUtils.dTag(TAG, "downloadThumbnail() ret=" + retTFVideoDownload);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
