package cn.sylato.mv.data.busevent;

/**
 * Posted when a touch on the video view ends; carries nothing.
 */
public class PlayerEventGLViewActionUp {
}
