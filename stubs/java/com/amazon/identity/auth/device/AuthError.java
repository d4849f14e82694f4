// Stand-in for Login with Amazon (com.amazon.identity.auth.device, not served here):
// why a sign-in call failed.
package com.amazon.identity.auth.device;

public class AuthError extends Exception {
    public AuthError(String message) {
        super(message);
    }
}
