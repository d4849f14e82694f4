package cn.sylato.mv.data.busevent;

/**
 * Posted when the device status bar must refresh its data; carries nothing.
 */
public class PlayerEventUpdataDeviceStatusBarViewData {
}
