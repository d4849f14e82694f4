// Stand-in for Login with Amazon (com.amazon.identity.auth.device, not served here):
// a kind of access asked for.
package com.amazon.identity.auth.device.api.authorization;

public interface Scope {
    String getName();
}
