/*
 * Gives a Google map a custom info window. Each drawing builds a new TextView holding the current
 * deviceName, whatever marker is passed, so every marker using this adapter shows the same text.
 */
package cn.sylato.observation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * The info window over a device marker on the Google observation map: the device's name.
 */
public class HunterDevcieInfoMapWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private final Context context;
    private String deviceName;

    public HunterDevcieInfoMapWindowAdapter(Context context, String deviceName) {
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
        // This is only used when getInfoWindow returns null, which it never does here.
        return null;
    }
}
