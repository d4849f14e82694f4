package cn.sylato.mv.data.busevent;

/**
 * Posted when a view asks the player for its current zoom factor; carries nothing.
 */
public class PlayerEventAskZoomFactor {
}
