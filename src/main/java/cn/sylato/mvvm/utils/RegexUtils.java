package cn.sylato.mvvm.utils;

import java.util.regex.Pattern;

/**
 * Account name and password checks of the login and register pages.
 */
public final class RegexUtils {

    /** Mainland mobile numbers: 1 followed by a network prefix digit and nine more digits. */
    private static final String REGEX_MOBILE_EXACT = "^1[3-9]\\d{9}$";
    private static final String REGEX_EMAIL = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
    /** Country code under which a password only needs its length (the callers check it). */
    private static final String COUNTRY_CODE_KOREA = "71";

    private RegexUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static boolean isMobileExact(CharSequence input) {
        return isMatch(REGEX_MOBILE_EXACT, input);
    }

    public static boolean isEmail(CharSequence input) {
        return isMatch(REGEX_EMAIL, input);
    }

    /**
     * Whether the password has the required mix of characters: an upper-case letter, a
     * lower-case letter and a digit; for Korea any characters. Length limits are the caller's.
     */
    public static boolean isPassword(String password, String countryCode) {
        if (password == null || password.isEmpty()) return false;
        if (COUNTRY_CODE_KOREA.equals(countryCode)) return true;
        boolean upper = false, lower = false, digit = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (c >= 'A' && c <= 'Z') upper = true;
            else if (c >= 'a' && c <= 'z') lower = true;
            else if (c >= '0' && c <= '9') digit = true;
        }
        return upper && lower && digit;
    }

    public static boolean isMatch(String regex, CharSequence input) {
        return input != null && input.length() > 0 && Pattern.matches(regex, input);
    }
}
