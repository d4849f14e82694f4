/*
 * Gives AMap a custom info window. Each time a marker's window is drawn, getInfoWindow builds a
 * new TextView holding the current deviceName, so a setDeviceName call shows from the next drawing
 * on.
 */
package cn.sylato.observation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

/**
 * The info window over the picked point on the AMap map of the location picker: its address.
 */
public class FamilyInfoWindowAmapAdapter implements AMap.InfoWindowAdapter {
    private final Context context;
    private String deviceName;

    public FamilyInfoWindowAmapAdapter(Context context, String deviceName) {
        this.context = context;
        this.deviceName = deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        TextView name = new TextView(context);
        name.setText(deviceName);
        return name;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // This is only consulted when getInfoWindow returns null, and getInfoWindow here always
        // returns a view.
        return null;
    }
}
