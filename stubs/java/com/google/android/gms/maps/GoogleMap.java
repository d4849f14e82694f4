// Stand-in for Google Maps SDK for Android (com.google.android.gms:play-services-maps, not served here):
// a map without tiles. It keeps its markers, circles, polylines, camera and settings, moves the
// camera when asked (telling the camera listeners) and projects with Web Mercator; a marker's open
// info window stands over the map area, a tap on it is the info-window click.
package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMyLocationClickListener {
        void onMyLocationClick(Location location);
    }

    private final View view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions mapStyle;
    private boolean myLocationEnabled;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private InfoWindowAdapter infoWindowAdapter;
    private View infoWindow;
    private Marker infoWindowMarker;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraMoveCanceledListener cameraMoveCanceledListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;

    GoogleMap(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        marker.setInfoWindowHost(this::showInfoWindowOf);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(circles, options);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        // An open info window stays on the map area here; the SDK's clear also takes down a shown
        // info window.
        markers.clear();
        circles.clear();
        polylines.clear();
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
    }

    public void animateCamera(CameraUpdate update) {
        applyCamera(update);
    }

    /** The move is applied at once; the callback is told it finished. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        applyCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    private void applyCamera(CameraUpdate update) {
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
        CameraPosition next = update.change.apply(camera, viewWidth(), viewHeight());
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        camera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        if (cameraMoveListener != null) {
            cameraMoveListener.onCameraMove();
        }
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    private int viewWidth() {
        int w = view != null ? view.getWidth() : 0;
        return Math.max(w - paddingLeft - paddingRight, 1);
    }

    private int viewHeight() {
        int h = view != null ? view.getHeight() : 0;
        return Math.max(h - paddingTop - paddingBottom, 1);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        // Screen points are measured within the map view less its padding, with the target at that
        // area's centre; the SDK measures them from the map view's own top-left corner.
        return new Projection(camera, viewWidth(), viewHeight());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public boolean setMapStyle(MapStyleOptions style) {
        // Always returns true; the SDK returns false when it cannot parse the style.
        mapStyle = style;
        return true;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stored: there is no location permission check and no location layer; the SDK throws
        // SecurityException without a location permission.
        myLocationEnabled = enabled;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    /**
     * A marker's info window opened or closed: the open one stands over the map area. The SDK draws
     * it as a picture, so a tap anywhere on it is the map's info-window click.
     */
    private void showInfoWindowOf(Marker marker) {
        if (!(view instanceof android.view.ViewGroup)) {
            return;
        }
        android.view.ViewGroup area = (android.view.ViewGroup) view;
        if (infoWindow != null && (marker.isInfoWindowShown() || infoWindowMarker == marker)) {
            area.removeView(infoWindow);
            infoWindow = null;
            infoWindowMarker = null;
        }
        if (!marker.isInfoWindowShown()) {
            return;
        }
        View content = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (content == null && infoWindowAdapter != null) {
            content = infoWindowAdapter.getInfoContents(marker);
        }
        // With no adapter view, only the title shows, in a plain TextView; the SDK's default
        // window also shows the snippet.
        if (content == null) {
            android.widget.TextView title = new android.widget.TextView(view.getContext());
            title.setText(marker.getTitle());
            content = title;
        }
        if (content.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) content.getParent()).removeView(content);
        }
        drawn(content);
        android.widget.FrameLayout window = new android.widget.FrameLayout(view.getContext());
        window.addView(content);
        window.setOnClickListener(v -> {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        // The window is added at the area's top-left with default layout, not placed above the
        // marker as in the SDK.
        area.addView(window);
        infoWindow = window;
        infoWindowMarker = marker;
    }

    /** The window's views take no taps of their own (the SDK shows a picture of them). */
    private static void drawn(View view) {
        view.setClickable(false);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                drawn(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
        cameraMoveCanceledListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        // The map and marker click listeners are stored but never called here, because nothing
        // turns a tap into a click; the SDK calls them on taps.
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }
}
