package com.torleren.agent

/** Types of the messages the server sends. */
enum class PayloadType {
    PUSH_AC,
    CONFIG
}
