package com.torleren.lpa.cardmanager.model.enums

/** profileState as the card reports it (SGP.22 tag 9F70). */
enum class ProfileState(val state: Int) {
    DISABLED(0),
    ENABLED(1)
}
