// Stand-in for the AMap 3D map SDK (com.amap.api:3dmap, not served here):
// makes camera moves.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate((current, w, h) -> position);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate((current, w, h) ->
                new CameraPosition(target, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate((current, w, h) -> new CameraPosition(target, zoom, current.tilt, current.bearing));
    }

    /** Centres the bounds and picks the largest zoom at which they fit inside the view less padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, w, h) -> {
            if (bounds == null || bounds.southwest == null) {
                return current;
            }
            double[] sw = Projection.worldPoint(bounds.southwest, 0);
            double[] ne = Projection.worldPoint(bounds.northeast, 0);
            double spanX = Math.max(Math.abs(ne[0] - sw[0]), 1e-9);
            double spanY = Math.max(Math.abs(sw[1] - ne[1]), 1e-9);
            double fitW = Math.max(w - 2 * padding, 1);
            double fitH = Math.max(h - 2 * padding, 1);
            double zoom = Math.min(Math.log(fitW / spanX) / Math.log(2), Math.log(fitH / spanY) / Math.log(2));
            zoom = Math.max(AMap.MIN_ZOOM, Math.min(AMap.MAX_ZOOM, zoom));
            return new CameraPosition(bounds.getCenter(), (float) zoom, current.tilt, current.bearing);
        });
    }
}
