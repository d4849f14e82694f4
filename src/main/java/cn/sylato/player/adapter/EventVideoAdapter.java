/*
 * Backs a list of recorded event items, one row each, showing play state, time, device name, event
 * type label and icon, thumbnail and per-row download status. setData copies a new list in and
 * refreshes; getView reuses rows through a holder kept in the row's tag and rebuilds each row from
 * its EventResult flags. setPlayItem, updatePlayItemForTimeline, currentStart and currentEnd
 * change the play and playing flags and remember the current item in currentFileInfo, while
 * setDownloadProgress updates download fields; each then triggers a refresh so getView redraws.
 * Row taps and download-area taps go to listeners set by the caller.
 */
package cn.sylato.player.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylato.bean.EventResult;
import cn.sylato.player.R;
import cn.sylato.util.LogDecoderUtils;

import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.deviceHandle.pipeline.UBIAMediaPlayerPipeline;
import com.blankj.utilcode.util.LogUtils;
import com.cunoraz.gifview.library.GifView;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventVideoAdapter extends BaseAdapter {

    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
	private Context mContext;
    private View.OnClickListener downloadOnClick;
	/**
	 * The adapter owns this list; setData replaces its contents, never the reference.
	 */
	private List<EventResult> eventList = new ArrayList<>();
    private onSwipeListener mOnSwipeListener;
    public String DATE_TO_STRING_DETAIAL_PATTERN = "HH:mm";
    /**
     * May be null; timeline icons and download status are then not shown.
     */
    private Device device;
    /**
     * The item whose playing flag currentStart and currentEnd toggle; null when nothing is
     * selected or after an unmatched timeline update.
     */
    private EventResult currentFileInfo;  // 标记当前回放项

    /**
     * Returns null until setOnDelListener has been called.
     */
    public static onSwipeListener getOnSwipeListener(EventVideoAdapter mAdapter) {
        return mAdapter.mOnSwipeListener;
    }

    public EventVideoAdapter(Context context, Device device) {
        mContext = context;
        this.device = device;
    }

    public void setData(List<EventResult> eventList, View.OnClickListener onClickListener) {
        // A null listener keeps the one from an earlier call, so the download tap handler survives
        // plain data refreshes.
        if (onClickListener != null) {
            downloadOnClick = onClickListener;
        }
        this.eventList.clear();
        // Element references are copied, so later changes to the caller's list do not affect the
        // rows but changes to the EventResult objects do; a null list throws here.
        this.eventList.addAll(eventList);
        notifyDataAll();
		LogUtils.dTag("dev..event","notifyDataSetChanged："+eventList.size());
    }


    public void setOnDelListener(onSwipeListener mOnSwipeListener) {
        this.mOnSwipeListener = mOnSwipeListener;
    }

    public interface onSwipeListener {
        void onDel(int pos);
        /**
         * Receives the row position when a row is tapped.
         */
        void onItemClick(int pos);
    }

    @Override
    public int getCount() {
        return eventList.size();
    }

    @Override
    public Object getItem(int i) {
        return eventList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow positions, not items.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ItemViewHolder holder = null;
        // A new row is inflated and its child views are looked up once, then kept in the tag for
        // when the row is recycled.
        if (view == null) {
            holder = new ItemViewHolder();
            view = View.inflate(mContext, R.layout.player_item_cloud_video_file, null);
            // A failed lookup is printed and leaves nulls in the holder; the binding below is
            // wrapped the same way, so the row is still returned.
            try {
                holder.itemView = view.findViewById(R.id.item);
                holder.gifView = (GifView) view.findViewById(R.id.item_gif);
                holder.gifMask = (View) view.findViewById(R.id.item_gif_mask);
                holder.playIcon = (ImageView) view.findViewById(R.id.play_icon);
                holder.eventTypeIcon = (ImageView) view.findViewById(R.id.iv_event_type);
                holder.thumbnail = (ImageView) view.findViewById(R.id.thumbnail_img);
                holder.eventNameTv = (TextView) view.findViewById(R.id.event_name_tv);
                holder.timeTxt = (TextView) view.findViewById(R.id.time_txt);
                holder.downloadProgressTv = (TextView) view.findViewById(R.id.download_progress_tv);
                holder.downloadProgressBar = view.findViewById(R.id.download_progress_bar);
                holder.downloadProgressBar.setMax(100);
                holder.downloadSpeedTv = (TextView) view.findViewById(R.id.tvDownloadSpeed);
                holder.deviceNameTv = view.findViewById(R.id.device_name_tv);
                holder.deleteBtn = (Button) view.findViewById(R.id.btnDelete);
                holder.downloadFlagContainer = view.findViewById(R.id.download_flag_container);
                holder.downloadFlagIv = view.findViewById(R.id.download_flag_iv);
                holder.swipeLayout = (SwipeMenuLayout) view.findViewById(R.id.swipe_layout);
                // Swipe-to-reveal is turned off, so the delete button is not reached by swiping.
                holder.swipeLayout.setSwipeEnable(false);  // swipe 功能屏蔽
            } catch (Exception e) {
                e.printStackTrace();
            }
            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }

        final EventResult eventResult = eventList.get(i);
        try {
            // isPlay marks the selected item and isPlaying picks the animated gif with its mask
            // over the static play icon; unselected rows use the off background and show the play
            // icon.
            if (eventResult.isPlay()) {
                if (eventResult.isPlaying()) {
                    holder.gifView.setVisibility(View.VISIBLE);
                    holder.gifMask.setVisibility(View.VISIBLE);
                    holder.playIcon.setVisibility(View.GONE);
                } else {
                    holder.playIcon.setVisibility(View.VISIBLE);
                    holder.gifView.setVisibility(View.GONE);
                    holder.gifMask.setVisibility(View.GONE);
                }
                holder.itemView.setBackgroundResource(R.drawable.bg_play_cloud_item);
            } else {
                holder.gifView.setVisibility(View.GONE);
                holder.gifMask.setVisibility(View.GONE);
                holder.itemView.setBackgroundResource(R.drawable.bg_play_cloud_item_off);
                holder.playIcon.setVisibility(View.VISIBLE);
            }

            // Big pictures never show the play icon, overriding the choice above.
            if (eventResult.getFileType() == EventResult.FILE_TYPE_BIG_PICTURE) {
                holder.playIcon.setVisibility(View.GONE);
            }
            LogUtils.dTag(TAG, "mFileInfo.getFileType() " + eventResult.getFileType());
            String displayTime = eventResult.getDisplayTime();
            holder.timeTxt.setText(displayTime);
            eventResult.getLength();

            holder.deviceNameTv.setText(eventResult.getDevName());

            // The default image is set first because a recycled row may still hold another item's
            // thumbnail; it is replaced only when the item has a thumbnail in the download branch.
            holder.thumbnail.setImageResource(R.drawable.sd_default);
            // Spaces are removed and the text is compared with lowercase hex: 10 is "a", 16 is
            // "10". So a type of "1 0" becomes "10" and matches 16, not 1; text matching none of
            // these keeps "unknown".
            String e_type = eventResult.getEventType().replace(" ", "");
            String value = "unknown";
            if (e_type.equals(Integer.toHexString(4))) {
                value = mContext.getString(R.string.event_type_P);
            }
            // A string equals at most one of these constants, so the separate if chains still
            // yield a single label.
            if (e_type.equals(Integer.toHexString(2))) {
                value = mContext.getString(R.string.event_type_R);
            } else if (e_type.equals(Integer.toHexString(5))) {
                value = mContext.getString(R.string.event_type_A);
            } else if (e_type.equals(Integer.toHexString(1))) {
                value = mContext.getString(R.string.event_type_B);
            } else if (e_type.equals(Integer.toHexString(3))) {
                value = mContext.getString(R.string.event_type_N);
            } else if (e_type.equals(Integer.toHexString(6))) {
                value = mContext.getString(R.string.event_type_E);
            } else if (e_type.equals(Integer.toHexString(7))) {
                value = mContext.getString(R.string.event_type_F);
            } else if (e_type.equals(Integer.toHexString(8))) {
                value = mContext.getString(R.string.cloud_type_W);
            }

            if (e_type.equals(Integer.toHexString(9))) {
                // These three labels come from another package's resources.
                value = mContext.getString(cn.sylato.UBell.R.string.event_type_G);

            } else if (e_type.equals(Integer.toHexString(10))) {

                value = mContext.getString(cn.sylato.UBell.R.string.event_type_C);

            } else if (e_type.equals(Integer.toHexString(11))) {

                value = mContext.getString(cn.sylato.UBell.R.string.event_type_D);

            } else if (e_type.equals(Integer.toHexString(12))) {
                value = mContext.getString(R.string.event_type_M);
            } else if (e_type.equals(Integer.toHexString(13))) {
                value = mContext.getString(R.string.event_type_V);
            } else if (e_type.equals(Integer.toHexString(14))) {
                value = mContext.getString(R.string.event_type_H);
            } else if (e_type.equals(Integer.toHexString(15))) {
                value = mContext.getString(R.string.event_type_I);
            } else if (e_type.equals(Integer.toHexString(16))) {
                value = mContext.getString(R.string.event_type_J);
            }

            holder.eventNameTv.setText(value);
            // 显示录像记录图标
            if (device != null && DeviceUtil.isTimeline(device.deviceInfo)) {
                holder.eventTypeIcon.setVisibility(View.VISIBLE);
                if (e_type.equals(Integer.toHexString(3))) {  // n type
                    holder.eventTypeIcon.setBackgroundResource(R.drawable.player_ic_timeline_event_n);
                } else if (e_type.equals(Integer.toHexString(4))) {  // p type
                    holder.eventTypeIcon.setBackgroundResource(R.drawable.player_ic_timeline_event_p);
                } else {  // other events
                    holder.eventTypeIcon.setBackgroundResource(R.drawable.player_ic_timeline_event_other);
                }
            } else {
                holder.eventTypeIcon.setVisibility(View.GONE);
            }

            // Without a device, or when downloadSd is not 1, the download flag is hidden and the
            // thumbnail keeps its layout size.
            if (device == null || device.deviceInfo.downloadSd != 1) {
                holder.downloadFlagIv.setVisibility(View.GONE);
            } else {
                holder.downloadFlagContainer.setOnClickListener(downloadOnClick);
                // The tag carries the row position so the shared click handler can tell which
                // item's download was tapped.
                holder.downloadFlagContainer.setTag(i);
                if (device != null && DeviceUtil.is3CameraSensor(device.deviceInfo)) {
                    ViewGroup.LayoutParams imageViewLayoutParams = holder.thumbnail.getLayoutParams();
                    // Width from height at 16:9, then divided by 1.5: a height of 90 gives 160,
                    // then 106 after truncation.
                    imageViewLayoutParams.width = (int) ((imageViewLayoutParams.height * 16f/9f)/1.5);
                } else {  // 其它设备用16x9固定缩略图
                    ViewGroup.LayoutParams imageViewLayoutParams = holder.thumbnail.getLayoutParams();
                    // A height of 90 gives a width of 160.
                    imageViewLayoutParams.width = (int) (imageViewLayoutParams.height * 16f/9f);
                }
                // sync gif mask 大小到 缩略图 的大小
                syncGifMaskSize(holder);
                if (eventResult.getThumbnail() != null)
                    holder.thumbnail.setImageBitmap(eventResult.getThumbnail());
                LogUtils.dTag(TAG, "mFileInfo.getFileType() = " + eventResult.getFileType()
                        + " displayTime=" + displayTime
                        + " isDownloadFinish=" + eventResult.isDownloadFinish()
                        + " isDownloading()=" + eventResult.isDownloading()
                        + " isExistSystemDCIM()=" + eventResult.isExistSystemDCIM());

                // Download status is drawn only for videos, super-HD videos and big pictures.
                if ((eventResult.getFileType() == EventResult.FILE_TYPE_VIDEO || eventResult.getFileType() == EventResult.FILE_TYPE_VIDEO_SUPER_HD
                        || eventResult.getFileType() == EventResult.FILE_TYPE_BIG_PICTURE)
                        ) {
                    // Three states in order: finished shows the done mark; downloading shows the
                    // ring and speed; otherwise the done mark if the file is already in the system
                    // gallery, else the download button.
                    if (eventResult.isDownloadFinish()) {
                        holder.downloadFlagIv.setVisibility(View.VISIBLE);
                        LogUtils.dTag(TAG, "getView 显示对号" + eventResult.getFileName()
                                + " position=" + i
                        );
                        holder.downloadFlagIv.setBackgroundResource(R.drawable.player_ic_download_succeed);
                        holder.downloadProgressTv.setVisibility(View.GONE);
                        holder.downloadProgressBar.setVisibility(View.GONE);
                        holder.downloadSpeedTv.setVisibility(View.GONE);
                    } else if (eventResult.isDownloading()) {
                        LogUtils.dTag(TAG, "getView Download:" + eventResult.getDownloadProgress() + "%" + " position:" + i);
                        holder.downloadFlagIv.setVisibility(View.GONE);
                        holder.downloadProgressTv.setText(eventResult.getDownloadProgress() + "");
                        holder.downloadProgressTv.setVisibility(View.VISIBLE);
                        holder.downloadProgressBar.setVisibility(View.VISIBLE);
                        holder.downloadProgressBar.setProgress(eventResult.getDownloadProgress());
                        // Speed is shown only for devices that support the data channel.
                        if (device.deviceInfo.isSupportDataChannel) {
                            int downloadSpeed = eventResult.getDownloadSpeed();
                            // Zero shows a waiting text and a negative speed hides the line.
                            if (downloadSpeed == 0) {
                                holder.downloadSpeedTv.setText(R.string.play_waiting);
                                holder.downloadSpeedTv.setVisibility(View.VISIBLE);
                            } else if (downloadSpeed > 0) {
                                // From 1000 up the value is shown in Mbps with one decimal: 1500
                                // gives "1.5Mbps", 800 gives "800kbps". String.format uses the
                                // default locale, so the decimal mark can differ.
                                String speedText = downloadSpeed >= 1000 ? ( String.format("%.1fMbps", downloadSpeed/1000.0)) : (downloadSpeed + "kbps");
                                holder.downloadSpeedTv.setText(speedText);
                                holder.downloadSpeedTv.setVisibility(View.VISIBLE);
                            } else {
                                holder.downloadSpeedTv.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        holder.downloadFlagIv.setVisibility(View.VISIBLE);
                        holder.downloadProgressTv.setVisibility(View.GONE);
                        holder.downloadProgressBar.setVisibility(View.GONE);
                        holder.downloadSpeedTv.setVisibility(View.GONE);
                        if (eventResult.isExistSystemDCIM()) {
                            LogUtils.dTag(TAG, "getView 显示对号" + eventResult.getFileName()
                                    + " position=" + i
                            );
                            holder.downloadFlagIv.setBackgroundResource(R.drawable.player_ic_download_succeed);
                        } else {
                            holder.downloadFlagIv.setBackgroundResource(R.drawable.video_btn_cell_download);
                            // For videos on data-channel devices, a partial download already held
                            // on the device is shown as paused progress.
                            if (device.deviceInfo.isSupportDataChannel && (eventResult.getFileType() == EventResult.FILE_TYPE_VIDEO
                                    || eventResult.getFileType() == EventResult.FILE_TYPE_VIDEO_SUPER_HD)
                            ) {
                                // 查询设备端已有的下载进度
                                queryDownloadProgress(eventResult);
                                // 下载进度 大于0%
                                if (eventResult.getDownloadProgress() > 0) {
                                    // Any stored progress above 0, from an earlier download or
                                    // from the query just made, is drawn as a paused ring.
                                    holder.downloadFlagIv.setVisibility(View.GONE);
                                    holder.downloadProgressTv.setText(eventResult.getDownloadProgress() + "");
                                    holder.downloadProgressTv.setVisibility(View.VISIBLE);
                                    holder.downloadProgressBar.setVisibility(View.VISIBLE);
                                    holder.downloadProgressBar.setProgress(eventResult.getDownloadProgress());
                                    holder.downloadSpeedTv.setText(R.string.play_paused);
                                    holder.downloadSpeedTv.setVisibility(View.VISIBLE);
                                } else {
                                    holder.downloadSpeedTv.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Set on every bind so the captured position matches the row's current item after
            // recycling.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looked up at click time, so a listener set after binding still gets the tap.
                    if (getOnSwipeListener(EventVideoAdapter.this) != null) {
                        getOnSwipeListener(EventVideoAdapter.this).onItemClick(i);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    // 查询下载进度
    private void queryDownloadProgress(EventResult eventResult) {
	    // The hasQueriedDownload flag limits the device query to one run per item even though
	    // getView calls this on each bind; it is set before the call, so a failing query is not
	    // retried.
	    if (device == null) return;
        if (!eventResult.hasQueriedDownload()) {
            try {
                eventResult.setHasQueriedDownload(true);
                // Type 1 for plain video and 2 for super-HD; any other file type also uses 1.
                int queryType = 1;
                if (eventResult.getFileType() != EventResult.FILE_TYPE_VIDEO) {
                    if (eventResult.getFileType() == EventResult.FILE_TYPE_VIDEO_SUPER_HD) {
                        queryType = 2;
                    }
                }
                int downloadProgress = UBIAMediaPlayerPipeline.queryTFDownloadPercent(device.getUid(), eventResult.getStTime(), queryType);
				LogUtils.dTag(TAG, "queryDownloadProgress() stTime=" + eventResult.getStTime() + ", progress=" + downloadProgress);
                // A reported 100 is turned into 0 and only positive values are stored, so a full
                // or zero result leaves the item's progress as it was.
                if (downloadProgress==100) {
                    downloadProgress = 0;
                }
                if (downloadProgress > 0) {
                    eventResult.setDownloadProgress(downloadProgress);
                }

            } catch (Exception e) {
                LogUtils.eTag(TAG, "queryDownloadProgress() error: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }


    private String strToDate(long time) {
		// Formats milliseconds since the epoch as hours and minutes in the default time zone, with
		// a new formatter each call.
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_TO_STRING_DETAIAL_PATTERN);
		return sdf.format(new Date(time));
	}

    /**
     * Holds one row's child views; getView keeps it in the row's tag.
     */
    public class ItemViewHolder {
        /** 主 item*/
        public View itemView;
        /** 缩略图*/
        public ImageView thumbnail;
        public Button deleteBtn;
        public TextView timeTxt;
        /** 云端录像中的录制类型*/
        public TextView eventNameTv;
        /** 设备名称*/
        public TextView deviceNameTv;
        public SwipeMenuLayout swipeLayout;
        public ImageView playIcon;
        public GifView gifView;
        public View gifMask;
        /** 事件类型图标*/
        public ImageView eventTypeIcon;
        /** 云端录像下载状态 的容器*/
        public ViewGroup downloadFlagContainer;
        /** 下载完成图标*/
        public ImageView downloadFlagIv;
        /** 下载进度*/
        public TextView downloadProgressTv;
        /** 下载进度进度条*/
        public RingProgressBar downloadProgressBar;
        /** 下载速度*/
        public TextView downloadSpeedTv;
    }

    // 同步 gif mask 视图 的大小 到 缩略图 的大小
    private void syncGifMaskSize(ItemViewHolder holder) {
        // Copies the thumbnail's width and height to the mask so the playing overlay covers the
        // thumbnail; called after the thumbnail width is recomputed.
        ViewGroup.LayoutParams thumbImgLayoutParams = holder.thumbnail.getLayoutParams();
        ViewGroup.LayoutParams gifMaskLayoutParams = holder.gifMask.getLayoutParams();
        gifMaskLayoutParams.width = thumbImgLayoutParams.width;
        gifMaskLayoutParams.height = thumbImgLayoutParams.height;
        holder.gifMask.setLayoutParams(gifMaskLayoutParams);
    }

    public void notifyDataAll() {
        // Makes the list call getView again for the visible rows.
        notifyDataSetChanged();
        LogUtils.dTag(TAG, "notifyDataAll " + eventList.size());
    }

    public void notifyDataInvalidatedAll() {
        // Tells observers the data is no longer valid, unlike the plain change notice.
        notifyDataSetInvalidated();
        LogUtils.dTag(TAG, "notifyDataInvalidatedAll " + eventList.size());
    }

    /**
     * 刷新列表，重新显示各项的下载状态
     */
    public void resetListDownload() {
        // A full refresh is enough because getView rebuilds the download views from each item's
        // flags.
        notifyDataAll();
    }


    public void setDownloadProgress(int downloadPos, int downloadProgress, boolean downloadFinish) {
        LogDecoderUtils.dTag(TAG, "setDownloadProgress() set downloadPos=" + downloadPos + " progress=" + downloadProgress + " isFinish=" + downloadFinish);
        // downloadPos must be a valid index into the current list, or this throws.
        EventResult mFileInfo = eventList.get(downloadPos);
        // 只更新 DCIM 下载类型的进度
        if(mFileInfo.getDownloadType() == EventResult.DOWNLOAD_TYPE_DCIM){
            mFileInfo.setDownloadProgress(downloadProgress);
            mFileInfo.setDownloadFinish(downloadFinish);
            // Downloading is the inverse of finished, so any update that is not final marks the
            // row as downloading.
            mFileInfo.setDownloading(!downloadFinish);
            notifyDataAll();
        }
    }

    /** 更新回放状态
     *
     * @param eventResult 当前回放项
     */
    public void setPlayItem(EventResult eventResult) {
        if (eventList != null) {
            // Clears the flags on every item first so only the given item ends up selected.
            for (int p = 0; p < eventList.size(); p++) {
                EventResult mFileInfo = eventList.get(p);
                mFileInfo.setPlay(false);
                mFileInfo.setPlaying(false);
            }
        }
        // The given item becomes current even if it is not in the list; a null argument clears
        // every row but leaves currentFileInfo as it was.
        if (eventResult != null) {
            eventResult.setPlay(true);
            eventResult.setPlaying(true);
            currentFileInfo = eventResult;
            LogUtils.dTag(TAG, "setPlayItem() " + eventResult.getDisplayTime());
        }
        notifyDataAll();
		LogUtils.dTag(TAG, "notifyDataSetInvalidated："+eventList.size());
    }

    public void currentStart() {
        if (currentFileInfo != null) {
            // Only the playing flag changes, so the row keeps its selected background and swaps
            // the play icon for the gif.
            currentFileInfo.setPlaying(true);
            notifyDataSetChanged();
        }
    }

    public void currentEnd() {
        if (currentFileInfo != null) {
            LogUtils.dTag(TAG, "currentEnd() " + currentFileInfo.getDisplayTime());
            // Clears playing only; the row stays selected and shows the play icon again.
            currentFileInfo.setPlaying(false);
            notifyDataSetChanged();
        }
    }

    // 更新时间轴状态
    public void updatePlayItemForTimeline(EventResult playEventResult) {
        EventResult selectedEventResult = null;
        int index = 0;
        if (eventList != null) {
            for (int p = 0; p < eventList.size(); p++) {
                EventResult eventResult = eventList.get(p);
                // Matches by identity or equal start time, so a copy of an item made elsewhere
                // still selects its row. Matching rows are not cleared, and if several match the
                // last one is used.
                if (eventResult == playEventResult || (playEventResult != null && eventResult.getStTime() == playEventResult.getStTime())) {
                    selectedEventResult = eventResult;
                    index = p;
                } else {
                    eventResult.setPlay(false);
                    eventResult.setPlaying(false);
                }
            }
        }
        // Copies both flags from the given item and keeps currentFileInfo only while the match is
        // selected; with no match or a null argument every row is cleared and nothing is current.
        if (selectedEventResult != null && playEventResult != null) {
            selectedEventResult.setPlay(playEventResult.isPlay());
            selectedEventResult.setPlaying(playEventResult.isPlaying());
            currentFileInfo = selectedEventResult.isPlay() ? selectedEventResult : null;
            LogUtils.dTag(TAG, "updatePlayItemForTimeline() currentFileInfo=" + currentFileInfo + " " + selectedEventResult.getDisplayTime() + " index=" + index + " isPlay=" + selectedEventResult.isPlay() + " isPlaying=" + selectedEventResult.isPlaying());
        } else {
            currentFileInfo = null;
            LogUtils.dTag(TAG, "updatePlayItemForTimeline() no matching item");
        }
        notifyDataAll();
        LogUtils.dTag(TAG, "updatePlayItemForTimeline() notifyDataSetInvalidated：" + eventList.size());
    }
}
