// Stand-in for Google Maps SDK for Android (com.google.android.gms:play-services-maps, not served here):
// the part of the map the view shows.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
