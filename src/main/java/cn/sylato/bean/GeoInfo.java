/*
 * Plain mutable pair of doubles that reads 0.0 until set and can be written with Java
 * serialization.
 */
package cn.sylato.bean;

import java.io.Serializable;

/**
 * A place's coordinates in degrees.
 */
public class GeoInfo implements Serializable {
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    /**
     * Stored as given, with no range or NaN check.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
