package com.cysatec.interfaceManager;

/**
 * Frame info that rides on the live stream: sid, channel, stream type, frame info, SEI and the
 * power block, each with its length.
 */
public interface P4P_clientFrameInfoCB_Interface {
    void clientFrameInfoCB(int sid, int avChannel, int streamType, byte[] frameInfo, int frameInfoSize,
                           byte[] sei, int seiSize, byte[] allData, int totalSize);
}
