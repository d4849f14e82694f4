package com.cysatec.deviceHandle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sylato.UbiaApplication;
import cn.sylato.mv.data.busevent.PlayerEventOnFirstFrame;
import cn.sylato.mv.data.busevent.PlayerEventUpdateRecordingView;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.util.FileUtils;
import cn.sylato.util.UbiaUtil;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.cysatec.Device;
import com.cysatec.deviceHandle.pipeline.MediaPlayerPipelineEvent;
import com.cysatec.deviceHandle.pipeline.MediaPlayerPipelineListener;
import com.cysatec.deviceHandle.pipeline.UBIAMediaPlayerPipeline;
import com.cysatec.widget.PlayerView;
import com.sylato.p4p.UBICAPIs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

/**
 * Live video of one device on its player views: asks the camera for a stream and plays it through
 * a live pipeline once the views have surfaces; live sound, talk (both ways at once, or one way
 * with the camera's sound held off), recording and pictures.
 */
public class LivePlayerManager extends BasePlayerManager implements MediaPlayerPipelineListener {
    /** True while the pet guard page shows its video full screen. */
    public static boolean sIsPetGuardFullScreen;

    /** Hears the size of the video shown, for the debug overlay. */
    public interface LiveDebugInfoListener {
        void onVideoSizeChanged(int width, int height);
    }

    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private final Object pipelineLock = new Object();
    private volatile UBIAMediaPlayerPipeline pipeline;
    private volatile ThreadPlayAudio threadPlayAudio;
    private ThreadSendAudio threadSendAudio;
    private LiveDebugInfoListener liveDebugInfoListener;
    private boolean pendingStart;
    private boolean apModeLive;
    private boolean liveMuteBeforeSimplexTalk;
    private int streamIndex;
    private int autoActualStreamIndex = -1;
    private String recordFilePath;
    private long recordStartTime;
    private long recordingTime;
    /** Each view's last frame, kept when its pipeline closes. */
    private final Map<Integer, Bitmap> lastFrames = new java.util.concurrent.ConcurrentHashMap<>();

    public LivePlayerManager(Device device) {
        this.device = device;
    }

    public void initLivePlayer(java.util.List<PlayerView> views, Device device) {
        super.init(views, device);
    }

    /** On the camera's own access point the stream is played as it arrives, without buffering. */
    public void initAvPlayerIfAPModeInLivePage() {
        apModeLive = UbiaUtil.isAPMode(UbiaApplication.context);
    }

    public UBIAMediaPlayerPipeline getPipeline() {
        return pipeline;
    }

    public void setLiveDebugInfoListener(LiveDebugInfoListener listener) {
        this.liveDebugInfoListener = listener;
    }

    /** Asks the camera for this stream with its audio; from names the caller for the log. */
    public void startVideo(int streamIndex, String from) {
        DeviceHandleInfo handle = device.deviceHandleInfo;
        this.streamIndex = streamIndex;
        handle.setStreamIndex(streamIndex);
        handle.setVideoOn(true);
        int result = UBICAPIs.p4p_client_startvideo(handle.getUid(), handle.getSid(), 0, streamIndex, handle.isAudioOn() ? 1 : 0);
        LogUtils.dTag(TAG, "startVideo() from=" + from + " uid=" + handle.getUid() + " sid=" + handle.getSid() + " streamIndex=" + streamIndex + " result=" + result);
        synchronized (pipelineLock) {
            pendingStart = true;
        }
        tryPendingStart();
    }

    public void stopVideo(String from) {
        DeviceHandleInfo handle = device.deviceHandleInfo;
        int result = UBICAPIs.p4p_client_stopvideo(handle.getUid(), handle.getSid(), 0, streamIndex, handle.isAudioOn() ? 1 : 0);
        LogUtils.dTag(TAG, "stopVideo() from=" + from + " uid=" + handle.getUid() + " sid=" + handle.getSid() + " result=" + result);
        handle.setVideoOn(false);
        stopPlayAudio();
        synchronized (pipelineLock) {
            pendingStart = false;
            closePipelineLocked();
        }
    }

    /** Starts the pipeline once video was asked for and some view has a surface. */
    private void tryPendingStart() {
        synchronized (pipelineLock) {
            if (!pendingStart || pipeline != null || !hasSurface()) {
                return;
            }
            UBIAMediaPlayerPipeline newPipeline = UBIAMediaPlayerPipeline.livePipelineWithDevice(device, new ArrayList<>(playerViews));
            newPipeline.setApModelLive(apModeLive);
            newPipeline.setListener(this);
            if (newPipeline.prepare() && newPipeline.start()) {
                pipeline = newPipeline;
                isPlaying = true;
                startPlayAudio(newPipeline);
            } else {
                LogUtils.eTag(TAG, "live pipeline did not start uid=" + device.getUid());
                closePipeline(newPipeline);
            }
        }
    }

    private void closePipelineLocked() {
        UBIAMediaPlayerPipeline oldPipeline = pipeline;
        for (PlayerView view : playerViews) {
            Bitmap frame = oldPipeline != null ? oldPipeline.snapshotAtIndex(view.getViewId()) : null;
            if (frame != null) {
                lastFrames.put(view.getViewId(), frame);
            }
        }
        pipeline = null;
        isPlaying = false;
        closePipeline(oldPipeline);
    }

    private void startPlayAudio(@NonNull UBIAMediaPlayerPipeline activePipeline) {
        ThreadPlayAudio audioThread = new ThreadPlayAudio(activePipeline, device.deviceHandleInfo);
        audioThread.setMuted(device.deviceHandleInfo.isLiveAudioMute());
        threadPlayAudio = audioThread;
        audioThread.start();
    }

    private void stopPlayAudio() {
        ThreadPlayAudio audioThread = threadPlayAudio;
        threadPlayAudio = null;
        if (audioThread != null) {
            audioThread.close();
        }
    }

    @Override
    public void onSurfaceReady(PlayerView playerView, Surface surface, int viewId) {
        tryPendingStart();
    }

    @Override
    public void onSurfaceChanged(PlayerView playerView, Surface surface, int index, int width, int height, int viewId) {
    }

    /** The pipeline stops; while video is asked for it starts again on the views that keep a surface, else on the next surface. */
    @Override
    public void onSurfaceDestroyed(PlayerView playerView, Surface surface, int viewId) {
        stopPlayAudio();
        synchronized (pipelineLock) {
            closePipelineLocked();
        }
        // Posted: the view clears its surface only after this call, so the other views' surfaces
        // decide whether the pipeline starts again.
        ThreadUtils.runOnUiThreadDelayed(this::tryPendingStart, 0);
    }

    @Override
    public void onMediaEvent(@NonNull MediaPlayerPipelineEvent event, int extra1, int extra2, @Nullable Map<String, Object> userInfo) {
        if (event == MediaPlayerPipelineEvent.MediaPlayerPipelineEventFirstFrame) {
            device.setIsOnFirstFrame(true);
            PlayerEventOnFirstFrame firstFrame = new PlayerEventOnFirstFrame();
            firstFrame.uid = device.getUid();
            RxBus.getDefault().post(firstFrame);
        } else if (event == MediaPlayerPipelineEvent.MediaPlayerPipelineEventVideoSizeChanged && liveDebugInfoListener != null) {
            liveDebugInfoListener.onVideoSizeChanged(extra1, extra2);
        } else if (event == MediaPlayerPipelineEvent.MediaPlayerPipelineEventRecordTimeUpdate) {
            RxBus.getDefault().post(new PlayerEventUpdateRecordingView(extra1));
        }
    }

    public boolean isAudioMute() {
        return device.deviceHandleInfo.isLiveAudioMute();
    }

    public void openVoice() {
        setLiveMute(false);
    }

    public void closeVoice() {
        setLiveMute(true);
    }

    private void setLiveMute(boolean mute) {
        device.setLiveAudioMute(mute);
        ThreadPlayAudio audioThread = threadPlayAudio;
        if (audioThread != null) {
            audioThread.setMuted(mute);
        }
    }

    /** Talk with the camera's sound on (both ways at once). */
    public void startTalk(Activity activity) {
        if (threadSendAudio != null) {
            return;
        }
        device.deviceHandleInfo.setTalkOn(true);
        ThreadSendAudio sender = new ThreadSendAudio(activity, device.getUid().getBytes(StandardCharsets.UTF_8));
        sender.setDeviceHandleInfo(device.deviceHandleInfo);
        sender.setDeviceInfo(device.deviceInfo);
        threadSendAudio = sender;
        sender.start();
    }

    public void stopTalk() {
        device.deviceHandleInfo.setTalkOn(false);
        ThreadSendAudio sender = threadSendAudio;
        threadSendAudio = null;
        if (sender != null) {
            sender.stopThread();
        }
    }

    /** Talk one way: the camera's sound is held off until the talk ends. */
    public void startTalkSimplex(Activity activity) {
        liveMuteBeforeSimplexTalk = isAudioMute();
        setLiveMute(true);
        startTalk(activity);
    }

    public void stopTalkSimplex() {
        stopTalk();
        setLiveMute(liveMuteBeforeSimplexTalk);
    }

    /** Without a pipeline (video stopped) the picture is the view's last frame, as the player keeps it. */
    public Bitmap snapshotAtIndex(int streamIndex) {
        UBIAMediaPlayerPipeline activePipeline = pipeline;
        return activePipeline != null ? activePipeline.snapshotAtIndex(streamIndex) : lastFrames.get(streamIndex);
    }

    public Bitmap decodeIFrameFileAtPath(String filePath) {
        UBIAMediaPlayerPipeline activePipeline = pipeline;
        return activePipeline != null ? activePipeline.decodeIFrameFileAtPath(filePath) : null;
    }

    /** Records the stream shown to a video in the album's cache folder. */
    public void startRecord() {
        UBIAMediaPlayerPipeline activePipeline = pipeline;
        if (activePipeline == null) {
            return;
        }
        recordFilePath = FileUtils.getCacheDownloadDCIMDir(UbiaApplication.context)
                + FileUtils.getFileNameByType("VIDEORECORD", null, device.deviceInfo.gnss, device.getUid(), "live", device.deviceInfo.nickName);
        if (activePipeline.startRecordingToPath(recordFilePath, streamIndex)) {
            recordStartTime = System.currentTimeMillis();
            recordingTime = 0;
        }
    }

    public void stopRecord() {
        UBIAMediaPlayerPipeline activePipeline = pipeline;
        if (activePipeline != null && activePipeline.stopRecording()) {
            recordingTime = System.currentTimeMillis() - recordStartTime;
        }
    }

    public boolean isVideoRecording() {
        UBIAMediaPlayerPipeline activePipeline = pipeline;
        return activePipeline != null && activePipeline.isRecording();
    }

    /** Length of the last recording in milliseconds (so far, while it runs). */
    public long getRecordingTime() {
        return isVideoRecording() ? System.currentTimeMillis() - recordStartTime : recordingTime;
    }

    public String getRecordFilePath() {
        return recordFilePath;
    }

    /** The stream the camera sends while the quality is automatic; -1 until known. */
    public int getAutoActualStreamIndex() {
        return autoActualStreamIndex;
    }

    public void updateAutoActualStreamIndex(int streamIndex) {
        autoActualStreamIndex = streamIndex;
        UBIAMediaPlayerPipeline activePipeline = pipeline;
        if (activePipeline != null) {
            activePipeline.updateAutoLiveStreamIndex(streamIndex);
        }
    }

    public void switchVideoStreamIndex(int streamIndex) {
        this.streamIndex = streamIndex;
        device.deviceHandleInfo.setStreamIndex(streamIndex);
        UBIAMediaPlayerPipeline activePipeline = pipeline;
        if (activePipeline != null) {
            activePipeline.switchVideoStreamIndex(streamIndex);
        }
    }
}
