package com.sylato.util.bean;

/**
 * The ambient light's breathing mode: supported (1), selected now (1), and its colour (for the running mode, its pattern).
 */
public class UBIA_IO_AmbientLedGetBreathingListInfo implements java.io.Serializable {
    public int isFunctionSupport;
    public int CurrentStatus;
    public int CurrentColor;

    UBIA_IO_AmbientLedGetBreathingListInfo(byte[] data, int offset) {
        if (data != null && data.length >= offset + 3) {
            isFunctionSupport = data[offset];
            CurrentStatus = data[offset + 1];
            CurrentColor = data[offset + 2];
        }
    }
}
