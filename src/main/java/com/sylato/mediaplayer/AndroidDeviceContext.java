package com.sylato.mediaplayer;

/**
 * The device a player reads from: P2P session, channel and stream, and what the player needs to
 * know about the camera's video.
 */
public class AndroidDeviceContext {
    public int sid;
    public int channel;
    public int streamIndex;
    public int modelType;
    public int vrExtType;
    public boolean videoTypeH265;
    public boolean supportFullRecord;
    public boolean supportMultiDownload;
    public String uid;
}
