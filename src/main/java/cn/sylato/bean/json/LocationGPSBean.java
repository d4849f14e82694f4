package cn.sylato.bean.json;

import java.io.Serializable;

/**
 * A position in degrees, handed to another screen in an intent.
 */
public class LocationGPSBean implements Serializable {
    private final double latitude;
    private final double longitude;

    public LocationGPSBean(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
