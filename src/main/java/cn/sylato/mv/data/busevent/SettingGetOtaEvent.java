package cn.sylato.mv.data.busevent;

/**
 * Posted when the firmware update was seen, so its red dot can go; carries nothing.
 */
public class SettingGetOtaEvent {
}
