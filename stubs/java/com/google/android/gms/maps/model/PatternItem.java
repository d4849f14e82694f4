// Stand-in for Google Maps SDK for Android (com.google.android.gms:play-services-maps, not served here):
// one stroke pattern element of a polyline.
package com.google.android.gms.maps.model;

public class PatternItem {
    final int type;
    final Float length;

    PatternItem(int type, Float length) {
        this.type = type;
        this.length = length;
    }
}
