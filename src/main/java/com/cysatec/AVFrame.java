package com.cysatec;

/**
 * One frame read from a recording: its data (for GPS frames, the SEI block with the fix flag at
 * byte 20) and its timestamp in milliseconds.
 */
public class AVFrame {
    public byte[] frmData;
    private final long timeStamp;

    public AVFrame(byte[] frmData, long timeStamp) {
        this.frmData = frmData;
        this.timeStamp = timeStamp;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
