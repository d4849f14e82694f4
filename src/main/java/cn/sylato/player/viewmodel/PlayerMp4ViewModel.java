/*
 * Drives the playback screen for a device's local MP4 videos and JPG images, and exposes bindable
 * visibility and state fields plus one-shot events for the view. openMp4 probes a video's duration
 * with MediaPlayer, detects AOV files from the path, and hands the path to Mp4TFPlayerManager;
 * seeks and play/pause go through the same manager. RxBus subscriptions on the main thread react
 * to download events by switching playback to a newly cached file or updating the download button
 * of the file on screen. mPlayingMp4Path and the static mPlayingImagePath are the shared state
 * that isCurrentPlayingFile, updateCtrlBarVisible and showOrHideMapBtn read. device, deviceInfo
 * and mp4PlayerManager are dereferenced without null checks, so they must be set before initData,
 * openMp4 or the commands run.
 */
package cn.sylato.player.viewmodel;

import android.app.Application;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import cn.sylato.UbiaApplication;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.FileInfo;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.busevent.CloudVideoFileEvent;
import cn.sylato.mv.data.busevent.PlayerEventCloudListFragmentShowRequestWriteExternalStoragePermissionDialog;
import cn.sylato.mv.data.busevent.PlayerEventFinishMapFragment;
import cn.sylato.mv.data.busevent.PlayerEventFramePosition;
import cn.sylato.mv.data.busevent.PlayerEventImageGps;
import cn.sylato.mv.data.busevent.PlayerMapEvent;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.util.PermissionUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;

import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.deviceHandle.Mp4TFPlayerManager;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;

public class PlayerMp4ViewModel extends BaseAbViewModel {
    /**
     * The identity hash is appended so log lines from separate instances can be told apart.
     */
    private final String TAG = getClass().getSimpleName()+"@"+Integer.toHexString(hashCode());
    public String mPlaybackMp4PageType;
    public String mPlayingMp4Path;
    /**
     * Whole seconds rounded from the probed duration; if probing throws IOException, it keeps the
     * value from the previous file.
     */
    public int maxTimeSec;
    /**
     * Divisor that seekToMp4 applies to AOV positions after converting them to seconds.
     */
    public float aovScale;
    /**
     * Probed AOV duration truncated to whole seconds but kept in milliseconds, e.g. 61999 becomes
     * 61000.
     */
    public int mp4DurationMsForAOV;
    public boolean isAppRecord; //标志：是否是app自己的录像文件
    public int currentSecond;
    public int lastPostedSecond;
    public long lastPostedSecondForTimeline;
    public boolean isPlaying;
    public String mJumpPlayMp4Path;
    protected Mp4TFPlayerManager mp4PlayerManager;
    public DeviceInfo deviceInfo;
    /**
     * Static, so every instance sees the same image path; it is set when a JPG opens and cleared
     * when a video opens.
     */
    public static String mPlayingImagePath;
    public Device device;
    private boolean mIsAOVVideo = false;

    public int tracksMP4 = 2;
    public int lastNonSingleMode = 2;

    public UIChangeObservable uc = new UIChangeObservable();
    public ObservableField<Integer> btn3EyeMode = new ObservableField<Integer>(3);
    public ObservableField<Integer> cloudDownloadVisibility = new ObservableField<>(View.GONE);
    public ObservableField<Integer> audioBtnVisibility = new ObservableField<>(View.GONE);
    public ObservableField<Integer> btn3eyeVisibility = new ObservableField<>(View.GONE);
    public ObservableField<Integer> btn2eyeVisibility = new ObservableField<>(View.GONE);
    public ObservableField<Integer> btnPlayBtnVisibility = new ObservableField<>(View.GONE);
    public ObservableField<Integer> mapVisibility = new ObservableField<>(View.GONE);
    public ObservableField<Integer> quanBtnLandVisibility = new ObservableField<>(View.GONE);
    public ObservableField<Integer> playNoVideoVisibility = new ObservableField<>(View.GONE);
    public ObservableField<Integer> playLoadingViewVisibility = new ObservableField<>(View.GONE);//播放缓冲刷新显示
    public ObservableField<Integer> ctrlBarVisibility = new ObservableField<>(View.GONE);//视频播放控制条
    public ObservableField<Integer> ctrlBarLandVisibility = new ObservableField<>(View.GONE);//视频播放控制条
    public ObservableField<Integer> ctrlBarTimelineVisibility = new ObservableField<>(View.GONE);//视频时间轴
    public ObservableField<Integer> ctrlBarTimelineLandVisibility = new ObservableField<>(View.GONE);//视频时间轴

    public ObservableBoolean canShowCtrlBarTopPortrait = new ObservableBoolean(true);// 是否可以允许显示竖屏顶部控制条。

    public ObservableBoolean isAudioMute = new ObservableBoolean(false);// 是否音频播放静音
    public ObservableBoolean isCloudDownloadLoading = new ObservableBoolean(false);// 是否在loading中，文件正在下载。
    public ObservableBoolean mapSwitchover = new ObservableBoolean(false);// 地图开关
    public ObservableBoolean isPlayStatus = new ObservableBoolean(true);// 播放状态
    public ObservableInt showMode2Eye = new ObservableInt(6);
    /**
     * Set by any openMp4 call with a non-empty path and never reset here.
     */
    public boolean mHasPlayed = false;


    public PlayerMp4ViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Matches in two steps: an exact match of the file's local path against either playing path,
     * then a substring match of the file name without extension. For example, name "ABC.mp4" gives
     * "ABC", which matches a playing path "/cache/ABC_1.mp4".
     */
    private boolean isCurrentPlayingFile(FileInfo file) {
        if (file == null) {
            return false;
        }
        String filepath = file.getFileLocatPath();

        // 可处理和外部播放的影像文件对比
        if (!TextUtils.isEmpty(filepath)) {
            if (StringUtils.equals(filepath, mPlayingMp4Path)
                    || StringUtils.equals(filepath, mPlayingImagePath)) {
                return true;
            }
        }

        // 可处理和内部播放的影像文件对比
        String fileName = file.getFileName();
        // Without a name there is nothing for the substring check to use.
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        // Because this is a contains test, a short base name can match a longer, unrelated path.
        String fileNameNoExtension = FileUtils.getFileNameNoExtension(fileName);
        if ((!TextUtils.isEmpty(mPlayingMp4Path) && mPlayingMp4Path.contains(fileNameNoExtension))
                || (!TextUtils.isEmpty(mPlayingImagePath) && mPlayingImagePath.contains(fileNameNoExtension))) {
            return true;
        }

        return false;
    }

    /**
     * 设备初始化
     */
    public void initData() {
        // The saved mute preference is read under the current user's name, pushed to the device,
        // and then read back so isAudioMute mirrors the device.
        boolean muteOnAtDisconnect = SharedPreferencesMaganger.getDefaultMutePlayback(getApplication(), getHelper().getConfig("USER_NAME"));
        device.setPlaybackAudioMute(muteOnAtDisconnect);
        isAudioMute.set(device.isPlaybackAudioMute());
        showOrHideMapBtn();

        btn3eyeVisibility.set(DeviceUtil.is3CameraSensor(device.deviceInfo) ? View.VISIBLE : View.GONE);
        // Either a two-eye hunter or a wide camera shows the two-eye button.
        btn2eyeVisibility.set((DeviceUtil.is2EyeHunter(device.deviceInfo) || DeviceUtil.isWideCamera(device.deviceInfo)) ? View.VISIBLE : View.GONE);
        // Passing false lets the image-or-video check decide the control bar.
        updateCtrlBarVisible(false);
    }

    /**
     * One-shot events the view observes; setValue and call must run on the main thread, while
     * postValue and postCall may run from any thread.
     */
    public class UIChangeObservable {
        public SingleLiveEvent<PlayerEventFramePosition> refreshSeekEvent = new SingleLiveEvent<>();
        public SingleLiveEvent toastDownloadFailLiveData = new SingleLiveEvent();
        public SingleLiveEvent toastDownloadSuccessLiveData = new SingleLiveEvent();
        public SingleLiveEvent<Integer> showPrivacyModeSwitch = new SingleLiveEvent<>();
        public SingleLiveEvent<String> showImageView = new SingleLiveEvent();
        public SingleLiveEvent hideImageView = new SingleLiveEvent();
        public SingleLiveEvent onPlayStartLiveData = new SingleLiveEvent();
        public SingleLiveEvent<Integer> btn3EyeClickLiveData = new SingleLiveEvent<>();
        public SingleLiveEvent landSetShowModeClickLiveData = new SingleLiveEvent();
        public SingleLiveEvent<Boolean> showHideNoVideoCoverEvent = new SingleLiveEvent<>();
    }

    public boolean isAOVVideo() {
        return mIsAOVVideo;
    }

    public void setMp4PlayerManager(Mp4TFPlayerManager mp4PlayerManager) {
        this.mp4PlayerManager = mp4PlayerManager;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void registerRxBus() {
        LogUtils.dTag(TAG, "registerRxBus");
        // Both subscriptions deliver on the main thread and are handed to addSubscribe.
        Disposable subscribe = RxBus.getDefault().toObservable(CloudVideoFileEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        onCloudVideoFileEvent(((CloudVideoFileEvent) o));
                    }

                    public void onCloudVideoFileEvent(CloudVideoFileEvent event) {
                        LogUtils.dTag(TAG, "RxBus CloudVideoFileEvent " + event.getAction());
                        if (StringUtils.equals(event.getAction(), "ACTION_VIDEO_DOWNLOAD_CACHE_SUCCESS")) {//TODO 下载成功的视频若可播放且和当前播放不一致时，自动切换到本地播放。
                            // Switches only when nothing has played yet or the cached file differs
                            // from a non-empty playing path; an empty-string path takes neither
                            // branch, so nothing switches.
                            if (mPlayingMp4Path == null || (!TextUtils.isEmpty(mPlayingMp4Path) && !mPlayingMp4Path.equals(event.getFile().getFileLocatPath()))) {
                                openMp4(event.getFile().getFileLocatPath());
                                uc.hideImageView.postCall();
                                // Runs after openMp4, so isCurrentPlayingFile compares against the
                                // newly opened path.
                                refreshCloudDownloadState(PlayerMp4ViewModel.this, event.getFile());
                            }
                            showOrHideMapBtn();
                        } else if (StringUtils.equals(event.getAction(), "ACTION_PIC_DOWNLOAD_CACHE_SUCCESS")) {
                            // setValue is allowed here because delivery is on the main thread.
                            uc.showImageView.setValue(event.getFile().getFileLocatPath());
                            refreshCloudDownloadState(PlayerMp4ViewModel.this, event.getFile());
                            showOrHideMapBtn();
                        } else if (StringUtils.equals(event.getAction(), "ACTION_DOWNLOAD_DCIM_SUCCEED")) {//判断当前文件下载是否成功。
                            LogUtils.dTag(TAG, "ACTION_DOWNLOAD_SUCCEED  " + event.getFile().toString());
                            // The toast fires for every finished download; only the button state
                            // depends on whether the file is the one on screen.
                            uc.toastDownloadSuccessLiveData.postCall();
                            boolean currentPlayingFile = isCurrentPlayingFile(event.getFile());
                            if (currentPlayingFile) {
                                cloudDownloadVisibility.set(View.GONE);
                                isCloudDownloadLoading.set(false);

                            }

                        } else if (StringUtils.equals(event.getAction(), "ACTION_DOWNLOAD_DCIM_FAIL")) {//判断当前文件下载是否成功。
                            uc.toastDownloadFailLiveData.postCall();
                            boolean currentPlayingFile = isCurrentPlayingFile(event.getFile());
                            if (currentPlayingFile) {
                                cloudDownloadVisibility.set(View.VISIBLE);
                                isCloudDownloadLoading.set(false);

                            }
                        } else if (StringUtils.equals(event.getAction(), "ACTION_DOWNLOAD_DCIM_FROM_VIDEO_LIST_CLICK")) {
                            FileInfo fileInfo = event.getFile();
                            boolean currentPlayingFile = isCurrentPlayingFile(fileInfo);
                            if (currentPlayingFile) {
                                cloudDownloadVisibility.set(View.VISIBLE);
                                isCloudDownloadLoading.set(true);
                            }

                        }
                    }
                });
        addSubscribe(subscribe);
        Disposable subscribe1 = RxBus.getDefault().toObservable(PlayerEventFinishMapFragment.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((event) -> {
                    mapSwitchover.set(false);
                });
        addSubscribe(subscribe1);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.dTag(TAG, "onCreate");
    }

    public static String getTag(PlayerMp4ViewModel pvm) {
        return pvm.TAG;
    }

    /**
     * These static helpers give other code access to the private matching and state-update
     * methods.
     */
    public static boolean isFilePlaying(PlayerMp4ViewModel pvm, FileInfo file) {
        return pvm.isCurrentPlayingFile(file);
    }

    public static void refreshCloudDownloadState(PlayerMp4ViewModel pvm, FileInfo file) {
        pvm.updateCloudDownloadState(file);
    }

    /**
     * 根据当前播放状态，刷新顶部下载按钮状态。
     */
    private void updateCloudDownloadState(FileInfo file) {
        if (file == null) return;
        boolean currentPlayingFile = isCurrentPlayingFile(file);
        if (currentPlayingFile) {
            // Status 1 shows the button with a spinner, 2 hides it, and any other value shows it
            // idle; files that are not playing leave the button untouched.
            if (file.getDownloadDCIMStatus() == 1) { // DOWNLOADING
                cloudDownloadVisibility.set(View.VISIBLE);
                isCloudDownloadLoading.set(true);
            } else if (file.getDownloadDCIMStatus() == 2) { //DOWNLOAD_SUCCESS
                cloudDownloadVisibility.set(View.GONE);
                isCloudDownloadLoading.set(false);
            } else {
                cloudDownloadVisibility.set(View.VISIBLE);
                isCloudDownloadLoading.set(false);
            }
        }
    }

    public void retryMp4() {
        // If no video has been opened yet, openMp4 returns at once on the empty path.
        openMp4(mPlayingMp4Path);
    }

    /**
     * @param path mp4文件路径
     */
    public void openMp4(String path) {
        LogUtils.dTag(TAG, "openMp4() path = " + path);
        // A null or empty path changes no state at all.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        mHasPlayed = true;
        // Loading is shown before the synchronous duration probes below.
        playLoadingViewVisibility.set(View.VISIBLE);//播放前显示正在加载中
        playNoVideoVisibility.set(View.GONE);
        uc.showHideNoVideoCoverEvent.setValue(false);
        // ".jpg" anywhere in the path takes the image route; mPlayingMp4Path, isPlaying and the
        // player manager are left as they were.
        if (path.contains(".jpg")) {
            uc.showImageView.postValue(path);
            mPlayingImagePath = path;
        } else {
            uc.hideImageView.postCall();
            mPlayingMp4Path = path;
            // Clearing the image path is what lets updateCtrlBarVisible show the video control
            // bar.
            mPlayingImagePath = null;
            isPlaying = true;

            try {
                MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepare();
                    // A negative duration is clamped to 0; the rest rounds to the nearest second
                    // using long arithmetic, so 12499 ms gives 12 and 12500 ms gives 13.
                    int max = Math.max(mediaPlayer.getDuration(), 0);
                    int i = (int) ((max + 500L) / 1000L);
                    maxTimeSec = i;
                } finally {
                    // Release runs in finally, so the probe player is freed even when
                    // setDataSource or prepare throws.
                    mediaPlayer.release();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A "V" in field 8 of the path marks an AOV video. The flag is set again for every
            // opened video file.
            String type = cn.sylato.util.FileUtils.getFileFieldByIndex(path, 8);
            mIsAOVVideo = !StringUtils.isEmpty(type) && type.equalsIgnoreCase("V");

            // AOV files are probed a second time to get the millisecond duration the AOV timeline
            // uses.
            if (isAOVVideo()) {
                try {
                    // 播放aov准备阶段
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(path);
                        mediaPlayer.prepare();
                        int mp4Duration = mediaPlayer.getDuration();
                        mp4DurationMsForAOV = mp4Duration / 1000 * 1000;
                    } finally {
                        mediaPlayer.release();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The two-camera check comes first, so a device that passes both checks opens with 2
            // tracks; otherwise 3 for a three-sensor device, else 1.
            int type_mp4 = 1;
            if (DeviceUtil.is2Camera(deviceInfo)) {
                type_mp4 = 2;
            } else if (DeviceUtil.is3CameraSensor(deviceInfo)) {
                type_mp4 = 3;
            }
            // Drops any sticky GPS event from the previous file before the new reader opens.
            RxBus.getDefault().removeStickyEvent(PlayerEventImageGps.class);
            mp4PlayerManager.openMp4Reader(path, type_mp4);
            // Resets the seek bar to start at 0 and end at maxTimeSec in milliseconds; the long
            // literal keeps the multiplication from overflowing int.
            uc.refreshSeekEvent.setValue(new PlayerEventFramePosition(true, 0L, 0L, maxTimeSec * 1000L, false));
        }
        // Runs for images and videos alike, so the control bar follows the path type just opened.
        updateCtrlBarVisible(false);
        canShowCtrlBarTopPortrait.set(true);
    }

    /**
     * Takes a position in milliseconds and seeks by whole seconds; a negative position seeks to 0.
     * For AOV, 30000 ms with aovScale 2.0 gives 30 / 2.0 = 15, and a normal video at 30999 ms
     * gives 30.
     */
    public void seekToMp4(int position) {
        LogUtils.dTag(TAG, "seekToMp4() time=" + position);
        int sec = 0;
        if (isAOVVideo()) { // aov 视频跳转到相应位置
            if (position >= 0) {
                sec = (int) (position / 1000 / aovScale);
            }
            mp4PlayerManager.seekPlayer(sec, (short) 0, 0, 0);
        } else {
            if (position >= 0) {
                sec = position / 1000;
            }
            mp4PlayerManager.seekPlayer(sec, (short) 0, 0, 0);
        }
    }

    @Override
    public void accept(Object o) {

    }

    /**
     * The storage permission is checked first and a missing one asks the list fragment for a
     * dialog; with no network nothing happens, and otherwise the spinner starts before the
     * download request.
     */
    public BindingCommand downloadOnClickCommand = new BindingCommand(() -> {
        boolean hasDisk = PermissionUtil.hasSystemPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        if (!hasDisk) {
            RxBus.getDefault().post(new PlayerEventCloudListFragmentShowRequestWriteExternalStoragePermissionDialog());
            return;
        }
        if (!NetworkUtils.isConnected()) {
            return;
        }
        isCloudDownloadLoading.set(true);
        // A PlayerTFViewModel instance downloads through its own method; any other instance posts
        // the same event whether or not a video path is set.
        if (this instanceof PlayerTFViewModel) {
            doDownloadTF2DCIM();
        } else if (mPlayingMp4Path == null) {
            RxBus.getDefault().post(new CloudVideoFileEvent("ACTION_DOWNLOAD_DCIM_FROM_PLAYER_MP4_CLICK"));
        } else {
            RxBus.getDefault().post(new CloudVideoFileEvent("ACTION_DOWNLOAD_DCIM_FROM_PLAYER_MP4_CLICK"));
        }
    });

    /**
     * Called by downloadOnClickCommand only when the instance is a PlayerTFViewModel; it does
     * nothing in this class.
     */
    public void doDownloadTF2DCIM() {
    }

    public BindingCommand audioOnClickCommand = new BindingCommand(() -> {
        // The device flag is the value that gets toggled, and isAudioMute copies it so the UI
        // follows the device.
        if (device.isPlaybackAudioMute()) {
            device.setPlaybackAudioMute(false);
            isAudioMute.set(false);
        } else {
            device.setPlaybackAudioMute(true);
            isAudioMute.set(true);
        }
    });
    public BindingCommand btn3eyeOnClickCommand = new BindingCommand(() -> {
        uc.btn3EyeClickLiveData.call();
    });
    public BindingCommand btnLand2EyeShowModeClickCommand = new BindingCommand(() -> {
        uc.landSetShowModeClickLiveData.call();
    });
    public BindingCommand playAndPauseOnClickCommand = new BindingCommand(() -> {
        // isPlayStatus records the last command sent to the manager, starting as playing, rather
        // than reading the player's state.
        if (isPlayStatus.get()) {
            mp4PlayerManager.pausePlayer();
            isPlayStatus.set(false);
        } else {
            mp4PlayerManager.resumePlayer();
            isPlayStatus.set(true);
        }
    });
    public BindingCommand mapOnClickCommand = new BindingCommand(() -> {
        mapSwitchover.set(!mapSwitchover.get());
        PlayerMapEvent data = new PlayerMapEvent();
        if (mapSwitchover.get()) {
            data.setAction(1);
        } else {
            data.setAction(0);
        }
        // Sent as a sticky event with action 1 to open and 0 to close the map, so a subscriber
        // that registers later still gets the latest state.
        RxBus.getDefault().postSticky(data);
    });

    public void updateCtrlBarVisible(boolean isLandModeSwitched) {
        // A land-mode switch only hides the portrait bar and leaves the land button as it was.
        if (isLandModeSwitched) {
            ctrlBarVisibility.set(View.GONE);
            return;
        }

        // The image path is static and is cleared when a video file is opened.
        if (mPlayingImagePath != null) { //当前播放的是图片
            ctrlBarVisibility.set(View.GONE);
            quanBtnLandVisibility.set(View.VISIBLE);
        } else { //当前播放的是已下载好的视频
            ctrlBarVisibility.set(View.VISIBLE);
            quanBtnLandVisibility.set(View.GONE);
        }
    }

    public void showOrHideMapBtn() {
        // In AP mode the map button is always hidden.
        boolean isAPMode = UbiaUtil.isAPMode(UbiaApplication.context);
        if (isAPMode) {
            mapVisibility.set(View.GONE);
            return;
        }
        // incar is checked before gnss; if neither equals 1, mapVisibility keeps its previous
        // value.
        if (deviceInfo.incar == 1) {
            mapVisibility.set(View.VISIBLE);
            if (!TextUtils.isEmpty(mPlayingMp4Path) && mPlayingMp4Path.contains("VIDEORECORD")) {//APP本地录像文件不显示图标
                mapVisibility.set(View.GONE);
            }
            // On the album page with no video opened, e.g. while an image is shown, the map button
            // is hidden.
            if ("album".equals(mPlaybackMp4PageType) && mPlayingMp4Path == null) {//本地相册页没有正在播放APP录像不显示
                mapVisibility.set(View.GONE);
            }
        } else if (deviceInfo.gnss == 1) {
            mapVisibility.set(View.VISIBLE);
            if ("album".equals(mPlaybackMp4PageType)) {//本地相册页的不显示
                mapVisibility.set(View.GONE);
            }
        }
    }


}
