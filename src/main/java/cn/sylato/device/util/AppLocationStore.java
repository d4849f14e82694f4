/*
 * Keeps the latest valid coordinates and a resolved country in a private SharedPreferences file
 * and maps country names to two-letter codes. saveCoordinates writes the position, and
 * saveCountryIfCurrent stores a country only while those exact coordinates are still stored, so a
 * country resolved for a replaced position is dropped. read returns an immutable Snapshot of every
 * stored value, and regionCountryForRequest combines its country with DeviceAddCountryPolicy and
 * DebugCountryCode. Reads and writes lock on the class.
 */
package cn.sylato.device.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.sylato.device.R;
import cn.sylato.util.DebugCountryCode;
import cn.sylato.util.UbiaUtil;

import java.util.Locale;

/** Persists the latest AddDevice location and country. */
public final class AppLocationStore {
    private static final String FILE = "app_device_location";

    private AppLocationStore() { }

    /**
     * Tries, in order: empty input gives "", Chinese or English China gives "CN", an input already
     * shaped like a two-letter code, then the resource lists; no match gives "".
     */
    public static String countryFromName(Context context, String country) {
        if (country == null || country.trim().isEmpty()) {
            return "";
        }
        String trimmed = country.trim();
        if ("中国".equals(trimmed) || "China".equalsIgnoreCase(trimmed)) {
            return "CN";
        }
        String iso = normalizeCountry(trimmed);
        if (!iso.isEmpty()) {
            return iso;
        }
        String[] isoCodes = context.getResources().getStringArray(R.array.country_code_list);
        String[] names = context.getResources().getStringArray(R.array.country_name_list);
        for (int index = 0; index < isoCodes.length; index++) {
            Locale locale = new Locale("", isoCodes[index]);
            // Because && binds tighter than ||, only the resource-name check needs the index
            // guard, and the display-name checks run for every code even where the names array is
            // shorter.
            if (index < names.length && trimmed.equalsIgnoreCase(names[index])
                    || trimmed.equalsIgnoreCase(locale.getDisplayCountry(Locale.ENGLISH))
                    || trimmed.equalsIgnoreCase(locale.getDisplayCountry(Locale.CHINESE))
                    || trimmed.equalsIgnoreCase(locale.getDisplayCountry(Locale.getDefault()))) {
                return isoCodes[index];
            }
        }
        return "";
    }

    /**
     * Example: " us " gives "US", while "USA" or null gives "".
     */
    public static String normalizeCountry(String country) {
        String value = country == null ? "" : country.trim().toUpperCase(Locale.US);
        return value.matches("[A-Z]{2}") ? value : "";
    }

    private static SharedPreferences prefs(Context context) {
        // Uses the application context so every caller opens the same preferences file.
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static synchronized Snapshot read(Context context) {
        return new Snapshot(prefs(context));
    }

    /** Country used by region requests. */
    public static String regionCountryForRequest(Context context) {
        // The system region is offered as fallback only when no country is stored and no debug
        // code is set; otherwise the fallback is "".
        String locationCountry = read(context).countryIso;
        String resolved = DebugCountryCode.resolve(
                DeviceAddCountryPolicy.resolve(null, locationCountry,
                        locationCountry.isEmpty()
                                && DebugCountryCode.get() == null
                                ? UbiaUtil.getRegionCode() : ""));
        // Normalizing again makes an invalid resolved value come back as "".
        return normalizeCountry(resolved);
    }

    public static synchronized void saveCoordinates(Context context, double latitude, double longitude) {
        if (!validCoordinates(latitude, longitude)) {
            return;
        }
        // SharedPreferences has no double type, so each coordinate is stored as its raw long bits,
        // which keeps the exact value that saveCountryIfCurrent compares against.
        prefs(context).edit()
                .putLong("latitude", Double.doubleToLongBits(latitude))
                .putLong("longitude", Double.doubleToLongBits(longitude))
                .putLong("location_time", System.currentTimeMillis())
                .apply();
    }

    /** Persist a country only if the stored coordinates are exactly the given ones. */
    public static synchronized void saveCountryIfCurrent(Context context, double latitude, double longitude,
            String iso) {
        String country = normalizeCountry(iso);
        Snapshot current = read(context);
        // Exact double equality: any newer saved position makes this country stale and it is not
        // written.
        if (country.isEmpty() || !current.hasCoordinates()
                || current.latitude != latitude || current.longitude != longitude) {
            return;
        }
        String[] isoCodes = context.getResources().getStringArray(R.array.country_code_list);
        String[] names = context.getResources().getStringArray(R.array.country_name_list);
        // Stays -1 for a code missing from the list, which Snapshot turns into lbsCode -1 and an
        // empty hex code.
        int index = -1;
        for (int item = 0; item < isoCodes.length; item++) {
            if (country.equalsIgnoreCase(isoCodes[item])) {
                index = item;
                break;
            }
        }
        // Falls back to the default-locale display name when the code has no entry in the names
        // array.
        String name = index >= 0 && index < names.length
                ? names[index] : new Locale("", country).getDisplayCountry(Locale.getDefault());
        prefs(context).edit()
                .putString("country_iso", country)
                .putString("country_name", name)
                .putInt("country_index", index)
                .putLong("country_time", System.currentTimeMillis())
                .apply();
    }

    public static boolean validCoordinates(double latitude, double longitude) {
        // NaN and out-of-range values fail, and (0, 0) is also rejected while a single zero
        // coordinate is allowed.
        return !Double.isNaN(latitude) && !Double.isNaN(longitude)
                && latitude >= -90.0 && latitude <= 90.0
                && longitude >= -180.0 && longitude <= 180.0
                && (latitude != 0.0 || longitude != 0.0);
    }

    public static final class Snapshot {
        public final double latitude;
        public final double longitude;
        public final long locationTime;
        public final String countryIso;
        public final String countryName;
        public final int countryIndex;
        public final int lbsCode;
        public final String countryCodeHex;
        public final long countryTime;

        private Snapshot(SharedPreferences prefs) {
            // NaN defaults make a missing position fail hasCoordinates.
            latitude = Double.longBitsToDouble(prefs.getLong("latitude",
                    Double.doubleToLongBits(Double.NaN)));
            longitude = Double.longBitsToDouble(prefs.getLong("longitude",
                    Double.doubleToLongBits(Double.NaN)));
            locationTime = prefs.getLong("location_time", 0L);
            countryTime = prefs.getLong("country_time", 0L);
            countryIso = normalizeCountry(prefs.getString("country_iso", ""));
            countryName = prefs.getString("country_name", "");
            countryIndex = prefs.getInt("country_index", -1);
            // lbsCode is the list index plus one: index 9 gives lbsCode 10 and countryCodeHex "A",
            // while index -1 gives -1 and "".
            lbsCode = countryIndex >= 0 ? countryIndex + 1 : -1;
            countryCodeHex = lbsCode >= 0
                    ? Integer.toHexString(lbsCode).toUpperCase(Locale.US) : "";
        }

        public boolean hasCoordinates() {
            return validCoordinates(latitude, longitude);
        }
    }
}
