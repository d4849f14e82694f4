package cn.sylato.bean;

import com.google.android.gms.maps.model.LatLng;

/**
 * One point of a pet tracker's path: where, when (UTC seconds) and how it was found (flag 1: a GPS
 * fix, 0: a position from the cell network).
 */
public class PetTrackLatlng {
    public LatLng latLng;
    public long time;
    public int flag;
    /** Set while the start of a walk waits for a fresh GPS fix. */
    public boolean isWaitResetGps;

    public PetTrackLatlng(double latitude, double longitude) {
        this(new LatLng(latitude, longitude));
    }

    public PetTrackLatlng(LatLng latLng) {
        this.latLng = latLng;
    }

    public PetTrackLatlng(double latitude, double longitude, long time, int flag) {
        this(new LatLng(latitude, longitude));
        this.time = time;
        this.flag = flag;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setWaitResetGps(boolean waitResetGps) {
        isWaitResetGps = waitResetGps;
    }
}
