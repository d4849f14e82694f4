package cn.sylato.player.bean;

/**
 * A point of a recording's track: where it was and whether the position came from GPS or LBS
 * (withGps). The playback maps draw their lines through these.
 */
public class UbiaLatLng {
    public final int withGps;
    public final double latitude;
    public final double longitude;

    public UbiaLatLng(int withGps, double latitude, double longitude) {
        this.withGps = withGps;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
