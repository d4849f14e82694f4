package com.torleren.agent

import com.torleren.monitor.cardmanager.model.ProfileModel
import kotlin.jvm.internal.Ref

/**
 * Takes a profile list read from the card into the queue's list, and the result code into ret.
 */
class ProfileListCallback(
    private val ret: Ref.IntRef,
    private val queue: CardMessageQueue,
    private val updatedProfiles: Ref.BooleanRef
) {
    fun onResult(code: Int, profiles: List<ProfileModel>) {
        ret.element = code
        if (code == 0) {
            queue.profiles.clear()
            queue.profiles.addAll(profiles)
            updatedProfiles.element = true
        }
    }
}
