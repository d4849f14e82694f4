/*
 * Codes of the MQTT link state kept in MqttTransportManager.transportState.
 */
package com.torleren.agent

enum class ConnectionState(val code: Int) {
    MQTT_DISCONNECT(0),
    MQTT_CONNECTED(1)
}
