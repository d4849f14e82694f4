package com.torleren.agent

import com.google.gson.annotations.SerializedName

/** ON_CONFIG: the agent's settings, sealed (see encrypted()). */
class ConfigPayload(@SerializedName("content") val content: ConfigContent, requestId: Int) :
    EventPayload(EventType.ON_CONFIG.name, requestId) {

    data class ConfigContent(@SerializedName("config") val config: String)
}
