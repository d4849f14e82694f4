package cn.sylato.mv.data.busevent;

/**
 * Posted when the frequency view must show again; carries nothing.
 */
public class PlayerEventShowFrequencyViewFragment {
}
