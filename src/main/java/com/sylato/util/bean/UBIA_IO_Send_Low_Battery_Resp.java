package com.sylato.util.bean;

/**
 * The camera's battery notice: 1 low, 2 empty; either way the camera ends the live view.
 */
public class UBIA_IO_Send_Low_Battery_Resp {
    private int state;

    public UBIA_IO_Send_Low_Battery_Resp(byte[] data) {
        if (data != null && data.length >= 1) {
            state = data[0];
        }
    }

    public boolean isLowBattery() {
        return state == 1;
    }

    @Override
    public String toString() {
        return "UBIA_IO_Send_Low_Battery_Resp{state=" + state + "}";
    }
}
