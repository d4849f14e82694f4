package com.cysatec.interfaceManager;

/**
 * Progress of card playback relayed by the camera: sid, handle, current time, locked time.
 */
public interface P4P_clientRelayProcessInfoCB_Interface {
    void clientReplayProcessInfoCB(int sid, int handleIndex, long curtime, int locktime);
}
