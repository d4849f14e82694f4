package com.cysatec.interfaceManager;

/**
 * Play events of card playback: sid, stream index and the event's values (playEvent 1 ends play).
 */
public interface TFPlayCallBackInterface {
    void clientVideoPlayEventCB(int sid, int streamIndex, int value1, int value2, int playEvent, long value4);
}
