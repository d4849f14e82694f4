// Stand-in for Google Places SDK for Android (com.google.android.libraries.places:places, not served here):
// remembers that it was initialised with a key.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    public static synchronized void initialize(Context context, String key) {
        apiKey = key;
    }
}
