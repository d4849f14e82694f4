/*
 * Carries one zoom centre to bus subscribers; the point is set once in the constructor and
 * getPoint returns that same object.
 */
package cn.sylato.mv.data.busevent;

import android.graphics.PointF;

/**
 * The centre point of the digital zoom.
 */
public class PlayerEventDigitalZoomPoint {
    private PointF point;

    public PlayerEventDigitalZoomPoint(PointF point) {
        this.point = point;
    }

    public PointF getPoint() {
        return point;
    }

    @Override
    public String toString() {
        return "PlayerEventDigitalZoomPoint{" + "point=" + point + "}";
    }
}
