// Stand-in for the vivo push SDK (com.vivo.push, not served here):
// there is no vivo push service on this device, so calls end in a failure state.
package com.vivo.push;

import android.content.Context;

public class PushClient {
    static final int STATE_SERVICE_NOT_AVAILABLE = 101;

    private static PushClient instance;

    private PushClient() {
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public void initialize() {
    }

    public boolean isSupport() {
        return false;
    }

    public String getRegId() {
        return null;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(STATE_SERVICE_NOT_AVAILABLE);
        }
    }

    public void turnOffPush(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(STATE_SERVICE_NOT_AVAILABLE);
        }
    }
}
