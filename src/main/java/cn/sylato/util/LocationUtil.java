package cn.sylato.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * The phone's current position, for screens that need one without a device.
 */
public class LocationUtil {

    public interface OnLocation {
        void onLocation(double latitude, double longitude);
    }

    public interface OnFailure {
        void onFailure();
    }

    /**
     * Answers with the newest position a location provider knows, or fails when location may not
     * be used or none is known.
     */
    @SuppressWarnings("MissingPermission")
    public static void getCurrentMobileLocation(Context context, OnLocation onLocation, OnFailure onFailure) {
        boolean allowed = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (allowed && manager != null) {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        }
        if (best != null) {
            onLocation.onLocation(best.getLatitude(), best.getLongitude());
        } else {
            onFailure.onFailure();
        }
    }
}
