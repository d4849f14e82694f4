// Stand-in for the Honor push SDK (com.hihonor.push.sdk, not served here):
// there is no Honor push service on this device: it is not supported and calls fail.
package com.hihonor.push.sdk;

import android.content.Context;

public class HonorPushClient {
    static final int ERROR_SERVICE_NOT_AVAILABLE = 8001000;

    private static final HonorPushClient INSTANCE = new HonorPushClient();

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportHonorPush(Context context) {
        return false;
    }

    public void init(Context context, boolean autoInitEnabled) {
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        if (callback != null) {
            callback.onFailure(ERROR_SERVICE_NOT_AVAILABLE, "Honor push service not available on this device");
        }
    }

    public void deletePushToken(HonorPushCallback<Void> callback) {
        if (callback != null) {
            callback.onFailure(ERROR_SERVICE_NOT_AVAILABLE, "Honor push service not available on this device");
        }
    }
}
