package cn.sylato.player.fragment;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseCommFragment;
import cn.sylato.bean.FileInfo;
import cn.sylato.mv.data.busevent.CloudVideoFileEvent;
import cn.sylato.mv.data.busevent.PlayerEventShowPermissionEvent;
import cn.sylato.mv.data.busevent.PlayerEventVideoListEmpty;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.player.R;
import cn.sylato.player.adapter.CloudVideoAdapter;
import cn.sylato.player.util.CloudListTempDataCache;
import cn.sylato.player.viewmodel.LiveCloudListViewModel;
import cn.sylato.player.viewmodel.LiveSingleFragmentViewModel;
import cn.sylato.ubox.databinding.FragmentLiveCloudListMvBinding;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.othershe.calendarview.bean.DateBean;

import java.io.File;
import java.util.ArrayList;

public class LiveCloudListMvFragment extends BaseCommFragment<FragmentLiveCloudListMvBinding, LiveCloudListViewModel> implements CloudVideoAdapter.OnAdapterListener,
        AdapterView.OnItemClickListener{

    /**
     * The identity hash in hex tells apart log lines from several live instances of this fragment.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    private DialogUtil dialogUtil;
    private DateBean dateBeanOnDateSelected;

    private CheckBox cbSelectAllVideo;
    public TextView video_tip_txt;

    /**
     * This handler is bound to the looper of the thread that constructs the fragment, so every
     * case below runs on that thread. The message codes are sent by the view model and by this
     * handler itself.
     */
    private Handler aliHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            LogUtils.dTag(TAG,"handleMessage: "+message.what);
            // Failures while dismissing the progress dialog are ignored, so that the refresh
            // spinner below is still stopped.
            try {
                Dialog dialog = getProgressDialog(LiveCloudListMvFragment.this);
                if (dialog!=null&&dialog.isShowing()){
                    getProgressDialog(LiveCloudListMvFragment.this).dismiss();
                }
            }catch (Exception ignored){

            }
            // The pull-to-refresh spinner is stopped for every message code, thumbnails included.
            getSwipeRefreshLayout(LiveCloudListMvFragment.this).setRefreshing(false);
            switch (message.what) {
                case 256: // video downloaded to cache
                    LogUtils.dTag(TAG,"DOWNLOADVIDEOLISTSUCCESS:");
                    viewModel.loadingVisibility.set(View.GONE);
                    viewModel.checkExistCache((FileInfo) message.obj);
                    LogUtils.dTag(TAG,"点击item下载到缓存成功 checkExistFile()");
                    viewModel.checkExistSystemDCIM(viewModel.cloudFileList);
                    notifyDataSetChanged();
                    break;
                case 5: // thumbnail of an item
                    FileInfo fileInfo = (FileInfo) message.obj;
                    // For cp == 2 the thumbnail comes from the snapshot stored in deviceDB under
                    // the cloud path. Any other value goes through the regular thumbnail loader.
                    if (fileInfo.getCp() == 2) {
                        LogUtils.dTag(UbiaApplication.LOG_TAG,"initVideoImg="+fileInfo.getFileLocatTempPath());
                        fileInfo.setThumbnailImg(viewModel.deviceDB.getSnapShot(fileInfo.getFileCloudPath()));
                        notifyDataSetChanged();
                    } else {
                        accessInitVideoImg(LiveCloudListMvFragment.this, (FileInfo) message.obj);
                    }
                    break;
                case 1001:
                    // When this is sent with sendEmptyMessage, obj is null. assembleData then only
                    // marks local copies and handles the pending jump index; it does not open
                    // playback.
                    accessAssembleData(LiveCloudListMvFragment.this, (FileInfo) message.obj);
                    break;
                case 8:  //刷新adapter
                    // This leaves edit mode before redrawing, so the list returns to normal click
                    // behaviour.
                    viewModel.mCloudVideoAdapter.isEditing = false;
                    notifyDataSetChanged();
                    break;
                case 1: // cloud list loaded
                    accessCheckShowMarketingLayout(LiveCloudListMvFragment.this);
                    getRootView(LiveCloudListMvFragment.this).findViewById(R.id.no_service_ll).setVisibility(View.GONE);
                    if (viewModel.cloudFileList.size() > 0) {//有历史云视频播放
                        getFlNoVideoBig(LiveCloudListMvFragment.this).setVisibility(View.GONE);
                        getVideoEmptyLl(LiveCloudListMvFragment.this).setVisibility(View.GONE);
                        getVideoList(LiveCloudListMvFragment.this).setVisibility(View.VISIBLE);
                        // The null obj here means assembleData will not start playback of a
                        // specific file.
                        aliHandler.sendEmptyMessage(1001);
                        viewModel.isRefreshing = false;
                        accessCheckShowEmptyTip(LiveCloudListMvFragment.this);
                    } else {//显示没有云视频
                        getVideoList(LiveCloudListMvFragment.this).setVisibility(View.GONE);
                        // Inside MainActivity the large empty view is shown. Elsewhere the small
                        // empty layout with the "no events today" text is shown.
                        if (TextUtils.equals("MainActivity", viewModel.mBelongs)) {

                            getFlNoVideoBig(LiveCloudListMvFragment.this).setVisibility(View.VISIBLE);
                            getVideoEmptyLl(LiveCloudListMvFragment.this).setVisibility(View.GONE);
                            accessCheckShowEmptyTip(LiveCloudListMvFragment.this);
                        } else {

                            getFlNoVideoBig(LiveCloudListMvFragment.this).setVisibility(View.GONE);
                            getVideoEmptyLl(LiveCloudListMvFragment.this).setVisibility(View.VISIBLE);
                            video_tip_txt.setText(getString(R.string.album_no_cloud_events_today));
                            if (!accessIsRelayCamOpenCloud(LiveCloudListMvFragment.this)) {
                                getTopRl(LiveCloudListMvFragment.this).setVisibility(View.GONE);
                            }
                            getVideoEmptyImg(LiveCloudListMvFragment.this).setBackgroundResource(R.drawable.player_ic_no_videos_small_cha);
                        }
                        RxBus.getDefault().post(new PlayerEventVideoListEmpty(false));
                        accessCheckShowEmptyTip(LiveCloudListMvFragment.this);
                        aliHandler.sendEmptyMessage(1001);
                    }
                    // This runs after the branch above and overrides its visibility choices for
                    // devices flagged no_cloud == 1.
                    Device dev = viewModel.device;
                    if (dev!=null&&dev.deviceInfo.no_cloud==1){
                        getRootView(LiveCloudListMvFragment.this).findViewById(R.id.no_service_ll).setVisibility(View.GONE);
                        getFlNoVideoBig(LiveCloudListMvFragment.this).setVisibility(View.GONE);
                        getVideoEmptyLl(LiveCloudListMvFragment.this).setVisibility(View.VISIBLE);
                        getVideoList(LiveCloudListMvFragment.this).setVisibility(View.GONE);
                        video_tip_txt.setText(R.string.player_cloud_video_not_supported_according_local);
                        hiddenTopRl();
                        getVideoEmptyImg(LiveCloudListMvFragment.this).setBackgroundResource(R.drawable.player_ic_no_videos_small_gantan);
                        RxBus.getDefault().post(new PlayerEventVideoListEmpty(false));


                    }
                    break;
                case 2: // list could not be loaded, show the tip in place of the list
                    accessCheckShowMarketingLayout(LiveCloudListMvFragment.this);
                    video_tip_txt.setText(getString(R.string.cloud_video_error_tip));
                    video_tip_txt.setVisibility(View.VISIBLE);
                    getVideoList(LiveCloudListMvFragment.this).setVisibility(View.GONE);
                    break;
                case 4: // loading failed, show a toast
                    viewModel.loadingVisibility.set(View.GONE);
                    Toast.makeText(getActivity(), getString(R.string.cloud_video_error_tip), Toast.LENGTH_SHORT).show();
                    break;
                case 257: // picture downloaded to cache
                    LogUtils.dTag(TAG,"MSG_DOWNLOAD_PIC_CACHE_SUCCESS:");
                    FileInfo wantPlayFileInfo=(FileInfo) message.obj;
                    viewModel.loadingVisibility.set(View.GONE);
                    if(wantPlayFileInfo!=null){
                        if(accessIsPlayPage(LiveCloudListMvFragment.this)){
                            LogUtils.dTag(TAG,"MSG_DOWNLOAD_PIC_CACHE_SUCCESS: 图片下载到缓存成功，当前是播放页面，发送 ACTION_PIC_DOWNLOAD_CACHE_SUCCESS 去起播");
                            RxBus.getDefault().post(new CloudVideoFileEvent("ACTION_PIC_DOWNLOAD_CACHE_SUCCESS",wantPlayFileInfo));
                        }else{
                            LogUtils.dTag(TAG,"MSG_DOWNLOAD_PIC_CACHE_SUCCESS: 图片下载到缓存成功，当前不是播放页面，跳转起播");
                            // The cached list is stored under the device uid before navigating, so
                            // the playback page can look it up by the same key.
                            LiveSingleFragmentViewModel.isToCloudActivity = true;
                            int wantPlayPositionInMyDevice=wantPlayFileInfo.getPositionInMyDevice();
                            String wantPlayUid=wantPlayFileInfo.getUid();
                            String wantPlayfile_path=wantPlayFileInfo.getFileLocatPath();
                            CloudListTempDataCache.put(wantPlayFileInfo.getUid(),accessGetJumpCloudFileList(LiveCloudListMvFragment.this, wantPlayFileInfo.getUid()));
                            ARouter.getInstance()
                                    .build("/player/playback/activity/mp4")
                                    .withString("KEY_PLAYBACK_MP4_PAGE_TYPE","cloud")
                                    .withString("path", wantPlayfile_path)
                                    .withString("device_uid", wantPlayUid)
                                    .withLong("fileDate", viewModel.startTime * 1000L)
                                    .withInt("position", wantPlayPositionInMyDevice)
                                    .withInt("startTime", viewModel.startTime)
                                    .withBoolean("showDeviceName", viewModel.isShowDeviceName)
                                    .withInt("endTime", viewModel.endTime)
                                    .withInt("etUtc", accessGetJumpEtUtc(LiveCloudListMvFragment.this, wantPlayUid))
                                    .withBoolean("is_all", viewModel.is_all)
                                    .withString("ai_query_text", viewModel.aiQuery)
                                    .withStringArrayList("animalQuery", viewModel.animalQuery==null?new ArrayList<>():viewModel.animalQuery)
                                    .navigation();
                            viewModel.loadingVisibility.set(View.GONE);
                        }
                    }
                    break;
            }
            // Returning false lets Handler.handleMessage run as well, and this plain Handler does
            // nothing there.
            return false;
        }
    });

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}

    @Override
    public void onItemClick(int position) {
        // Repeated taps are dropped before anything is logged or played.
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        LogUtils.dTag(TAG, "onItemClick=" + position);
        if (getClass().getSimpleName().equals("LiveActivity")) {
            RxBus.getDefault().post(new PlayerEventShowPermissionEvent(Boolean.FALSE));
        }
        // In edit mode a tap selects the row, so playback is skipped.
        if (viewModel.mCloudVideoAdapter.isEditing) {
            return;
        }
        playItem(position);
    }

    /**
     * These static accessors let other classes reach private members and methods of a given
     * fragment instance.
     */
    public static void accessShowAiSearchBar(LiveCloudListMvFragment fragment) {
        fragment.showAiSearchBar();
    }

    public static void accessShowDeleteDialog(LiveCloudListMvFragment fragment) {
        fragment.showDeleteDialog();
    }

    public static void accessShowDeleteHistoryDialog(LiveCloudListMvFragment fragment) {
        fragment.showDeleteHistoryDialog();
    }

    public static void accessShowFilterDialog(LiveCloudListMvFragment fragment) {
        fragment.showFilterDialog();
    }

    public static void accessUpdateDeleteTv(LiveCloudListMvFragment fragment, int count) {
        fragment.updateDeleteTv(count);
    }

    public static String accessTag(LiveCloudListMvFragment fragment) {
        return fragment.TAG;
    }

    public static Handler getAliHandler(LiveCloudListMvFragment fragment) {
        return fragment.aliHandler;
    }

    public static CheckBox getCbSelectAllVideo(LiveCloudListMvFragment fragment) {
        return fragment.cbSelectAllVideo;
    }

    public static DateBean getDateBeanOnDateSelected(LiveCloudListMvFragment fragment) {
        return fragment.dateBeanOnDateSelected;
    }

    public static DialogUtil getDialogUtil(LiveCloudListMvFragment fragment) {
        return fragment.dialogUtil;
    }

    /**
     * This truncates a millisecond time to 00:00:00 of the same day, using the default time zone.
     * For example, 15:30 on a day becomes midnight at the start of that day.
     */
    private long cast0Time(long time) {
        String finalStringTime = TimeUtils.millis2String(time,"yyyy-MM-dd") + " 00:00:00";
        long finalTime = TimeUtils.string2Millis(finalStringTime);
        return finalTime;
    }

    /**
     * This marks cloud files that already have a local copy. If wantPlayFileInfo is among them, it
     * plays or opens that file and returns early. Otherwise it filters the list and handles the
     * pending jump index.
     */
    private void assembleData(FileInfo wantPlayFileInfo) {
        LogUtils.dTag(TAG,"assembleData() wantPlayFileInfo="+(wantPlayFileInfo!=null?wantPlayFileInfo.getFileName():"")+" mJumpPlayIndex="+viewModel.mJumpPlayIndex+" mCloudVideoAdapter="+viewModel.mCloudVideoAdapter);
        if (viewModel!=null&&viewModel.mCloudVideoAdapter != null) {
            // The local list is compared only once it has loaded successfully. Before that, every
            // file keeps its current sync state.
            if(viewModel.isGetLocatViedoSuccess){
                for (FileInfo fileInfo : viewModel.cloudFileList) {
                    // mark cloud files that already have a local copy
                    for (FileInfo locatInfo : viewModel.locatFileList) {
                        try {
                            String cString = FileUtils.getFileExtension(fileInfo.getFileName());
                            String lString = FileUtils.getFileExtension(locatInfo.getFileName());
                            // A local file matches when its name contains the cloud name without
                            // extension and both extensions are equal. The first match wins
                            // because of the break below.
                            if (!locatInfo.getFileName().contains(FileUtils.getFileNameNoExtension(fileInfo.getFileName())) || !StringUtils.equals(cString, lString))
                                continue;
                            try {
                                fileInfo.setSyncState(1);
                                fileInfo.setFileLocatPath(locatInfo.getFileLocatPath());
                            } catch (Exception e) {
                                new File(fileInfo.getFileLocatPath()).delete();
                            }
                            break;
                        } catch (Exception e) {
                            LogUtils.eTag(TAG, "assembleData() e=" + e.getMessage());
                        }
                    }
                    // The wanted file is matched by name only after its local copy has been looked
                    // up, so fileInfo may by now carry the local path used below.
                    if(wantPlayFileInfo!=null&&fileInfo.getFileName().equals(wantPlayFileInfo.getFileName())){
                        if(isPlayPage()){
                            RxBus.getDefault().post(new CloudVideoFileEvent("ACTION_VIDEO_DOWNLOAD_CACHE_SUCCESS",fileInfo));
                        }else{
                            LogUtils.dTag(TAG,"assembleData() mDevUID="+viewModel.mDevUID);
                            LiveSingleFragmentViewModel.isToCloudActivity = true;
                            CloudListTempDataCache.put(wantPlayFileInfo.getUid(),getJumpCloudFileList(wantPlayFileInfo.getUid()));
                            ARouter.getInstance()
                                    .build("/player/playback/activity/mp4")
                                    .withString("KEY_PLAYBACK_MP4_PAGE_TYPE","cloud")
                                    .withString("path", fileInfo.getFileLocatPath())
                                    .withString("device_uid", wantPlayFileInfo.getUid())
                                    .withLong("fileDate", viewModel.startTime * 1000L)
                                    .withInt("position", wantPlayFileInfo.getPositionInMyDevice())
                                    .withInt("startTime", viewModel.startTime)
                                    .withBoolean("showDeviceName", viewModel.isShowDeviceName)
                                    .withInt("endTime", viewModel.endTime)
                                    .withInt("etUtc", getJumpEtUtc(wantPlayFileInfo.getUid()))
                                    .withBoolean("is_all", viewModel.is_all)
                                    .withString("ai_query_text", viewModel.aiQuery)
                                    .withStringArrayList("animalQuery", viewModel.animalQuery==null?new ArrayList<>():viewModel.animalQuery)
                                    .navigation();
                            viewModel.loadingVisibility.set(View.GONE);
                        }
                        // Returning here skips filterAiCloudList, the jump index and the loading
                        // reset further down.
                        return;
                    }
                }
            }

            this.filterAiCloudList();
            if (viewModel.mJumpPlayIndex >= 0) {
                // The item is played only if the index is still inside the list. The scroll below
                // is attempted either way.
                if (viewModel.cloudFileList.size() > viewModel.mJumpPlayIndex) {
                    playItem(viewModel.mJumpPlayIndex);
                }
                scrollAfterLayout((viewModel.mJumpPlayIndex));
                // Resetting to -1 makes the jump happen once per request, even though message 1001
                // arrives after every list load.
                viewModel.mJumpPlayIndex = -1;
            }
            viewModel.loadingVisibility.set(View.GONE);
        }
    }


}
