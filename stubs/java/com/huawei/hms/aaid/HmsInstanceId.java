// Stand-in for the Huawei HMS push SDK (com.huawei.hms:push, not served here):
// there is no HMS Core on this device, so token calls fail.
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {
    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String tokenScope) {
        throw new IllegalStateException("HMS Core not available on this device");
    }

    public void deleteToken(String appId, String tokenScope) {
        throw new IllegalStateException("HMS Core not available on this device");
    }
}
