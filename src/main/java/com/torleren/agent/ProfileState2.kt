package com.torleren.agent

/** The operation an IccidHandleCallback result belongs to. */
enum class ProfileState2(private val value: Int) {
    ENABLING(1),
    REMOVED(3);

    fun value(): Int = value
}
