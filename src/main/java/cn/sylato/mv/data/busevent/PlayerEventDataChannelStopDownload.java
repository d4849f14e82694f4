package cn.sylato.mv.data.busevent;

/**
 * Posted when a download over the data channel must stop; carries nothing.
 */
public class PlayerEventDataChannelStopDownload {
}
