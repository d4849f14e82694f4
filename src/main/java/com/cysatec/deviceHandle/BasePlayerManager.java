package com.cysatec.deviceHandle;

import android.view.Surface;

import com.cysatec.Device;
import com.cysatec.deviceHandle.pipeline.UBIAMediaPlayerPipeline;
import com.cysatec.widget.PlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A player of one device's video on a set of views: it listens to each view's surface and hands
 * the events on with the view's id (its place in the layout).
 */
public abstract class BasePlayerManager implements PlayerView.SurfaceReadyListener {
    protected Device device;
    protected List<PlayerView> playerViews = new ArrayList<>();
    protected volatile boolean isPlaying;

    public void init(List<PlayerView> views, Device device) {
        this.device = device;
        this.playerViews = views;
        for (PlayerView view : views) {
            view.setOnSurfaceListener(this);
        }
    }

    @Override
    public void onSurfaceReady(PlayerView playerView, Surface surface) {
        onSurfaceReady(playerView, surface, playerView.getViewId());
    }

    @Override
    public void onSurfaceChanged(PlayerView playerView, Surface surface, int format, int width, int height) {
        onSurfaceChanged(playerView, surface, format, width, height, playerView.getViewId());
    }

    @Override
    public void onSurfaceDestroyed(PlayerView playerView, Surface surface) {
        onSurfaceDestroyed(playerView, surface, playerView.getViewId());
    }

    /** Whether some view has a valid surface to show the video on. */
    protected boolean hasSurface() {
        for (PlayerView view : playerViews) {
            Surface surface = view.getSurface();
            if (surface != null && surface.isValid()) {
                return true;
            }
        }
        return false;
    }

    /** Closes the pipeline, if any, once it no longer reports to this manager. */
    protected static void closePipeline(UBIAMediaPlayerPipeline oldPipeline) {
        if (oldPipeline != null) {
            oldPipeline.setListener(null);
            oldPipeline.close();
        }
    }

    public abstract void onSurfaceReady(PlayerView playerView, Surface surface, int viewId);

    public abstract void onSurfaceChanged(PlayerView playerView, Surface surface, int index, int width, int height, int viewId);

    public abstract void onSurfaceDestroyed(PlayerView playerView, Surface surface, int viewId);
}
