package cn.sylato.player.fragment;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import cn.sylato.base.BaseSingleFragment;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.EventResult;
import cn.sylato.bean.EventVideoQueue;
import cn.sylato.mv.data.busevent.TFFileEvent;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.adapter.EventVideoAdapter;
import cn.sylato.util.BitmapUtil;
import cn.sylato.util.FileUtils;
import cn.sylato.util.MD5Util;
import cn.sylato.widget.CommToastUtil;

import com.cysatec.Device;
import com.cysatec.deviceHandle.SplitMp4Manager;
import com.cysatec.interfaceManager.IOCtrlCallBackInterface;
import com.cysatec.interfaceManager.P4P_clientDownloadPercentCB_Interface;
import com.blankj.utilcode.util.LogUtils;
import com.sylato.IOTC.Packet;

import java.io.File;
import java.util.List;

public class LiveEventListFragment extends BaseSingleFragment implements View.OnClickListener, IOCtrlCallBackInterface, AdapterView.OnItemClickListener, EventVideoAdapter.onSwipeListener,
        GestureDetector.OnGestureListener, P4P_clientDownloadPercentCB_Interface {
    private Device device;
    DownloadHandler mVideoPicDownloadHandler;

    /**
     * Reassembles a TF-card file from 1200-byte segments in buffer. segmentOffsetList holds the
     * byte offsets still missing, and big files come in blocks of 60000 segments. Message 0
     * consumes queued results, 1 polls the queue, and 2 requests missing segments.
     */
    public class DownloadHandler extends Handler {

        public boolean active;
        public int progress;
        public byte[] buffer;
        public int downloadRound;
        public int downloadStTime;
        public int position;

        public EventVideoQueue downloadQueue = new EventVideoQueue();
        /**
         * Used as the delay of the first check after a new download request is accepted.
         */
        public int consumeDelayMs = 500; // 检查消费的延时(ms)
        public int fileType;

        public boolean checkScheduled = true;

        public int downloadSegmentTotal;// 需要下载的分片总数
        public int lostSegmentCount;// 本次补包请求的缺失分片数
        public int offset = 0;
        public List segmentOffsetList;
        /**
         * 1200 bytes hold 600 little-endian 2-byte segment indexes, which is the most one patch
         * request lists.
         */
        public byte[] chunkBuffer = new byte[1200];
        public EventResult currentEvent;
        public boolean finished;
        public int bigSegmentCount;// 剩余的大块数
        public int channel; // 缩略图补缺次数，最多3次
        public int fileSize;

        /**
         * Runs on the handler's looper. All state below is read and written only from these
         * messages.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    EventResult eventResult = null;
                    long startTime = System.currentTimeMillis();
                    LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CONSUME 消费 start");
                    // Drains every queued result in one pass. An exception only skips that entry,
                    // and the rest of the queue is still consumed.
                    while ((eventResult = downloadQueue.removeHead()) != null) {
                        try {
                            offset = eventResult.getOffset();
                            progress = eventResult.getSize();
                            fileType = eventResult.getFileType();
                            final byte[] rs = eventResult.getData();
                            // Only offsets still listed as missing are written. A duplicate
                            // arrival of a segment already copied is dropped here.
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
                            int len = progress;
                            // Offsets outside 0..buffer.length copy nothing and stay in
                            // segmentOffsetList. A payload running past the end is cut so the copy
                            // ends exactly at buffer.length.
                            if (offset >= 0 && offset <= buffer.length) {
                                if (offset + len > buffer.length) {
                                    len = buffer.length - offset;
                                }
                                // 库实收len字节数据+24字节头部
                                if (rs != null && len >= 0 && rs.length >= len + 24) {
                                    if (len > 0) {
                                        System.arraycopy(rs, 24, buffer, offset, len);
                                    }
                                    // Integer.valueOf makes List.remove drop the offset by value;
                                    // a plain int would pick the remove(int index) overload and
                                    // drop the wrong entry or throw.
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
                    // With checkScheduled false, the queue is only drained. Nothing completes and
                    // no retry is scheduled.
                    if (!checkScheduled) {
                        return;
                    }
                    lostSegmentCount = 0;
                    if (segmentOffsetList == null)
                        return;

                    LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CONSUME 消费 segmentOffsetList.size()=" + (segmentOffsetList.size()) + " fileType=" + fileType + " size=" + progress + " offset=" + offset + " lostLen=" + lostSegmentCount);
                    if (fileType == EventResult.FILE_TYPE_THUMBNAIL && segmentOffsetList.size() > 0) {
                        if (channel < 3) {
                            channel++;
                            lostSegmentCount = 0;
                            for (int i = 0; i < segmentOffsetList.size(); i++) {
                                // 缺失分片的序号(offset/1200)按小端short写入chunkBuffer，最多600个
                                if (lostSegmentCount == 600) {
                                    break;
                                }
                                // The segment index is offset/1200 cast to short and written
                                // little-endian. For example, offset 3600 gives index 3 and bytes
                                // 03 00. Indexes above 32767 wrap negative, but the low 16 bits
                                // are kept.
                                byte[] tLen = Packet.shortToByteArray_Little((short) (((int) segmentOffsetList.get(i)) / 1200));
                                // The write position i*2 always equals lostSegmentCount*2 here.
                                // The 600 cap therefore keeps the writes inside the 1200-byte
                                // chunkBuffer.
                                System.arraycopy(tLen, 0, chunkBuffer, i * 2, 2);
                                lostSegmentCount++;
                            }

                            // The request base is 72,000,000 (60000 * 1200) when the last consumed
                            // offset lies beyond that point, and 0 otherwise. The indexes in
                            // chunkBuffer are not rebased here.
                            if (offset > 60000 * 1200) {
                                offset = 60000 * 1200;
                            } else {
                                offset = 0;
                            }
                            LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CONSUME 缩略图补缺 第" + channel + "/3次, 缺失分片数=" + segmentOffsetList.size() + " offset=" + offset);
                            // The third argument is the total number of missing segments. Only the
                            // first 600 indexes, 2 bytes each, go into chunkBuffer, with byte
                            // length lostSegmentCount * 1200.
                            accessDevice(LiveEventListFragment.this).advancedSettings.getVideoFileData(fileType, downloadStTime, segmentOffsetList.size(), offset, lostSegmentCount * 1200, lostSegmentCount, chunkBuffer);
                            // Clears any pending consume so only one consume runs, 2 s after the
                            // request.
                            removeMessages(0);
                            sendEmptyMessageDelayed(0, 2000);
                            return;
                        } else {
                            LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CONSUME 缩略图补缺已达上限(3次)仍不完整，放弃本次，后续会重新下载整张缩略图");
                        }
                    }
                    if (segmentOffsetList.size() > 0) {
                        if (fileType == EventResult.FILE_TYPE_VIDEO || fileType == EventResult.FILE_TYPE_VIDEO_SUPER_HD || fileType == EventResult.FILE_TYPE_BIG_PICTURE ) {
                            // progress is the size of the last consumed packet. A full 1200-byte
                            // packet while the last missing offset is not segment 59999 requests a
                            // list of missing segments (arg1 = 1).
                            if (progress == 1200 && (int) segmentOffsetList.get(segmentOffsetList.size() - 1) != 59999 * 1200) {
                                Message msg2 = new Message();
                                msg2.arg1 = 1;
                                msg2.what = 2;
                                LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "delay5秒 发消息 MSG_TF_DOWNLOAD_PATCH 1");
                                mVideoPicDownloadHandler.sendMessageDelayed(msg2, 5000);
                                // break leaves the switch with nothing saved. The file is written
                                // only after a later consume finds no missing segments.
                                break;
                            } else {
                                // The only missing tail is the last segment of the first big
                                // block, so the patch asks to continue from the last missing
                                // offset (arg1 = 0).
                                if (progress == 1200 && (int) segmentOffsetList.get(segmentOffsetList.size() - 1) == 59999 * 1200) {
                                    LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "卡住了，5秒后仍没数据，从中间补完");
                                    Message msg2 = new Message();
                                    msg2.arg1 = 0;
                                    msg2.what = 2;
                                    LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "delay5秒 发消息 MSG_TF_DOWNLOAD_PATCH 2");
                                    mVideoPicDownloadHandler.sendMessageDelayed(msg2, 5000);
                                    break;
                                }
                                else {
                                    Message msg2 = new Message();
                                    msg2.arg1 = 1;
                                    msg2.what = 2;
                                    LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "delay5秒 发消息 MSG_TF_DOWNLOAD_PATCH 3");
                                    mVideoPicDownloadHandler.sendMessageDelayed(msg2, 5000);
                                    break;
                                }
                            }
                        }
                    }
                    LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CONSUME getVideoFileData 下载完  fileType=" + fileType);
                    try {
                        if (fileType == EventResult.FILE_TYPE_VIDEO || fileType == EventResult.FILE_TYPE_VIDEO_SUPER_HD || fileType == EventResult.FILE_TYPE_BIG_PICTURE) {
                            // One big block is finished. While blocks remain, the next one is
                            // requested immediately through a patch with arg1 = 1.
                            bigSegmentCount--;
                            LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "大块下完:bigSegmentCount=" + bigSegmentCount);
                            if (bigSegmentCount > 0) {
                                Message msg2 = new Message();
                                msg2.arg1 = 1;
                                msg2.what = 2;
                                LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "直接 发消息 MSG_TF_DOWNLOAD_PATCH 4");
                                mVideoPicDownloadHandler.sendMessage(msg2);
                                return;
                            }
                            // position must still index the same event in the list; the saved file
                            // is attributed to whatever entry is there.
                            final EventResult event = (EventResult) accessEventList(LiveEventListFragment.this).get(position);
                            LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CONSUME getVideoFileData 下载完成 eventResult.getFileType()=" + event.getFileType() + " eventResult.getDownloadType()=" + event.getDownloadType());

                            // 按设备类型决定文件名中的型号
                            Device device = accessDevice(LiveEventListFragment.this);
                            if (device != null) {
                                DeviceInfo deviceInfo = device.deviceInfo;
                                if (deviceInfo != null) {
                                    String display;
                                    // incar is checked before every vrexttype, and split_view only
                                    // after vrexttype 8 to 12. A device with no match gets an
                                    // empty model string.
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
                            // The default path is the cache DCIM path. Cache downloads switch it
                            // to the TF cache path, and DCIM pictures switch it to the system DCIM
                            // path further down.
                            accessSetFilePath(LiveEventListFragment.this, accessCacheDownloadDcimPath(LiveEventListFragment.this));

                            if (event.getDownloadType() == EventResult.DOWNLOAD_TYPE_CACHE)
                                accessSetFilePath(LiveEventListFragment.this, accessTfCachePath(LiveEventListFragment.this));
                            if (event.getDownloadType() == EventResult.DOWNLOAD_TYPE_DCIM) {

                                if (fileType == EventResult.FILE_TYPE_VIDEO || fileType == EventResult.FILE_TYPE_VIDEO_SUPER_HD) {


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
                                            // If the MediaStore save fails, the bytes are still
                                            // written through the file path.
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
                            // The local path is recorded and stored under the event start time
                            // before verification. A later mismatch deletes the file.
                            event.setFileLocalPath(accessFilePath(LiveEventListFragment.this) + accessDownloadFileName(LiveEventListFragment.this));
                            accessFileDB(LiveEventListFragment.this).addFile("" + event.getStTime(), event.getFileLocalPath());
                            LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CONSUME 消费 end2 costTime=" + (System.currentTimeMillis() - startTime));
                            // Only big pictures are verified: verify type 1 uses MD5 and type 2
                            // uses CRC32. An empty expected value skips the check.
                            if (fileType == EventResult.FILE_TYPE_BIG_PICTURE) {
                                // MD5校验：仅对大图进行
                                if (accessVerifyType(LiveEventListFragment.this) == 1 && !TextUtils.isEmpty(accessFromMd5OrCrc(LiveEventListFragment.this))) {
                                    String md5 = MD5Util.getFileMD5String(new File(accessFilePath(LiveEventListFragment.this) + accessDownloadFileName(LiveEventListFragment.this)));
                                    LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "UBIA_IO_VIDEO_FILE_DATA_REQ...下载图片完成！ downLoadBytes.length=" + buffer.length + " md5 = " + md5 + "   getFileLocalPath()=" + event.getFileLocalPath());
                                    // On mismatch the file is deleted, the event is marked as not
                                    // in DCIM, the download is stopped, and thumbnail loading
                                    // resumes.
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
                                        // The CRC is compared as the decimal string of the long
                                        // against the lower-cased expected value, so the expected
                                        // value must be decimal.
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
                            // The state is reset and the shared handler reference is cleared.
                            // Later check messages then see null and stop polling.
                            downloadRound = 0;
                            active = false;
                            finished = false;
                            mVideoPicDownloadHandler = null;
                            if (accessEventAdapter(LiveEventListFragment.this) != null && event.getDownloadType() == EventResult.DOWNLOAD_TYPE_DCIM) {
                                // 设置当前下载项的进度为100%
                                event.setExistSystemDCIM(true);
                                accessEventAdapter(LiveEventListFragment.this).setDownloadProgress(position, 100, true);

                                // 通知下载完成
                                RxBus.getDefault().post(new TFFileEvent(event, 2));

                                // Pull-to-refresh is re-enabled only when no older download is
                                // still running.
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
                            if (event.getDownloadType() == EventResult.DOWNLOAD_TYPE_DCIM) {
                                accessStartThumbnailDownload(LiveEventListFragment.this);
                            }
                        } else {
                            // A thumbnail result is accepted only for the event whose start time
                            // matches the one requested. Otherwise it is dropped and the next
                            // thumbnail is started.
                            EventResult event = currentEvent;
                            if (event != null && event.getStTime() == downloadStTime) {
                                LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CONSUME 下载缩略图完成1个！" + event.getThumbnailName() + "=================" + buffer.length);

                                // md5校验失败则不缓存缩略图
                                if (!TextUtils.isEmpty(accessFromMd5OrCrc(LiveEventListFragment.this))) {
                                    String md5 = MD5Util.getMD5(buffer);
                                    // A mismatch rejects the thumbnail only when the expected
                                    // value is a valid MD5. Any other non-empty value is treated
                                    // as a pass.
                                    if (MD5Util.isValidMd5(accessFromMd5OrCrc(LiveEventListFragment.this)) && !md5.equalsIgnoreCase(accessFromMd5OrCrc(LiveEventListFragment.this))) {
                                        LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CONSUME 缩略图MD5校验失败！md5 = " + md5 + " fromMd5OrCrc = " + accessFromMd5OrCrc(LiveEventListFragment.this));
                                    } else {
                                        LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CONSUME 缩略图MD5校验成功！md5 = " + md5 + " fromMd5OrCrc = " + accessFromMd5OrCrc(LiveEventListFragment.this));


                                        // Caching needs both: no missing segments and a buffer
                                        // that decodes as a complete image. Otherwise the snapshot
                                        // and the thumbnail are left unset.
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
                                // Thumbnails continue unless the video/picture handler is flagged
                                // finished. In that case the pending file at that handler's
                                // position is requested first.
                                if (mVideoPicDownloadHandler == null || !mVideoPicDownloadHandler.finished) {
                                    LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CONSUME 缩略图下载完1个，继续下载缩略图");
                                    accessStartThumbnailDownload(LiveEventListFragment.this);
                                } else {
                                    EventResult event1 = (EventResult) accessEventList(LiveEventListFragment.this).get(mVideoPicDownloadHandler.position);
                                    LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CONSUME 缩略图下载完1个，有" + (event1.getFileType() == EventResult.FILE_TYPE_BIG_PICTURE ? "大图" : "视频") + "待下载就优先下载" + (event1.getFileType() == EventResult.FILE_TYPE_BIG_PICTURE ? "大图" : "视频") + " 真正调用 -> advancedSettings.downloadSdFile() " + "downloadThumbnailPos =" + accessDownloadThumbnailPos(LiveEventListFragment.this) + ",event.getDisplayTime()=" + event1.getDisplayTime() + " event.getFileType()=" + event1.getFileType() + "====================");
                                    accessSetRetTFVideoDownload(LiveEventListFragment.this, accessDevice(LiveEventListFragment.this).advancedSettings.downloadSdFile(event1.getFileType(), event1.getStTime(), event1.getLength(), event1.getSrcEvent(), event1.getSrcStatus()));
                                    LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CONSUME 缩略图下载完1个，有" + (event1.getFileType() == EventResult.FILE_TYPE_BIG_PICTURE ? "大图" : "视频") + "待下载就优先下载" + (event1.getFileType() == EventResult.FILE_TYPE_BIG_PICTURE ? "大图" : "视频") + " ret=" + accessRetTFVideoDownload(LiveEventListFragment.this));
                                    int retTFVideoDownload = accessRetTFVideoDownload(LiveEventListFragment.this);
                                    // A check loop is started only when the request was accepted
                                    // and did not return the "already playing/downloading" code.
                                    // The handler must also have received nothing yet and have no
                                    // consume or check already queued, so two polling loops never
                                    // run at once.
                                    if (retTFVideoDownload >= 0) {
                                        if (retTFVideoDownload != accessRetTFVideoDownloadIsPlayingDownloading(LiveEventListFragment.this)) {
                                            if (mVideoPicDownloadHandler.progress == 0 ) {
                                                if (!mVideoPicDownloadHandler.hasMessages(0)) {
                                                    if (!mVideoPicDownloadHandler.hasMessages(1)) {
                                                        mVideoPicDownloadHandler.checkScheduled = true;
                                                        LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "delay500ms 发消息 MSG_TF_DOWNLOAD_CHECK callFrom \"handleMessage() case MSG_TF_DOWNLOAD_CONSUME 老设备的下载，要继续检查消费\"");
                                                        mVideoPicDownloadHandler.sendEmptyMessageDelayed(1, consumeDelayMs);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // The adapter is refreshed only when the event is still in the
                                // list.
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
                case 1: // 检查是否继续消费
                    LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_CHECK  handleMessage:listData size=" + downloadQueue.listData.size());
                    // Polling stops once the handler reference is cleared on completion.
                    if (mVideoPicDownloadHandler == null)
                        break;
                    // If results are waiting, they are consumed now; otherwise the queue is
                    // checked again every 5 s.
                    if (downloadQueue.listData.size() > 0) {
                        LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "直接 发消息 MSG_TF_DOWNLOAD_CONSUME callFrom \"handleMessage() case MSG_TF_DOWNLOAD_CHECK\"");
                        mVideoPicDownloadHandler.sendEmptyMessage(0);
                    } else {
                        LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "delay5秒 发消息 MSG_TF_DOWNLOAD_CHECK callFrom \"handleMessage() case MSG_TF_DOWNLOAD_CHECK\"");
                        mVideoPicDownloadHandler.sendEmptyMessageDelayed(1, 5000);
                    }
                    break;
                case 2:
                    LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_PATCH   getVideoFileData 补：state=" + msg.arg1 + ", downloadDates.listData.size()=" + downloadQueue.listData.size());
                    // While events are listed and the handler is set, a patch just triggers an
                    // immediate consume and sends no new request.
                    if (accessEventList(LiveEventListFragment.this).size() > 0 && mVideoPicDownloadHandler != null) {
                        LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "直接 发消息 MSG_TF_DOWNLOAD_CONSUME callFrom \"handleMessage() case MSG_TF_DOWNLOAD_PATCH\"");
                        mVideoPicDownloadHandler.sendEmptyMessage(0);
                        break;
                    }
                    try {
                        if (segmentOffsetList != null && segmentOffsetList.size() > 0) {
                            int segmentSize = segmentOffsetList.size();
                            downloadSegmentTotal = segmentSize;
                            if (msg.arg1 == 0) {  //卡顿不完整（小包）
                                int lastOffset = (Integer) segmentOffsetList.get(segmentOffsetList.size() - 1);
                                LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "handleMessage() case MSG_TF_DOWNLOAD_PATCH   getVideoFileData 补完：downloadSegmentTotal=" + downloadSegmentTotal + ",offset = " + lastOffset + ",segmentSize = " + downloadSegmentTotal * 1200);
                                // arg1 = 0 requests downloadSegmentTotal * 1200 bytes from the
                                // last missing offset, with no index list (count 0).
                                accessDevice(LiveEventListFragment.this).advancedSettings.getVideoFileData(fileType, downloadStTime, downloadSegmentTotal, lastOffset, downloadSegmentTotal * 1200, 0, this.chunkBuffer);
                            } else {  // 补缺失分片
                                if (segmentSize == 0) {
                                    int len = fileSize / 1200; // 每包1200字节，需要的包数
                                    this.downloadSegmentTotal = len;
                                    this.downloadSegmentTotal = len % 1200 == 0 ? len : len + 1;
                                    // These are the segments of the next big block: total minus
                                    // 60000 per remaining block, capped at 60000. Their offsets
                                    // are listed from 72,000,000 (60000 * 1200) upward.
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
                                    // At most 600 missing indexes are listed, matching the
                                    // 1200-byte chunkBuffer. lostSegmentCount is not reset here,
                                    // so it continues from its earlier value.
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
                                    // 60 * 1200 * 1000 = 72,000,000 bytes = 60000 segments of 1200
                                    // bytes. This is the start of the second big block.
                                    if (firstPacketOffset > 60 * 1200 * 1000) {
                                        offset = 60 * 1200 * 1000;
                                    }
                                    accessDevice(LiveEventListFragment.this).advancedSettings.getVideoFileData(fileType, downloadStTime, downloadSegmentTotal, offset, lostSegmentCount * 1200, lostSegmentCount, this.chunkBuffer);
                                }
                            }
                            LogUtils.dTag(accessLogTag(LiveEventListFragment.this), "delay2秒 发消息 MSG_TF_DOWNLOAD_CHECK callFrom \"handleMessage() case MSG_TF_DOWNLOAD_PATCH\"");
                            // Polls the queue 2 s after any patch request.
                            mVideoPicDownloadHandler.sendEmptyMessageDelayed(1, 2000);
                        }
                    } catch (Exception ex) {
                        LogUtils.d("crash!!", ex.getMessage());
                    }
                    break;
            }
            // Reached only through break; every return path above skips it.
            super.handleMessage(msg);
        }
    }

}
