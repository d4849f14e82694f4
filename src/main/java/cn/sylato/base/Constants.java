package cn.sylato.base;

/**
 * Keys of saved settings and cached values, and app-wide flags.
 */
public class Constants {
    /** Config key: the newest app version the user was told about. */
    public static final String CHECKVERNAME = "CHECKVERNAME";
    /** Config key: when the app version was last checked (seconds). */
    public static final String CHECKVERTIME = "CHECKVERTIME";
    /** Config key: the user refused the Wi-Fi/location permission once. */
    public static final String PERMISSIONDENY = "PERMISSIONDENY";
    /** Cache key: the local region code info. */
    public static final String LOCAL_CODE = "LOCAL_CODE";
    /** Cache key: the local region code list as JSON. */
    public static final String LOCAL_CODE_JSON = "LOCAL_CODE_JSON";

    /** Feedback chat group and ticket of the signed-in user; cleared on logout. */
    public static String GROUPID;
    public static String TICKETID;

    /** Whether video content (and the rating prompt that goes with it) is shown. */
    public static boolean isShowVideo = true;
}
