package com.cysatec.interfaceManager;

/**
 * Progress of a file the P2P client downloads from the camera's card.
 */
public interface P4P_clientDownloadPercentCB_Interface {
    void clientDownloadPercentCB(int sid, String destpath, int start_time, int percent, int speed);
}
