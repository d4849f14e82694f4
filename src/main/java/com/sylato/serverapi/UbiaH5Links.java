package com.sylato.serverapi;

import android.net.Uri;

/**
 * Links to the cloud's web pages that the app opens in a web view.
 */
public class UbiaH5Links {

    /**
     * The discount-info modal page: the promotion url with who is asking appended as query
     * parameters, so the page can show the offer for this user, app and theme.
     */
    public static String appendDiscountInfoModalPageString(String url, String platform, String token,
                                                           String version, String userUuid, String theme,
                                                           String projectId) {
        if (url == null) {
            return null;
        }
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("platform", platform)
                .appendQueryParameter("token", token)
                .appendQueryParameter("version", version)
                .appendQueryParameter("uuid", userUuid)
                .appendQueryParameter("theme", theme)
                .appendQueryParameter("project_id", projectId)
                .build()
                .toString();
    }
}
