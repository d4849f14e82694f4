/*
 * Message categories with fixed long codes from getValue(): device activity is 1 and system
 * notification is 2, whereas ordinal() would give 0 and 1.
 */
package com.sylato.serverapi.type;

public enum UbiaApiType_MessageCategoryEnum {
    MessageCategoryDeviceActivity(1L),
    MessageCategorySystemNotification(2L);

    private final long value;

    UbiaApiType_MessageCategoryEnum(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
