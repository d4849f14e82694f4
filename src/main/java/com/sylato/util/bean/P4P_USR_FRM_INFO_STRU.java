package com.sylato.util.bean;

import com.sylato.IOTC.Packet;

/**
 * Frame info the camera sends with each video frame (16 bytes): camera index, whether battery and
 * online count are valid, online count, battery percent, charging, record status, 2 reserved,
 * timestamp in UTC seconds (4, little-endian), 4 reserved.
 */
public class P4P_USR_FRM_INFO_STRU {
    public static final int SIZE = 16;

    private int camIndex;
    private boolean validBatteryOnlineNum;
    private int onlineNum;
    private int battery;
    private boolean charging;
    private int recordStatus;
    private long timestamp;

    /** Null when the block is shorter than SIZE. */
    public static P4P_USR_FRM_INFO_STRU parseFrom(byte[] data) {
        if (data == null || data.length < SIZE) {
            return null;
        }
        P4P_USR_FRM_INFO_STRU info = new P4P_USR_FRM_INFO_STRU();
        info.camIndex = data[0];
        info.validBatteryOnlineNum = data[1] == 1;
        info.onlineNum = data[2];
        info.battery = data[3] & 0xff;
        info.charging = data[4] == 1;
        info.recordStatus = data[5];
        info.timestamp = Packet.byteArrayToInt_Little(data, 8) & 0xffffffffL;
        return info;
    }

    public int getCamIndex() {
        return camIndex;
    }

    public boolean isValidBatteryOnlineNum() {
        return validBatteryOnlineNum;
    }

    public int getOnlineNum() {
        return onlineNum;
    }

    public int getBattery() {
        return battery;
    }

    public boolean isCharging() {
        return charging;
    }

    public int getRecordStatus() {
        return recordStatus;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "P4P_USR_FRM_INFO_STRU{camIndex=" + camIndex + ", valid=" + validBatteryOnlineNum + ", onlineNum=" + onlineNum
                + ", battery=" + battery + ", charging=" + charging + ", recordStatus=" + recordStatus + ", timestamp=" + timestamp + "}";
    }
}
