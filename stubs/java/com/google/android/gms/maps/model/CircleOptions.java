// Stand-in for Google Maps SDK for Android (com.google.android.gms:play-services-maps, not served here):
// what a new circle looks like.
package com.google.android.gms.maps.model;

/**
 * Unlike the SDK class, there are no public getters such as getCenter or getRadius; only code in
 * this package reads these fields.
 */
public final class CircleOptions {
    LatLng center;
    double radius;
    int fillColor;
    int strokeColor = 0xff000000;
    float strokeWidth = 10f;
    float zIndex;
    boolean visible = true;
    java.util.List<PatternItem> strokePattern;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public CircleOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public CircleOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public CircleOptions strokePattern(java.util.List<PatternItem> pattern) {
        strokePattern = pattern;
        return this;
    }
}
