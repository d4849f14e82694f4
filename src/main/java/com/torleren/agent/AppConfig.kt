package com.torleren.agent

import com.torleren.monitor.util.LogUtil

/**
 * Where and as whom the agent connects. The broker is AgentConfig's OTI address and port, over
 * TLS when AgentConfig is enabled; the client id and user name are the device id, the password
 * the card's EID. Commands arrive on commandTopic, events go out on eventTopic.
 */
object AppConfig {
    val mqttUrl: String
        get() = (if (AgentConfig.isEnabled()) "ssl" else "tcp") + "://" + AgentConfig.getOtiAddress() + ":" + AgentConfig.getPort()

    val clientId: String
        get() = DeviceInfo2.getDeviceId()

    val mqttUsername: String
        get() = DeviceInfo2.getDeviceId()

    val mqttPassword: String
        get() = DeviceInfo2.getEid()

    val commandTopic: String
        get() = "esim/$clientId/command"

    val eventTopic: String
        get() = "esim/$clientId/event"

    /** The client id the broker accepted; unset before the first connection. */
    private lateinit var registered: String

    @Volatile
    var lastEvent: Int = 0
        private set

    fun registeredName(): String = registered

    fun setRegistered(name: String) {
        registered = name
    }

    fun reportEvent(code: Int) {
        LogUtil.i("AppConfig", "event $code")
        lastEvent = code
    }
}
