package cn.sylato.player.bean;

/**
 * A position along a recording: the time it was taken, whether it came from GPS or LBS
 * (withGps), and where. The playback map moves its marker along these as the video plays.
 */
public class GpsProgressItem {
    private final long second;
    private final int withGps;
    private final double longitude;
    private final double latitude;

    public GpsProgressItem(long second, int withGps, double longitude, double latitude) {
        this.second = second;
        this.withGps = withGps;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public long getSecond() {
        return second;
    }

    public int getWithGps() {
        return withGps;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
