package com.cysatec.interfaceManager;

/**
 * Login and link-state events of a P2P client: the device-info block the camera sends on login,
 * and state changes (sid, info type, info code).
 */
public interface DeviceStateCallbackInterface {
    void DeviceInfoCallbackInterface(String did, byte[] data);

    void DeviceStateCallbackInterface(String did, int avChannel, int infoType, int infoCode);
}
