/*
 * Builds one Google Maps info window for a device marker and fills it in on request. The
 * constructor inflates the calibration layout once and wires its button to open the GPS
 * calibration page with the device UID. getInfoWindow hands back that same view for every marker.
 * Callers write into it through setDeviceName and updateInfo.
 */
package cn.sylato.player.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sylato.player.R;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.LogUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class GCalibrationCustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    /**
     * The hex hash makes log lines from separate adapter instances distinguishable.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private final View infoWindowView;
    private final TextView tvDeviceName;
    private final TextView tvLatLng;
    private final TextView btnCalibrate;
    private final String mDevUID;

    @SuppressLint("SetTextI18n")
    public GCalibrationCustomInfoWindowAdapter(Context context, String devUID) {
        mDevUID = devUID;
        // Inflated without a parent because the map, not a view tree, hosts it; the single view is
        // kept and reused for the adapter's lifetime.
        infoWindowView = LayoutInflater.from(context).inflate(R.layout.player_map_calibrate_info_window, null);
        tvDeviceName = infoWindowView.findViewById(R.id.tv_device_name);
        tvLatLng = infoWindowView.findViewById(R.id.tv_latlng);
        btnCalibrate = infoWindowView.findViewById(R.id.btn_calibrate);
        btnCalibrate.setOnClickListener(v -> {
            // Sends the UID captured at construction as "device_uid"; the route string has to
            // match the target page's registration.
            ARouter.getInstance().build("/player/playback/activity/gps_calibrate").withString("device_uid", mDevUID).navigation();
        });
    }

    @Nullable
    @Override
    public View getInfoContents(@NonNull Marker marker) {
        // The map only falls back to this when getInfoWindow returns null, which it never does
        // here, so the custom view replaces the whole default frame.
        return null;
    }

    @Nullable
    @Override
    public View getInfoWindow(@NonNull Marker marker) {
        // Every marker gets the same view object, so it shows whatever setDeviceName and
        // updateInfo last wrote.
        return infoWindowView;
    }

    public void setDeviceName(String deviceName) {
        tvDeviceName.setText(deviceName);
    }

    /**
     * @param withGps    1：GPS坐标，2：LBS坐标
     * @param longitude  经度
     * @param latitude   纬度
     */
    @SuppressLint("SetTextI18n")
    public void updateInfo(int withGps, double longitude, double latitude, boolean isBelongsLive) {
        LogUtils.dTag(TAG, "updateInfo() withGps=" + withGps + " longitude=" + longitude + " latitude=" + latitude + " isBelongsLive=" + isBelongsLive);
        // Example: withGps 2, longitude 113.9, latitude 22.5 gives "LBS: 113.9 E 22.5 N"; a
        // withGps other than 1 or 2 adds no prefix, so the text starts with a space.
        String latLng = "";
        if (withGps == 1) {
            latLng += "GPS:";
        } else if (withGps == 2) {
            latLng += "LBS:";
        }

        latLng += " " + longitude;

        // The hemisphere letter comes from the sign alone, so -73.9 gives "-73.9 W".
        latLng += " " + (longitude > 0.0 ? "E" : "W");

        latLng += " " + latitude;

        latLng += " " + (latitude > 0.0 ? "N" : "S");

        tvLatLng.setText(latLng);
        // The calibrate button is shown only for a live view with an LBS fix (withGps 2); GPS
        // fixes and non-live views hide it.
        if (isBelongsLive){
            btnCalibrate.setVisibility(withGps == 2 ? View.VISIBLE : View.GONE);
        } else {
            btnCalibrate.setVisibility(View.GONE);
        }
    }
}
