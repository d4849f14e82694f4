/*
 * Display types with a single constant, DeviceNotice, whose getValue() returns 1.
 */
package com.sylato.serverapi.type;

public enum UbiaApiType_SystemNotificationDisplayTypeEnum {
    SystemNotificationDisplayTypeDeviceNotice(1L);

    private final long value;

    UbiaApiType_SystemNotificationDisplayTypeEnum(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
