/*
 * The zoom factor is fixed at construction, while the digital zoom centre is a public field left
 * null unless the poster assigns it afterwards.
 */
package cn.sylato.mv.data.busevent;

import android.graphics.PointF;

/**
 * The zoom factor to show, with the digital zoom centre.
 */
public class PlayerEventSetZoomFactor {
    private float zoomFactor;
    public PointF digitalZoomPoint;

    public PlayerEventSetZoomFactor(float zoomFactor) {
        this.zoomFactor = zoomFactor;
    }

    public float getZoomFactor() {
        return zoomFactor;
    }

    @Override
    public String toString() {
        return "PlayerEventSetZoomFactor{" + "zoomFactor=" + zoomFactor + ", digitalZoomPoint=" + digitalZoomPoint + "}";
    }
}
