package com.cysatec.interfaceManager;

/**
 * An IO-control reply from a camera: session id, channel, IO type, payload and its length.
 */
public interface IOCtrlCallBackInterface {
    void IOCtrlResultCallback(int sid, int avChannel, int ioType, byte[] data, int dataLength);
}
