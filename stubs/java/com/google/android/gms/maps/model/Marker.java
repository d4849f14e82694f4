// Stand-in for Google Maps SDK for Android (com.google.android.gms:play-services-maps, not served here):
// a marker on the map; it keeps what it is given.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private static int nextId;

    private final String id;
    private final List<Marker> owner;
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private boolean visible;
    private Object tag;
    private boolean infoWindowShown;
    /** The map showing this marker: told when its info window opens or closes. */
    private java.util.function.Consumer<Marker> infoWindowHost = m -> { };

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

    /** The map puts the marker's info window on its area (called by GoogleMap). */
    public void setInfoWindowHost(java.util.function.Consumer<Marker> host) {
        infoWindowHost = host;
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
            infoWindowHost.accept(this);
        }
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
        infoWindowShown = visible;
        infoWindowHost.accept(this);
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        infoWindowHost.accept(this);
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        infoWindowShown = false;
        infoWindowHost.accept(this);
        owner.remove(this);
    }
}
