/*
 * Supplies a map marker info window built once from a layout, showing a device name and a
 * formatted position with an optional calibrate button. The constructor inflates the view and
 * wires the button. setDeviceName and updateInfo change its texts and button visibility in place,
 * and getInfoWindow hands that same view to the map each time.
 */
package cn.sylato.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.sylato.player.R;

import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.blankj.utilcode.util.LogUtils;

// 自定义信息窗口类
public class ACalibrationCustomInfoWindowAdapter implements AMap.InfoWindowAdapter {

    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    private final String mDevUID;
    private final View infoWindowView;
    private final TextView tvDeviceName;
    private final TextView tvLatLng;
    private final TextView btnCalibrate;

    public  ACalibrationCustomInfoWindowAdapter(Context context, String devUID) {
        this.mDevUID = devUID;
        // Inflated with no parent, once per adapter, so every marker served by this adapter shares
        // this one view.
        infoWindowView = LayoutInflater.from(context).inflate(R.layout.player_map_calibrate_info_window, null);
        tvDeviceName = infoWindowView.findViewById(R.id.tv_device_name);
        tvLatLng  = infoWindowView.findViewById(R.id.tv_latlng);
        btnCalibrate = infoWindowView.findViewById(R.id.btn_calibrate);
        btnCalibrate.setOnClickListener((v) -> {
            // The route path and the "device_uid" key must match what the target screen reads; the
            // UID is the one fixed at construction.
            ARouter.getInstance()
                    .build("/player/playback/activity/gps_calibrate")
                    .withString("device_uid", mDevUID)
                    .navigation();
        });
    }
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return infoWindowView;
    }

    public void setDeviceName(String deviceName) {
        tvDeviceName.setText(deviceName);
    }

    public void updateInfo(int locationType, double longitude, double latitude, boolean isBelongsLive) {
        LogUtils.dTag(TAG, "updateInfo() withGps=" + locationType + " longitude=" + longitude + " latitude=" + latitude + " isBelongsLive=" + isBelongsLive);
        // Types other than 1 and 2 get no prefix, so the text starts with a space. Example: type
        // 2, longitude 116.4, latitude 39.9 gives "LBS: 116.4 E 39.9 N".
        String typeStr = locationType == 1 ? "GPS:" : (locationType == 2 ? "LBS:" : "");
        // The tests are strictly greater than zero, so exactly 0 is labelled W, and S for
        // latitude.
        String eStr = longitude > 0 ? "E" : "W";
        String nStr = latitude > 0 ? "N" : "S";
        String latLng = typeStr + " " + longitude + " " + eStr + " " + latitude + " " + nStr;
        tvLatLng.setText(latLng);
        if (isBelongsLive) {
            btnCalibrate.setVisibility(locationType == 2 ? View.VISIBLE : View.GONE);  // Only lbs can be calibrated.
        } else {
            btnCalibrate.setVisibility(View.GONE);
        }
        LogUtils.dTag(TAG, "updateInfo() tvDeviceName.getWidth()=" + tvDeviceName.getWidth() + " tvLatLng.getWidth()=" + tvLatLng.getWidth());
    }

}
