package cn.sylato.player.fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseSingleFragment;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.EventResult;
import cn.sylato.manager.TFCardDataChannelDownloadingManager;
import cn.sylato.mv.data.busevent.PlayerEventDataChannelStopDownload;
import cn.sylato.mv.data.busevent.TFFileEvent;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.activity.LiveActivity;
import cn.sylato.player.activity.PlaybackTFActivity;
import cn.sylato.player.adapter.EventVideoAdapter;
import cn.sylato.util.FileUtils;
import cn.sylato.util.LogDecoderUtils;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.CommToastUtil;

import com.cysatec.Device;
import com.cysatec.deviceHandle.SplitMp4Manager;
import com.cysatec.deviceHandle.pipeline.UBIAMediaPlayerPipeline;
import com.cysatec.interfaceManager.IOCtrlCallBackInterface;
import com.cysatec.interfaceManager.P4P_clientDownloadPercentCB_Interface;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;

import java.io.File;
import java.util.Calendar;

public class LiveEventListFragment extends BaseSingleFragment implements View.OnClickListener, IOCtrlCallBackInterface, AdapterView.OnItemClickListener, EventVideoAdapter.onSwipeListener, GestureDetector.OnGestureListener, P4P_clientDownloadPercentCB_Interface {
    /**
     * Shared by every instance. In AP mode, back is intercepted only while this is false.
     */
    public static boolean sEventFileListIsSuperHd = true;
    /**
     * The hash suffix tells apart log lines from several instances.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private ProgressBar mProgressBar;
    private Device device;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mDownloadThumbnailPos;
    private int dayCount;
    DownloadHandler mVideoPicDownloadHandler;
    private Handler handler;

    @Override
    public void clientDownloadPercentCB(int sid, String destpath, int start_time, int percent, int speed) {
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

                // Each report overwrites the progress state, a negative percent included. The
                // completion branches below then replace it with the final state.
                eventResult.setDownloadProgress(percent);
                eventResult.setDownloadFinish(false);
                eventResult.setDownloading(true);
                eventResult.setDownloadSpeed(speed);
                getEventVideoAdapter(LiveEventListFragment.this).notifyDataAll();

                // Only the fragment that started the download, while active, copies the file and
                // records it. A fragment that is only observing shows progress and nothing else.
                // At 100 with neither condition met, no completion branch runs, and the entry
                // keeps the downloading flags set just above.
                if (percent == 100 && isDownloadInitiator(LiveEventListFragment.this) && isOnActive) {
                    String path = getFilePathCacheDownloadDcim(LiveEventListFragment.this);

                    // The album name joins the parent folder and the file name. For
                    // "/cache/ev01/clip_S.mp4" it becomes "ev01_clip_S.mp4". destpath must
                    // therefore have a parent directory.
                    String fileName = new File(destpath).getName();
                    String dirName = new File(destpath).getParentFile().getName();
                    dirName = dirName + "_" + fileName;
                    Device downloadDevice = getDevice(LiveEventListFragment.this);
                    DeviceInfo deviceInfo = downloadDevice.deviceInfo;
                    // 根据设备信息确定设备类型
                    String deviceType;
                    // Order decides the type. incar wins over everything. vrexttype 12 is checked
                    // before split_view. split_view 1 is checked before vrexttype 4/6/7, so
                    // split_view 1 with vrexttype 4 gives "T40WSLLP". Any other combination gives
                    // an empty type.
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
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // 复制文件到相册目录
                    String destFile = path + fName;
                    // A failed copy is logged and not rethrown. The existence check below then
                    // decides whether a record is made.
                    try {
                        FileUtils.copyFile(destpath, destFile);
                        LogUtils.dTag(getLogTag(LiveEventListFragment.this), "文件已成功复制到: " + destFile);
                    } catch (Exception e) {
                        LogUtils.e(getLogTag(LiveEventListFragment.this), "文件复制失败: " + e.getMessage());
                    }

                    // 记录数据库
                    File sourceFile = new File(destFile);
                    // A record is written only if a file is at the destination. A file copied
                    // there earlier also passes this check.
                    if (sourceFile.exists()) {

                        // MP4文件加入分割列表
                        if (destFile.endsWith(".mp4")) {
                            SplitMp4Manager.getInstance().addSplitPath(destFile);
                        }
                        eventResult.setFileLocalPath(destFile);
                        // The record is keyed by the event's start time as a string.
                        getFileDB(LiveEventListFragment.this).addFile(eventResult.getStTime() + "", eventResult.getFileLocalPath());
                    }

                    // These final flags are set whether or not the copy above succeeded.
                    eventResult.setExistSystemDCIM(true);
                    eventResult.setDownloadProgress(100);
                    eventResult.setDownloadFinish(true);
                    eventResult.setDownloading(false);
                    getEventVideoAdapter(LiveEventListFragment.this).notifyDataAll();
                    RxBus.getDefault().post(new TFFileEvent(eventResult, 2));

                    // Removing this start_time lets isDataChannelVideoDownloading() report false
                    // once the last download has finished.
                    TFCardDataChannelDownloadingManager.getInstance().removeVideoDownloadingFromDataChannel(start_time);
    
                    // 视频下载完成后，开始下载缩略图
                    LogUtils.dTag(getLogTag(LiveEventListFragment.this), "视频下载到相册完成后，继续下载缩略图");
                    // Thumbnail downloading resumes only after the video copy has been handled.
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

    public void getEventCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, mYear);
        // mMonth is 1-based and Calendar months are 0-based.
        calendar.set(Calendar.MONTH, mMonth - 1);
        dayCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, 1); // 从当月1日开始
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // The query runs in whole seconds from local midnight on day 1. The division drops any
        // leftover milliseconds. With dayCount 30 the window is 30 * 86400 = 2,592,000 seconds
        // long.
        int startTime = (int) (calendar.getTimeInMillis() / 1000);
        int endTime = startTime + dayCount * 24 * 60 * 60;
        LogUtils.dTag(TAG, "getEventCalendar() startTime:" + startTime + ",endTime=" + endTime);
        device.advancedSettings.getEventCalendar(startTime, endTime);
    }

    public void hiddenTopRl() {
        // handler must be set before this is called. The view change is posted instead of applied
        // inline.
        handler.post(new Runnable() {
            @Override
            public void run() {
                getTopRl(LiveEventListFragment.this).setVisibility(View.GONE);
            }
        });
    }

    public void interruptDownload() {
        // The failure toast and the stop run only when a picture/video download handler exists.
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
        // A non-null, non-empty queue counts as downloading. Its size is logged as the number of
        // concurrent transfers.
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
        // Loading is read from the progress bar's visibility. With no bar, this reports false.
        return mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE;
    }

    public boolean isOldVideoPicDownloading() {
        // Covers the older picture/video download path, apart from the data-channel queue.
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
        // Outside AP mode, any data-channel download on the TF playback page holds back the back
        // key. true means a dialog was shown, and the real back happens only when the user
        // confirms.
        if (!UbiaUtil.isAPMode(UbiaApplication.context) && (isDataChannelVideoDownloading() && getActivity() instanceof PlaybackTFActivity)) {
            LogUtils.dTag(TAG, "onBackPressedIntercept#showDataChannelDownloadInterruptDialog()  if(不是AP模式 && 数据通道正在下载 && 卡回放页返回预览) 要弹窗提示");
            showDataChannelDownloadInterceptDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The queue is checked again at click time because it may have drained while
                    // the dialog was open. The steps go in this order: stop the device transfers,
                    // clear the queue, reset the list state, then notify the player page.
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
                    // Leaving the page goes ahead even when nothing was left to stop.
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
        if (viewId == R.id.event_date || viewId == R.id.iv_filter) {
            // Exceptions while opening the date dialog are printed and swallowed.
            try {
                Calendar calendar = Calendar.getInstance();
                // mYear 0 means no date has been chosen yet. Today is filled in with a 1-based
                // month, the form getEventCalendar expects.
                if (mYear == 0) {
                    mYear = calendar.get(Calendar.YEAR);
                    mMonth = calendar.get(Calendar.MONTH) + 1;
                    mDay = calendar.get(Calendar.DAY_OF_MONTH);
                }
                // A new date starts thumbnail downloading from the first item again.
                mDownloadThumbnailPos = 0;
                showChooseDateDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (viewId == R.id.last_day) {
            try {
                // The older download path cannot be interrupted here and only shows a toast.
                // Data-channel downloads can be stopped after the user confirms.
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
            // Tapping the empty list starts formatting only when no_format is 1. Otherwise the tap
            // does nothing.
            if (device.deviceInfo.no_format == 1) {
                formatTF();
            }
        } else if (viewId == R.id.tv_format) {
            showCardFullDialog();
        }

    }
}
