package cn.sylato.mv.data.busevent;

/**
 * Posted when the user logs out; carries nothing.
 */
public class LogoutEvent {
}
