/*
 * Builds one AMap info window for a pet device marker: the constructor inflates the calibration
 * layout once and routes its button to the GPS calibration page with the device UID. getInfoWindow
 * returns that same view for every marker, and callers fill it through setDeviceName and
 * updateInfo.
 */
package cn.sylato.player.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.sylato.player.R;

import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.blankj.utilcode.util.LogUtils;

public class PetPositionInfoWindowAdapter implements AMap.InfoWindowAdapter {
    /**
     * The hex hash tells apart log lines from separate adapter instances.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private final View infoWindowView;
    private final TextView tvDeviceName;
    private final TextView tvLatLng;
    private final TextView btnCalibrate;
    private final String mDevUID;

    @SuppressLint("SetTextI18n")
    public PetPositionInfoWindowAdapter(Context context, String devUID) {
        mDevUID = devUID;
        // Inflated without a parent because the map hosts it; the single view is reused for every
        // marker.
        infoWindowView = LayoutInflater.from(context).inflate(R.layout.player_map_calibrate_info_window, null);
        tvDeviceName = infoWindowView.findViewById(R.id.tv_device_name);
        tvLatLng = infoWindowView.findViewById(R.id.tv_latlng);
        btnCalibrate = infoWindowView.findViewById(R.id.btn_calibrate);
        btnCalibrate.setOnClickListener(v -> {
            // The route string and the "device_uid" key have to match what the calibration page
            // expects.
            ARouter.getInstance().build("/player/playback/activity/gps_calibrate").withString("device_uid", mDevUID).navigation();
        });
    }

    @Override
    public View getInfoContents(Marker marker) {
        // AMap uses this only when getInfoWindow returns null, which never happens here.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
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
        // Example: withGps 1, longitude 116.4, latitude 39.9 gives "GPS: 116.4 E 39.9 N"; any
        // other withGps drops the prefix, leaving a leading space.
        String latLng = "";
        if (withGps == 1) {
            latLng += "GPS:";
        } else if (withGps == 2) {
            latLng += "LBS:";
        }

        latLng += " " + longitude;

        // The letter comes from the sign alone: -0.5 gives "W".
        latLng += " " + (longitude > 0.0 ? "E" : "W");

        latLng += " " + latitude;

        latLng += " " + (latitude > 0.0 ? "N" : "S");

        tvLatLng.setText(latLng);
        // Calibration is offered only in a live view with an LBS fix (withGps 2).
        if (isBelongsLive){
            btnCalibrate.setVisibility(withGps == 2 ? View.VISIBLE : View.GONE);
        } else {
            btnCalibrate.setVisibility(View.GONE);
        }
        // getWidth reports the last completed layout, so widths logged right after setText can
        // still reflect the previous text.
        LogUtils.dTag(TAG, "updateInfo() tvDeviceName.getWidth()="+tvDeviceName.getWidth()+" tvLatLng.getWidth()=" + tvLatLng.getWidth());
    }
}
