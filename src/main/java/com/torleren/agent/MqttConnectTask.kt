/*
 * Connects the MqttManager's Paho client to the configured broker, returning true once the client
 * reports itself connected and false otherwise. It checks network state, builds the client through
 * emqManager and reuses an existing connection. Otherwise it assembles MqttConnectOptions, with an
 * SSL socket factory from SslProvider when enabled. Up to five connect attempts follow, each
 * waiting on the token and then probing isConnected in several ways, because the token outcome and
 * the connection flag can disagree. Every true return reports MQTT_CONNECT_SUCCESS, and all but
 * the already-connected shortcut record keep-alive on the manager, whose emqClient is the shared
 * state written here.
 */
package com.torleren.agent

import android.annotation.SuppressLint
import com.torleren.monitor.mqtt.MqttManager
import com.torleren.monitor.util.LogUtil
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttException
import org.koin.java.KoinJavaComponent

/**
 * Holds no state of its own; every read and write of the client goes through the injected manager.
 */
class MqttConnectTask (

    private val manager: MqttManager
){
    
    @SuppressLint("CheckHostname")
    suspend fun connect(scope: CoroutineScope): Boolean {

        LogUtil.i(
            "MQTT",
            "ConnectMqtt [instanceId=${manager.instanceId}, url=${AppConfig.mqttUrl}, clientId=${AppConfig.clientId}]"
        )
        
        // 首先检查网络连接状态
        val networkInfoHelper = NetworkInfoHelper.getInstance(manager.context)
        // Being offline is reported as a connect error event before any client is created, so the
        // manager's client is left untouched.
        if (!networkInfoHelper.isNetworkConnected()) {
            LogUtil.w("MQTT", "Network is offline, cannot connect MQTT")
            AppConfig.reportEvent(EventType.MQTT_CONNECT_EMQ_ERROR.code)
            return false
        }
        
        LogUtil.i("MQTT", "Network is online, proceeding with MQTT connection")
        
        // A null client ends the call with false and, unlike the offline case, reports no event.
        manager.emqClient = manager.emqManager.createClient(AppConfig.mqttUrl, AppConfig.clientId)
            ?: return false
        LogUtil.i("MQTT", "emqClient = ${manager.emqClient}")
        
        try {
            // An already connected client returns true at once, skipping option building and
            // keep-alive recording.
            if (manager.emqClient!!.isConnected) {
                LogUtil.i("MQTT", "MQTT already connected")
                AppConfig.reportEvent(EventType.MQTT_CONNECT_SUCCESS.code)
                return true
            }
        } catch (e: IllegalArgumentException) {
            LogUtil.e("MQTT", "check mqtt connected failed: $e")
            // Because isConnected threw IllegalArgumentException, the old connection is dropped
            // and a fresh client is built before falling through to a full connect.
            manager.emqManager.disconnectMqtt()
            manager.emqClient = manager.emqManager.createClient(AppConfig.mqttUrl, AppConfig.clientId)
                ?: return false
        }
        
        // Clean session discards broker-side session state on each connect, and automatic
        // reconnect lets Paho restore a lost link by itself after a successful connect.
        // connectionTimeout is in seconds.
        val options = MqttConnectOptions().apply {
            userName = AppConfig.mqttUsername
            password = AppConfig.mqttPassword.toCharArray()
            isCleanSession = true
            isAutomaticReconnect = true
            mqttVersion = MqttConnectOptions.MQTT_VERSION_3_1
            connectionTimeout = 60
        }

        KoinJavaComponent.get<CardManager>(CardManager::class.java)

        AgentConfig.workerInterval

        // Also in seconds; on success this value is passed to setKeepAlive together with the
        // current time.
        options.keepAliveInterval = 60  // HeartBeat interval

        // Log connection options for debugging
        LogUtil.i("MQTT", "Connecting to: ${AppConfig.mqttUrl}, clientId: ${AppConfig.clientId}")
        LogUtil.i("MQTT", "Connection timeout: ${options.connectionTimeout}s, KeepAlive: ${options.keepAliveInterval}s")

        // Set SSL SocketFactory if SSL is enabled
        if (AgentConfig.isEnabled()) {
            // When SSL is enabled, a missing socket factory aborts with an error event rather than
            // connecting over plain TCP.
            val sslSocketFactory = SslProvider.instance.getSocketFactory()
            if (sslSocketFactory != null) {
                // The factory is installed as the process-wide default for HttpsURLConnection as
                // well as on these options, so later HTTPS connections in the process use it too.
                LogUtil.i("MQTT", "Setting SSL SocketFactory for MQTT connection")
                // Set as default SSL SocketFactory for Java networking
                HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory)
                // Set the socket factory on MQTT connect options
                options.socketFactory = sslSocketFactory
                LogUtil.i("MQTT", "SSL SocketFactory set successfully: ${sslSocketFactory.javaClass.name}")
            } else {
                LogUtil.e("MQTT", "SSL SocketFactory is null! Cannot establish SSL connection.")
                AppConfig.reportEvent(EventType.MQTT_CONNECT_EMQ_ERROR.code)
                return false
            }
        } else {
            LogUtil.i("MQTT", "Using TCP connection (SSL disabled)")
        }

        LogUtil.i("MQTT", "ops:${options}")
        LogUtil.i("MQTT", "SocketFactory set: ${options.socketFactory != null}")
        LogUtil.i("MQTT", "Connection options - CleanSession: ${options.isCleanSession}, KeepAlive: ${options.keepAliveInterval}, Timeout: ${options.connectionTimeout}")
        // i counts attempts 0 to 4 and is advanced only at the bottom of the loop, so the
        // connect-in-progress branch below retries without using up an attempt.
        var i = 0
        while (i < 5) {
            // Kept outside the try blocks so that a cancelled scope escapes the loop instead of
            // being caught by the catch-all handlers below.
            scope.ensureActive()
            try {
                // With the 60 s option this is 60 * 1000 + 10000 = 70000 ms, so the wait outlasts
                // Paho's own connect timeout.
                val timeout = (options.connectionTimeout * 1000 + 10000).toLong() // connection timeout + 10s buffer
                // connect is asynchronous: the token and actionListener both observe the result,
                // and an immediate refusal, such as an already connected client, surfaces as an
                // MqttException handled at the bottom of the loop.
                LogUtil.i("MQTT", "Attempting to connect MQTT server (attempt ${i + 1}/5)")
                LogUtil.i("MQTT", "URL: ${AppConfig.mqttUrl}, ClientId: ${AppConfig.clientId}, Username: ${AppConfig.mqttUsername}")
                
                // mqtt 连接
                val token = manager.emqClient!!.connect(options, null, manager.actionListener)
                LogUtil.i("MQTT", "Connection token created: $token")
                LogUtil.i("MQTT", "Waiting for connection completion, timeout: ${timeout}ms")
                
                // Wait for completion and check if connection succeeded
                var waitException: MqttException? = null
                // Exceptions from the wait are held rather than rethrown, because the client can
                // already be connected even when the wait failed.
                try {
                    token.waitForCompletion(timeout)
                    LogUtil.i("MQTT", "waitForCompletion returned, token.isComplete: ${token.isComplete()}, exception: ${token.exception}")
                } catch (e: MqttException) {
                    LogUtil.w("MQTT", "waitForCompletion threw MqttException: reasonCode=${e.reasonCode}, message=${e.message}")
                    // Don't throw here, check connection status first
                    waitException = e
                } catch (e: Exception) {
                    LogUtil.w("MQTT", "waitForCompletion threw unexpected exception: $e")
                    // Don't throw here, check connection status first
                }
                
                // Check connection status immediately after waitForCompletion
                try {
                    // This is the first success test; if setKeepAlive throws here, control falls
                    // through to the token checks, which can still return true.
                    val isConnected = manager.emqClient!!.isConnected
                    LogUtil.i("MQTT", "isConnected check result: $isConnected")
                    if (isConnected) {
                        LogUtil.i("MQTT", "MQTT is connected (verified via isConnected)")
                        AppConfig.reportEvent(EventType.MQTT_CONNECT_SUCCESS.code)
                        try {
                            manager.setKeepAlive(DateFormatHolder.now(), options.keepAliveInterval)
                            return true
                        } catch (e: Exception) {
                            LogUtil.w("MQTT", "Check isConnected failed: $e")
                        }
                    }
                } catch (e: Exception) {
                    LogUtil.w("MQTT", "Check isConnected failed: $e")
                }
                
                // Check connection status after waitForCompletion
                LogUtil.i("MQTT", "Token state - isComplete: ${token.isComplete()}, exception: ${token.exception}")
                // The token finished cleanly but the connected flag may lag behind, so one more
                // check follows after 1 s.
                if (token.isComplete()) {
                    if (token.exception == null) {
                        LogUtil.i("MQTT", "Token completed without exception, verifying connection...")
                        // Double check connection status using isConnected
                        try {
                            val isConnected = manager.emqClient!!.isConnected
                            if (isConnected) {
                                LogUtil.i("MQTT", "Connect mqtt server ok! (verified)")
                                AppConfig.reportEvent(EventType.MQTT_CONNECT_SUCCESS.code)
                                manager.setKeepAlive(DateFormatHolder.now(), options.keepAliveInterval)
                                return true
                            } else {
                                LogUtil.w("MQTT", "Token completed but isConnected is false, connection may be in progress")
                                // Wait a bit more, then check again
                                delay(1000)
                                if (manager.emqClient!!.isConnected) {
                                    LogUtil.i("MQTT", "Connection established after delay")
                                    AppConfig.reportEvent(EventType.MQTT_CONNECT_SUCCESS.code)
                                    manager.setKeepAlive(DateFormatHolder.now(), options.keepAliveInterval)
                                    return true
                                }
                            }
                        } catch (e: Exception) {
                            LogUtil.w("MQTT", "Re-check isConnected failed: $e")
                        }
                    } else {
                        // A token that completed with an exception is only logged, and the loop
                        // moves on to the next attempt.
                        LogUtil.e("MQTT", "Connect mqtt completed with exception: ${token.exception}")
                        token.exception?.let {
                            LogUtil.e("MQTT", "MqttException reasonCode: ${it.reasonCode}, message: ${it.message}")
                        }
                    }
                } else {
                    // The token did not complete within 70000 ms, so one last isConnected probe
                    // after 2 s catches a connection that finishes through the async callback.
                    LogUtil.w("MQTT", "Connect mqtt token not complete after timeout (${timeout}ms)")

                    if (waitException != null) {
                        LogUtil.w("MQTT", "Timeout exception reasonCode: ${waitException.reasonCode}")
                    }
                    // Check if connection is actually established despite timeout
                    try {
                        delay(2000) // Wait a bit for connection to establish
                        if (manager.emqClient!!.isConnected) {
                            LogUtil.i("MQTT", "Connection established via async callback")
                            AppConfig.reportEvent(EventType.MQTT_CONNECT_SUCCESS.code)
                            manager.setKeepAlive(DateFormatHolder.now(), options.keepAliveInterval)
                            return true
                        }
                    } catch (e: Exception) {
                        LogUtil.w("MQTT", "Final connection check failed: $e")
                    }
                }
            } catch (e: MqttException) {
                LogUtil.e("MQTT", "Connect mqtt failed: $e")
                LogUtil.e("MQTT", "MqttException reasonCode: ${e.reasonCode}, message: ${e.message}")
                // CLIENT_CONNECTED counts as success, and CONNECT_IN_PROGRESS waits 3 s and
                // repeats the same attempt number. Any other code retries unless this was the
                // fifth attempt.
                when (e.reasonCode.toInt()) {
                    MqttException.REASON_CODE_CLIENT_CONNECTED.toInt() -> {
                        LogUtil.i("MQTT", "Already connect mqtt server ok!")

                        AppConfig.reportEvent(EventType.MQTT_CONNECT_SUCCESS.code)
                        
                        manager.setKeepAlive(DateFormatHolder.now(), options.keepAliveInterval)
                        return true
                    }
                    MqttException.REASON_CODE_CONNECT_IN_PROGRESS.toInt() -> {
                        LogUtil.i("MQTT", "Connecting mqtt, wait for 3 seconds!")
                        delay(3000)
                        // retry the same attempt
                        continue
                    }
                    else -> {
                        // On the fifth failed attempt, the connection is released and the shared
                        // client is cleared so that no stale client remains on the manager.
                        if (i == 4) {
                            LogUtil.e("MQTT", "Connect mqtt Max retry end!")
                            AppConfig.reportEvent(EventType.MQTT_CONNECT_EMQ_ERROR.code)

                            manager.releaseConnection()
                            manager.emqClient = null
                            return false
                        }
                    }
                }
            } catch (e: Exception) {
                LogUtil.e("MQTT", "Connect mqtt unexpected exception: $e")
                if (i == 4) {
                    LogUtil.e("MQTT", "Connect mqtt Max retry end!")
                    AppConfig.reportEvent(EventType.MQTT_CONNECT_EMQ_ERROR.code)
                    
                    manager.releaseConnection()
                    manager.emqClient = null
                    return false
                }
            }
            // Each ordinary failed attempt is followed by a 3 s pause, including the last one
            // before the loop exits.
            i++
            delay(3000)
        }

        // Reached only when all five attempts failed without an exception on the last one; unlike
        // the exception path, this leaves the client on the manager and reports no error event.
        return false
    }
}
