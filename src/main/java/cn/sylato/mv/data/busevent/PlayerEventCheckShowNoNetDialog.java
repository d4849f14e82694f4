package cn.sylato.mv.data.busevent;

/**
 * Posted when a page asks whether the no-network dialog should show; carries nothing.
 */
public class PlayerEventCheckShowNoNetDialog {
}
