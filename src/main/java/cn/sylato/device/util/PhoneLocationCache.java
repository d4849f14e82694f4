package cn.sylato.device.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

/**
 * Keeps the phone's last good position (latitude, longitude and the time of the fix) in private
 * preferences, so the add-device pages can place a new device when no fresh fix comes.
 */
public final class PhoneLocationCache {
    private static final String FILE = "phone_location_cache";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_TIME = "time";
    private static final String PROVIDER = "phone-location-cache";

    private PhoneLocationCache() {
    }

    /** Finite coordinates within range; the 0,0 point that failed fixes report does not count. */
    public static boolean isValid(double latitude, double longitude) {
        if (Double.isNaN(latitude) || Double.isNaN(longitude)
                || Double.isInfinite(latitude) || Double.isInfinite(longitude)) {
            return false;
        }
        if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) {
            return false;
        }
        return latitude != 0 || longitude != 0;
    }

    /** A location with valid coordinates. */
    public static boolean isUsable(Location location) {
        return location != null && isValid(location.getLatitude(), location.getLongitude());
    }

    /** Stores a usable location; anything else is ignored. A fix without a time gets the present. */
    public static void save(Context context, Location location) {
        if (context == null || !isUsable(location)) {
            return;
        }
        long time = location.getTime() > 0 ? location.getTime() : System.currentTimeMillis();
        prefs(context).edit()
                .putLong(KEY_LATITUDE, Double.doubleToRawLongBits(location.getLatitude()))
                .putLong(KEY_LONGITUDE, Double.doubleToRawLongBits(location.getLongitude()))
                .putLong(KEY_TIME, time)
                .apply();
    }

    /** The stored location, or null if none was stored. */
    public static Location read(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(KEY_LATITUDE) || !prefs.contains(KEY_LONGITUDE)) {
            return null;
        }
        Location location = new Location(PROVIDER);
        location.setLatitude(Double.longBitsToDouble(prefs.getLong(KEY_LATITUDE, 0)));
        location.setLongitude(Double.longBitsToDouble(prefs.getLong(KEY_LONGITUDE, 0)));
        location.setTime(prefs.getLong(KEY_TIME, 0));
        return isUsable(location) ? location : null;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
