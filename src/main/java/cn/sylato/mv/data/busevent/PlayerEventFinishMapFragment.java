package cn.sylato.mv.data.busevent;

/**
 * Posted when the map page must close; carries nothing.
 */
public class PlayerEventFinishMapFragment {
}
