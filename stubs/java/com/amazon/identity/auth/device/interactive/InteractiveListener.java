package com.amazon.identity.auth.device.interactive;

public interface InteractiveListener {
}
