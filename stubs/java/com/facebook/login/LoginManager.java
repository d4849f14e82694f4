// Stand-in for the Facebook Login SDK (com.facebook.android:facebook-login, not served here):
// nobody is signed in and Facebook sign-in is not available here: a login attempt answers each
// registered callback with an error.
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new LinkedHashMap<>();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public synchronized void unregisterCallback(CallbackManager callbackManager) {
        callbacks.remove(callbackManager);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookException error = new FacebookException("Facebook sign-in is not available on this device");
        for (FacebookCallback<LoginResult> callback : snapshot()) {
            callback.onError(error);
        }
    }

    private synchronized Collection<FacebookCallback<LoginResult>> snapshot() {
        return new java.util.ArrayList<>(callbacks.values());
    }

    public void logOut() {
    }
}
