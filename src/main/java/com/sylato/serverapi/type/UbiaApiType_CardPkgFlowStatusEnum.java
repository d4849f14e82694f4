/*
 * Same shape as the expire status enum: each of its two constants carries a long code of 1 or 2,
 * read through getValue.
 */
package com.sylato.serverapi.type;

public enum UbiaApiType_CardPkgFlowStatusEnum {
    CardPkgFlowStatus_Low(1L),
    CardPkgFlowStatus_RunOut(2L);

    private final long value;

    UbiaApiType_CardPkgFlowStatusEnum(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
