package cn.sylato.device.util;

import android.text.TextUtils;

import com.sylato.serverapi.type.UbiaApiType_EsimRegion;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddReplyData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Decides from the cloud's eSIM regions of a 4G device whether its card should be switched to the
 * country the phone is in: the regions list one eSIM profile (ICCID) per country; the profile the
 * device runs is its original country. When the phone's country is the original one, or nothing
 * is known, the add or repair goes on; when another listed region is for the phone's country, the
 * card is switched to it; when none is, the device is not supported where the phone is.
 */
public class EsimRegionRepairPolicy {

    public enum Action {
        CONTINUE,
        SWITCH_COUNTRY,
        UNSUPPORTED
    }

    public static class Decision {
        public final Action action;
        /** The country to switch to (upper-case ISO code). */
        public final String countryIso;
        /** The lbs code of that country's region, -1 when unknown. */
        public final int countryCode;
        public final String countryName;
        /** The country of the profile the device runs now. */
        public final String originalCountryIso;
        public final String shippingCountryName;
        /** The names of the countries the device has a region for, comma separated. */
        public final String supportedCountryNames;

        Decision(Action action, String countryIso, int countryCode, String countryName,
                 String originalCountryIso, String shippingCountryName, String supportedCountryNames) {
            this.action = action;
            this.countryIso = countryIso;
            this.countryCode = countryCode;
            this.countryName = countryName;
            this.originalCountryIso = originalCountryIso;
            this.shippingCountryName = shippingCountryName;
            this.supportedCountryNames = supportedCountryNames;
        }
    }

    /** The regions last received for each ICCID, for the switch page. */
    private static final Map<String, List<UbiaApiType_EsimRegion>> regionCache = new ConcurrentHashMap<>();

    public static Decision continueRepair() {
        return new Decision(Action.CONTINUE, null, -1, null, null, null, null);
    }

    /**
     * Decision while a device is being added; country is the phone's country sent with the query.
     */
    public static Decision evaluate(UbiaApiType_GetInfoForDeviceAddReplyData.Data data, String country,
                                    String iccid, Locale locale) {
        if (data == null) {
            return continueRepair();
        }
        List<UbiaApiType_EsimRegion> regions = data.esim_regions;
        if (regions == null || regions.isEmpty()) {
            return continueRepair();
        }
        if (!TextUtils.isEmpty(iccid)) {
            regionCache.put(iccid, new ArrayList<>(regions));
        }
        String phoneIso = normalizeCountry(country);
        String originalIso = findOriginalCountryIso(regions, iccid);
        if (TextUtils.isEmpty(phoneIso) || phoneIso.equals(originalIso)) {
            return continueRepair();
        }
        String shippingName = countryName(originalIso, locale);
        UbiaApiType_EsimRegion target = null;
        List<String> names = new ArrayList<>();
        for (UbiaApiType_EsimRegion region : regions) {
            String iso = normalizeCountry(region.country_region_code);
            if (TextUtils.isEmpty(iso)) continue;
            if (iso.equals(phoneIso)) target = region;
            String name = countryName(iso, locale);
            if (!names.contains(name)) names.add(name);
        }
        if (target == null) {
            return new Decision(Action.UNSUPPORTED, phoneIso, -1, countryName(phoneIso, locale),
                    originalIso, shippingName, TextUtils.join(", ", names));
        }
        if (Boolean.FALSE.equals(data.esim_switch_supported)) {
            return continueRepair();
        }
        return new Decision(Action.SWITCH_COUNTRY, phoneIso, lbsCode(target), countryName(phoneIso, locale),
                originalIso, shippingName, TextUtils.join(", ", names));
    }

    /**
     * Decision for an offline device being repaired from the device list: the same rules as while
     * adding.
     */
    public static Decision evaluateOfflineRepair(UbiaApiType_GetInfoForDeviceAddReplyData.Data data, String country,
                                                 String iccid, Locale locale) {
        return evaluate(data, country, iccid, locale);
    }

    /** Upper-case ISO code, null for an empty one. */
    public static String normalizeCountry(String country) {
        if (country == null) return null;
        String iso = country.trim().toUpperCase(Locale.ROOT);
        return iso.isEmpty() ? null : iso;
    }

    /** The regions last received for the card, empty when none were. */
    public static List<UbiaApiType_EsimRegion> getCachedRegions(String iccid) {
        List<UbiaApiType_EsimRegion> regions = iccid == null ? null : regionCache.get(iccid);
        return regions == null ? Collections.emptyList() : regions;
    }

    /** The country of the region whose profile is the card, null when none is. */
    public static String findOriginalCountryIso(List<UbiaApiType_EsimRegion> regions, String iccid) {
        if (regions == null) return null;
        for (UbiaApiType_EsimRegion region : regions) {
            if (sameIccid(region.iccid, iccid)) {
                return normalizeCountry(region.country_region_code);
            }
        }
        return null;
    }

    /** Two ICCIDs name the same card when their first 19 digits (all but the check digit) match. */
    public static boolean sameIccid(String iccid1, String iccid2) {
        if (TextUtils.isEmpty(iccid1) || TextUtils.isEmpty(iccid2)) return false;
        String a = iccid1.trim();
        String b = iccid2.trim();
        if (a.length() < 19 || b.length() < 19) return a.equalsIgnoreCase(b);
        return a.substring(0, 19).equalsIgnoreCase(b.substring(0, 19));
    }

    private static String countryName(String iso, Locale locale) {
        if (TextUtils.isEmpty(iso)) return null;
        return new Locale("", iso).getDisplayCountry(locale == null ? Locale.getDefault() : locale);
    }

    private static int lbsCode(UbiaApiType_EsimRegion region) {
        try {
            return Integer.parseInt(region.lbs_code.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
