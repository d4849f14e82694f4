/*
 * Owns at most one MqttAndroidClient at a time and reports disconnects to MqttTransportManager.
 * createClient tears down any previous client before building a new one wired to a single shared
 * EmqCallback. disconnectMqtt waits for an orderly disconnect and disconnectForcibly drops the
 * connection at once; both release the client and clear the field, so later calls see no client
 * until createClient runs again.
 */
package com.torleren.agent

import android.content.Context
import com.torleren.monitor.mqtt.IMessageDispatcher
import com.torleren.monitor.mqtt.MqttConnectionStateCallback
import com.torleren.monitor.util.LogUtil
import kotlinx.coroutines.supervisorScope
import org.eclipse.paho.android.service.MqttAndroidClient
import org.eclipse.paho.client.mqttv3.MqttException

class EmqManager(
    var context: Context,
    messageDispatcher: PushAcManager,
    internal var mqttConnectionStateCallback: MqttConnectionStateCallback
) {
    /**
     * Stored under the interface type, so any other IMessageDispatcher can be assigned later.
     */
    internal var messageDispatcher: IMessageDispatcher = messageDispatcher
    private var emqClient: MqttAndroidClient? = null
    /**
     * Created once, attached to each new client in createClient, and detached before a client is
     * dropped.
     */
    private val callback = EmqCallback(this)

    /**
     * Waits at most 30000 ms for the disconnect token and returns true only if it finished without
     * an exception. With no client the token is null and the result is false. The finally block
     * clears the callback, unregisters resources and nulls the field in every case, so the client
     * is gone even when false is returned.
     */
    suspend fun disconnectMqtt(): Boolean {
        return supervisorScope {
            try {
                val token = emqClient?.disconnect()
                token?.waitForCompletion(30000)
                if (token != null && token.isComplete && token.exception == null) {
                    MqttTransportManager.updateTransportState(ConnectionState.MQTT_DISCONNECT.code)
                    LogUtil.i(TAG, "disconnect mqtt complete!")
                    return@supervisorScope true
                }
            } catch (e: Exception) {
                LogUtil.e(TAG, "disconnectMqtt failed: ", e)
                // Reason code 32000 is also treated as disconnected
                if (e is MqttException && e.reasonCode == 32000) {
                    MqttTransportManager.updateTransportState(ConnectionState.MQTT_DISCONNECT.code)
                    return@supervisorScope true
                }
            } finally {
                try {
                    // Release errors are logged and swallowed so the field is still cleared below.
                    emqClient?.setCallback(null)
                    emqClient?.unregisterResources()
                } catch (e: Exception) {
                    LogUtil.e(TAG, "disconnectMqtt release failed: ", e)
                }
                emqClient = null
            }
            return@supervisorScope false
        }
    }

    fun createClient(brokerUrl: String, clientId: String): MqttAndroidClient {
        LogUtil.i(TAG, "getEmqClient: brokerUrl[$brokerUrl], clientId[$clientId] , emqClient[$emqClient], emqClient?.serverURI[${emqClient?.serverURI}], emqClient?.clientId[${emqClient?.clientId}]")

        // Clean up old client and its resources before creating a new one
        emqClient?.let { oldClient ->
            LogUtil.i(TAG, "Existing client found, cleaning up before creating new one")
            // Cleanup failures of the old client are only logged; the new client is created
            // regardless.
            try {
                // Clear the old client's callback
                oldClient.setCallback(null)

                // Properly close the old client
                if (oldClient.isConnected) {
                    LogUtil.i(TAG, "Old client still connected, disconnecting forcibly")
                    oldClient.disconnectForcibly()
                }

                // Unregister broadcast receivers before releasing client.
                oldClient.unregisterResources()
            } catch (e: Exception) {
                LogUtil.e(TAG, "Error cleaning up old client: ", e)
            }
            // Force release old client
            emqClient = null
        }

        // Create new client
        emqClient = MqttAndroidClient(context, brokerUrl, clientId)
        emqClient?.setCallback(callback)
        // The identity hash tells client instances apart in the log when one replaces another.
        LogUtil.i(TAG, "New MqttAndroidClient created [client=${System.identityHashCode(emqClient)}"
                + ", clientId=$clientId"
                + ", brokerUrl=$brokerUrl]")
        // Non-null here because the field was assigned just above.
        return emqClient!!
    }

    // Forcibly disconnects and releases the current client
    fun disconnectForcibly() {
        LogUtil.i(TAG, "disconnectMqttForcibly called [client=${System.identityHashCode(emqClient)}" +
                ", connected=${isConnected()}]")
        try {
            // Clear callback first
            emqClient?.setCallback(null)
            emqClient?.disconnectForcibly()
            // Release MqttAndroidClient resources
            emqClient?.unregisterResources()
            LogUtil.i(TAG, "disconnectMqttForcibly completed, unregistered resources")
        } catch (e: Exception) {
            LogUtil.e(TAG, "disconnectMqttForcibly failed: ", e)
        } finally {
            // Written directly instead of through updateTransportState, and in finally, so the
            // state reads disconnected even when the forced disconnect throws.
            MqttTransportManager.transportState = ConnectionState.MQTT_DISCONNECT.code
            emqClient = null
        }
    }

    fun isConnected(): Boolean {
        return try {
            // A null client counts as not connected, and an IllegalArgumentException from the
            // client also yields false.
            emqClient?.isConnected == true
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    companion object {
        private const val TAG = "EmqManager"
    }
}
