package com.torleren.lpa.model

/**
 * How APDUs reach the card: CALLBACK hands each one to RTEUICCManager.commandCallback (the app
 * relays it, e.g. as AT+CSIM to the camera); TELEPHONY uses the phone's own eUICC through a
 * logical channel.
 */
enum class ChannelType {
    CALLBACK,
    TELEPHONY
}
