package com.sylato.util.bean;

/**
 * Whether a pet camera has a laser light, and whether it is on (1).
 */
public class UBIA_IO_LaserLightListResp {
    public int isFunctionSupport;
    public int LaserLightState;

    public UBIA_IO_LaserLightListResp(byte[] data) {
        if (data != null && data.length >= 2) {
            isFunctionSupport = data[0];
            LaserLightState = data[1];
        }
    }

    @Override
    public String toString() {
        return "UBIA_IO_LaserLightListResp{isFunctionSupport=" + isFunctionSupport + ", LaserLightState=" + LaserLightState + "}";
    }
}
