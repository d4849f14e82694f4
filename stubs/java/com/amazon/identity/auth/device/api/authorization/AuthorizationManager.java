// Stand-in for Login with Amazon (com.amazon.identity.auth.device, not served here):
// nobody is signed in and sign-in is not available here: getToken answers with no token,
// authorize tells the request's listeners it failed, signOut succeeds.
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

public class AuthorizationManager {
    public static void getToken(Context context, Scope[] scopes, Listener<AuthorizeResult, AuthError> listener) {
        listener.onSuccess(new AuthorizeResult(null));
    }

    public static void authorize(AuthorizeRequest request) {
        request.getRequestContext().deliverError(new AuthError("Login with Amazon is not available on this device"));
    }

    public static void signOut(Context context, Listener<Void, AuthError> listener) {
        listener.onSuccess(null);
    }
}
