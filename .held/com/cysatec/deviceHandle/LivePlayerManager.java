package com.cysatec.deviceHandle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sylato.UbiaApplication;
import cn.sylato.mv.data.busevent.PlayerEventOnFirstFrame;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.util.UbiaUtil;

import com.blankj.utilcode.util.LogUtils;
import com.cysatec.Device;
import com.cysatec.deviceHandle.pipeline.MediaPlayerPipelineEvent;
import com.cysatec.deviceHandle.pipeline.MediaPlayerPipelineListener;
import com.cysatec.deviceHandle.pipeline.UBIAMediaPlayerPipeline;
import com.cysatec.widget.PlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Live view of one camera: a live UBIAMediaPlayerPipeline that renders into the page's views,
 * started once every view has a surface, plus recording, snapshots, sound and talk.
 */
public class LivePlayerManager extends BasePlayerManager implements MediaPlayerPipelineListener {
    /** Whether the pet-guard page shows the live view full screen. */
    public static boolean sIsPetGuardFullScreen;

    /** Told the decoded video size when it changes. */
    public interface LiveDebugInfoListener {
        void onVideoSizeChanged(int width, int height);
    }

    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private final Object pipelineLock = new Object();
    private UBIAMediaPlayerPipeline pipeline;
    private boolean pendingStart;
    private boolean apModeLive;
    private int autoActualStreamIndex = -1;
    private LiveDebugInfoListener liveDebugInfoListener;
    private String recordFilePath;
    private long recordStartMs;

    public LivePlayerManager(Device device) {
        this.device = device;
    }

    public void initLivePlayer(List<PlayerView> views, Device device) {
        super.init(views, device);
    }

    /** In AP mode (phone on the camera's own Wi-Fi) the live pipeline reads the camera directly. */
    public void initAvPlayerIfAPModeInLivePage() {
        apModeLive = UbiaUtil.isAPMode(UbiaApplication.context);
    }

    public void setLiveDebugInfoListener(LiveDebugInfoListener listener) {
        this.liveDebugInfoListener = listener;
    }

    /** Asks for the stream; playback starts as soon as every view has its surface. */
    public void startVideo(int streamIndex, String callFrom) {
        LogUtils.dTag(TAG, "startVideo() streamIndex=" + streamIndex + " callFrom=" + callFrom);
        device.deviceHandleInfo.setStreamIndex(streamIndex);
        device.deviceHandleInfo.setVideoOn(true);
        synchronized (pipelineLock) {
            pendingStart = true;
        }
        tryStart(callFrom);
    }

    public void stopVideo(String callFrom) {
        LogUtils.dTag(TAG, "stopVideo() callFrom=" + callFrom);
        synchronized (pipelineLock) {
            pendingStart = false;
            closePipelineLocked();
        }
        stopRecord();
        isPlaying = false;
    }

    private void tryStart(String callFrom) {
        synchronized (pipelineLock) {
            if (!pendingStart || playerViews.isEmpty() || readySurfaceCount() < playerViews.size()) {
                return;
            }
            if (pipeline != null && pipeline.isRunning()) {
                isPlaying = true;
                return;
            }
            closePipelineLocked();
            UBIAMediaPlayerPipeline newPipeline = UBIAMediaPlayerPipeline.livePipelineWithDevice(device, new ArrayList<>(playerViews));
            newPipeline.setApModelLive(apModeLive);
            newPipeline.setListener(this);
            pipeline = newPipeline;
            boolean started = newPipeline.prepare() && newPipeline.start();
            LogUtils.dTag(TAG, "tryStart() started=" + started + " callFrom=" + callFrom);
            if (!started) {
                pendingStart = false;
                closePipelineLocked();
            }
            isPlaying = started;
        }
    }

    private void closePipelineLocked() {
        if (pipeline != null) {
            pipeline.setListener(null);
            pipeline.close();
            pipeline = null;
        }
    }

    public UBIAMediaPlayerPipeline getPipeline() {
        return pipeline;
    }

    public Bitmap snapshotAtIndex(int viewId) {
        UBIAMediaPlayerPipeline current = pipeline;
        return current == null ? null : current.snapshotAtIndex(viewId);
    }

    public Bitmap decodeIFrameFileAtPath(String filePath) {
        UBIAMediaPlayerPipeline current = pipeline;
        return current == null ? null : current.decodeIFrameFileAtPath(filePath);
    }

    public void switchVideoStreamIndex(int streamIndex) {
        device.deviceHandleInfo.setStreamIndex(streamIndex);
        UBIAMediaPlayerPipeline current = pipeline;
        if (current != null) {
            current.switchVideoStreamIndex(streamIndex);
        }
    }

    /** The stream the camera actually sends in automatic quality, or -1 before it is known. */
    public int getAutoActualStreamIndex() {
        return autoActualStreamIndex;
    }

    public void updateAutoActualStreamIndex(int streamIndex) {
        autoActualStreamIndex = streamIndex;
        UBIAMediaPlayerPipeline current = pipeline;
        if (current != null) {
            current.updateAutoLiveStreamIndex(streamIndex);
        }
    }

    /** Records the main stream to an MP4 in the app's record folder. */
    public void startRecord() {
        UBIAMediaPlayerPipeline current = pipeline;
        if (current == null || current.isRecording()) {
            return;
        }
        File dir = new File(UbiaApplication.context.getExternalFilesDir(null), "record");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            LogUtils.eTag(TAG, "startRecord() cannot create " + dir);
            return;
        }
        String path = new File(dir, device.getUid() + "_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        if (current.startRecordingToPath(path, DeviceHandleManagerment.SENSOR_INDEX_0)) {
            recordFilePath = path;
            recordStartMs = System.currentTimeMillis();
        }
    }

    public void stopRecord() {
        UBIAMediaPlayerPipeline current = pipeline;
        if (current != null && current.isRecording()) {
            current.stopRecording();
        }
        recordStartMs = 0;
    }

    public boolean isVideoRecording() {
        UBIAMediaPlayerPipeline current = pipeline;
        return current != null && current.isRecording();
    }

    public String getRecordFilePath() {
        return recordFilePath;
    }

    /** Milliseconds since the recording started, 0 when none runs. */
    public long getRecordingTime() {
        return recordStartMs == 0 ? 0 : System.currentTimeMillis() - recordStartMs;
    }

    public void openVoice() {
        device.setLiveAudioMute(false);
    }

    public void closeVoice() {
        device.setLiveAudioMute(true);
    }

    public boolean isAudioMute() {
        return device.isLiveAudioMute();
    }

    /** Full-duplex talk: the phone's microphone goes to the camera while live sound keeps playing. */
    public void startTalk(Activity activity) {
        device.deviceHandleInfo.setTalkOn(true);
    }

    public void stopTalk() {
        device.deviceHandleInfo.setTalkOn(false);
    }

    /** Half-duplex talk: live sound is muted while the phone talks, and restored after. */
    public void startTalkSimplex(Activity activity) {
        device.setLiveAudioMute(true);
        device.deviceHandleInfo.setTalkOn(true);
    }

    public void stopTalkSimplex() {
        device.deviceHandleInfo.setTalkOn(false);
        device.setLiveAudioMute(false);
    }

    @Override
    public void onSurfaceReady(PlayerView playerView, Surface surface, int viewId) {
        tryStart("surfaceReady:" + viewId);
    }

    @Override
    public void onSurfaceChanged(PlayerView playerView, Surface surface, int index, int width, int height, int viewId) {
    }

    /** Losing a surface stops the pipeline; the request stays, so the next surface starts it again. */
    @Override
    public void onSurfaceDestroyed(PlayerView playerView, Surface surface, int viewId) {
        synchronized (pipelineLock) {
            closePipelineLocked();
        }
        isPlaying = false;
    }

    @Override
    public void onMediaEvent(@NonNull MediaPlayerPipelineEvent event, int extra1, int extra2, @Nullable Map<String, Object> userInfo) {
        if (event == MediaPlayerPipelineEvent.MediaPlayerPipelineEventFirstFrame) {
            if (!device.isOnFirstFrame()) {
                device.setIsOnFirstFrame(true);
                RxBus.getDefault().post(new PlayerEventOnFirstFrame());
            }
        } else if (event == MediaPlayerPipelineEvent.MediaPlayerPipelineEventVideoSizeChanged) {
            LiveDebugInfoListener listener = liveDebugInfoListener;
            if (listener != null) {
                listener.onVideoSizeChanged(extra1, extra2);
            }
        } else if (event == MediaPlayerPipelineEvent.MediaPlayerPipelineEventError) {
            LogUtils.eTag(TAG, "onMediaEvent() error=" + extra1 + " stream=" + extra2);
        }
    }
}
