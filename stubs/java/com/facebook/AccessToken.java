// Stand-in for the Facebook Login SDK (com.facebook.android:facebook-login, not served here):
// a sign-in token.
package com.facebook;

public final class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
