// Stand-in for the Alexa account-linking client (com.sylato.alexa.alexaoauth2, which signs the user in
// to Amazon's Alexa service; no such service here): sign-in answers not signed in.
package com.sylato.alexa.alexaoauth2;

import android.content.Context;
import android.content.pm.PackageManager;

public class AlexaUtil {
    private static final String ALEXA_PACKAGE = "com.amazon.dee.app";

    /** Signs the account in for linking with Alexa; here never signed in, so null. */
    public String loginByPost(String userName, String password, String clientId) {
        return null;
    }

    /** Whether the Alexa app is installed, so linking can go app to app. */
    public boolean doesAlexaAppSupportAppToApp(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ALEXA_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
