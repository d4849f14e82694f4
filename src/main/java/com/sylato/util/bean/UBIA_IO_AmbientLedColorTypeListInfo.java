package com.sylato.util.bean;

/**
 * One colour the ambient light offers.
 */
public class UBIA_IO_AmbientLedColorTypeListInfo implements java.io.Serializable {
    public int AmbientColorType;

    public UBIA_IO_AmbientLedColorTypeListInfo(int ambientColorType) {
        AmbientColorType = ambientColorType;
    }
}
