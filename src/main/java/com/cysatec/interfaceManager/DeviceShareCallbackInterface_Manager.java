/*
 * Keeps one share listener in a process-wide singleton; setCallback replaces any earlier listener,
 * and passing null clears it.
 */
package com.cysatec.interfaceManager;

/**
 * Holds the one screen that listens for device shares.
 */
public class DeviceShareCallbackInterface_Manager {
    private static final DeviceShareCallbackInterface_Manager instance = new DeviceShareCallbackInterface_Manager();
    private DeviceShareCallBackInterface callback;

    public static DeviceShareCallbackInterface_Manager getInstance() {
        return instance;
    }

    public void setCallback(DeviceShareCallBackInterface callback) {
        this.callback = callback;
    }
}
