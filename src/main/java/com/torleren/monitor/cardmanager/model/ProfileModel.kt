package com.torleren.monitor.cardmanager.model

/**
 * A profile as read from the card: type is the profile class, state 0 disabled / 1 enabled.
 */
data class ProfileModel(val iccid: String, val type: Int, val state: Int)
