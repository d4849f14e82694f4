package cn.sylato.bean;

import java.io.Serializable;

/**
 * Image URLs of a device model from its add-device help: its appearance, its reset picture and
 * its animation, each for light and dark mode.
 */
public class DeviceImageBean implements Serializable {
    public String appearance_light;
    public String appearance_dard;
    public String device_reset_light;
    public String device_reset_dark;
    public String gif_light;
    public String gif_dark;
}
