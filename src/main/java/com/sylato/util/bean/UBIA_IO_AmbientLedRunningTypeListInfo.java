package com.sylato.util.bean;

/**
 * One running-light pattern the ambient light offers.
 */
public class UBIA_IO_AmbientLedRunningTypeListInfo implements java.io.Serializable {
    public int AmbientRunningType;

    public UBIA_IO_AmbientLedRunningTypeListInfo(int ambientRunningType) {
        AmbientRunningType = ambientRunningType;
    }
}
