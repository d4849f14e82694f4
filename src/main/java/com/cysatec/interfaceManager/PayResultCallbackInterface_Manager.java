/*
 * Holds at most one payment-result listener and forwards both outcomes to it. A later setCallback
 * replaces the earlier listener, and setCallback(null) clears it.
 */
package com.cysatec.interfaceManager;

/**
 * Holds the screen waiting for a WeChat payment result.
 */
public class PayResultCallbackInterface_Manager {
    private static final PayResultCallbackInterface_Manager instance = new PayResultCallbackInterface_Manager();
    private PayResultCallbackInterface callback;

    public static PayResultCallbackInterface_Manager getInstance() {
        return instance;
    }

    public void setCallback(PayResultCallbackInterface callback) {
        this.callback = callback;
    }

    public void payCompleteCallback() {
        // The field is read once into a local, so the null check and the call use the same
        // listener even if setCallback runs in between. When no listener is set, the result is
        // dropped.
        PayResultCallbackInterface current = callback;
        if (current != null) {
            current.payCompleteCallback();
        }
    }

    public void payResultCallback(int result) {
        PayResultCallbackInterface current = callback;
        if (current != null) {
            current.payResultCallback(result);
        }
    }
}
