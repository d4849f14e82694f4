package com.cysatec.deviceHandle;

import android.view.Surface;

import com.cysatec.Device;
import com.cysatec.widget.PlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * What the live and playback managers share: the device, the views it renders into (each view's
 * id is its stream index) and whether playback runs. Surface changes of the views arrive with the
 * view's id.
 */
public abstract class BasePlayerManager {
    /** Playback position (ms) and cached point, end of playback, and the file's video track count. */
    public interface PlaybackProgressListener {
        void onProgress(long progressMs, int cacheMs);

        void onComplete();

        void getMp4Tracks(int tracks);
    }

    protected Device device;
    protected List<PlayerView> playerViews = new ArrayList<>();
    protected boolean isPlaying;

    protected void init(List<PlayerView> views, Device device) {
        this.device = device;
        this.playerViews = views == null ? new ArrayList<>() : views;
        for (PlayerView view : playerViews) {
            view.setOnSurfaceListener(new PlayerView.SurfaceReadyListener() {
                @Override
                public void onSurfaceReady(PlayerView playerView, Surface surface) {
                    BasePlayerManager.this.onSurfaceReady(playerView, surface, playerView.getViewId());
                }

                @Override
                public void onSurfaceChanged(PlayerView playerView, Surface surface, int format, int width, int height) {
                    BasePlayerManager.this.onSurfaceChanged(playerView, surface, format, width, height, playerView.getViewId());
                }

                @Override
                public void onSurfaceDestroyed(PlayerView playerView, Surface surface) {
                    BasePlayerManager.this.onSurfaceDestroyed(playerView, surface, playerView.getViewId());
                }
            });
        }
    }

    public abstract void onSurfaceReady(PlayerView playerView, Surface surface, int viewId);

    public abstract void onSurfaceChanged(PlayerView playerView, Surface surface, int index, int width, int height, int viewId);

    public abstract void onSurfaceDestroyed(PlayerView playerView, Surface surface, int viewId);

    /** Number of views whose surface can be drawn on now. */
    protected int readySurfaceCount() {
        int count = 0;
        for (PlayerView view : playerViews) {
            Surface surface = view.getSurface();
            if (surface != null && surface.isValid()) {
                count++;
            }
        }
        return count;
    }
}
