// Stand-in for Google Maps SDK for Android (com.google.android.gms:play-services-maps, not served here):
// a gap of a stroke pattern.
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {
    public final float length;

    public Gap(float length) {
        super(2, length);
        this.length = length;
    }
}
