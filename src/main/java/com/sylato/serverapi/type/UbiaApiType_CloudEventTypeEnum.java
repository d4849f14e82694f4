/*
 * Enum with the single constant CloudEventType_Animal, whose getValue returns 1 while its ordinal
 * is 0.
 */
package com.sylato.serverapi.type;

public enum UbiaApiType_CloudEventTypeEnum {
    CloudEventType_Animal(1L);

    private final long value;

    UbiaApiType_CloudEventTypeEnum(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
