package com.cysatec.deviceHandle;

import cn.sylato.bean.DeviceInfo;

/**
 * A thread that works on one device's link: its connection state and its account record.
 */
public class BaseThread extends Thread {
    protected DeviceHandleInfo deviceHandleInfo;
    protected DeviceInfo deviceInfo;

    public void setDeviceHandleInfo(DeviceHandleInfo deviceHandleInfo) {
        this.deviceHandleInfo = deviceHandleInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
