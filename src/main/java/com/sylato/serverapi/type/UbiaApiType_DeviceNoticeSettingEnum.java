/*
 * Enum mapping notice off to 0 and on to 1 through getValue; here the ordinal and the code agree,
 * but only while this order holds.
 */
package com.sylato.serverapi.type;

public enum UbiaApiType_DeviceNoticeSettingEnum {
    DeviceNoticeSettingOff(0L),
    DeviceNoticeSettingOn(1L);

    private final long value;

    UbiaApiType_DeviceNoticeSettingEnum(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
