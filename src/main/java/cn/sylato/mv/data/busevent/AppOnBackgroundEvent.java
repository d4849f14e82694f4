package cn.sylato.mv.data.busevent;

/**
 * Posted when the app goes to the background; carries nothing.
 */
public class AppOnBackgroundEvent {
}
