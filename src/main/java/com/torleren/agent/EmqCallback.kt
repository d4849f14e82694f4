package com.torleren.agent

import com.torleren.monitor.util.LogUtil
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttMessage

/**
 * Passes broker events of the manager's client on: messages to its dispatcher, connection
 * changes to its state callback.
 */
class EmqCallback(private val manager: EmqManager) : MqttCallbackExtended {
    override fun connectComplete(reconnect: Boolean, serverURI: String?) {
        LogUtil.i(TAG, "connectComplete reconnect=$reconnect uri=$serverURI")
        // The first connection is taken up by the connect task itself.
        if (reconnect) manager.mqttConnectionStateCallback.onConnected(true)
    }

    override fun connectionLost(cause: Throwable?) {
        manager.mqttConnectionStateCallback.onConnectionLost(cause)
    }

    override fun messageArrived(topic: String, message: MqttMessage) {
        LogUtil.i(TAG, "message on $topic")
        manager.messageDispatcher.dispatch(topic, String(message.payload, Charsets.UTF_8))
    }

    override fun deliveryComplete(token: IMqttDeliveryToken?) {
    }

    companion object {
        private const val TAG = "EmqCallback"
    }
}
