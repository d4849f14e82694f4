package com.cysatec.deviceHandle;

import cn.sylato.bean.DeviceInfo;

/**
 * A thread that works on one device's link: the device it is for and the state of its connection.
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
