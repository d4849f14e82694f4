/*
 * Holds one map label as a plain mutable object, with public fields that can also be set through
 * setters. copyOf builds a new object with the same four values, so the copy can be edited without
 * touching the original. The LatLng reference is shared between the two rather than copied.
 */
package cn.sylato.observation.data;

import com.google.android.gms.maps.model.LatLng;

/**
 * An animal label on the observation map: its cloud id (empty until saved), animal type, name
 * and GPS point.
 */
public class MarkerItem {
    public String marker_id;
    public String icon_category;
    public String label_name;
    public LatLng latLng;

    /**
     * The constructor leaves marker_id null, and only setMarker_id or copyOf assign it.
     */
    public MarkerItem(String icon_category, String label_name, LatLng latLng) {
        this.icon_category = icon_category;
        this.label_name = label_name;
        this.latLng = latLng;
    }

    public static MarkerItem copyOf(MarkerItem item) {
        MarkerItem copy = new MarkerItem(item.icon_category, item.label_name, item.latLng);
        copy.marker_id = item.marker_id;
        return copy;
    }

    public String getIcon_category() {
        return icon_category;
    }

    public void setIcon_category(String icon_category) {
        this.icon_category = icon_category;
    }

    public void setLabel_name(String label_name) {
        this.label_name = label_name;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setMarker_id(String marker_id) {
        this.marker_id = marker_id;
    }

}
