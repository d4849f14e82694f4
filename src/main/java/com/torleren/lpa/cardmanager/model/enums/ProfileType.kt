package com.torleren.lpa.cardmanager.model.enums

/** profileClass as the card reports it (SGP.22 tag 95). */
enum class ProfileType(val type: Int) {
    TEST(0),
    PROVISIONING(1),
    OPERATIONAL(2)
}
