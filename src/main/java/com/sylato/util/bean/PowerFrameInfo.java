package com.sylato.util.bean;

import com.sylato.IOTC.Packet;

/**
 * Power block sent with some frames (8 bytes): battery percent, charging, power source, reserved,
 * battery voltage in millivolts (2, little-endian), 2 reserved.
 */
public class PowerFrameInfo {
    public static final int SIZE = 8;

    private int battery;
    private boolean charging;
    private int source;
    private int voltageMv;

    /** Null when the block is shorter than SIZE. */
    public static PowerFrameInfo parseFrom(byte[] data) {
        if (data == null || data.length < SIZE) {
            return null;
        }
        PowerFrameInfo info = new PowerFrameInfo();
        info.battery = data[0] & 0xff;
        info.charging = data[1] == 1;
        info.source = data[2];
        info.voltageMv = Packet.byteArrayToShort_Little(data, 4) & 0xffff;
        return info;
    }

    @Override
    public String toString() {
        return "PowerFrameInfo{battery=" + battery + ", charging=" + charging + ", source=" + source + ", voltageMv=" + voltageMv + "}";
    }
}
