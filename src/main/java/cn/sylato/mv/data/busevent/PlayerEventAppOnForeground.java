package cn.sylato.mv.data.busevent;

/**
 * Posted when the app comes back to the foreground; carries nothing.
 */
public class PlayerEventAppOnForeground {
}
