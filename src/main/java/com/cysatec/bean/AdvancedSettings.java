package com.cysatec.bean;

import com.cysatec.Device;

/**
 * The camera's settings as it last reported them, and the requests that read and change them.
 */
public class AdvancedSettings {
    /** Session of the device's P2P link; 0 while it is closed. */
    public int sid;

    private Device device;

    public AdvancedSettings() {
    }

    public AdvancedSettings(Device device) {
        this.device = device;
    }
}
