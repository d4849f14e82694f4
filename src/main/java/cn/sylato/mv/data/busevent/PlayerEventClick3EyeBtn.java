package cn.sylato.mv.data.busevent;

/**
 * Posted when the three-lens button is tapped; carries nothing.
 */
public class PlayerEventClick3EyeBtn {
}
