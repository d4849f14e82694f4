package com.sylato.util.bean;

/**
 * Reply to switching the laser light: the state it is in now and the request's sequence.
 */
public class UBIA_IO_LaserLightTypeResp {
    public int LaserLightState;
    public int seq;

    public UBIA_IO_LaserLightTypeResp(byte[] data) {
        if (data != null && data.length >= 2) {
            LaserLightState = data[0];
            seq = data[1];
        }
    }

    @Override
    public String toString() {
        return "UBIA_IO_LaserLightTypeResp{LaserLightState=" + LaserLightState + ", seq=" + seq + "}";
    }
}
