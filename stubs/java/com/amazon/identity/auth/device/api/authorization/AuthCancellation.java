// Stand-in for Login with Amazon (com.amazon.identity.auth.device, not served here):
// why the user stopped a sign-in.
package com.amazon.identity.auth.device.api.authorization;

public class AuthCancellation {
    private final String description;

    public AuthCancellation(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
