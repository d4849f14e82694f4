/*
 * Picks a two-letter country code from a manual choice, then the app's location, then a system
 * fallback, taking the first one that passes normalization.
 */
package cn.sylato.device.util;

import java.util.Locale;

/** Country priority for adding a device: manual, then app location, then system fallback. */
public final class DeviceAddCountryPolicy {
    private DeviceAddCountryPolicy() { }

    /**
     * Trims and upper-cases, then accepts only two letters: " de " gives "DE".
     */
    private static String normalize(String value) {
        String normalized = value == null ? "" : value.trim().toUpperCase(Locale.US);
        return normalized.matches("[A-Z]{2}") ? normalized : "";
    }

    /**
     * Example: ("x", "de", "US") gives "DE" because "x" fails normalization; if all three fail the
     * result is "".
     */
    public static String resolve(String manualCountry, String appLocationCountry,
            String systemFallbackCountry) {
        String preferred = normalize(manualCountry);
        if (!preferred.isEmpty()) {
            return preferred;
        }
        String resolved = normalize(appLocationCountry);
        return resolved.isEmpty() ? normalize(systemFallbackCountry) : resolved;
    }
}
