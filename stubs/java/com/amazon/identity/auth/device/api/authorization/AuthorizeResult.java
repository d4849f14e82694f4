// Stand-in for Login with Amazon (com.amazon.identity.auth.device, not served here):
// the token a sign-in gave (null when not signed in).
package com.amazon.identity.auth.device.api.authorization;

public class AuthorizeResult {
    private final String accessToken;

    public AuthorizeResult(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
