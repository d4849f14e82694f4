package com.cysatec.interfaceManager;

import android.content.Context;

/**
 * Told when a friend shares a device or a device share arrives.
 */
public interface DeviceShareCallBackInterface {
    void OnDeviceFriendCallback();

    void OnDeviceShareCallback(Context context);
}
