package cn.sylato.mv.data.busevent;

/**
 * Posted when the device confirms a preset position was set; carries nothing.
 */
public class PlayerEventPresetSetResp {
}
