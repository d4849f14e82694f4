/*
 * Message action types, each with a fixed long code from getValue(): MessageActionTypeOpenPage
 * gives 1 and MessageActionTypeShare gives 2.
 */
package com.sylato.serverapi.type;

public enum UbiaApiType_MessageActionTypeEnum {
    MessageActionTypeOpenPage(1L),
    MessageActionTypeShare(2L);

    private final long value;

    UbiaApiType_MessageActionTypeEnum(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
