package com.torleren.agent

import com.torleren.monitor.mqtt.MqttManager
import com.torleren.monitor.util.LogUtil

/** State of the MQTT link and the manager that currently holds it. */
object MqttTransportManager {
    @Volatile
    var transportState: Int = ConnectionState.MQTT_DISCONNECT.code

    @Volatile
    var manager: MqttManager? = null

    fun updateTransportState(code: Int) {
        LogUtil.i("MqttTransportManager", "transport state $transportState -> $code")
        transportState = code
    }
}
