/*
 * A map fragment is hosted inside a plain container, and the map loads asynchronously. A
 * moveToLocation call made before the map is ready is kept in pendingMove and replayed in
 * onMapReady. Each time the camera settles, its centre goes into the host activity's shared view
 * model and is looked up by the geocoder. The lookup runs in a thread pool, and its address list
 * is handed back to the activity on the UI thread. The host must be GpsCalibrationActivity.
 */
package cn.sylato.device.map;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.LogUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cn.sylato.device.ui.LocationItem;
import cn.sylato.mv.utils.ThreadUtil;

/**
 * The GPS calibration page's Google map (the twin of CalibrationAmapFragment): the device's
 * position under a marker; dragging the map makes its centre the point to save, and the places
 * round that point fill the page's list.
 */
public class CalibrationMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener {
    private static final String TAG = "CalibrationMapFrag";
    /**
     * The largest number of addresses the geocoder is asked for.
     */
    private static final int MAX_ADDRESS = 10;
    private GoogleMap mMap;
    private Marker mMarker;
    /**
     * Holds only the most recent move requested before the map was ready.
     */
    private LatLng pendingMove;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        // A generated id gives the child transaction a container to add the map into.
        root.setId(View.generateViewId());
        SupportMapFragment map = SupportMapFragment.newInstance();
        getChildFragmentManager().beginTransaction().add(root.getId(), map).commitNow();
        map.getMapAsync(this);
        return root;
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnCameraIdleListener(this);
        if (pendingMove != null) {
            moveToLocation(pendingMove);
        }
    }

    public void moveToLocation(LatLng location) {
        // A point at 0,0 counts as having no fix and is ignored.
        if (location == null || (location.latitude == 0 && location.longitude == 0) || getActivity() == null) {
            return;
        }
        if (mMap == null) {
            pendingMove = location;
            return;
        }
        pendingMove = null;
        // Zoom 18. The animation ends in onCameraIdle, so moving the camera also updates the
        // centre point and the list.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 18f));
    }

    public void startLocalGpsStation(LatLng location) {
        // Unlike moveToLocation, a zero in either coordinate skips this call.
        if (location == null || location.latitude == 0 || location.longitude == 0 || mMap == null) {
            return;
        }
        // Only one marker is kept; the previous one is removed before the new one is placed.
        if (mMarker != null) {
            mMarker.remove();
        }
        mMarker = mMap.addMarker(new MarkerOptions().position(location).anchor(0.5f, 0.5f));
        searchAddress(location);
    }

    @Override
    public void onCameraIdle() {
        if (mMap == null || !(getActivity() instanceof GpsCalibrationActivity)) {
            return;
        }
        LatLng center = mMap.getCameraPosition().target;
        GpsCalibrationViewModel shared = ((GpsCalibrationActivity) getActivity()).getViewModel();
        shared.editCenterPoint = center;
        LogUtils.dTag(TAG, "map moved to " + center);
        searchAddress(center);
    }

    /** The places round the point, by the phone's geocoder, off the main thread. */
    private void searchAddress(LatLng point) {
        // The cast assumes the host is GpsCalibrationActivity.
        GpsCalibrationActivity activity = (GpsCalibrationActivity) getActivity();
        if (activity == null) {
            return;
        }
        // Geocoder.getFromLocation blocks, so the lookup stays off the main thread.
        ThreadUtil.startInPool(() -> {
            List<LocationItem> items = new ArrayList<>();
            try {
                List<Address> found = new Geocoder(activity, Locale.getDefault()).getFromLocation(point.latitude, point.longitude, MAX_ADDRESS);
                if (found != null) {
                    for (Address address : found) {
                        // Addresses with no address line are skipped.
                        if (address.getMaxAddressLineIndex() >= 0) {
                            items.add(new LocationItem(address.getAddressLine(0), new LatLng(address.getLatitude(), address.getLongitude())));
                        }
                    }
                }
            } catch (Exception e) {
                // On failure the empty list is still sent, so the page's list is cleared.
                LogUtils.eTag(TAG, "address lookup failed: " + e.getMessage());
            }
            activity.runOnUiThread(() -> {
                // The fragment may have been detached before the lookup finished; its result is
                // then dropped.
                if (isAdded()) {
                    activity.setNewLocationData(items, true);
                }
            });
        });
    }
}
