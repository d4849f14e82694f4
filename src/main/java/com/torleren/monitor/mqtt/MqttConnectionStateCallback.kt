package com.torleren.monitor.mqtt

/**
 * Told when the broker connection comes up (reconnect true after an automatic reconnect) or is
 * lost.
 */
interface MqttConnectionStateCallback {
    fun onConnected(reconnect: Boolean)
    fun onConnectionLost(cause: Throwable?)
}
