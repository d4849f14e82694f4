package cn.sylato.mv.data.busevent;

/**
 * Posted when the player has buffered enough to play; carries nothing.
 */
public class PlayerEventOnBufferEnd {
}
