package com.torleren.agent

/** Kind of card the agent manages, as uploaded. */
enum class Platform(val value: String) {
    EUICC("euicc")
}
