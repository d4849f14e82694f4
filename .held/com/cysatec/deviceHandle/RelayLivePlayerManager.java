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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Live view of several cameras behind one relay router, one view each (view i shows device i).
 * One multi-live pipeline plays them all; the active device is the one whose sound is heard.
 * Only the devices allowed a preview are rendered.
 */
public class RelayLivePlayerManager extends BasePlayerManager implements MediaPlayerPipelineListener {
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private final Object pipelineLock = new Object();
    private final List<Device> devices;
    private Set<String> previewDeviceUids = new HashSet<>();
    private UBIAMediaPlayerPipeline pipeline;
    private boolean pendingStart;

    public RelayLivePlayerManager(List<Device> devices) {
        this.devices = new ArrayList<>(devices);
        for (Device device : devices) {
            previewDeviceUids.add(device.getUid());
        }
    }

    public void initRelayLivePlayer(List<PlayerView> views, List<Device> devices, Device activeDevice) {
        super.init(views, activeDevice);
        for (int i = 0; i < Math.min(views.size(), devices.size()); i++) {
            views.get(i).setViewId(i);
        }
    }

    /** The view id that shows this camera, or -1 when it has none. */
    public int getViewIdForDevice(String uid) {
        for (int i = 0; i < Math.min(devices.size(), playerViews.size()); i++) {
            if (devices.get(i).getUid() != null && devices.get(i).getUid().equals(uid)) {
                return playerViews.get(i).getViewId();
            }
        }
        return -1;
    }

    public void setPreviewDeviceUids(Set<String> uids) {
        previewDeviceUids = uids == null ? new HashSet<>() : new HashSet<>(uids);
    }

    public void startVideo(int streamIndex, String callFrom) {
        LogUtils.dTag(TAG, "startVideo() streamIndex=" + streamIndex + " callFrom=" + callFrom);
        for (Device d : devices) {
            d.deviceHandleInfo.setStreamIndex(streamIndex);
        }
        synchronized (pipelineLock) {
            pendingStart = true;
        }
        tryStart();
    }

    public void stopVideo(String callFrom) {
        LogUtils.dTag(TAG, "stopVideo() callFrom=" + callFrom);
        synchronized (pipelineLock) {
            pendingStart = false;
            closePipelineLocked();
        }
        isPlaying = false;
    }

    private void tryStart() {
        synchronized (pipelineLock) {
            if (!pendingStart || playerViews.isEmpty() || readySurfaceCount() < playerViews.size()) {
                return;
            }
            if (pipeline != null && pipeline.isRunning()) {
                return;
            }
            List<Device> previewDevices = new ArrayList<>();
            List<PlayerView> previewViews = new ArrayList<>();
            for (int i = 0; i < Math.min(devices.size(), playerViews.size()); i++) {
                if (previewDeviceUids.contains(devices.get(i).getUid())) {
                    previewDevices.add(devices.get(i));
                    previewViews.add(playerViews.get(i));
                }
            }
            if (previewDevices.isEmpty()) {
                return;
            }
            closePipelineLocked();
            Device active = previewDevices.contains(device) ? device : previewDevices.get(0);
            UBIAMediaPlayerPipeline newPipeline = UBIAMediaPlayerPipeline.multipleLivePipelineWithDevices(previewDevices, active, previewViews);
            newPipeline.setListener(this);
            pipeline = newPipeline;
            isPlaying = newPipeline.prepare() && newPipeline.start();
            if (!isPlaying) {
                pendingStart = false;
                closePipelineLocked();
            }
        }
    }

    private void closePipelineLocked() {
        if (pipeline != null) {
            pipeline.setListener(null);
            pipeline.close();
            pipeline = null;
        }
    }

    public Bitmap snapshotAtIndex(int viewId) {
        UBIAMediaPlayerPipeline current = pipeline;
        return current == null ? null : current.snapshotAtIndex(viewId);
    }

    /** Makes this camera the one heard. */
    public void updateActiveAudioDevice(Device activeDevice) {
        device = activeDevice;
        UBIAMediaPlayerPipeline current = pipeline;
        if (current != null) {
            current.updateActiveAudioDevice(activeDevice);
        }
    }

    public void openVoice() {
        device.setLiveAudioMute(false);
    }

    public void closeVoice() {
        device.setLiveAudioMute(true);
    }

    @Override
    public void onSurfaceReady(PlayerView playerView, Surface surface, int viewId) {
        tryStart();
    }

    @Override
    public void onSurfaceChanged(PlayerView playerView, Surface surface, int index, int width, int height, int viewId) {
    }

    @Override
    public void onSurfaceDestroyed(PlayerView playerView, Surface surface, int viewId) {
        synchronized (pipelineLock) {
            closePipelineLocked();
        }
        isPlaying = false;
    }

    @Override
    public void onMediaEvent(@NonNull MediaPlayerPipelineEvent event, int extra1, int extra2, @Nullable Map<String, Object> userInfo) {
        if (event == MediaPlayerPipelineEvent.MediaPlayerPipelineEventError) {
            LogUtils.eTag(TAG, "onMediaEvent() error=" + extra1 + " stream=" + extra2);
        }
    }
}
