/*
 * Enum that binds each constant to a fixed long code, which getValue reads back.
 */
package com.sylato.serverapi.type;

public enum UbiaApiType_CardPkgExpireStatusEnum {
    /**
     * The code is 1 but the ordinal is 0, so compare getValue() rather than ordinal().
     */
    CardPkgExpireStatus_Expired(1L),
    CardPkgExpireStatus_SoonToExpire(2L);

    private final long value;

    UbiaApiType_CardPkgExpireStatusEnum(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
