// Stand-in for the AMap 3D map SDK (com.amap.api:3dmap, not served here):
// a marker on the map; it keeps what it is given.
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {
    private static int nextId;

    private final String id;
    private final List<Marker> owner;
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private boolean visible;
    private Object object;
    private boolean infoWindowEnable = true;
    private boolean infoWindowShown;

    /**
     * Anchor, draggable and zIndex in the options are dropped here, so they change nothing,
     * whereas the SDK's marker applies them when it is drawn.
     */
    public Marker(List<Marker> owner, MarkerOptions options) {
        synchronized (Marker.class) {
            id = "m" + (nextId++);
        }
        this.owner = owner;
        position = options.position;
        title = options.title;
        icon = options.icon;
        visible = options.visible;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            infoWindowShown = false;
        }
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setInfoWindowEnable(boolean enable) {
        infoWindowEnable = enable;
        if (!enable) {
            infoWindowShown = false;
        }
    }

    public void showInfoWindow() {
        infoWindowShown = visible && infoWindowEnable;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        infoWindowShown = false;
        owner.remove(this);
    }
}
