package cn.sylato.mv.data.busevent;

/**
 * Posted when another video in the list is chosen; carries nothing.
 */
public class PlayerEventListClickOtherVideo {
}
