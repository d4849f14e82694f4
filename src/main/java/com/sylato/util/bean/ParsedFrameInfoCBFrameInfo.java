/*
 * Holds one frame's status as a fixed value: the constructor sets every field once and the getters
 * only read them, so an instance never changes after it is built.
 */
package com.sylato.util.bean;

/**
 * What the live screens take from a frame's info: camera index, battery and online count (when
 * valid), charging and record status.
 */
public class ParsedFrameInfoCBFrameInfo {
    private final int camIndex;
    private final boolean validBatteryOnlineNum;
    private final int onlineNum;
    private final int battery;
    private final boolean charging;
    private final int recordStatus;
    /**
     * A long, so it can hold the unsigned 32-bit UTC seconds that
     * P4P_USR_FRM_INFO_STRU.getTimestamp returns without turning negative past 2^31.
     */
    private final long timestamp;

    /**
     * Stores the values as given with no range checks, so battery and onlineNum are kept even when
     * validBatteryOnlineNum is false.
     */
    public ParsedFrameInfoCBFrameInfo(int camIndex, boolean validBatteryOnlineNum, int onlineNum, int battery,
                                      boolean charging, int recordStatus, long timestamp) {
        this.camIndex = camIndex;
        this.validBatteryOnlineNum = validBatteryOnlineNum;
        this.onlineNum = onlineNum;
        this.battery = battery;
        this.charging = charging;
        this.recordStatus = recordStatus;
        this.timestamp = timestamp;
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
}
