package com.sylato.util.bean;

/**
 * One colour the ambient light offers.
 */
public class UBIA_IO_AmbientLedColorTypeListInfo {
    public int AmbientColorType;

    public UBIA_IO_AmbientLedColorTypeListInfo(int ambientColorType) {
        AmbientColorType = ambientColorType;
    }
}
