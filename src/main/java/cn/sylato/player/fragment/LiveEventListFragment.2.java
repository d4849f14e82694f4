package cn.sylato.player.fragment;

import android.app.Dialog;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;
import cn.sylato.base.BaseSingleFragment;
import cn.sylato.bean.EventResult;
import cn.sylato.mv.data.busevent.PlayerEventVideoListEmpty;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.activity.PlaybackTFActivity;
import cn.sylato.player.adapter.EventVideoAdapter;
import cn.sylato.player.bean.TFCalendarR;
import cn.sylato.util.DateUtil;
import cn.sylato.util.FileUtils;
import cn.sylato.util.StringUtils;
import cn.sylato.widget.CommToastUtil;

import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.interfaceManager.IOCtrlCallBackInterface;
import com.cysatec.interfaceManager.P4P_clientDownloadPercentCB_Interface;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.sylato.IOTC.Packet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LiveEventListFragment extends BaseSingleFragment implements View.OnClickListener, IOCtrlCallBackInterface, AdapterView.OnItemClickListener, EventVideoAdapter.onSwipeListener, GestureDetector.OnGestureListener, P4P_clientDownloadPercentCB_Interface {

    public static boolean sEventFileListIsSuperHd = true;

    DownloadHandler mThumbDownloadHandler, mVideoPicDownloadHandler;
    private final int MSG_TF_DOWNLOAD_CONSUME = 0;
    private final int MSG_TF_DOWNLOAD_CHECK = 1;
    private final int MSG_TF_DOWNLOAD_PATCH = 2;
    private final int MAX_THUMB_PATCH_RETRY = 3;
    private boolean isFirstResume = true;

    private int retTFVideoDownload_IS_PLAYING_DOWNLOADING = 10000;      // 表示文件已经在下载中;

    /**
     * 事件列表：无数据 或者无记录
     */
    private Handler eventHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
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
    public int currentplaySeq = 0;
    public View rootView;
    private boolean isDownloadInitiator = true;
    public int downloadTimeOut = 5000;

    private final View.OnClickListener mDownloadOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            final int position = (Integer) view.getTag();
            runOnClickDownloadDCIM(LiveEventListFragment.this, position);
        }
    };

    private Device device;


    /**
     * 设备IO回调消息处理
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            byte[] data = (byte[]) msg.obj;
            switch (msg.what) {
                case 25: {   // 开锁结果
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

                    int index = 0;
                    List<Calendar> mSchemeDate = new ArrayList<>();
                    final TFCalendarR unidetify = new TFCalendarR(data);

                    for (int i = 0; i < unidetify.bytes; i++) {
                        for (int j = 0; j < 8; j++) {
                            index++;
                            if (index > getDayCount(LiveEventListFragment.this)) {
                                break;
                            }

                            if (((unidetify.dataBitMap[i] >> (7 - j)) & 0x01) == 1) {
                                LogUtils.dTag(getLogTag(LiveEventListFragment.this), "getEventCalendar() resp  UBIA_IO_IPCAM_RECORD_BITMAP_RSP " + getYear(LiveEventListFragment.this) + "-" + getMonth(LiveEventListFragment.this) + "-" + index);
                                Calendar calendar = new Calendar();
                                calendar.p(getYear(LiveEventListFragment.this));
                                calendar.n(getMonth(LiveEventListFragment.this));
                                calendar.l(index);
                                mSchemeDate.add(calendar);
                            }
                        }
                    }
                    //日历控件---有视频日期显示
                    DialogUtil dialogUtil = getDialogUtil(LiveEventListFragment.this);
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
                    getEventHandler(LiveEventListFragment.this).removeCallbacksAndMessages(null);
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

                    if (getFileByteList(LiveEventListFragment.this).size() == Packet.byteArrayToInt_Little(total)) {
                        new Thread() {
                            public void run() {
                                long startTime = System.currentTimeMillis();
                                File folder = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/SampleCam");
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
                                    long currentTime = eventResult.getStTime() * 1000L;
                                    Device device = getDevice(LiveEventListFragment.this);
                                    eventResult.setDisplayTime(DateUtil.formatToDeviceTimeZoneHHmm(getActivity(), currentTime, device.deviceInfo.timeDiff + device.deviceInfo.enableDST * 3600, device.advancedSettings.timeFormat));
                                    eventResult.setThumbnailName(DateUtil.formatToEventFileName(currentTime) + ".jpg.txt");
                                    eventResult.setLength(len);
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

                                    eventResult.setEventType(String.format("%2x", fileByte[6] & 0x7f));
                                    eventResult.setStatus(String.format("%2x", fileByte[7] & 0xff));
                                    eventResult.setSrcEvent(fileByte[6]);
                                    eventResult.setSrcStatus(fileByte[7]);
                                    getEventFileList(LiveEventListFragment.this).add(eventResult);

                                }
                                // 从文件库中按开始时间查出已下载文件的路径
                                if (getDevice(LiveEventListFragment.this).deviceInfo.downloadSd == 1) {
                                    List<String> stTimeList = new ArrayList<>();
                                    List<Map> fileListDownloadDCIM = new ArrayList<>();
                                    for (int i = 0; i < getEventFileList(LiveEventListFragment.this).size(); i++) {
                                        stTimeList.add("" + ((EventResult) getEventFileList(LiveEventListFragment.this).get(i)).getStTime());

                                        if (i != 0 && i % 200 == 0) {
                                            LogUtils.dTag(getLogTag(LiveEventListFragment.this), "getRecordEventList() resp  getFileList stTimeList.size()=" + stTimeList.size());
                                            fileListDownloadDCIM.add(getFileDB(LiveEventListFragment.this).getFileList(stTimeList));
                                            stTimeList.clear();
                                        } else if (getEventFileList(LiveEventListFragment.this).size() - 1 == i) {
                                            LogUtils.dTag(getLogTag(LiveEventListFragment.this), "getRecordEventList() resp  getFileList stTimeList.size()=" + stTimeList.size());
                                            fileListDownloadDCIM.add(getFileDB(LiveEventListFragment.this).getFileList(stTimeList));
                                        }
                                    }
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
                                        if (!TextUtils.isEmpty(downloadDCIMAbsolutePath) && downloadDCIMAbsolutePath.endsWith(fileSuffix)) {
                                            // 比较系统相册中的文件名与已下载文件的文件名
                                            for (String fileNameSystemDCIM : fileNameListSystemDCIM) {
                                                String downloadDCIMFileName = new File(downloadDCIMAbsolutePath).getName();
                                                com.blankj.utilcode.util.LogUtils.dTag(getLogTag(LiveEventListFragment.this), "check  1 fileNameSystemDCIM=" + fileNameSystemDCIM + " downloadDCIMFileName=" + downloadDCIMFileName);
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
                                                    break;
                                                }
                                            }
                                        } else {
                                            event.setExistSystemDCIM(false);
                                        }
                                        event.setFileLocalPath(downloadDCIMAbsolutePath);
                                    }
                                }
                                try {
                                    Collections.reverse(getEventFileList(LiveEventListFragment.this));
                                    setOriginEventFileList(LiveEventListFragment.this, getEventFileList(LiveEventListFragment.this) != null ? new ArrayList<>(getEventFileList(LiveEventListFragment.this)) : new ArrayList<>());
                                    if (DeviceUtil.isTimeline(getDevice(LiveEventListFragment.this).deviceInfo) && getActivity() instanceof PlaybackTFActivity) {
                                        ((PlaybackTFActivity) getActivity()).updateTimelineViewEventList(getPendingStartTime(LiveEventListFragment.this), getPendingEndTime(LiveEventListFragment.this), getEventFileList(LiveEventListFragment.this), 0);
                                    }
                                    startThumbnailDownload(LiveEventListFragment.this);
                                    long endTime = System.currentTimeMillis();
                                    LogUtils.dTag(getLogTag(LiveEventListFragment.this), "getRecordEventList() costTime=" + (endTime - startTime));
                                    getHandler(LiveEventListFragment.this).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            LogUtils.dTag(getLogTag(LiveEventListFragment.this), "getRecordEventList() resp  isOnActive=" + isOnActive);
                                            if (!isOnActive) {
                                                return;
                                            }
                                            // 列表是空的
                                            if (getEventFileList(LiveEventListFragment.this).size() == 0) {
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

                case 961: {   // 高级设置，取卡容量
                    int totalSize = Packet.byteArrayToInt_Little(data, 40);
                    LogUtils.dTag(getLogTag(LiveEventListFragment.this), "IOTYPE_USER_IPCAM_GET_ADVANCESETTINGS_RESP 取到卡容量 totalSize=" + totalSize);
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
                    if (data != null && data[5] == 100) {
                        try {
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
                case 263: {   // 文件分段数据

                    try {
                        short stTime = Packet.byteArrayToShort_Little(data, 5);//参考时间 16bit
                        byte fileType = data[10];
                        if (fileType == EventResult.FILE_TYPE_8MP_PIC) {
                            return false;
                        }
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

                        if (fileType == EventResult.FILE_TYPE_VIDEO || fileType == EventResult.FILE_TYPE_VIDEO_SUPER_HD || fileType == EventResult.FILE_TYPE_BIG_PICTURE) {
                            if (mVideoPicDownloadHandler != null) {
                                mVideoPicDownloadHandler.active = true;
                                if (mThumbDownloadHandler != null) {
                                    mThumbDownloadHandler.active = false;
                                }
                                System.arraycopy(data, 24, mVideoPicDownloadHandler.buffer, fileOffset, fileSize);
                                mVideoPicDownloadHandler.downloadQueue.addLast(event);

                                mVideoPicDownloadHandler.progress += fileSize;
                                int progress = (int) ((mVideoPicDownloadHandler.progress / (double) mVideoPicDownloadHandler.errorCount) * 100);
                                LogUtils.dTag(getLogTag(LiveEventListFragment.this), "getVideoFileData()() resp  UBIA_IO_VIDEO_FILE_DATA_RSP 下载" + tag + "中 progress=" + progress + " downloadLen=" + mVideoPicDownloadHandler.progress + " downloadSegmentTotal=" + mVideoPicDownloadHandler.downloadSegmentTotal + " size=" + fileSize);
                                Object[] object = new Object[1];
                                object[0] = progress + "/" + mVideoPicDownloadHandler.errorCount + "/" + fileOffset + "--bigSegmentCount=" + mVideoPicDownloadHandler.bigSegmentCount + ",list = " + mVideoPicDownloadHandler.fileList.size();
                                LogUtils.dTag(getLogTag(LiveEventListFragment.this), object);

                                if (getVideoProgressView(LiveEventListFragment.this) != null) {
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
                            mThumbDownloadHandler.active = true;
                            mThumbDownloadHandler.downloadQueue.addLast(event);
                            com.blankj.utilcode.util.LogUtils.dTag(getLogTag(LiveEventListFragment.this), "delay5秒 发消息 MSG_TF_DOWNLOAD_CONSUME callFrom " + "\"" + "handleMessage() case UBIA_IO_VIDEO_FILE_DATA_RSP 下载缩略图中" + "\"");
                            mThumbDownloadHandler.sendEmptyMessageDelayed(MSG_TF_DOWNLOAD_CONSUME, downloadTimeOut);
                        }
                    } catch (Exception e) {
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
                case 261: {   // 下载文件的应答
                    LogUtils.dTag(getLogTag(LiveEventListFragment.this), "downloadSdFile() resp  " + "UBIA_IO_DOWNLOAD_VIDEO_FILE_RESP retTFVideoDownload=" + getRetTFVideoDownload(LiveEventListFragment.this));
                    if (getRetTFVideoDownload(LiveEventListFragment.this) == 10000) {  // 10000 表示文件已经在下载中
                        setRetTFVideoDownload(LiveEventListFragment.this, 0);
                        return false;
                    }


                    final int fileSize = Packet.byteArrayToInt_Little(data, 8);
                    if (fileSize < 0) {
                        com.blankj.utilcode.util.LogUtils.eTag(getLogTag(LiveEventListFragment.this), "downloadSdFile() resp  " + "UBIA_IO_DOWNLOAD_VIDEO_FILE_RESP invalid fileSize=" + fileSize);
                        return false;
                    }
                    byte pathLen = data[5];
                    byte nameLen = data[6];// 文件名字长度
                    setIsMd5OrCrc(LiveEventListFragment.this, data[7]);
                    byte[] fpublicKey = new byte[16];
                    byte[] fileName = new byte[32]; // 支持存放的文件名长度
                    int Offset = Packet.byteArrayToInt_Little(data, 44);
                    short SegmentSize = Packet.byteArrayToShort_Little(data, 48);
                    byte connectType = data[50];
                    byte currentSegment = data[51];
                    try {
                        System.arraycopy(data, 12, fpublicKey, 0, fpublicKey.length);
                        System.arraycopy(data, 28, fileName, 0, nameLen);// 这里就获取了，文件名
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

                    if (!getDownloadFileName(LiveEventListFragment.this).endsWith("mp4")
                            && (mVideoPicDownloadHandler == null || mVideoPicDownloadHandler.fileType != EventResult.FILE_TYPE_BIG_PICTURE)) {
                        // 缩略图
                        if (mThumbDownloadHandler != null) {
                            mThumbDownloadHandler.buffer = new byte[fileSize];
                            mThumbDownloadHandler.downloadSegmentTotal = fileSize / 1200 + 1;
                            mThumbDownloadHandler.fileList = new ArrayList<>();
                            mThumbDownloadHandler.errorCount = fileSize;
                            for (int i = 0; i < mThumbDownloadHandler.downloadSegmentTotal; i++) {   // 把开始的位置存入列表中
                                mThumbDownloadHandler.fileList.add(i * 1200);
                            }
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
                                if (getRetTFVideoDownload(LiveEventListFragment.this) >= 0 && getRetTFVideoDownload(LiveEventListFragment.this) != 10000 && mVideoPicDownloadHandler.patchCount == 0 && !mVideoPicDownloadHandler.hasMessages(MSG_TF_DOWNLOAD_CONSUME) && !mVideoPicDownloadHandler.hasMessages(MSG_TF_DOWNLOAD_CHECK)) {   // 稍后检查下载是否在继续
                                    mVideoPicDownloadHandler.checkScheduled = true;
                                    com.blankj.utilcode.util.LogUtils.dTag(getLogTag(LiveEventListFragment.this), "delay5秒 发消息 MSG_TF_DOWNLOAD_CHECK callFrom " + "\"" + "handleMessage() case UBIA_IO_DOWNLOAD_VIDEO_FILE_RESP 空文件，老设备的下载，要继续检查消费" + "\"");
                                    mVideoPicDownloadHandler.sendEmptyMessageDelayed(MSG_TF_DOWNLOAD_CHECK, downloadTimeOut);
                                }
                                return false;
                            }
                            runOnDownloadThumbnail(LiveEventListFragment.this);
                        }
                        return false;
                    }

                    // 视频 或 大图
                    if (mVideoPicDownloadHandler != null) {
                        mVideoPicDownloadHandler.buffer = new byte[fileSize];
                        mVideoPicDownloadHandler.downloadSegmentTotal = fileSize / 1200;
                        mVideoPicDownloadHandler.errorCount = fileSize;
                        if (mVideoPicDownloadHandler.downloadSegmentTotal % 1200 != 0) {
                            mVideoPicDownloadHandler.downloadSegmentTotal += 1;
                        }
                        if (mVideoPicDownloadHandler.downloadSegmentTotal > 60000) {
                            mVideoPicDownloadHandler.downloadSegmentTotal = 60000;
                            mVideoPicDownloadHandler.bigSegmentCount = 1;
                        }
                        if (mVideoPicDownloadHandler.bigSegmentCount % 60000 != 0) {
                            mVideoPicDownloadHandler.bigSegmentCount += 1;
                        }
                        mVideoPicDownloadHandler.fileList = new ArrayList<>();

                        for (int i = 0; i < mVideoPicDownloadHandler.downloadSegmentTotal; i++) {   // 把开始的位置存入列表中
                            mVideoPicDownloadHandler.fileList.add(i * 1200);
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



}
