package cn.sylato.mv.data.busevent;

/**
 * Posted when the device has sent its GNSS information; carries nothing.
 */
public class PlayerEventOnGetGnssInfo {
}
