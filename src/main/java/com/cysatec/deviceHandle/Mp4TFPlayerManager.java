/*
 * Plays recorded video either from a local MP4 file or from a device's TF card through a
 * UBIAMediaPlayerPipeline, with the mode fixed once in the constructor. A start call
 * (openMp4Reader or startPlayer) only stores a pending request, and tryPendingStartVideo builds,
 * prepares and starts the pipeline once every PlayerView has a valid surface. If the surfaces go
 * away, the pipeline is closed and later rebuilt from that request. Progress and completion come
 * either from pipeline events or from the legacy device callbacks, depending on whether the device
 * supports a data channel, and are passed to one PlaybackProgressListener. Every live instance
 * sits in a static set, so GPS responses from the device can be routed to the manager whose
 * session id matches.
 */
package com.cysatec.deviceHandle;

import android.text.TextUtils;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sylato.UbiaApplication;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.bean.EventResult;
import cn.sylato.mv.data.busevent.PlayerEventOnEventPlay;
import cn.sylato.mv.data.busevent.PlayerEventOnFirstFrame;
import cn.sylato.mv.data.busevent.PlayerEvent_p4p_clientGPSInfoCB;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.util.FileUtils;
import cn.sylato.util.LogDecoderUtils;

import com.cysatec.Device;
import com.cysatec.deviceHandle.pipeline.MediaPlayerPipelineEvent;
import com.cysatec.deviceHandle.pipeline.MediaPlayerPipelineListener;
import com.cysatec.deviceHandle.pipeline.UBIAMediaPlayerPipeline;
import com.cysatec.interfaceManager.P4P_clientRelayProcessInfoCB_Interface;
import com.cysatec.interfaceManager.P4P_clientReplayProcessInfoCB_Interface_Manager;
import com.cysatec.interfaceManager.TFPlayCallBackInterface;
import com.cysatec.interfaceManager.TFPlayCallBackInterface_Manager;
import com.cysatec.widget.PlayerView;
import com.blankj.utilcode.util.LogUtils;
import com.sylato.decoder.UbiaDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class Mp4TFPlayerManager extends BasePlayerManager implements TFPlayCallBackInterface,
        P4P_clientRelayProcessInfoCB_Interface,
        MediaPlayerPipelineListener {

    /**
     * Upper bound on dataSize accepted by handleRecordGpsResponse.
     */
    private static final int IOCTRL_BUFFER_SIZE = 1472;
    /**
     * Playback mode values passed to the constructor; the mode cannot change for the life of the
     * instance.
     */
    public static final int PLAY_MODE_MP4 = 0;
    public static final int PLAY_MODE_TF = 1;
    /**
     * Minimum dataSize accepted by handleRecordGpsResponse; shorter responses are rejected before
     * any copy is made.
     */
    private static final int RECORD_GPS_RESPONSE_HEADER_SIZE = 12;
    /**
     * Every constructed manager until release; copy-on-write, so the loop in
     * handleRecordGpsResponse never throws ConcurrentModificationException while a manager is
     * being added or removed.
     */
    private static final Set<Mp4TFPlayerManager> ACTIVE_MANAGERS = new CopyOnWriteArraySet<>();

    /**
     * Static, so it is shared by all instances; openMp4Reader writes it and
     * checkIsT40CarPrivacyMode reads it.
     */
    public static String sPath;
    private final int playbackMode;
    private int mStreamIndex;
    /**
     * Per-stream first-frame flags, combined in clientVideoFirstFrameCB and cleared by
     * resetFirstFrameState on every new start or stop.
     */
    private boolean onFirstFrame0;
    private boolean onFirstFrame1;
    private boolean onFirstFrame2;
    private boolean onFirstFrame3;
    /**
     * Set once, under pipelineLock, by release; the public entry points and the locked recheck in
     * tryPendingStartVideo both test it.
     */
    private volatile boolean released;
    /**
     * One-shot guards: first-frame and duration events are posted at most once per start, and
     * completion is delivered at most once per start.
     */
    private boolean firstFrameEventPosted;
    private boolean durationEventPosted;
    private boolean completionDelivered;
    /**
     * True from openMp4Reader or startPlayer until a stop, release or failed prepare/start; while
     * true, surface and resume callbacks may rebuild the pipeline.
     */
    private boolean pendingPlaybackRequest;
    /**
     * Asks the Prepared event handler to seek to pendingLocalPositionMs, used when a local
     * pipeline is rebuilt after its surfaces were lost.
     */
    private boolean pendingLocalSeekAfterPrepare;
    private String pendingLocalPath;
    private int pendingLocalVideoCount = 1;
    /**
     * Last known local position in milliseconds, updated by progress reports and seeks, and used
     * to resume after a rebuild.
     */
    private long pendingLocalPositionMs;
    /**
     * TF start point passed to the pipeline. dispatchPlaybackProgress moves it forward, so a
     * rebuild continues near the current position rather than the original start.
     */
    private int pendingTFStartTime;
    /**
     * Base to which relative TF progress seconds are added in dispatchPlaybackProgress.
     */
    private int tfProgressBaseStartTime;
    private short pendingTFSequence;
    private int pendingTFStreamIndex;
    private int pendingTFOptionFlag;
    private int pendingTFStopPlayRecord;
    private PlaybackProgressListener playbackProgressListener;
    /**
     * Blocks progress dispatch between a seek request and the SeekComplete event, or until the
     * pipeline is closed.
     */
    private volatile boolean isSeeking;
    private volatile ThreadPlayAudio threadPlayAudio;
    private volatile UBIAMediaPlayerPipeline pipeline;
    /**
     * Guards creating and closing the pipeline; the pipeline and audio thread fields are volatile
     * so unlocked readers see the latest reference.
     */
    private final Object pipelineLock = new Object();

    /**
     * The identity hash in the tag tells apart log lines from several managers alive at once.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    public PlayerState playerState = PlayerState.STOPPED;

    private DeviceHandleInfo deviceHandleInfo;
    private final DeviceInfo deviceInfo;

    /**
     * Enters the native play mode matching playbackMode, which release later exits, then registers
     * for device callbacks and joins ACTIVE_MANAGERS.
     */
    public Mp4TFPlayerManager(Device device, int playbackMode) {
        this.device = device;
        deviceInfo = device.deviceInfo;
        deviceHandleInfo = device.deviceHandleInfo;
        this.playbackMode = playbackMode;
        LogUtils.dTag(TAG, "Mp4TFPlayerManager() ");

        if (playbackMode == PLAY_MODE_TF) {
            int enterResult = UBIAMediaPlayerPipeline.enterTFCardPlayMode();
            LogUtils.dTag(TAG, "enterTFCardPlayMode result=" + enterResult);
        } else {
            int enterResult = UBIAMediaPlayerPipeline.enterPureLocalPlayMode();
            LogUtils.dTag(TAG, "enterPureLocalPlayMode result=" + enterResult);
        }
        // If the cache directory cannot be created, this is only logged, and the path is still
        // handed to the pipeline.
        final File playbackCacheDir = new File(FileUtils.getCacheTFPlayingDownloadingDir(UbiaApplication.context));
        if (!playbackCacheDir.isDirectory() && !playbackCacheDir.mkdirs()) {
            LogUtils.eTag(TAG, "failed to create playback cache dir=" + playbackCacheDir.getAbsolutePath());
        }
        LogUtils.dTag(TAG, "Mp4TFPlayerManager() setTFDownloadPath() dir=" + playbackCacheDir.getAbsolutePath());
        UBIAMediaPlayerPipeline.setTFDownloadPath(playbackCacheDir.getAbsolutePath());

        TFPlayCallBackInterface_Manager.getInstance().addCallback(this);
        P4P_clientReplayProcessInfoCB_Interface_Manager.getInstance().addCallback(this);
        ACTIVE_MANAGERS.add(this);
    }

    /**
     * Only for T40Car devices with an .mp4 path: it reads the file's track info and reports the
     * count of valid video tracks to the listener. A failed read or a missing listener reports
     * nothing.
     */
    private void checkIsT40CarPrivacyMode() {
        if (DeviceUtil.isT40Car(deviceInfo)) {
            if (!TextUtils.isEmpty(sPath) && sPath.endsWith(".mp4")) {
                UbiaDecoder.Mp4TrackInfo mp4TrackInfo = UbiaDecoder.getMp4TrackInfo(sPath);
                if (!mp4TrackInfo.isSuccess()) {
                    return;
                }
                LogDecoderUtils.dTag(TAG, "local file valid video tracks=" + mp4TrackInfo.trackCountValidVideo);
                PlaybackProgressListener listener = playbackProgressListener;
                if (listener != null) {
                    listener.getMp4Tracks(mp4TrackInfo.trackCountValidVideo);
                }
            }
        }
    }

    /**
     * For 3-camera devices that match shouldSwap2And3View, it exchanges the view ids of the views
     * at SENSOR_INDEX_1 and SENSOR_INDEX_2 after base init.
     */
    public void initTFPlayer(List<PlayerView> views, Device device) {
        super.init(views, device);
        if (DeviceUtil.is3CameraSensor(deviceInfo) && shouldSwap2And3View()) {
            views.get(DeviceHandleManagerment.SENSOR_INDEX_1).setViewId(DeviceHandleManagerment.SENSOR_INDEX_2);
            views.get(DeviceHandleManagerment.SENSOR_INDEX_2).setViewId(DeviceHandleManagerment.SENSOR_INDEX_1);
        }
    }


    /**
     * Each arriving surface retries the pending start; nothing starts until the last view's
     * surface is valid.
     */
    @Override
    public void onSurfaceReady(PlayerView playerView, Surface surface, int viewID) {
        LogUtils.dTag(TAG, "onSurfaceReady viewId=" + viewID);
        tryPendingStartVideo("surfaceReady:" + viewID);
    }

    /**
     * True only for 3-camera devices whose productId is one of the two listed values.
     */
    private boolean shouldSwap2And3View() {
        return DeviceUtil.is3CameraSensor(deviceInfo)
                && (
                "901550".equals(deviceInfo.productId) || "901639".equals(deviceInfo.productId)
        );
    }


    /**
     * Size changes are only logged; the pipeline is neither rebuilt nor told.
     */
    @Override
    public void onSurfaceChanged(PlayerView playerView, Surface surface, int index, int width, int height, int viewId) {
        LogUtils.dTag(TAG, "onSurfaceChanged() streamId=" + viewId + ", width=" + width + ", height=" + height + " UbiaRender.setScreen()");
    }

    @Override
    public void onSurfaceDestroyed(PlayerView view, Surface surface, int viewId) {
        LogUtils.dTag(TAG, "onSurfaceDestroyed streamId=" + viewId);
        // Nothing happens unless a playback request is active. The request stays set here, so the
        // next onSurfaceReady rebuilds the pipeline, or while paused the next resume or seek. A
        // local file that had moved past 0 is seeked back after prepare.
        if (!pendingPlaybackRequest) {
            return;
        }
        // The audio thread was built on the current pipeline, so it is closed before that pipeline
        // is.
        stopPlayAudio();
        synchronized (pipelineLock) {
            closePipelineLocked();
            // playerState is left unchanged, so a PLAYING manager restarts on the next
            // onSurfaceReady, and a PAUSED one waits for resume or seek.
            isPlaying = false;
            if (playbackMode == PLAY_MODE_MP4 && pendingLocalPositionMs > 0) {
                pendingLocalSeekAfterPrepare = true;
            }
        }
    }

    /**
     * Counts views whose surface is non-null and valid; isAllSurfaceReady compares this with the
     * view count.
     */
    private int getSurfaceReadyCount() {
        int count = 0;
        for (PlayerView view : playerViews) {
            Surface surface = view.getSurface();
            if (surface != null && surface.isValid()) {
                count++;
            }
        }
        return count;
    }


    public void stopPlayerForMp4() {
        LogUtils.dTag(TAG, "stopPlayerForMp4");
        stopLocalPlayback();
    }

    /**
     * In MP4 mode this acts as a local stop and ignores playrecord. In TF mode it clears the
     * request before closing, so the locked recheck in tryPendingStartVideo cannot rebuild the
     * pipeline afterwards.
     */
    public void stopPlayerForTF(int playrecord, String callFrom) {
        LogUtils.dTag(TAG, "stopPlayerForTF callFrom=" + callFrom + " playrecord=" + playrecord + " playbackMode=" + playbackMode);
        if (playbackMode == PLAY_MODE_MP4) {
            stopLocalPlayback();
            return;
        }
        playerState = PlayerState.STOPPED;
        pendingPlaybackRequest = false;
        pendingTFStopPlayRecord = playrecord;
        deviceHandleInfo.setSeq((short) 8);
        stopPlayAudio();
        synchronized (pipelineLock) {
            closePipelineLocked();
        }
        deviceHandleInfo.setVideoOn(false);
        deviceHandleInfo.setPlaybackTF(false);
        deviceHandleInfo.setVideoPause(false);
        isPlaying = false;
        resetFirstFrameState();
    }

    /**
     * Repeat calls return at once. released is set under pipelineLock so a start already waiting
     * on the lock sees it, then callbacks are removed and the native mode entered in the
     * constructor is exited.
     */
    public void release() {
        synchronized (pipelineLock) {
            if (released) {
                return;
            }
            released = true;
            pendingPlaybackRequest = false;
            stopPlayAudio();
            closePipelineLocked();
        }
        TFPlayCallBackInterface_Manager.getInstance().removeCallback(this);
        P4P_clientReplayProcessInfoCB_Interface_Manager.getInstance().removeCallback(this);
        ACTIVE_MANAGERS.remove(this);
        if (playbackMode == PLAY_MODE_TF) {
            int res = UBIAMediaPlayerPipeline.exitTFCardPlayMode();
            LogUtils.dTag(TAG, "exitTFCardPlayMode result=" + res);
        } else {
            int res = UBIAMediaPlayerPipeline.exitPureLocalPlayMode();
            LogUtils.dTag(TAG, "exitPureLocalPlayMode result=" + res);
        }
        playerState = PlayerState.STOPPED;
        isPlaying = false;
    }


    public void setPlaybackProgressListener(PlaybackProgressListener playbackProgressListener) {
        this.playbackProgressListener = playbackProgressListener;

    }

    /**
     * Legacy progress path, used only in TF mode on devices without a data channel and only for
     * this session's sid; locktime is passed on as the cache point.
     */
    @Override
    public void clientReplayProcessInfoCB(int sid, int handleIndex, long curtime, int locktime) {
        if (playbackMode != PLAY_MODE_TF || supportsMultiDownload() || sid != deviceHandleInfo.getSid()) {
            return;
        }
        dispatchPlaybackProgress(normalizeLegacyProgressMs(curtime), locktime);
    }

    /**
     * Legacy completion path, under the same mode, data-channel and sid conditions as
     * clientReplayProcessInfoCB.
     */
    @Override
    public void clientVideoPlayEventCB(int sid, int streamIndex, int value1, int value2, int playEvent, long value4) {
        if (playbackMode != PLAY_MODE_TF || supportsMultiDownload() || sid != deviceHandleInfo.getSid()) {
            return;
        }
        // Completion is signalled by stream 0 reporting playEvent equal to 1.
        if (streamIndex == DeviceHandleManagerment.SENSOR_INDEX_0 && playEvent == 1) {
            deliverCompletion();
        }
    }

    /**
     * seek_time is in seconds and negative values become 0. For a local file, 90 gives
     * pendingLocalPositionMs 90000 and seekToTime(90); in TF mode the time goes to seekToAlert
     * inside an EventResult.
     */
    public void seekPlayer(int seek_time, short seq, int streamIndex, int optionFlag) {
        if (released) {
            return;
        }
        // A seek clears the paused state, so tryPendingStartVideo no longer returns early on
        // PAUSED.
        playerState = PlayerState.PLAYING;
        LogUtils.dTag(TAG, "seekPlayer() time = " + seek_time + " seq=" + seq + " playerState=" + playerState);
        this.mStreamIndex = streamIndex;
        deviceHandleInfo.setSeq(seq);
        deviceHandleInfo.setVideoPause(false);
        // Set before the pipeline check so no progress slips through before the seek takes effect;
        // SeekComplete or closePipelineLocked clears it.
        isSeeking = true;
        UBIAMediaPlayerPipeline activePipeline = pipeline;
        if (activePipeline == null) {
            isSeeking = false;
            // A local file kept while paused, whose pipeline closed with the surfaces, starts
            // again at the seek position.
            if (pendingPlaybackRequest && playbackMode == PLAY_MODE_MP4) {
                pendingLocalPositionMs = Math.max(0, seek_time) * 1000L;
                pendingLocalSeekAfterPrepare = pendingLocalPositionMs > 0;
                tryPendingStartVideo("seekPlayer");
                return;
            }
            LogUtils.eTag(TAG, "seekPlayer ignored because pipeline is null playbackMode=" + playbackMode);
            return;
        }
        if (playbackMode == PLAY_MODE_MP4) {
            long seekSeconds = Math.max(0, seek_time);
            pendingLocalPositionMs = seekSeconds * 1000L;
            activePipeline.seekToTime(seekSeconds);
            return;
        }
        EventResult result = new EventResult();
        result.setStTime(seek_time);
        activePipeline.seekToAlert(result);
    }

    /**
     * TF only: stores the request, closes any running pipeline, resets the one-shot flags and then
     * tries to start, which waits for surfaces if needed.
     */
    public void startPlayer(int startTime, short seq, int streamIndex, int optionFlag) {
        if (released) {
            return;
        }
        if (playbackMode != PLAY_MODE_TF) {
            LogUtils.eTag(TAG, "startPlayer ignored for local playback mode");
            return;
        }
        // startTime is logged as unsigned, so values above Integer.MAX_VALUE appear as positive
        // numbers.
        LogUtils.dTag(TAG, "startPlayer startTime=" + Integer.toUnsignedLong(startTime) + " seq=" + seq + " streamIndex=" + streamIndex + " optionFlag=" + optionFlag);
        playerState = PlayerState.PLAYING;
        pendingPlaybackRequest = true;
        pendingTFStartTime = startTime;
        // Resets the progress base so relative progress counts from this start rather than from an
        // earlier session.
        tfProgressBaseStartTime = startTime;
        pendingTFSequence = seq;
        pendingTFStreamIndex = streamIndex;
        pendingTFOptionFlag = optionFlag;
        completionDelivered = false;
        durationEventPosted = false;
        deviceHandleInfo.setSeq(seq);
        deviceHandleInfo.setVideoPause(false);
        deviceHandleInfo.setPlaybackTF(true);
        deviceHandleInfo.setPlaybackMp4(false);
        deviceHandleInfo.setVideoOn(true);
        stopPlayAudio();
        synchronized (pipelineLock) {
            closePipelineLocked();
        }
        resetFirstFrameState();
        tryPendingStartVideo("startPlayer");
    }

    /**
     * A live pipeline is resumed in place. If it was closed while paused, for example because the
     * surfaces were destroyed, it is rebuilt from the pending request. The audio mute state is
     * resynced either way.
     */
    public void resumePlayer() {
        LogUtils.dTag(TAG, "resumePlayer()");
        if (released) {
            return;
        }
        playerState = PlayerState.PLAYING;
        deviceHandleInfo.setVideoPause(false);
        UBIAMediaPlayerPipeline activePipeline = pipeline;
        if (activePipeline != null) {
            activePipeline.resume();
        } else {
            tryPendingStartVideo("resumePlayer");
        }
        syncPlaybackMute();
    }


    /**
     * Setting PAUSED makes tryPendingStartVideo skip the rebuild, so surfaces coming back during a
     * pause do not restart playback.
     */
    public void pausePlayer() {
        UBIAMediaPlayerPipeline activePipeline;
        playerState = PlayerState.PAUSED;
        deviceHandleInfo.setVideoPause(true);
        activePipeline = pipeline;
        if (activePipeline != null) {
            activePipeline.pause();
        }
    }

    @Override
    public void onMediaEvent(@NonNull MediaPlayerPipelineEvent event,
                             int extra1,
                             int extra2,
                             @Nullable Map<String, Object> userInfo) {
        LogDecoderUtils.dTag(TAG, "onMediaEvent()  event=" + event + " ext1=" + extra1 + " ext2=" + extra2 + " userInfo=" + userInfo);
        if (event == MediaPlayerPipelineEvent.MediaPlayerPipelineEventPrepared) {
            UBIAMediaPlayerPipeline activePipeline = pipeline;
            // Rounds to the nearest second: 61700 ms gives (61700+500)/1000 = 62, and 61400 ms
            // gives 61.
            if (playbackMode == PLAY_MODE_MP4 && pendingLocalSeekAfterPrepare && pendingLocalPositionMs > 0 && activePipeline != null) {
                pendingLocalSeekAfterPrepare = false;
                activePipeline.seekToTime((pendingLocalPositionMs + 500L) / 1000L);
            }
            return;
        }
        if (event == MediaPlayerPipelineEvent.MediaPlayerPipelineEventFirstFrame) {
            // extra1 carries the stream index and negative values count as stream 0; frames are
            // ignored unless playback is marked as running.
            if (isPlaying) {
                clientVideoFirstFrameCB(deviceHandleInfo.getSid(), Math.max(0, extra1), 0, 0);
            }
            return;
        }
        if (event == MediaPlayerPipelineEvent.MediaPlayerPipelineEventPlaybackProgress) {
            if (userInfo == null) {
                return;
            }
            // Legacy TF devices report progress through clientReplayProcessInfoCB, so pipeline
            // progress is dropped here to avoid double reports.
            if (playbackMode == PLAY_MODE_TF && !supportsMultiDownload()) {
                return;
            }
            long progressMs = longValue(userInfo.get("positionMs"));
            long timelineTimestampMs = longValue(userInfo.get("timelineTimestampMs"));
            // On timeline devices a positive absolute timestamp replaces the relative position.
            if (playbackMode == PLAY_MODE_TF && DeviceUtil.isTimeline(deviceInfo) && timelineTimestampMs > 0) {
                progressMs = timelineTimestampMs;
            }
            int tfCachePoint = clampedIntValue(userInfo.get("cachePositionMs"));
            int totalTime = clampedIntValue(userInfo.get("durationMs"));
            // The total duration is posted once per local open, on the first report with a
            // positive durationMs.
            if (playbackMode == PLAY_MODE_MP4 && !durationEventPosted && totalTime > 0) {
                durationEventPosted = true;
                RxBus.getDefault().post(new PlayerEventOnEventPlay(totalTime));
            }
            dispatchPlaybackProgress(progressMs, tfCachePoint);
            return;
        }
        if (event == MediaPlayerPipelineEvent.MediaPlayerPipelineEventSeekComplete) {
            isSeeking = false;
            return;
        }
        if (event == MediaPlayerPipelineEvent.MediaPlayerPipelineEventPlaybackComplete) {
            // Local files and data-channel TF complete through this event; legacy TF completes
            // through clientVideoPlayEventCB instead.
            if (playbackMode == PLAY_MODE_MP4 || supportsMultiDownload()) {
                deliverCompletion();
            }
            return;
        }
        if (event == MediaPlayerPipelineEvent.MediaPlayerPipelineEventGPSInfo) {
            if (userInfo == null) {
                return;
            }
            Object info = userInfo.get("gpsData");
            // Only a byte[] payload is forwarded; it is posted sticky, so later subscribers still
            // receive the latest GPS data.
            if (info instanceof byte[]) {
                LogUtils.dTag(TAG, "gpsData=" + info);
                byte[] gpsBytes = (byte[]) info;
                RxBus.getDefault().postSticky(new PlayerEvent_p4p_clientGPSInfoCB(deviceHandleInfo.getSid(), gpsBytes, gpsBytes.length));
            }
            return;
        }
        if (event == MediaPlayerPipelineEvent.MediaPlayerPipelineEventError) {
            LogUtils.eTag(TAG, "pipeline errorType=" + extra1 + " streamIndex=" + extra2);
        }
    }

    /**
     * Streams needed before the first-frame event: 0, 1 and 2 on 3-camera devices, 0 and 1 on
     * 2-camera devices, and 0 otherwise; stream 3 is recorded but never needed. On a 2-camera
     * device, frames for stream 1 and then stream 0 post the event on the second call.
     */
    private void clientVideoFirstFrameCB(int sid, int streamIndex, int width, int height) {
        if (firstFrameEventPosted) {
            return;
        }
        if (streamIndex == DeviceHandleManagerment.SENSOR_INDEX_0) {
            onFirstFrame0 = true;
        } else if (streamIndex == DeviceHandleManagerment.SENSOR_INDEX_1) {
            onFirstFrame1 = true;
        } else if (streamIndex == DeviceHandleManagerment.SENSOR_INDEX_2) {
            onFirstFrame2 = true;
        } else if (streamIndex == DeviceHandleManagerment.SENSOR_INDEX_3) {
            onFirstFrame3 = true;
        }
        boolean downloadOK = false;
        if (DeviceUtil.is3CameraSensor(deviceInfo)) {
            if (onFirstFrame0 && onFirstFrame1 && onFirstFrame2) {
                downloadOK = true;
            }
        } else if (DeviceUtil.is2Camera(deviceInfo)) {
            if (onFirstFrame0 && onFirstFrame1) {
                downloadOK = true;
            }
        } else {
            if (onFirstFrame0) {
                downloadOK = true;
            }
        }
        if (downloadOK) {
            firstFrameEventPosted = true;
            RxBus.getDefault().post(new PlayerEventOnFirstFrame());
        }
    }

    /**
     * The thread starts with the current mute flag and is stored before start, so stopPlayAudio
     * can always find it.
     */
    private void startPlayAudio(@NonNull UBIAMediaPlayerPipeline activePipeline) {
        ThreadPlayAudio audioThread = new ThreadPlayAudio(activePipeline, deviceHandleInfo);
        audioThread.setMuted(deviceHandleInfo.isPlaybackAudioMute());
        threadPlayAudio = audioThread;
        audioThread.start();
    }

    /**
     * The field is cleared before close, so syncPlaybackMute and later stops no longer reach the
     * closing thread.
     */
    private void stopPlayAudio() {
        ThreadPlayAudio audioThread = threadPlayAudio;
        threadPlayAudio = null;
        if (audioThread != null) {
            audioThread.close();
        }
    }

    private void syncPlaybackMute() {
        ThreadPlayAudio audioThread = threadPlayAudio;
        if (audioThread != null) {
            audioThread.setMuted(deviceHandleInfo.isPlaybackAudioMute());
        }
    }

    /**
     * Starts the stored playback request once every PlayerView has a valid surface, unless the
     * player is paused. The checks are repeated inside pipelineLock because release or a stop may
     * run between the unlocked check and taking the lock.
     */
    private void tryPendingStartVideo(String callFrom) {
        // PAUSED is tested only here, outside the lock; the locked recheck covers release and
        // stop.
        if (released || !pendingPlaybackRequest || playerState == PlayerState.PAUSED) {
            return;
        }
        if (!isAllSurfaceReady()) {
            LogUtils.dTag(TAG, "tryPendingStartVideo()  拦截，surface 未ready 等待 surface 进入ready状态" + " callFrom=" + callFrom + " readyCount=" + getSurfaceReadyCount() + "/" + playerViews.size());
            return;
        }
        LogUtils.dTag(TAG, "tryPendingStartVideo()  放行，surface 所有 surface 已 ready" + " callFrom=" + callFrom + " readyCount=" + getSurfaceReadyCount() + "/" + playerViews.size());
        synchronized (pipelineLock) {
            if (released || !pendingPlaybackRequest) {
                return;
            }
            if (!isAllSurfaceReady()) {
                return;
            }
            // A running pipeline is kept and only marked as playing, so repeated surface callbacks
            // do not restart it.
            UBIAMediaPlayerPipeline currentPipeline = pipeline;
            if (currentPipeline != null && currentPipeline.isRunning()) {
                isPlaying = true;
                return;
            }

            stopPlayAudio();
            closePipelineLocked();
            // A snapshot of the views is passed, so later changes to playerViews do not alter the
            // list the pipeline renders to.
            List<PlayerView> renderViews = new ArrayList<>(playerViews);
            UBIAMediaPlayerPipeline newPipeline;
            if (playbackMode == PLAY_MODE_TF) {
                // pendingTFStartTime already includes progress, so a start at 1000 with 30 s
                // played rebuilds at 1030, and relative progress then counts from 1030.
                tfProgressBaseStartTime = pendingTFStartTime;
                EventResult eventResult = new EventResult();
                eventResult.setStTime(pendingTFStartTime);
                LogUtils.eTag(TAG, "tryPendingStartVideo()  sid=" + deviceHandleInfo.getSid() + " startTime=" + Integer.toUnsignedLong(pendingTFStartTime) + " seq=" + pendingTFSequence + " streamIndex=" + pendingTFStreamIndex + " optionFlag=" + pendingTFOptionFlag + " supportsMultiDownload=" + supportsMultiDownload() + " timeline=" + DeviceUtil.isTimeline(deviceInfo) + " renderCount=" + renderViews.size());
                newPipeline = UBIAMediaPlayerPipeline.tfPlaybackPipelineWithDevice(device, eventResult, renderViews);
            } else {
                // If the local file is gone, the request is dropped instead of building a
                // pipeline.
                if (TextUtils.isEmpty(pendingLocalPath) || !new File(pendingLocalPath).isFile()) {
                    pendingPlaybackRequest = false;
                    playerState = PlayerState.STOPPED;
                    return;
                }
                newPipeline = UBIAMediaPlayerPipeline.localPlaybackPipelineWithFilePath(pendingLocalPath, pendingLocalVideoCount, device, renderViews);
            }
            // The listener and the pipeline field are set before prepare because the Prepared
            // handler reads the pipeline field to perform the pending seek.
            newPipeline.setListener(this);
            pipeline = newPipeline;
            LogUtils.dTag(TAG, "tryPendingStartVideo() begin pipeline.prepare() pipeline.start() renderCount=" + renderViews.size() + " isConnectSuccess=" + deviceHandleInfo.isConnectSuccess());
            boolean prepared = newPipeline.prepare();
            // start is called only when prepare succeeded.
            boolean started = prepared && newPipeline.start();
            if (prepared && started) {
                isPlaying = true;
                startPlayAudio(newPipeline);
                return;
            }
            LogUtils.eTag(TAG, "tryPendingStartVideo() pipeline prepare/start failed prepareResult=" + prepared + " startResult=" + started);
            // Clearing the request stops later surface or resume callbacks from retrying a failed
            // start.
            pendingPlaybackRequest = false;
            newPipeline.setListener(null);
            newPipeline.close();
            if (pipeline == newPipeline) {
                pipeline = null;
            }
            playerState = PlayerState.STOPPED;
            deviceHandleInfo.setVideoOn(false);
            deviceHandleInfo.setAudioOn(false);
            isPlaying = false;
        }
    }

    /**
     * Needs a non-empty path that names an existing file. videoCount is raised to at least 1, and
     * the position starts at 0 with no pending seek.
     */
    public void openMp4Reader(String path, int videoCount) {
        if (released || TextUtils.isEmpty(path)) {
            LogUtils.eTag(TAG, "openMp4Reader invalid path or released");
            return;
        }
        if (!new File(path).isFile()) {
            LogUtils.eTag(TAG, "openMp4Reader file does not exist path=" + path);
            return;
        }
        sPath = path;
        checkIsT40CarPrivacyMode();
        playerState = PlayerState.PLAYING;
        pendingPlaybackRequest = true;
        pendingLocalPath = path;
        pendingLocalVideoCount = Math.max(1, videoCount);
        pendingLocalPositionMs = 0;
        pendingLocalSeekAfterPrepare = false;
        completionDelivered = false;
        durationEventPosted = false;
        deviceHandleInfo.setVideoPause(false);
        deviceHandleInfo.setPlaybackMp4(true);
        deviceHandleInfo.setPlaybackTF(false);
        deviceHandleInfo.setVideoOn(true);
        deviceHandleInfo.setSeq((short) -1);
        stopPlayAudio();
        synchronized (pipelineLock) {
            closePipelineLocked();
        }
        resetFirstFrameState();
        tryPendingStartVideo("openMp4Reader");
    }

    /**
     * Non-numeric or null values become 0.
     */
    private static long longValue(@Nullable Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    /**
     * Absent or non-positive values give 0, and values above int range give Integer.MAX_VALUE; for
     * example, 3000000000 gives 2147483647.
     */
    private static int clampedIntValue(@Nullable Object value) {
        long longValue = longValue(value);
        if (longValue <= 0) {
            return 0;
        }
        if (longValue > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return (int) longValue;
    }

    /**
     * Clears the request and pending seek before closing, so no callback rebuilds the local
     * pipeline afterwards.
     */
    private void stopLocalPlayback() {
        playerState = PlayerState.STOPPED;
        pendingPlaybackRequest = false;
        pendingLocalSeekAfterPrepare = false;
        stopPlayAudio();
        synchronized (pipelineLock) {
            closePipelineLocked();
        }
        deviceHandleInfo.setPlaybackTF(false);
        deviceHandleInfo.setPlaybackMp4(false);
        deviceHandleInfo.setVideoPause(false);
        deviceHandleInfo.setVideoOn(false);
        isPlaying = false;
        resetFirstFrameState();
    }

    /**
     * Callers hold pipelineLock. The listener is detached before close so events from the closing
     * pipeline no longer reach this manager.
     */
    private void closePipelineLocked() {
        UBIAMediaPlayerPipeline oldPipeline = pipeline;
        pipeline = null;
        isSeeking = false;
        if (oldPipeline != null) {
            oldPipeline.setListener(null);
            oldPipeline.close();
        }
    }

    /**
     * Called on each new start or stop, so the first-frame event can be posted again for the next
     * session.
     */
    private void resetFirstFrameState() {
        onFirstFrame0 = false;
        onFirstFrame1 = false;
        onFirstFrame2 = false;
        onFirstFrame3 = false;
        firstFrameEventPosted = false;
    }

    /**
     * Drops progress unless PLAYING and not seeking. Local mode records the position in ms. For TF
     * on non-timeline devices, values below 1e12 ms are relative: a base of 1000 and 45500 ms give
     * 1045. Otherwise the value is absolute ms converted to seconds.
     */
    private void dispatchPlaybackProgress(long progressMs, int tfCachePoint) {
        if (playerState == PlayerState.PLAYING && !isSeeking) {
            // Resyncing the mute flag on every report lets a mute change made elsewhere take
            // effect without an explicit call.
            syncPlaybackMute();
            if (playbackMode == PLAY_MODE_MP4) {
                pendingLocalPositionMs = Math.max(0, progressMs);
            } else if (progressMs > 0) {
                long progressSeconds = progressMs / 1000L;
                if (!DeviceUtil.isTimeline(deviceInfo) && progressMs < 1000000000000L) {
                    pendingTFStartTime = tfProgressBaseStartTime + (int) progressSeconds;
                } else {
                    pendingTFStartTime = (int) progressSeconds;
                }
            }
            PlaybackProgressListener listener = playbackProgressListener;
            if (listener != null) {
                listener.onProgress(progressMs, Math.max(0, tfCachePoint));
            }
        } else {
            LogUtils.dTag(TAG, "dispatchPlaybackProgress() 拦截 playerState=" + playerState + " isSeeking=" + isSeeking);
        }
    }

    /**
     * A 10-digit value is treated as seconds and scaled to milliseconds, so 1234567890 becomes
     * 1234567890000; any other length passes through unchanged.
     */
    private long normalizeLegacyProgressMs(long curtime) {
        if (String.valueOf(curtime).length() == 10) {
            return curtime * 1000L;
        }
        return curtime;
    }

    /**
     * Runs at most once per start. On legacy TF the source is stopped while the last frame stays
     * on screen; then state, audio and listener are updated.
     */
    private void deliverCompletion() {
        if (completionDelivered) {
            return;
        }
        completionDelivered = true;
        if (playbackMode == PLAY_MODE_TF && !supportsMultiDownload()) {
            synchronized (pipelineLock) {
                UBIAMediaPlayerPipeline activePipeline = pipeline;
                if (activePipeline != null) {
                    activePipeline.stopSourceKeepingLastFrame();
                }
            }
        }
        playerState = PlayerState.STOPPED;
        isPlaying = false;
        stopPlayAudio();
        PlaybackProgressListener listener = playbackProgressListener;
        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * Chooses between the pipeline and the legacy callbacks as the source of progress and
     * completion.
     */
    private boolean supportsMultiDownload() {
        return deviceInfo != null && deviceInfo.isSupportDataChannel;
    }

    /**
     * False when there are no views, so a manager without views never starts.
     */
    private boolean isAllSurfaceReady() {
        return playerViews != null && !playerViews.isEmpty() && getSurfaceReadyCount() == playerViews.size();
    }

    public void removeTFPlaybackProgressListener() {
        playbackProgressListener = null;
    }

    /**
     * getMp4Tracks comes from checkIsT40CarPrivacyMode, onProgress receives the position in ms and
     * the cache point, and onComplete comes from deliverCompletion.
     */
    public interface PlaybackProgressListener {
        void getMp4Tracks(int totalValidVideoTrack);

        void onComplete();

        void onProgress(long curr, int seek);
    }

    /**
     * Rejects a null buffer, or a dataSize below the header size, beyond the buffer or above the
     * ioctrl limit. A shorter prefix is copied; for example, a 1472-byte buffer with dataSize 200
     * gives a 200-byte payload. The payload is then offered to each active manager until one
     * accepts it.
     */
    public static boolean handleRecordGpsResponse(int sid, int handleIndex, byte[] buffer, int dataSize) {
        if (buffer == null || dataSize < RECORD_GPS_RESPONSE_HEADER_SIZE || dataSize > buffer.length || dataSize > IOCTRL_BUFFER_SIZE) {
            return false;
        }
        byte[] payload = dataSize == buffer.length ? buffer : Arrays.copyOf(buffer, dataSize);
        for (Mp4TFPlayerManager manager : ACTIVE_MANAGERS) {
            if (manager.submitGpsInfoData(sid, handleIndex, payload)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts only in TF mode, before release, with a matching sid and a live pipeline; the lock
     * keeps the pipeline from closing while data is submitted.
     */
    private boolean submitGpsInfoData(int sid, int handleIndex, byte[] buffer) {
        synchronized (pipelineLock) {
            if (released || playbackMode != PLAY_MODE_TF || deviceHandleInfo == null || sid != deviceHandleInfo.getSid() || pipeline == null) {
                return false;
            }
            return pipeline.submitGpsInfoData(buffer);
        }
    }
}
