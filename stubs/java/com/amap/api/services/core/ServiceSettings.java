// Stand-in for the AMap search SDK (com.amap.api:search, not served here):
// remembers the privacy consent the search calls need; the location part (AMapLocationClient)
// keeps the same one, as the app agrees once (its main screen, after the start's privacy dialog).
package com.amap.api.services.core;

import android.content.Context;

public class ServiceSettings {
    private static boolean privacyShown;
    private static boolean privacyAgreed;

    public static synchronized void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static synchronized void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public static synchronized boolean isPrivacyAgreed() {
        return privacyShown && privacyAgreed;
    }

    /** What the search classes throw when consent is missing. */
    public static void checkPrivacy() throws AMapException {
        if (!isPrivacyAgreed()) {
            throw new AMapException("privacy terms not agreed", 555570);
        }
    }

    /** The code searches answer with: the search service cannot be reached from here. */
    public static int unreachableCode() {
        return AMapException.CODE_AMAP_CLIENT_UNKNOWHOST_EXCEPTION;
    }
}
