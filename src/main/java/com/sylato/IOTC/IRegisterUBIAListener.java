package com.sylato.IOTC;

import android.os.Bundle;

import cn.sylato.bean.DeviceInfo;

/**
 * Hears the Wi-Fi pairing (WiFiDirectConfig): a request to add the device it found, and the
 * pairing progress with the camera that answered (status, channel, the camera, error code).
 */
public interface IRegisterUBIAListener {
    void CallWifiConfigToAddDevice(int type, Bundle bundle);

    void CallbackNetConfigStatus(int status, int channel, DeviceInfo deviceInfo, int errorCode);
}
