package com.sylato.mediaplayer;

/**
 * An event the player reports with a value: 1 text, 2 playback progress, 3 frame info and 4 GPS
 * data (the last three carry a map).
 */
public class MPMediaPlayerEvent {
    public final int eventType;
    public final Object eventValue;

    public MPMediaPlayerEvent(int eventType, Object eventValue) {
        this.eventType = eventType;
        this.eventValue = eventValue;
    }
}
