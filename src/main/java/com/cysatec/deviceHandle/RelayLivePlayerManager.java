/*
 * Plays live video of several devices at once. startVideo asks each allowed device for its stream
 * and marks video as wanted; the one multi-live pipeline is built once some view also has a valid
 * surface, whichever of startVideo or onSurfaceReady comes last. An optional set of uids narrows
 * which devices are shown, and one audio thread plays the active device's sound. pipelineLock
 * guards pendingStart and the building and closing of the pipeline, so a start racing a surface
 * event cannot build two. stopVideo and a lost surface both close the pipeline, but only stopVideo
 * clears the wish for video.
 */
package com.cysatec.deviceHandle;

import android.graphics.Bitmap;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.LogUtils;
import com.cysatec.Device;
import com.cysatec.deviceHandle.pipeline.MediaPlayerPipelineEvent;
import com.cysatec.deviceHandle.pipeline.MediaPlayerPipelineListener;
import com.cysatec.deviceHandle.pipeline.UBIAMediaPlayerPipeline;
import com.cysatec.widget.PlayerView;
import com.sylato.p4p.UBICAPIs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Live video of the cameras behind a relay router, one view each (view i shows device i), through
 * one multi-live pipeline; the sound is that of the active device.
 */
public class RelayLivePlayerManager extends BasePlayerManager implements MediaPlayerPipelineListener {
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private final Object pipelineLock = new Object();
    private List<Device> devices;
    /**
     * Device whose sound plays and whose mute flag openVoice and closeVoice change; it is also the
     * device handed to the base class in init.
     */
    private Device activeDevice;
    /** Devices whose video may be shown; null while every device may. */
    private Set<String> previewDeviceUids;
    private volatile UBIAMediaPlayerPipeline pipeline;
    private volatile ThreadPlayAudio threadPlayAudio;
    /**
     * Set by startVideo and cleared by stopVideo, always under pipelineLock; tells tryPendingStart
     * that video is wanted.
     */
    private boolean pendingStart;
    /**
     * Stream last asked for, reused by stopVideo to name the stream it stops.
     */
    private int streamIndex;

    public RelayLivePlayerManager(List<Device> devices) {
        this.devices = devices;
    }

    public void initRelayLivePlayer(List<PlayerView> views, List<Device> devices, Device activeDevice) {
        this.devices = devices;
        this.activeDevice = activeDevice;
        super.init(views, activeDevice);
    }

    public void setPreviewDeviceUids(Set<String> uids) {
        this.previewDeviceUids = uids;
    }

    /**
     * A null set lets every device through, while an empty set lets none through.
     */
    private boolean mayShow(Device device) {
        return previewDeviceUids == null || previewDeviceUids.contains(device.getUid());
    }

    /** The id of the view that shows this device, -1 when none does. */
    public int getViewIdForDevice(String uid) {
        // View i pairs with device i, so the loop ends at the shorter list: with three devices and
        // two views, the third device yields -1.
        for (int i = 0; i < devices.size() && i < playerViews.size(); i++) {
            if (devices.get(i).getUid() != null && devices.get(i).getUid().equals(uid)) {
                return playerViews.get(i).getViewId();
            }
        }
        return -1;
    }

    /**
     * Moves the sound to another device: the pipeline and a running audio thread both switch, and
     * the thread takes the new device's own mute flag, so the mute state follows the device.
     */
    public void updateActiveAudioDevice(Device device) {
        activeDevice = device;
        UBIAMediaPlayerPipeline activePipeline = pipeline;
        if (activePipeline != null) {
            activePipeline.updateActiveAudioDevice(device);
        }
        ThreadPlayAudio audioThread = threadPlayAudio;
        if (audioThread != null) {
            audioThread.setDeviceHandleInfo(device.deviceHandleInfo);
            audioThread.setMuted(device.deviceHandleInfo.isLiveAudioMute());
        }
    }

    public void startVideo(int streamIndex, String from) {
        this.streamIndex = streamIndex;
        // Each allowed device gets its own request, always with the audio argument set to 1;
        // devices kept out by the uid set are not asked.
        for (Device device : devices) {
            if (mayShow(device)) {
                DeviceHandleInfo handle = device.deviceHandleInfo;
                handle.setStreamIndex(streamIndex);
                handle.setVideoOn(true);
                int result = UBICAPIs.p4p_client_startvideo(handle.getUid(), handle.getSid(), 0, streamIndex, 1);
                LogUtils.dTag(TAG, "startVideo() from=" + from + " uid=" + handle.getUid() + " result=" + result);
            }
        }
        synchronized (pipelineLock) {
            pendingStart = true;
        }
        // If no view has a surface yet, pendingStart stays set and a later onSurfaceReady builds
        // the pipeline.
        tryPendingStart();
    }

    public void stopVideo(String from) {
        // Every device in the list is told to stop, including those the uid set kept out of
        // startVideo.
        for (Device device : devices) {
            DeviceHandleInfo handle = device.deviceHandleInfo;
            UBICAPIs.p4p_client_stopvideo(handle.getUid(), handle.getSid(), 0, streamIndex, 1);
            handle.setVideoOn(false);
        }
        LogUtils.dTag(TAG, "stopVideo() from=" + from);
        // The audio thread is closed before the pipeline it reads from.
        stopPlayAudio();
        synchronized (pipelineLock) {
            pendingStart = false;
            closePipelineLocked();
        }
    }

    private void tryPendingStart() {
        synchronized (pipelineLock) {
            // Returns when video is not wanted, a pipeline already runs, or no view has a valid
            // surface; holding the lock makes the check and the build one step.
            if (!pendingStart || pipeline != null || !hasSurface()) {
                return;
            }
            List<Device> shown = new ArrayList<>();
            for (Device device : devices) {
                if (mayShow(device)) {
                    shown.add(device);
                }
            }
            // The views are passed as a copy of the list.
            UBIAMediaPlayerPipeline newPipeline = UBIAMediaPlayerPipeline.multipleLivePipelineWithDevices(shown, activeDevice, new ArrayList<>(playerViews));
            newPipeline.setListener(this);
            if (newPipeline.prepare() && newPipeline.start()) {
                pipeline = newPipeline;
                isPlaying = true;
                // Without an active device no audio thread starts, though the video still plays.
                if (activeDevice != null) {
                    ThreadPlayAudio audioThread = new ThreadPlayAudio(newPipeline, activeDevice.deviceHandleInfo);
                    audioThread.setMuted(activeDevice.deviceHandleInfo.isLiveAudioMute());
                    threadPlayAudio = audioThread;
                    audioThread.start();
                }
            } else {
                // A pipeline that fails to prepare or start is closed and not kept, so pipeline
                // stays null and the next trigger builds a fresh one.
                closePipeline(newPipeline);
            }
        }
    }

    private void closePipelineLocked() {
        // The field is cleared before closing, so readers of the volatile field see no pipeline
        // while it shuts down; closePipeline detaches this listener first so no more events
        // arrive.
        UBIAMediaPlayerPipeline oldPipeline = pipeline;
        pipeline = null;
        isPlaying = false;
        closePipeline(oldPipeline);
    }

    private void stopPlayAudio() {
        ThreadPlayAudio audioThread = threadPlayAudio;
        threadPlayAudio = null;
        if (audioThread != null) {
            audioThread.close();
        }
    }

    public void openVoice() {
        setMute(false);
    }

    public void closeVoice() {
        setMute(true);
    }

    /**
     * The flag is stored on the active device, skipped when there is none, and applied to a
     * running audio thread at once.
     */
    private void setMute(boolean mute) {
        if (activeDevice != null) {
            activeDevice.setLiveAudioMute(mute);
        }
        ThreadPlayAudio audioThread = threadPlayAudio;
        if (audioThread != null) {
            audioThread.setMuted(mute);
        }
    }

    /**
     * Null when no pipeline runs; no last frame is kept here.
     */
    public Bitmap snapshotAtIndex(int viewId) {
        UBIAMediaPlayerPipeline activePipeline = pipeline;
        return activePipeline != null ? activePipeline.snapshotAtIndex(viewId) : null;
    }

    @Override
    public void onSurfaceReady(PlayerView playerView, Surface surface, int viewId) {
        // Each ready surface retries the start, so the pipeline appears on the first surface after
        // startVideo.
        tryPendingStart();
    }

    @Override
    public void onSurfaceChanged(PlayerView playerView, Surface surface, int index, int width, int height, int viewId) {
    }

    @Override
    public void onSurfaceDestroyed(PlayerView playerView, Surface surface, int viewId) {
        // Audio and pipeline stop but pendingStart stays set, so the next onSurfaceReady rebuilds
        // the pipeline.
        stopPlayAudio();
        synchronized (pipelineLock) {
            closePipelineLocked();
        }
    }

    @Override
    public void onMediaEvent(@NonNull MediaPlayerPipelineEvent event, int extra1, int extra2, @Nullable Map<String, Object> userInfo) {
        // Only the first frame is acted on, and it marks the active device alone.
        if (event == MediaPlayerPipelineEvent.MediaPlayerPipelineEventFirstFrame && activeDevice != null) {
            activeDevice.setIsOnFirstFrame(true);
        }
    }
}
