// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk, not served here):
// nothing registers here, so there is no registration id.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    private static String regId;

    public static synchronized String getRegId(Context context) {
        return regId;
    }

    /** No MiPush service answers here, so the receiver never gets a registration result. */
    public static synchronized void registerPush(Context context, String appId, String appKey) {
    }

    public static synchronized void unregisterPush(Context context) {
        regId = null;
    }
}
