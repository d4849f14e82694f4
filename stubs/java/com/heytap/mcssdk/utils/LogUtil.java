// Stand-in for the OPPO (HeyTap) push SDK's log helper (com.heytap.mcssdk, not served here).
package com.heytap.mcssdk.utils;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
