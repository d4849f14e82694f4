package com.torleren.agent

/** MQTT: the server pushes commands; PULL_REQUEST: the agent asks for them. */
enum class TransportType {
    MQTT,
    PULL_REQUEST
}
