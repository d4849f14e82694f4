// Stand-in for the Huawei HMS push SDK (com.huawei.hms:push, not served here):
// a pushed message; its data is the message's payload string.
package com.huawei.hms.push;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getData() {
        return bundle.getString("data");
    }
}
