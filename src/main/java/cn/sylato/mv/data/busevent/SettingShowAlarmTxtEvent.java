package cn.sylato.mv.data.busevent;

/**
 * Posted when the alarm settings changed and their summary must refresh; carries nothing.
 */
public class SettingShowAlarmTxtEvent {
}
