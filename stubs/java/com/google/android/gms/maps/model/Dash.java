// Stand-in for Google Maps SDK for Android (com.google.android.gms:play-services-maps, not served here):
// a dash of a stroke pattern.
package com.google.android.gms.maps.model;

public final class Dash extends PatternItem {
    public final float length;

    public Dash(float length) {
        super(0, length);
        this.length = length;
    }
}
