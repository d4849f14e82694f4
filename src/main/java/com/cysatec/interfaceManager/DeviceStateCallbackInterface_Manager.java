/*
 * Fans P2P login and link-state events out to every registered listener through one shared
 * instance, in the order they were added and on the caller's thread.
 */
package com.cysatec.interfaceManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each P2P login and state event to every registered listener.
 */
public class DeviceStateCallbackInterface_Manager {
    private static final DeviceStateCallbackInterface_Manager instance = new DeviceStateCallbackInterface_Manager();
    private final CopyOnWriteArrayList<DeviceStateCallbackInterface> callbacks = new CopyOnWriteArrayList<>();

    public static DeviceStateCallbackInterface_Manager getInstance() {
        return instance;
    }

    public void addCallback(DeviceStateCallbackInterface callback) {
        // Null and an already registered listener are ignored, so a listener added twice still
        // hears each event once.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(DeviceStateCallbackInterface callback) {
        callbacks.remove(callback);
    }

    public void DeviceInfoCallbackInterface(String did, byte[] data) {
        // The copy-on-write list lets a listener remove itself during dispatch; the loop walks the
        // snapshot taken when it began.
        for (DeviceStateCallbackInterface callback : callbacks) {
            callback.DeviceInfoCallbackInterface(did, data);
        }
    }

    public void DeviceStateCallbackInterface(String did, int avChannel, int infoType, int infoCode) {
        for (DeviceStateCallbackInterface callback : callbacks) {
            callback.DeviceStateCallbackInterface(did, avChannel, infoType, infoCode);
        }
    }
}
