package cn.sylato.device.ui;

import com.google.android.gms.maps.model.LatLng;

/** A named place on the GPS calibration page's list: its name and where it is (GPS degrees). */
public class LocationItem {
    public String locationName;
    public LatLng latLng;

    public LocationItem(String locationName, LatLng latLng) {
        this.locationName = locationName;
        this.latLng = latLng;
    }

    public String getLocationName() {
        return locationName;
    }

    public double getLatitude() {
        return latLng == null ? 0 : latLng.latitude;
    }

    public double getLongitude() {
        return latLng == null ? 0 : latLng.longitude;
    }
}
