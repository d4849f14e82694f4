/*
 * Share states with fixed long codes from getValue(): accepted is 1, canceled 2 and rejected 3,
 * each one more than its ordinal().
 */
package com.sylato.serverapi.type;

public enum UbiaApiType_ShareStatusEnum {
    ShareStatusAccepted(1L),
    ShareStatusCanceled(2L),
    ShareStatusRejected(3L);

    private final long value;

    UbiaApiType_ShareStatusEnum(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
