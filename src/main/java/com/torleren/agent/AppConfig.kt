package com.torleren.agent

import com.torleren.monitor.util.LogUtil

/**
 * Where and as whom the agent connects. The broker is AgentConfig's OTI address (which may carry
 * its own ":port") and port, over TLS when AgentConfig is enabled; the user name is the device id, the client
 * id its first 23 characters (the most MQTT 3.1 allows), the password the card's EID. Commands arrive on commandTopic, events go out on eventTopic.
 */
object AppConfig {
    val mqttUrl: String
        get() {
            val address = AgentConfig.getOtiAddress()
            val port = if (address.contains(':')) "" else ":" + AgentConfig.getPort()
            return (if (AgentConfig.isEnabled()) "ssl" else "tcp") + "://" + address + port
        }

    val clientId: String
        get() = DeviceInfo2.getDeviceId().take(23)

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
