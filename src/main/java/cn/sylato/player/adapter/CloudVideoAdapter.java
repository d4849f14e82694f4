/*
 * Lists cloud recordings in an Android list view, drives their download, and reports progress back
 * to the list and its host. getView binds each FileInfo row to one of two layouts: the alternative
 * layout when the file has a non-empty llm title, the plain one otherwise. It wires the download
 * flag, the details link, the selection box and the row click to this adapter or to its
 * OnAdapterListener. Downloads work through a queue of row positions: downloadDCIMForSingle or
 * onClickDownloadAll starts it, download2DCIM hands the file to its getOss object with this
 * adapter as the callback, and updateDownloadState moves the queue on when progress reaches 100 or
 * -1. The internal handler refreshes the list and forwards notices to aliHandler, while RxBus
 * events announce start, success and failure.
 */
package cn.sylato.player.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.FileInfo;
import cn.sylato.mv.data.busevent.CloudVideoFileEvent;
import cn.sylato.mv.data.busevent.PlayerEventCloudListFragmentShowRequestWriteExternalStoragePermissionDialog;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.fragment.LiveCloudListMvFragment;
import cn.sylato.util.PermissionUtil;
import cn.sylato.util.ResourceUtil;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.CommToastUtil;
import cn.sylato.widget.ICloudVideoAdapterListener;

import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.cunoraz.gifview.library.GifView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implementing ICloudVideoAdapterListener lets download2DCIM pass the adapter itself to the
 * download calls, and progress then comes back through updateDownloadState. Positions held in
 * mSelectList and mSelectDownloadList index into cloudFileList, so they only mean something
 * against its current order.
 */
public class CloudVideoAdapter extends BaseAdapter implements ICloudVideoAdapterListener {

    /**
     * The identity hash is appended so log lines from two adapters alive at the same time can be
     * told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    /**
     * The adapter owns this list: setData clears it and refills it from the caller's list instead
     * of keeping the caller's reference.
     */
    private List<FileInfo> cloudFileList = new ArrayList<>();
    private OnAdapterListener mOnAdapterListener;
    private OnDownloadStateListener mDownloadStateListener;
    /**
     * Input pattern for strToDate: four digits such as 0930 parse as hour 09 and minute 30.
     */
    public String DATE_TO_STRING_DETAIAL_PATTERN = "HHmm";
    /**
     * Holds boxed positions, so removal goes through removeposition; calling List.remove with an
     * int would treat the value as an index.
     */
    public List<Integer> mSelectList = new ArrayList<>();//选中的list，里面放的是position。
    /**
     * Queue for batch downloads. Only the head is worked on. The next head starts when
     * updateDownloadState or the handler's failure case calls downloadDCIMForBatch again.
     */
    private ArrayList<Integer> mSelectDownloadList = new ArrayList<>();//待下载的list，里面放的是position。

    public boolean isEditing = false;
    public boolean isDark = false;
    public boolean isAllSelect = false;
    /**
     * While true, downloadDCIMForSingle ignores clicks on not-yet-downloaded rows. It is cleared
     * when downloadDCIMForBatch finds the queue empty, or when a single download cannot find its
     * device.
     */
    public boolean isDownloading = false;
    public boolean isSwipeEnable = false;
    public boolean isShowDeviceName = false;

    private Context mContext;
    private FileInfo currentFileInfo;
    /**
     * Rewritten at the start of every bind from the row's llm title, so it only describes the row
     * currently being bound.
     */
    private boolean isLLM = false;
    /**
     * Copied from mDownloadingFileIndex when a download reports 100, and read by getDownloadFile.
     * It starts at 0, so getDownloadFile returns the first row before any download has finished.
     */
    private int mDownloadedFileIndex;
    /**
     * Row index of the file most recently handed to download2DCIM.
     */
    private int mDownloadingFileIndex;

    public Fragment fragment;
    /**
     * Receives the MSG_DOWNLOAD_* notices from the batch loop and message 6 from the internal
     * handler. It is used without a null check, so the batch path needs it set.
     */
    private Handler aliHandler;


    /**
     * 批处理
     */
    public void downloadDCIMForBatch() {
        // Each call handles at most the head of the queue and returns. The loop goes on because
        // updateDownloadState (progress 100) and the handler's failure case call back in when the
        // current file ends.
        int size = mSelectDownloadList.size();
        LogUtils.d(TAG, "downloadDCIMForBatch() size=" + size);
        // With no connection an idle call returns at once, and a running batch drops its queue
        // and ends.
        if (!NetworkUtils.isConnected()) {
            if (!isDownloading) return;
            mSelectDownloadList.clear();
            size = 0;
        }

        if (size > 0) {//不为0就一直下载
            // onDownloadStart is posted to the main thread so the listener runs on the UI thread
            // whichever thread reached this method. It fires again on every call that finds a
            // non-empty queue.
            this.isDownloading = true;
            AndroidSchedulers.mainThread().scheduleDirect(() -> {
                if (mDownloadStateListener != null) mDownloadStateListener.onDownloadStart();
            });

            // Only a status 0 file is started; a row that is already downloading or downloaded is
            // dropped from the queue, and the next one is tried at once.
            int position = mSelectDownloadList.get(0);
            FileInfo fileInfo = cloudFileList.get(position);
            Device device = DeviceManagerment.getDevice(fileInfo.getUid());
            if (fileInfo.getDownloadDCIMStatus() == 0) {
                // The device fields are copied onto the FileInfo object before the download. The
                // same object is what download2DCIM and the success event receive.
                if (device != null && device.deviceInfo != null) {
                    fileInfo.setDownloadDCIMStatus(1);
                    fileInfo.setIncar(device.deviceInfo.incar);
                    fileInfo.setDeviceType(device.deviceInfo.deviceType);
                    fileInfo.setSplit_view(device.deviceInfo.split_view);
                    fileInfo.setVrexttype(device.deviceInfo.vrexttype);

                    download2DCIM(fileInfo, position);
                } else {
                    // A row whose device or device info is missing is skipped and the queue
                    // advances by recursion; each consecutive skip adds one stack frame.
                    LogUtils.dTag(TAG, "downloadDCIMForSingle() deviceInfo is null");
                    mSelectDownloadList.remove(0);
                    downloadDCIMForBatch();
                    return;
                }
                // The head leaves the queue once its download has been started; the next item
                // waits for the completion callback.
                mSelectDownloadList.remove(0);
            } else {
                mSelectDownloadList.remove(0);
                downloadDCIMForBatch();
                aliHandler.sendEmptyMessage(LiveCloudListMvFragment.MSG_DOWNLOAD_SINGLE_FILE_FINISH);
            }
        } else {//为0表示下载完毕
            // An empty queue ends the batch. The flag clears so downloadDCIMForSingle can start
            // again, and the listener and aliHandler (MSG_DOWNLOAD_ALL_FILE_FINISH) are told.
            LogUtils.dTag(TAG, "downloadFileForBatch() 下载完毕");
            isDownloading = false;
            if (mDownloadStateListener != null) mDownloadStateListener.onDownloadEnd();
            aliHandler.sendEmptyMessage(LiveCloudListMvFragment.MSG_DOWNLOAD_ALL_FILE_FINISH);
        }
    }

    /**
     * Picks the download call by file status. Statuses 2, 3 and 6 go through downloadVideoForUrl,
     * the only call that receives the row index. Status 4 downloads the HD image URL, and every
     * other status downloads the plain cloud image URL.
     */
    private void download2DCIM(FileInfo current, int index) {
        LogUtils.dTag(TAG, "download2DCIM() index=" + index);
        int status = current.getStatus();
        if (status == 2
                || status == 3
                || status == 6) {
            current.getOss().downloadVideoForUrl(current, this, index);
        } else {
            if (current.getStatus() == 4) {
                current.getOss().downloadForUrl(mContext, this, false, current.getFileCloudHdImageUrl(), current);
            } else {
                current.getOss().downloadForUrl(mContext, this, false, current.getCloud_image_url(), current);
            }
        }
        // Recorded after the call is issued. When progress reaches 100, updateDownloadState copies
        // it into mDownloadedFileIndex before any next file can overwrite it.
        mDownloadingFileIndex = index;
    }

    /**
     * 单个下载
     */
    public void downloadDCIMForSingle(int index) {
        // Acts on the row's download status. A status of 1 re-announces the running download and
        // refreshes. A status of 2 is ignored. A status of 0 starts a download only if no other is
        // running, so a status 0 click during a running download does nothing.
        try {
            LogUtils.d(TAG, "downloadDCIMForSingle() ");
            if (!NetworkUtils.isConnected()) return;

            // An out-of-range index returns quietly instead of throwing from get.
            if (index < 0 || index >= cloudFileList.size()) {
                return;
            }

            FileInfo fileInfo = cloudFileList.get(index);
            int downloadDCIMStatus = fileInfo.getDownloadDCIMStatus();

            if (downloadDCIMStatus == 1) {
                // Reposts the click event for a file that is already downloading, so subscribers
                // can react to the repeated tap.
                CloudVideoFileEvent cloudVideoFileEvent = new CloudVideoFileEvent("ACTION_DOWNLOAD_DCIM_FROM_VIDEO_LIST_CLICK", fileInfo);
                RxBus.getDefault().post(cloudVideoFileEvent);
                notifyDataSetChanged();
                return;
            }

            if (downloadDCIMStatus == 2) {
                return;
            }

            if (!isDownloading) {
                isDownloading = true;
                if (mDownloadStateListener != null) mDownloadStateListener.onDownloadStart();

                // Both lists are emptied. When this single file reports 100, downloadDCIMForBatch
                // then finds an empty queue and takes the normal end-of-download path: flag
                // cleared, onDownloadEnd, MSG_DOWNLOAD_ALL_FILE_FINISH.
                mSelectList.clear();
                mSelectDownloadList.clear();

                // The row is marked as downloading before the device lookup, so a redraw shows
                // progress; the mark goes back to 0 if the lookup fails.
                fileInfo.setDownloadDCIMStatus(1);

                Device device = DeviceManagerment.getDevice(fileInfo.getUid());
                if (device != null && device.deviceInfo != null) {
                    fileInfo.setIncar(device.deviceInfo.incar);
                    fileInfo.setDeviceType(device.deviceInfo.deviceType);
                    fileInfo.setSplit_view(device.deviceInfo.split_view);
                    fileInfo.setVrexttype(device.deviceInfo.vrexttype);

                    // The click event is posted with the device fields already copied, and before
                    // the download call is made.
                    CloudVideoFileEvent cloudVideoFileEvent = new CloudVideoFileEvent("ACTION_DOWNLOAD_DCIM_FROM_VIDEO_LIST_CLICK", fileInfo);
                    RxBus.getDefault().post(cloudVideoFileEvent);

                    download2DCIM(fileInfo, index);
                } else {
                    LogUtils.dTag(TAG, "downloadDCIMForSingle() deviceInfo is null");
                    // With no device info, the row and the flag return to idle and the listener is
                    // told the download ended, so the row can be tapped again.
                    fileInfo.setDownloadDCIMStatus(0);
                    isDownloading = false;
                    if (mDownloadStateListener != null) mDownloadStateListener.onDownloadEnd();
                }
            }
        } catch (Exception e) {
            // Any exception from the steps above reports onDownloadEnd and shows the generic
            // failure toast.
            if (mDownloadStateListener != null) mDownloadStateListener.onDownloadEnd();
            if (mContext != null) {
                Toast.makeText(mContext, mContext.getString(R.string.comm_fail), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Host callbacks. onSelect gets the size of mSelectList after each checkbox toggle. The click
     * methods get the position captured when the row was last bound.
     */
    public interface OnAdapterListener {
        /**
         * 选中的个数
         */
        void onSelect(int size);

        void onItemClick(int position);

        void onItemSingleDownloadClick(int position);

        void onItemDetailClick(int position);
    }

    /**
     * onStart can arrive several times in one run, once per downloadDCIMForBatch call with a
     * non-empty queue. onEnd arrives when the queue is found empty, when a single download's
     * device lookup fails, or when downloadDCIMForSingle catches an exception.
     */
    public interface OnDownloadStateListener {

        /**
         * 下载开始
         */
        void onDownloadStart();

        /**
         * 下载完成
         */
        void onDownloadEnd();
    }

    /**
     * The constructors only store what they are given. Flags that are not passed keep their field
     * defaults, so isSwipeEnable and isShowDeviceName stay false unless supplied.
     */
    public CloudVideoAdapter(Context context, boolean isDark, Handler aliHandler) {
        this.aliHandler = aliHandler;
        this.mContext = context;
        this.isDark = isDark;
    }

    public CloudVideoAdapter(Context context, boolean isDark, Handler aliHandler, boolean isShowDeviceName) {
        this.aliHandler = aliHandler;
        this.mContext = context;
        this.isDark = isDark;
        this.isShowDeviceName = isShowDeviceName;
    }

    /**
     * The fragment-taking constructors always set isDark to false.
     */
    public CloudVideoAdapter(Context context, Fragment fragment, Handler aliHandler, boolean isSwipeEnable) {
        mContext = context;
        this.fragment = fragment;
        this.aliHandler = aliHandler;
        this.isSwipeEnable = isSwipeEnable;
        this.isDark = false;
    }

    public CloudVideoAdapter(Context context, Fragment fragment, Handler aliHandler, boolean isSwipeEnable, boolean isShowDeviceName) {
        this.mContext = context;
        this.fragment = fragment;
        this.aliHandler = aliHandler;
        this.isSwipeEnable = isSwipeEnable;
        this.isShowDeviceName = isShowDeviceName;
        this.isDark = false;
    }

    public CloudVideoAdapter(Context context, Handler aliHandler) {
        mContext = context;
        this.aliHandler = aliHandler;
    }

    @Override
    public int getCount() {
        return cloudFileList.size();
    }

    @Override
    public Object getItem(int position) {
        return cloudFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id refers to a different file after setData reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Reuses the recycled view through the CloudVideoViewHolder kept in its tag. Every view
        // whose state depends on the row is set again on each bind, because a recycled view still
        // shows its previous row.
        CloudVideoViewHolder holder;
        if (null == view) {
            holder = new CloudVideoViewHolder();
            view = View.inflate(mContext, R.layout.player_item_cloud_video_file, null);
            holder.relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
            holder.llmRelativeLayout = (RelativeLayout) view.findViewById(R.id.llm_relativeLayout);
            holder.item = view.findViewById(R.id.item);
            holder.thumbnailImg = (ImageView) view.findViewById(R.id.thumbnail_img);
            holder.eventNameTv = (TextView) view.findViewById(R.id.event_name_tv);
            holder.deviceNameTv = view.findViewById(R.id.device_name_tv);
            holder.llmTitleTv = (TextView) view.findViewById(R.id.llm_title_tv);


            holder.timeTxt = (TextView) view.findViewById(R.id.time_txt);
            holder.llmTimeTxt = (TextView) view.findViewById(R.id.llm_time_txt);
            holder.selectCb = (ImageView) view.findViewById(R.id.select_cb);
            holder.playIcon = (ImageView) view.findViewById(R.id.play_icon);


            holder.eventTypeIcon = (ImageView) view.findViewById(R.id.iv_event_type);

            holder.gifView = (GifView) view.findViewById(R.id.item_gif);
            holder.gifMask = (View) view.findViewById(R.id.item_gif_mask);


            holder.downloadProgressTv = (TextView) view.findViewById(R.id.download_progress_tv);
            holder.downloadProgressBar = (RingProgressBar) view.findViewById(R.id.download_progress_bar);

            holder.llmDownloadProgressTv = (TextView) view.findViewById(R.id.llm_download_progress_tv);
            holder.llmDownloadProgressBar = (RingProgressBar) view.findViewById(R.id.llm_download_progress_bar);

            // Both rings take values from 0 to 100, matching the progress numbers that
            // updateDownloadState receives.
            holder.downloadProgressBar.setMax(100);
            holder.llmDownloadProgressBar.setMax(100);

            holder.downloadFlagIv = view.findViewById(R.id.download_flag_iv);
            holder.llmDownloadFlagIv = view.findViewById(R.id.llm_download_flag_iv);
            holder.swipeLayout = (SwipeMenuLayout) view.findViewById(R.id.swipe_layout);

            holder.birdConfidenceDetails = view.findViewById(R.id.bird_confidence_details);
            holder.llmBirdConfidenceDetails = view.findViewById(R.id.llm_bird_confidence_details);

            holder.eventBirdNameTv = view.findViewById(R.id.event_bird_name_tv);

            // Default text colors are captured once at inflation. A recycled row that was greyed
            // out for an unavailable file can then restore them in the available branch.
            holder.timeTxtColors = holder.timeTxt.getTextColors();
            holder.deviceNameTvColors = holder.deviceNameTv.getTextColors();
            holder.eventBirdNameTvColors = holder.eventBirdNameTv.getTextColors();
            holder.llmTitleTvColors = holder.llmTitleTv.getTextColors();
            holder.llmTimeTxtColors = holder.llmTimeTxt.getTextColors();
            holder.llmDownloadProgressTvColors = holder.llmDownloadProgressTv.getTextColors();

            //启用侧滑
            holder.swipeLayout.setSwipeEnable(isSwipeEnable);
            view.setTag(holder);
        } else {
            holder = (CloudVideoViewHolder) view.getTag();
            // Swipe is applied again on reuse because isSwipeEnable is public and may change
            // between binds.
            holder.swipeLayout.setSwipeEnable(isSwipeEnable);
        }
        // Bird views and the event color are reset first, so only the bird branch further down can
        // show or recolor them for this row.
        holder.birdConfidenceDetails.setVisibility(View.GONE);
        holder.eventBirdNameTv.setVisibility(View.GONE);
        holder.eventNameTv.setTextColor(mContext.getResources().getColor(R.color.black_or_white));
        FileInfo fileInfo = cloudFileList.get(position);
        // A null entry leaves the recycled view as it was and registers no click listeners.
        if (fileInfo != null) {
            isLLM = !TextUtils.isEmpty(fileInfo.getLlm_title());
            // The playing row gets the highlighted background. The gif and its mask replace the
            // play icon while isPlaying is true.
            if (fileInfo.isPlay()) {
                holder.item.setBackgroundResource(R.drawable.bg_play_cloud_item);
                if (fileInfo.isPlaying()) {
                    holder.playIcon.setVisibility(View.GONE);
                    holder.gifView.setVisibility(View.VISIBLE);
                    holder.gifMask.setVisibility(View.VISIBLE);
                } else {
                    holder.playIcon.setVisibility(View.VISIBLE);
                    holder.gifView.setVisibility(View.GONE);
                    holder.gifMask.setVisibility(View.GONE);
                }
            } else {
                holder.gifView.setVisibility(View.GONE);
                holder.gifMask.setVisibility(View.GONE);
                holder.item.setBackgroundResource(R.drawable.bg_play_cloud_item_off);
                // Rows that are not playing show the play icon only for statuses 2 and 3.
                if ((fileInfo.getStatus() == 3
                        || fileInfo.getStatus() == 2)) {
                    holder.playIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.playIcon.setVisibility(View.GONE);
                }
            }
            // Statuses 1, 4 and 6 always hide the play icon, overriding both choices above,
            // including on the playing row.
            if (fileInfo.getStatus() == 1 ||
                    fileInfo.getStatus() == 4 ||
                    fileInfo.getStatus() == 6) {
                holder.playIcon.setVisibility(View.GONE);
            }

            // A new listener is made on every bind so it captures this row's position and holder,
            // since the recycled checkbox may have belonged to another row.
            holder.selectCb.setOnClickListener(new SelectClickListener(position, holder));

            try {
                // The second underscore-separated token of the file name is treated as a six-digit
                // time. For the token 143025 the two inserts give 14:30:25, and cutting at the
                // last colon shows 14:30. A name without that token throws here, and the time
                // views keep their previous text.
                String date = fileInfo.getFileName().split("_")[1];

                // Under the Arabic locale the digits are converted first, so the colon offsets
                // apply to the converted string.
                if (Locale.getDefault().getLanguage().equals("ar")) {
                    date = UbiaUtil.decimalToArabic(date);
                }

                StringBuilder stringBuilder = new StringBuilder(date);
                stringBuilder.insert(2, ":");
                stringBuilder.insert(5, ":");


                holder.timeTxt.setText(stringBuilder.substring(0, stringBuilder.lastIndexOf(":")));//00:00
                holder.llmTimeTxt.setText(stringBuilder.substring(0, stringBuilder.lastIndexOf(":")));//00:00
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The label starts as the E event label; the letter chain below only replaces it on a
            // match.
            String eventStr = mContext.getString(R.string.cloud_type_E);
            Device device = DeviceManagerment.getDevice(fileInfo.getUid());
            // The width follows the height at 16:9, and a device with three camera sensors narrows
            // it by a further 1.5. A height of 90 gives 160, or 106 after dividing and truncating.
            if (device != null && DeviceUtil.is3CameraSensor(device.deviceInfo)) {
                ViewGroup.LayoutParams yuan_lp = holder.thumbnailImg.getLayoutParams();
                yuan_lp.width = (int) (yuan_lp.height * 16.0F / 9.0F / 1.5);
            } else {
                ViewGroup.LayoutParams yuan_lp = holder.thumbnailImg.getLayoutParams();
                yuan_lp.width = (int) (yuan_lp.height * 16.0F / 9.0F);
            }

            // Must run after the width is set, because the mask copies the thumbnail's layout
            // size.
            syncGifMaskSize(holder);

            // The item id is the cache signature, so a new id forces a fresh load even for the
            // same URL. The disk cache keeps only the decoded resource.
            Glide.with(holder.thumbnailImg.getContext())
                    .load(fileInfo.getCloud_image_url())
                    .placeholder(R.drawable.sd_default)
                    .error(R.drawable.sd_default)
                    .signature(new ObjectKey(fileInfo.getItemId()))
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(holder.thumbnailImg);

            // A non-empty llm title switches to the second layout; the plain layout's views are
            // hidden but not rebound in this branch.
            if (isLLM) {
                holder.relativeLayout.setVisibility(View.GONE);
                holder.llmRelativeLayout.setVisibility(View.VISIBLE);
                holder.llmTitleTv.setText(fileInfo.getLlm_title());

                //下载状态
                if (fileInfo.getDownloadDCIMStatus() == 0) {//未下载
                    holder.llmDownloadFlagIv.setVisibility(View.VISIBLE);
                    holder.llmDownloadProgressTv.setVisibility(View.GONE);
                    holder.llmDownloadProgressBar.setVisibility(View.GONE);

                    holder.llmDownloadFlagIv.setBackgroundResource(R.drawable.video_btn_cell_download);

                    // The playback permission is checked only when the device is known. The
                    // storage permission then decides between starting the download and posting an
                    // RxBus request for the permission dialog. onItemSingleDownloadClick fires
                    // even when the file is not cloud-available and no download starts.
                    holder.llmDownloadFlagIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Device device = DeviceManagerment.getDevice(fileInfo.getUid());
                            if (device != null) {
                                if (!PermissionUtil.hasUbiaPermission(device.deviceInfo, PermissionUtil.permission_playback)) {
                                    CommToastUtil.showToast(R.string.setting_share_permission_tip);
                                    return;
                                }
                            }

                            if (PermissionUtil.hasSystemPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                                if (fileInfo.isCloudAvailable()) {
                                    downloadDCIMForSingle(position);
                                    notifyDataSetChanged();
                                }

                                if (null != getOnAdapterListener(CloudVideoAdapter.this)) {
                                    getOnAdapterListener(CloudVideoAdapter.this).onItemSingleDownloadClick(position);
                                }
                            } else {
                                RxBus.getDefault().post(new PlayerEventCloudListFragmentShowRequestWriteExternalStoragePermissionDialog());
                            }
                        }
                    });
                } else if (fileInfo.getDownloadDCIMStatus() == 1) {//下载中
                    // Status 1 shows the ring and its number instead of the flag, both fed from
                    // the same getDownloadProgress value.
                    holder.llmDownloadFlagIv.setVisibility(View.GONE);
                    holder.llmDownloadFlagIv.setBackgroundResource(R.drawable.player_ic_download_loading);

                    holder.llmDownloadProgressTv.setVisibility(View.VISIBLE);
                    holder.llmDownloadProgressTv.setText("" + fileInfo.getDownloadProgress());
                    holder.llmDownloadProgressBar.setVisibility(View.VISIBLE);
                    holder.llmDownloadProgressBar.setProgress(fileInfo.getDownloadProgress());

                } else {//已下载
                    // Any status other than 0 or 1 shows the done icon. The click listener is
                    // removed so a recycled flag cannot start another download.
                    holder.llmDownloadFlagIv.setVisibility(View.VISIBLE);
                    holder.llmDownloadFlagIv.setBackgroundResource(R.drawable.player_ic_download_succeed);
                    holder.llmDownloadFlagIv.setOnClickListener(null);
                    holder.llmDownloadProgressTv.setVisibility(View.GONE);
                    holder.llmDownloadProgressBar.setVisibility(View.GONE);
                }

                //支持鸟类或动物识别的设备显示详情入口
                holder.llmBirdConfidenceDetails.setVisibility(View.GONE);
                // The details link was hidden just above so a recycled row does not keep it. It is
                // shown only when the device info reports bird or animal at 1 or more.
                if (device != null) {
                    if (device.deviceInfo.bird >= 1 || device.deviceInfo.animal >= 1) {
                        holder.llmBirdConfidenceDetails.setVisibility(View.VISIBLE);
                    }
                }

                holder.llmBirdConfidenceDetails.setText(R.string.comm_see_details);
                holder.llmBirdConfidenceDetails.append(" >");
                // Blue is set on every bind; the unavailable branch below overrides it with grey,
                // so the available branch has no need to restore it.
                holder.llmBirdConfidenceDetails.setTextColor(mContext.getResources().getColor(R.color.skin_color_primary_blue_00c2f3));

                holder.llmBirdConfidenceDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isEditing) {
                            if (getOnAdapterListener(CloudVideoAdapter.this) != null) {
                                getOnAdapterListener(CloudVideoAdapter.this).onItemDetailClick(position);
                            }
                        }
                    }
                });

                // Unavailable files get a grey tint on the flag, and their text is greyed just
                // below; available files clear the tint.
                if (fileInfo.isCloudAvailable()) {
                    holder.llmDownloadFlagIv.setBackgroundTintList(null);
                } else {
                    holder.llmDownloadFlagIv.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.black_66_or_white_33)));
                }

                if (!fileInfo.isCloudAvailable()) {
                    holder.llmTitleTv.setTextColor(mContext.getResources().getColor(R.color.black_99_or_white_66));
                    holder.llmDownloadProgressTv.setTextColor(mContext.getResources().getColor(R.color.black_66_or_white_33));
                    holder.llmTimeTxt.setTextColor(mContext.getResources().getColor(R.color.black_66_or_white_33));
                    holder.llmBirdConfidenceDetails.setTextColor(mContext.getResources().getColor(R.color.black_66_or_white_33));
                } else {
                    holder.llmTitleTv.setTextColor(holder.llmTitleTvColors);
                    holder.llmDownloadProgressTv.setTextColor(holder.llmDownloadProgressTvColors);
                    holder.llmTimeTxt.setTextColor(holder.llmTimeTxtColors);
                }
            } else {
                // Plain layout, used when the llm title is empty.
                holder.relativeLayout.setVisibility(View.VISIBLE);
                holder.llmRelativeLayout.setVisibility(View.GONE);

                //名字
                if (isShowDeviceName) {
                    // Shown only when the flag is set; getDeviceName returns the text Device when
                    // the lookup fails.
                    holder.deviceNameTv.setVisibility(View.VISIBLE);
                    holder.deviceNameTv.setText(getDeviceName(fileInfo.getUid()));//名称
                }

                //下载状态
                if (fileInfo.getDownloadDCIMStatus() == 0) {//未下载
                    holder.downloadFlagIv.setVisibility(View.VISIBLE);
                    holder.downloadProgressTv.setVisibility(View.GONE);
                    holder.downloadProgressBar.setVisibility(View.GONE);

                    holder.downloadFlagIv.setBackgroundResource(R.drawable.video_btn_cell_download);

                    // Same permission and availability checks as the llm row's download flag.
                    holder.downloadFlagIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Device device = DeviceManagerment.getDevice(fileInfo.getUid());
                            if (device != null) {
                                if (!PermissionUtil.hasUbiaPermission(device.deviceInfo, PermissionUtil.permission_playback)) {
                                    CommToastUtil.showToast(R.string.setting_share_permission_tip);
                                    return;
                                }
                            }

                            if (PermissionUtil.hasSystemPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                                if (fileInfo.isCloudAvailable()) {
                                    downloadDCIMForSingle(position);
                                    notifyDataSetChanged();
                                }

                                if (null != getOnAdapterListener(CloudVideoAdapter.this)) {
                                    getOnAdapterListener(CloudVideoAdapter.this).onItemSingleDownloadClick(position);
                                }
                            } else {
                                RxBus.getDefault().post(new PlayerEventCloudListFragmentShowRequestWriteExternalStoragePermissionDialog());
                            }
                        }
                    });
                } else if (fileInfo.getDownloadDCIMStatus() == 1) {//下载中
                    holder.downloadFlagIv.setVisibility(View.GONE);
                    holder.downloadFlagIv.setBackgroundResource(R.drawable.player_ic_download_loading);

                    holder.downloadProgressTv.setVisibility(View.VISIBLE);
                    holder.downloadProgressTv.setText("" + fileInfo.getDownloadProgress());
                    holder.downloadProgressBar.setVisibility(View.VISIBLE);
                    holder.downloadProgressBar.setProgress(fileInfo.getDownloadProgress());

                } else {//已下载
                    holder.downloadFlagIv.setVisibility(View.VISIBLE);
                    holder.downloadFlagIv.setBackgroundResource(R.drawable.player_ic_download_succeed);
                    holder.downloadFlagIv.setOnClickListener(null);
                    holder.downloadProgressTv.setVisibility(View.GONE);
                    holder.downloadProgressBar.setVisibility(View.GONE);
                }


                // Rows not tagged 0_bird or 1_animal get their label from event letters. The
                // letters come from the related event's E string; if that is missing or empty,
                // they come from _X markers in the file name.
                if (fileInfo.getAiFlagString() == null || (!fileInfo.getAiFlagString().equals("0_bird") && !fileInfo.getAiFlagString().equals("1_animal"))) {
                    String e = null;
                    if (fileInfo.getRelateEvent() != null
                            && !TextUtils.isEmpty(fileInfo.getRelateEvent().getE())) {
                        e = fileInfo.getRelateEvent().getE();
                    }

                    holder.eventTypeIcon.setBackgroundResource(fileInfo.isCloudAvailable() ? R.drawable.ic_event_activity : R.drawable.ic_event_activity_gray);
                    // Letters are tested in a fixed order and the first match wins, so the event
                    // string PA gives the A label, not the P label. Only the G case switches the
                    // icon to vibration, and no match keeps the E default.
                    if ((e != null && e.contains("A")) || (e == null && fileInfo.getFileName().contains("_A"))) {
                        eventStr = mContext.getString(R.string.cloud_type_A);
                    } else if ((e != null && e.contains("P")) || (e == null && fileInfo.getFileName().contains("_P"))) {
                        eventStr = mContext.getString(R.string.event_type_P);
                    } else if ((e != null && e.contains("R")) || (e == null && fileInfo.getFileName().contains("_R"))) {
                        eventStr = mContext.getString(R.string.cloud_type_R);
                    } else if ((e != null && e.contains("G")) || (e == null && fileInfo.getFileName().contains("_G"))) {
                        holder.eventTypeIcon.setBackgroundResource(fileInfo.isCloudAvailable() ? R.drawable.ic_event_vibration : R.drawable.ic_event_vibration_gary);
                        eventStr = mContext.getString(R.string.event_type_G);
                    } else if ((e != null && e.contains("E")) || (e == null && fileInfo.getFileName().contains("_E"))) {
                        eventStr = mContext.getString(R.string.cloud_type_E);
                    } else if ((e != null && e.contains("W")) || (e == null && fileInfo.getFileName().contains("_W"))) {
                        eventStr = mContext.getString(R.string.cloud_type_W);
                    } else if ((e != null && e.contains("C")) || (e == null && fileInfo.getFileName().contains("_C"))) {
                        eventStr = mContext.getString(R.string.event_type_C);
                    } else if ((e != null && e.contains("D")) || (e == null && fileInfo.getFileName().contains("_D"))) {
                        eventStr = mContext.getString(R.string.event_type_D);
                    } else if ((e != null && e.contains("B")) || (e == null && fileInfo.getFileName().contains("_B"))) {
                        eventStr = mContext.getString(R.string.event_type_B);
                    } else if ((e != null && e.contains("N")) || (e == null && fileInfo.getFileName().contains("_N"))) {
                        eventStr = mContext.getString(R.string.event_type_N);
                    } else if ((e != null && e.contains("M")) || (e == null && fileInfo.getFileName().contains("_M"))) {
                        eventStr = mContext.getString(R.string.event_type_M);
                    } else if ((e != null && e.contains("H")) || (e == null && fileInfo.getFileName().contains("_H"))) {
                        eventStr = mContext.getString(R.string.event_type_H);
                    } else if ((e != null && e.contains("I")) || (e == null && fileInfo.getFileName().contains("_I"))) {
                        eventStr = mContext.getString(R.string.event_type_I);
                    } else if ((e != null && e.contains("J")) || (e == null && fileInfo.getFileName().contains("_J"))) {
                        eventStr = mContext.getString(R.string.event_type_J);
                    }
                } else {
                    // Tagged rows use the bird name as the label.
                    eventStr = fileInfo.getBirdName();
                    LogUtils.d(TAG, "getBirdName=" + fileInfo.getBirdName());

                    // An empty bird name falls back to the P label with the activity icon.
                    if (StringUtils.isEmpty(eventStr)) {
                        eventStr = mContext.getString(R.string.event_type_P);
                        holder.eventTypeIcon.setBackgroundResource(fileInfo.isCloudAvailable() ? R.drawable.ic_event_activity : R.drawable.ic_event_activity_gray);
                    } else {
                        if (fileInfo.isBird()) {
                            holder.eventTypeIcon.setBackgroundResource(fileInfo.isCloudAvailable() ? R.drawable.ic_event_bird : R.drawable.ic_event_bird_gary);
                        } else if (fileInfo.isAnimal()) {
                            holder.eventTypeIcon.setBackgroundResource(fileInfo.isCloudAvailable() ? R.drawable.ic_event_animal : R.drawable.ic_event_animal_gary);
                        }

                        // Without a wiki URL the name is shown as it is and no details link is
                        // wired. With one, the confidence level reshapes the label.
                        if (StringUtils.isEmpty(fileInfo.getBirdWikiUrl())) {
                            holder.eventNameTv.setVisibility(View.VISIBLE);
                        } else {
                            String conlevle = eventStr;
                            switch (fileInfo.getConfidence_level()) {
                                case "low":
                                    // Low confidence shows the bird tag when there is one;
                                    // otherwise it shows a generic bird or animal activity text,
                                    // or keeps the name if the file is neither.
                                    if (TextUtils.isEmpty(fileInfo.getBirdTag())) {
                                        if (fileInfo.isBird()) {
                                            conlevle = mContext.getString(R.string.comm_bird_activity);
                                        } else if (fileInfo.isAnimal()) {
                                            conlevle = mContext.getString(R.string.event_vedio_animal_activity_present);
                                        }
                                    } else {
                                        conlevle = fileInfo.getBirdTag();
                                    }
                                    holder.eventNameTv.setVisibility(View.VISIBLE);
                                    holder.birdConfidenceDetails.setText(R.string.comm_see_details);
                                    holder.birdConfidenceDetails.setVisibility(View.VISIBLE);
                                    break;
                                case "medium":

                                    String birdName = "";
                                    // Medium confidence without a tag uses the may-be text as the
                                    // label and the bird name in its own view. With a tag, the tag
                                    // becomes the label in orange.
                                    if (TextUtils.isEmpty(fileInfo.getBirdTag())) {
                                        conlevle = mContext.getResources().getString(R.string.event_vedio_may_be);
                                        birdName = fileInfo.getBirdName();
                                        holder.eventBirdNameTv.setText(birdName);
                                        holder.eventBirdNameTv.setVisibility(View.VISIBLE);
                                    } else {
                                        conlevle = fileInfo.getBirdTag();
                                        holder.eventNameTv.setTextColor(ResourceUtil.getColor(mContext, R.color.orange_ef9534));
                                    }
                                    holder.birdConfidenceDetails.setText(R.string.comm_see_details);
                                    holder.birdConfidenceDetails.setVisibility(View.VISIBLE);
                                    holder.eventBirdNameTv.setText(birdName);
                                    holder.eventBirdNameTv.setVisibility(View.VISIBLE);

                                    break;
                                default:
                                    // Any other level keeps the bird name as the label, in blue.
                                    holder.birdConfidenceDetails.setText(R.string.comm_see_details);
                                    holder.birdConfidenceDetails.setVisibility(View.VISIBLE);
                                    holder.eventNameTv.setTextColor(mContext.getResources().getColor(R.color.skin_color_primary_blue_00c2f3));
                                    break;
                            }
                            eventStr = conlevle;

                            // Appended after the setText in each case so the link reads as see
                            // details followed by an arrow.
                            holder.birdConfidenceDetails.append(" >");
                            holder.birdConfidenceDetails.setTextColor(mContext.getResources().getColor(R.color.skin_color_primary_blue_00c2f3));

                            holder.birdConfidenceDetails.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Detail clicks are ignored while isEditing is true, so only
                                    // selection reacts in edit mode.
                                    if (!isEditing) {
                                        if (getOnAdapterListener(CloudVideoAdapter.this) != null) {
                                            getOnAdapterListener(CloudVideoAdapter.this).onItemDetailClick(position);
                                        }
                                    }
                                }
                            });
                        }

                    }
                }

                // Set after all branches so the letter label or the bird label chosen above is the
                // one shown.
                holder.eventNameTv.setText(eventStr);
                if (fileInfo.isCloudAvailable()) {
                    holder.downloadFlagIv.setBackgroundTintList(null);
                } else {
                    holder.downloadFlagIv.setBackgroundTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.black_66_or_white_33)));
                }

                // Unavailable files grey their texts; the available branch restores the colors
                // captured at inflation.
                if (!fileInfo.isCloudAvailable()) {
                    holder.eventNameTv.setTextColor(mContext.getResources().getColor(R.color.black_99_or_white_66));
                    holder.eventBirdNameTv.setTextColor(mContext.getResources().getColor(R.color.black_99_or_white_66));
                    holder.deviceNameTv.setTextColor(mContext.getResources().getColor(R.color.black_66_or_white_33));
                    holder.timeTxt.setTextColor(mContext.getResources().getColor(R.color.black_66_or_white_33));
                    holder.birdConfidenceDetails.setTextColor(mContext.getResources().getColor(R.color.black_66_or_white_33));
                } else {
                    holder.eventBirdNameTv.setTextColor(holder.eventBirdNameTvColors);
                    holder.deviceNameTv.setTextColor(holder.deviceNameTvColors);
                    holder.timeTxt.setTextColor(holder.timeTxtColors);
                }
            }
            // In edit mode the checkbox reflects whether this position is in mSelectList; outside
            // edit mode it is hidden.
            if (isEditing) {
                if (mSelectList.contains(position)) {
                    holder.selectCb.setImageResource(R.drawable.icon_selected);
                } else {
                    holder.selectCb.setImageResource(R.drawable.common_unselected);
                }
                holder.selectCb.setVisibility(View.VISIBLE);
            } else {
                holder.selectCb.setVisibility(View.GONE);
            }

            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row click needs the playback permission when the device is known, and is
                    // otherwise passed to onItemClick with the bound position.
                    Device device = DeviceManagerment.getDevice(fileInfo.getUid());
                    if (device != null) {
                        if (!PermissionUtil.hasUbiaPermission(device.deviceInfo, PermissionUtil.permission_playback)) {
                            CommToastUtil.showToast(R.string.setting_share_permission_tip);
                            return;
                        }
                    }

                    if (getOnAdapterListener(CloudVideoAdapter.this) != null) {
                        getOnAdapterListener(CloudVideoAdapter.this).onItemClick(position);
                    }
                }
            });
        }
        return view;
    }

    private String getDeviceName(String uiid) {
        // Any exception, including an absent device, gives the fixed text Device. A present device
        // info returns its nickName as it is.
        try {
            DeviceInfo deviceInfo = DeviceManagerment.getDevice(uiid).deviceInfo;
            if (null != deviceInfo) {
                return deviceInfo.nickName;
            }
        } catch (Exception e) {
        }
        return "Device";
    }

    /**
     * 下载所有选中项
     */
    public void onClickDownloadAll() {
        // A copy is taken so the batch can empty its queue without touching the selection the UI
        // shows.
        mSelectDownloadList = new ArrayList<>(mSelectList);
        downloadDCIMForBatch();
    }

    /**
     * 是否存在文件
     */
    public boolean isExist(String sort) {
        File[] files;
        // Looks in a fixed folder under DCIM for a name containing Cloud_ and the given text but
        // not trashed. A missing folder makes listFiles return null, the resulting
        // NullPointerException is caught, and the method answers false.
        try {
            files = new File(Environment.getExternalStorageDirectory() + "/"
                    + Environment.DIRECTORY_DCIM + "/XegaPro")
                    .listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().indexOf("Cloud_") != -1 && files[i].getName().contains(sort) && !files[i].getName().contains("trashed")) {
                    return true;
                }
            }
        } catch (NullPointerException e) {
        }
        return false;
    }

    private void removeposition(Integer i) {
        // Compares with equals and removes by index k, so only the first equal entry goes and the
        // value is never mistaken for an index.
        int size = mSelectList.size();
        for (int k = 0; k < size; k++) {
            if (i.equals(mSelectList.get(k))) {
                mSelectList.remove(k);
                return;
            }
        }
    }


    private String strToDate(String strTime) {
        // Converts HHmm text to HH:mm; for example, 0930 becomes 09:30.
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_TO_STRING_DETAIAL_PATTERN);
        Date date = formatter.parse(strTime, new ParsePosition(0));
        SimpleDateFormat formatters = new SimpleDateFormat("HH:mm");
        return formatters.format(date);
    }

    /**
     * Static accessors like this one and those below give the anonymous and inner classes access
     * to the adapter's private state.
     */
    public static OnAdapterListener getOnAdapterListener(CloudVideoAdapter adapter) {
        return adapter.mOnAdapterListener;
    }

    public void setOnAdapterListener(OnAdapterListener OnAdapterListener) {
        mOnAdapterListener = OnAdapterListener;
    }

    public void setOnDownloadStateListener(OnDownloadStateListener downloadStateListener) {
        this.mDownloadStateListener = downloadStateListener;
    }

    public void setData(List<FileInfo> cloudFileList) {
        // A null list is ignored and the current rows stay; otherwise the contents are replaced
        // and the list redrawn.
        if (cloudFileList != null) {
            LogUtils.dTag(TAG, "setData cloudFileList = " + cloudFileList.size());
            this.cloudFileList.clear();
            this.cloudFileList.addAll(cloudFileList);
            notifyDataSetChanged();
        }
    }

    public void setPlayItem(FileInfo fileInfo) {
        // Clears the play flag on every row, then marks the given file, so at most one row in the
        // list is flagged. The argument must not be null, because it is logged before any check.
        LogUtils.dTag(TAG, "setPlayItem " + fileInfo.getFileName());
        if (cloudFileList != null) {
            for (FileInfo info : cloudFileList) {
                info.setPlay(false);
            }
        }

        fileInfo.setPlay(true);
        currentFileInfo = fileInfo;
        notifyDataSetChanged();
    }

    /**
     * currentStart and currentEnd toggle isPlaying on the file from setPlayItem; getView uses it
     * to swap the play icon for the gif.
     */
    public void currentStart() {
        if (currentFileInfo != null) {
            currentFileInfo.setPlaying(true);
            notifyDataSetChanged();
        }
    }

    public FileInfo getCurrentFileInfo() {
        return currentFileInfo;
    }

    public void currentEnd() {
        if (currentFileInfo != null) {
            currentFileInfo.setPlaying(false);
            notifyDataSetChanged();
        }
    }

    @Override
    public void updateDownloadState(int index, int progress) {
        // Progress 100 records the finished index, moves the queue on, posts the success event and
        // sends 256. Progress -1 posts the failure event and sends 4, which shows a toast and
        // moves the queue on. Any other value sends 7 to redraw.
        LogUtils.dTag(TAG, "updateDownloadState " + index + " progress = " + progress);
        Message msg = new Message();
        msg.arg1 = index;
        msg.arg2 = progress;
        msg.what = 256;
        if (progress == 100) {
            msg.what = 256;
            // Copied before downloadDCIMForBatch runs, because that call may start the next file
            // and overwrite mDownloadingFileIndex.
            mDownloadedFileIndex = mDownloadingFileIndex;
            downloadDCIMForBatch();

            // The event uses the index from the callback, which must still be a valid position in
            // cloudFileList.
            CloudVideoFileEvent cloudVideoFileEvent = new CloudVideoFileEvent("ACTION_DOWNLOAD_DCIM_SUCCEED", cloudFileList.get(index));
            RxBus.getDefault().post(cloudVideoFileEvent);
        } else {
            if (progress == -1) {

                CloudVideoFileEvent cloudVideoFileEvent = new CloudVideoFileEvent("ACTION_DOWNLOAD_DCIM_FAIL", cloudFileList.get(index));
                RxBus.getDefault().post(cloudVideoFileEvent);
                handler.sendEmptyMessage(4);
                return;
            }
            // Intermediate progress only triggers a redraw; getView reads the number from the
            // FileInfo, not from the message.
            msg.what = 7;
        }
        handler.sendMessage(msg);
    }

    public void updateFileStates(int position) {
        if (null != cloudFileList) {
            // Sets status 2, which getView shows as downloaded and downloadDCIMForSingle ignores.
            // The position must be in range.
            FileInfo fileInfo = cloudFileList.get(position);
            fileInfo.setDownloadDCIMStatus(2);
        }
    }

    public FileInfo getDownloadFile() {
        // Returns null only when the recorded index is past the end of the list.
        if (null != cloudFileList && cloudFileList.size() > mDownloadedFileIndex) {
            return cloudFileList.get(mDownloadedFileIndex);
        }
        return null;
    }

    /**
     * 同步gif大小
     */
    private void syncGifMaskSize(CloudVideoAdapter.CloudVideoViewHolder holder) {
        // Gives the mask the thumbnail's layout size so the overlay covers exactly the image whose
        // width getView just computed.
        ViewGroup.LayoutParams gifMaskParam = holder.gifMask.getLayoutParams();
        ViewGroup.LayoutParams thumbParam = holder.thumbnailImg.getLayoutParams();
        gifMaskParam.width = thumbParam.width;
        gifMaskParam.height = thumbParam.height;
        holder.gifMask.setLayoutParams(gifMaskParam);
    }

    /**
     * Filled once at inflation and kept in the view's tag. The ColorStateList fields hold the
     * default text colors used to undo greying.
     */
    public class CloudVideoViewHolder {
        public View item;
        public ImageView thumbnailImg;
        public TextView eventNameTv;
        public TextView llmTitleTv;
        public TextView deviceNameTv;
        public TextView timeTxt;
        public TextView llmTimeTxt;
        public TextView downloadProgressTv;
        public TextView llmDownloadProgressTv;
        public RingProgressBar downloadProgressBar;
        public RingProgressBar llmDownloadProgressBar;
        public ImageView selectCb;
        public ImageView playIcon;
        public ImageView eventTypeIcon;
        public GifView gifView;
        public View gifMask;
        public ImageView downloadFlagIv;
        public ImageView llmDownloadFlagIv;
        public SwipeMenuLayout swipeLayout;
        public TextView birdConfidenceDetails;
        public TextView llmBirdConfidenceDetails;
        public RelativeLayout relativeLayout;
        public RelativeLayout llmRelativeLayout;
        public TextView eventBirdNameTv;
        public ColorStateList timeTxtColors;
        public ColorStateList deviceNameTvColors;
        public ColorStateList eventBirdNameTvColors;
        public ColorStateList llmTitleTvColors;
        public ColorStateList llmTimeTxtColors;
        public ColorStateList llmDownloadProgressTvColors;
    }

    /**
     * Toggles one position in mSelectList, updates the checkbox image at once without a full
     * redraw, and reports the new count.
     */
    public class SelectClickListener implements View.OnClickListener {
        public int position;
        public CloudVideoViewHolder holder;

        public SelectClickListener(int position, CloudVideoViewHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            // Files that are not cloud-available cannot be selected; the tap does nothing.
            if (!((FileInfo) getCloudFileList(CloudVideoAdapter.this).get(position)).isCloudAvailable()) return;

            if (!mSelectList.contains(position)) {
                LogUtils.dTag(getTag(CloudVideoAdapter.this), "onItemClick VISIBLE position =" + position);
                mSelectList.add(position);
                this.holder.selectCb.setImageResource(R.drawable.icon_selected);
            } else {
                LogUtils.dTag(getTag(CloudVideoAdapter.this), "onItemClick GONE position =" + position);
                removeSelectedPosition(CloudVideoAdapter.this, position);
                this.holder.selectCb.setImageResource(R.drawable.common_unselected);
            }
            if (getOnAdapterListener(CloudVideoAdapter.this) != null) {
                getOnAdapterListener(CloudVideoAdapter.this).onSelect(mSelectList.size());
            } else {
                LogUtils.dTag("tag", "mOnSelectListener is null");
            }
        }
    }

    public static List getCloudFileList(CloudVideoAdapter adapter) {
        return adapter.cloudFileList;
    }

    public static String getTag(CloudVideoAdapter adapter) {
        return adapter.TAG;
    }

    public static void removeSelectedPosition(CloudVideoAdapter adapter, Integer position) {
        adapter.removeposition(position);
    }

    /**
     * Built with the looper of the thread that creates the adapter, so messages sent from download
     * callbacks are handled on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            int position = msg.arg1;

            switch (msg.what) {
                // A failed download shows a toast, then calls downloadDCIMForBatch so a queued
                // batch moves to its next file.
                case 4:
                    LogUtils.dTag(getTag(CloudVideoAdapter.this), "下载失败");
                    CommToastUtil.showToast(R.string.cloud_tf_download_fail);
                    downloadDCIMForBatch();
                    break;

                case 7:
                    notifyDataSetChanged();
                    break;
                // Sent when a file reaches 100: the list is redrawn and aliHandler is sent message
                // 6.
                case 256:
                    notifyDataSetChanged();//只是刷新界面进度，但是不加载数据
                    getAliHandler(CloudVideoAdapter.this).sendEmptyMessage(6);
                    break;
                default:
                    break;
            }
            // Returning false lets Handler's own handleMessage run after this callback.
            return false;
        }
    });

    public static Handler getAliHandler(CloudVideoAdapter adapter) {
        return adapter.aliHandler;
    }
}
