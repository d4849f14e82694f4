// Stand-in for the Facebook Login SDK (com.facebook.android:facebook-login, not served here):
// routes activity results to Facebook callbacks; no Facebook screen runs here, so no result is
// ever one of its own.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
