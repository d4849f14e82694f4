package cn.sylato.mv.data.busevent;

/**
 * Posted when the live page must close; carries nothing.
 */
public class PlayerEventFinishLiveActivity {
}
