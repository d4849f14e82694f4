package com.torleren.monitor.mqtt

import android.content.Context
import com.torleren.agent.AppConfig
import com.torleren.agent.ConnectionState
import com.torleren.agent.EmqManager
import com.torleren.agent.EventUploader
import com.torleren.agent.MqttAutoConnect
import com.torleren.agent.MqttConnectTask
import com.torleren.agent.MqttTransportManager
import com.torleren.agent.PushAcManager
import com.torleren.lpa.utils.scope
import com.torleren.monitor.util.LogUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.eclipse.paho.android.service.MqttAndroidClient
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttMessage
import java.util.concurrent.atomic.AtomicInteger

/**
 * The agent's broker link: connects (MqttConnectTask, up to five attempts), subscribes to the
 * command topic, hands commands to PushAcManager and publishes events on the event topic.
 */
class MqttManager(val context: Context) : MqttConnectionStateCallback {
    val instanceId: Int = nextId.incrementAndGet()

    var emqClient: MqttAndroidClient? = null

    val emqManager = EmqManager(context, PushAcManager(context), this)

    val actionListener = object : IMqttActionListener {
        override fun onSuccess(asyncActionToken: IMqttToken?) {
            LogUtil.i(TAG, "[$instanceId] connect succeeded")
        }

        override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
            LogUtil.w(TAG, "[$instanceId] connect failed: $exception")
        }
    }

    @Volatile
    var keepAliveSince: Long = 0
        private set

    @Volatile
    var keepAliveInterval: Int = 0
        private set

    private var startJob: Job? = null

    fun setKeepAlive(now: Long, interval: Int) {
        keepAliveSince = now
        keepAliveInterval = interval
    }

    /** Connects in the background and, once connected, subscribes and sends queued events. */
    fun start() {
        MqttTransportManager.manager = this
        startJob?.cancel()
        startJob = scope().launch {
            if (MqttAutoConnect(this@MqttManager).run()) {
                AppConfig.setRegistered(AppConfig.clientId)
                onConnected(false)
            }
        }
    }

    suspend fun connectMqtt(): Boolean = coroutineScope { MqttConnectTask(this@MqttManager).connect(this) }

    fun releaseConnection() {
        emqManager.disconnectForcibly()
    }

    /**
     * Disconnects in the background: MqttAndroidClient has no forcible disconnect, and its
     * disconnect token completes on the main thread, which may be the caller's.
     */
    fun disconnect() {
        startJob?.cancel()
        scope().launch { emqManager.disconnectMqtt() }
        emqClient = null
        if (MqttTransportManager.manager === this) MqttTransportManager.manager = null
    }

    fun isConnected(): Boolean = emqManager.isConnected()

    /** Sends one event; false when not connected or the broker did not take it. */
    fun publish(json: String): Boolean {
        val client = emqClient ?: return false
        return try {
            if (!emqManager.isConnected()) return false
            client.publish(AppConfig.eventTopic, MqttMessage(json.toByteArray(Charsets.UTF_8)).apply { qos = 1 })
                .waitForCompletion(PUBLISH_TIMEOUT_MS)
            true
        } catch (e: Exception) {
            LogUtil.e(TAG, "publish failed: ", e)
            false
        }
    }

    /**
     * Runs in the background: a reconnect is reported on the main thread, where the client also
     * completes its tokens, so waiting for the subscription there would never end.
     */
    override fun onConnected(reconnect: Boolean) {
        MqttTransportManager.updateTransportState(ConnectionState.MQTT_CONNECTED.code)
        scope().launch {
            // A clean session drops subscriptions, so they are made again after each connect.
            try {
                emqClient?.subscribe(AppConfig.commandTopic, 1)?.waitForCompletion(PUBLISH_TIMEOUT_MS)
                LogUtil.i(TAG, "subscribed to ${AppConfig.commandTopic}")
            } catch (e: Exception) {
                LogUtil.e(TAG, "subscribe failed: ", e)
            }
            EventUploader.getInstance(context).uploadEvents()
        }
    }

    override fun onConnectionLost(cause: Throwable?) {
        LogUtil.w(TAG, "[$instanceId] connection lost: $cause")
        MqttTransportManager.updateTransportState(ConnectionState.MQTT_DISCONNECT.code)
    }

    companion object {
        private const val TAG = "MqttManager"
        private const val PUBLISH_TIMEOUT_MS = 30000L
        private val nextId = AtomicInteger()
    }
}
