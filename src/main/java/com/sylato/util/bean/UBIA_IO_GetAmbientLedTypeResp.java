package com.sylato.util.bean;

/**
 * Reply to switching the ambient light: result (0 done), on (1), mode and colour now set.
 */
public class UBIA_IO_GetAmbientLedTypeResp {
    public int result;
    public int LedStatus;
    public int mode;
    public int color;

    public UBIA_IO_GetAmbientLedTypeResp(byte[] data) {
        if (data != null && data.length >= 4) {
            result = data[0];
            LedStatus = data[1];
            mode = data[2];
            color = data[3];
        }
    }

    @Override
    public String toString() {
        return "UBIA_IO_GetAmbientLedTypeResp{result=" + result + ", LedStatus=" + LedStatus + ", mode=" + mode + ", color=" + color + "}";
    }
}
