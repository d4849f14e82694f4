/*
 * Holds at most one listener and forwards reload requests to it. A later setCallback replaces the
 * earlier listener.
 */
package com.cysatec.interfaceManager;

/**
 * Holds the device-list screen so that other screens can ask it to reload.
 */
public class RefreshListCallbackInterface_Manager {
    private static final RefreshListCallbackInterface_Manager instance = new RefreshListCallbackInterface_Manager();
    private RefreshListCallBackInterface callback;

    public static RefreshListCallbackInterface_Manager getInstance() {
        return instance;
    }

    public void setCallback(RefreshListCallBackInterface callback) {
        this.callback = callback;
    }

    public void OnRefreshListCallback() {
        // The field is read once, so the check and the call use the same listener. When no
        // listener is set, the request is lost.
        RefreshListCallBackInterface current = callback;
        if (current != null) {
            current.OnRefreshListCallback();
        }
    }
}
