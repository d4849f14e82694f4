/*
 * Carries a decoded position and its GPS flag on the bus. All three values are fixed at
 * construction.
 */
package cn.sylato.mv.data.busevent;

/**
 * A position decoded from a recording.
 */
public class DecodeLatLngEventBus {
    /**
     * The flag is an int rather than a boolean, and nothing here gives its values a meaning.
     */
    private int withGps;
    private double lat;
    private double lng;

    public DecodeLatLngEventBus(int withGps, double lat, double lng) {
        this.withGps = withGps;
        this.lat = lat;
        this.lng = lng;
    }

    public int getWithGps() {
        return withGps;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    @Override
    public String toString() {
        return "DecodeLatLngEventBus{" + "withGps=" + withGps + ", lat=" + lat + ", lng=" + lng + "}";
    }
}
