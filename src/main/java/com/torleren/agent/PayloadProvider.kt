package com.torleren.agent

import android.os.Bundle

/** Builds the payload of an event by its EventType name. */
interface PayloadProvider {
    val protocolVersion: Int
    fun createPayload(event: String, requestId: Int, extras: Bundle?): EventPayload
}
