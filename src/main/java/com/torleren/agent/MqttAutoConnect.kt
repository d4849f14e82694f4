/*
 * Delegates a single connection attempt to MqttManager.connectMqtt and returns its Boolean result.
 */
package com.torleren.agent

import com.torleren.monitor.mqtt.MqttManager

class MqttAutoConnect (
    private val manager: MqttManager
) {
    suspend fun run(): Boolean = manager.connectMqtt()
}
