/*
 * Carries one coordinate pair with a withGps flag, all fixed at construction.
 */
package cn.sylato.mv.data.busevent;

/**
 * The GPS position stored with a recording.
 */
public class PlayerEventImageGps {
    private double longitude;
    private double latitude;
    private int withGps;

    /**
     * Takes longitude before latitude, the reverse of the getter order, so callers must pass them
     * in this order or the two axes swap.
     */
    public PlayerEventImageGps(double longitude, double latitude, int withGps) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.withGps = withGps;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getWithGps() {
        return withGps;
    }

    @Override
    public String toString() {
        return "PlayerEventImageGps{" + "longitude=" + longitude + ", latitude=" + latitude + ", withGps=" + withGps + "}";
    }
}
