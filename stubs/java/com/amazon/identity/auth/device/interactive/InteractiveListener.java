// Stand-in for Login with Amazon (com.amazon.identity.auth.device, not served here):
// the answer to a call that needs the user, who may also cancel.
package com.amazon.identity.auth.device.interactive;

import com.amazon.identity.auth.device.api.Listener;

public interface InteractiveListener<T, S, U> extends Listener<T, U> {
    void onCancel(S cancellation);
}
