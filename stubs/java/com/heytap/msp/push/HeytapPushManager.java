// Stand-in for the OPPO (HeyTap) push SDK (com.heytap.msp, not served here):
// there is no OPPO push service on this device, so calls fail with an error code.
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

import org.json.JSONObject;

public class HeytapPushManager {
    static final int ERROR_SERVICE_NOT_AVAILABLE = -2;

    public static void init(Context context, boolean debug) {
    }

    public static void register(Context context, String appKey, String appSecret,
                                ICallBackResultService callback) {
        if (callback != null) {
            callback.onRegister(ERROR_SERVICE_NOT_AVAILABLE, null);
        }
    }

    public static void unRegister(Context context, String appKey, String appSecret, JSONObject extras,
                                  ICallBackResultService callback) {
        if (callback != null) {
            callback.onUnRegister(ERROR_SERVICE_NOT_AVAILABLE);
        }
    }
}
