// Stand-in for Login with Amazon (com.amazon.identity.auth.device, not served here):
// holds the listeners that an interactive sign-in answers.
package com.amazon.identity.auth.device.api.workflow;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.interactive.InteractiveListener;

import java.util.ArrayList;
import java.util.List;

public class RequestContext {
    private final Context context;
    private final List<InteractiveListener> listeners = new ArrayList<>();

    private RequestContext(Context context) {
        this.context = context;
    }

    public static RequestContext create(Context context) {
        return new RequestContext(context);
    }

    public void registerListener(InteractiveListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InteractiveListener listener) {
        listeners.remove(listener);
    }

    public void onResume() {
    }

    /** Tells every registered listener that the sign-in failed. */
    @SuppressWarnings("unchecked")
    public void deliverError(AuthError error) {
        for (InteractiveListener listener : new ArrayList<>(listeners)) {
            listener.onError(error);
        }
    }
}
