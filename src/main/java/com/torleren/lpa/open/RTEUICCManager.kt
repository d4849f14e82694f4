/*
 * Process-wide singleton that adds MQTT task startup, pull tasks and download-state notification
 * on top of the base eUICC manager. Both startPullTask and initMqtt read the EID, then the profile
 * list, and upload events on success; initMqtt then schedules an MqttManager start after a
 * three-second delay, but only if its callback is still the current one. mqttManager, initMqttJob
 * and mqttTaskCallback are shared across threads and guarded by mqttLock. A global volatile flag
 * is reset by initMqtt and set by disconnectMqtt. destroy disconnects, drops the manager reference
 * and then delegates to the base class.
 */
package com.torleren.lpa.open

import android.content.Context

import com.torleren.lpa.BaseRTEUICCManager
import com.torleren.lpa.api.OnResultCallback
import com.torleren.lpa.cardmanager.model.ProfileInfo
import com.torleren.lpa.utils.scope
import com.torleren.monitor.http.service.model.RtResult
import com.torleren.monitor.mqtt.MqttManager
import com.torleren.monitor.observe.NetworkObserver
import com.torleren.monitor.util.LogUtil
import com.torleren.agent.DeviceInfo2
import com.torleren.agent.EventUploader

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The private constructor forces creation through getInstance, which passes only the application
 * context.
 */
class RTEUICCManager private constructor(context: Context) : BaseRTEUICCManager(context) {
    // Application context
    private val appContext: Context = context.applicationContext

    /**
     * Host-supplied channel that sends an APDU command string and receives the response string
     * asynchronously through the lambda.
     */
    var commandCallback: ChannelCallback? = null

    interface ChannelCallback {
        fun transmitApdu(command: String, callback: (String) -> Unit)
    }

    /**
     * Created lazily inside the startMqttManager coroutine. initMqtt and disconnectMqtt disconnect
     * it without clearing the field, so a later start reuses and restarts the same instance; only
     * destroy sets it to null.
     */
    private var mqttManager: MqttManager? = null

    companion object {
        /**
         * Volatile together with the second null check in getInstance gives double-checked
         * locking.
         */
        @Volatile
        private var instance: RTEUICCManager? = null

        /**
         * MQTT callback completion flag (global static variable)
         * true: marked as completed
         * false: reset, not completed yet
         */
        @Volatile
        private var mqttCallbackCompletedGlobal: Boolean = false

        /**
         * Gets whether MQTT callback is completed (global)
         */
        fun getMqttCallbackCompletedGlobal(): Boolean = mqttCallbackCompletedGlobal

        /**
         * Reset callback completion flag (called when initMqtt starts)
         */
        fun resetMqttCallbackCompletedGlobal() {
            mqttCallbackCompletedGlobal = false
            LogUtil.i("RTEUICCManager", "mqttCallbackCompletedGlobal reset to false")
        }

        /**
         * Mark callback as completed
         */
        fun setMqttCallbackCompletedGlobal() {
            mqttCallbackCompletedGlobal = true
            LogUtil.i("RTEUICCManager", "mqttCallbackCompletedGlobal set to true")
        }

        /**
         * The context argument matters only on the first call; later calls return the existing
         * instance and ignore it.
         */
        fun getInstance(context: Context): RTEUICCManager {
            return instance ?: synchronized(this) {
                instance ?: RTEUICCManager(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }

    private lateinit var networkObserver: NetworkObserver

    /**
     * Compared by identity in initMqtt to tell whether a pending profile-list result still belongs
     * to the current MQTT cycle.
     */
    var mqttTaskCallback: OnResultCallback<List<String>>? = null
        private set


    var pullTaskCallback: OnResultCallback<List<String>>? = null
        private set

    /**
     * Starts an active pull task
     */
    fun startPullTask(
        imei: String,
        mcc: String,
        onResultCallback: OnResultCallback<List<String>>
    ): RTEUICCManager {
        // Overwritten on each call, so a caller from an earlier pull stops receiving
        // cancelPullTask or failure notifications.
        this.pullTaskCallback = onResultCallback

        // Initialize device info
        DeviceInfo2.init(imei, mcc)

        // Get EID
        getEid(object : OnResultCallback<String> {
            override fun onResultCallback(code: Int, result: String?, msg: String) {
                LogUtil.i("RTEUICCManager", "startPullTask getEid:$code")
                // Success needs both the success status and a non-blank EID. A success code with
                // an empty EID still takes the failure branch and is reported with a null result.
                if (code == RtResult.RT_SUCCESS.status && !result.isNullOrBlank()) {
                    // Cache EID in DeviceInfo2
                    DeviceInfo2.setEid(result)

                    // Get ProfileInfoList
                    getProfileInfoList(object : OnResultCallback<List<ProfileInfo>> {
                        override fun onResultCallback(code: Int, result: List<ProfileInfo>?, msg: String) {
                            LogUtil.i("RTEUICCManager", "startPullTask getProfileInfoList:$code")
                            if (code == RtResult.RT_SUCCESS.status) {
                                // On success only events are uploaded; pullTaskCallback is not
                                // invoked on this path.
                                EventUploader.getInstance(appContext).uploadEvents()
                            } else {
                                pullTaskCallback?.onResultCallback(code, null, msg)
                            }
                        }
                    })
                } else {
                    pullTaskCallback?.onResultCallback(code, null, msg)
                }
            }
        })

        return this
    }

    /**
     * Forwards code and message to the pull callback without clearing it, so repeated calls notify
     * the same callback each time.
     */
    fun cancelPullTask(code: Int, message: String) {
        LogUtil.i("RTEUICCManager", "cancelPullTask called with code: $code, message: $message")
        pullTaskCallback?.onResultCallback(code, null, message)
    }

    /**
     * Lock object for MQTT related operations to prevent multi-thread concurrency issues
     */
    private val mqttLock = Any()

    /**
     * Current MQTT initialization coroutine
     * Used to track if an initialization is in progress
     */
    @Volatile
    private var initMqttJob: Job? = null

    /**
     * Starts a new MQTT cycle by tearing down the previous one, then runs the EID and profile-list
     * checks before the delayed MqttManager start.
     */
    fun initMqtt(imei: String, mcc: String, onResultCallback: OnResultCallback<List<String>>) {
        LogUtil.i("RTEUICCManager", "initMqtt called, imei: $imei, mcc: $mcc")

        // Cancelling the job, disconnecting, resetting the flag and swapping the callback together
        // under the lock keeps a concurrent startMqttManager or disconnectMqtt from seeing a
        // half-reset state.
        synchronized(mqttLock) {
            // Cancel previous ongoing initialization
            initMqttJob?.cancel()
            initMqttJob = null

            // Disconnect previous MQTT manager
            mqttManager?.let { oldManager ->
                oldManager.disconnect()
            }

            // Reset callback completion flag
            resetMqttCallbackCompletedGlobal()

            EventUploader.getInstance(appContext).reset()

            // Set new callback
            this.mqttTaskCallback = onResultCallback
        }

        LogUtil.i("RTEUICCManager", "initMqtt started, mqttTaskCallback set")

        // Initialize device info
        DeviceInfo2.init(imei, mcc)

        // Unlike startPullTask, the EID is not cached into DeviceInfo2 here.
        getEid(object : OnResultCallback<String> {
            override fun onResultCallback(code: Int, result: String?, msg: String) {
                LogUtil.i("RTEUICCManager", "initMqtt getEid:$code")
                if (code == RtResult.RT_SUCCESS.status && !result.isNullOrBlank()) {
                    getProfileInfoList(object : OnResultCallback<List<ProfileInfo>> {
                        override fun onResultCallback(code: Int, result: List<ProfileInfo>?, msg: String) {
                            LogUtil.i("RTEUICCManager", "initMqtt getProfileInfoList:$code")
                            if (code == RtResult.RT_SUCCESS.status) {
                                EventUploader.getInstance(appContext).uploadEvents()
                                // Start only if this request still belongs to the current cycle.
                                synchronized(mqttLock) {
                                    // Example: if initMqtt is called with A and then with B before
                                    // A's profile list returns, the callback is now B, so A's
                                    // result does not start MQTT. The same holds after
                                    // disconnectMqtt sets it to null.
                                    if (this@RTEUICCManager.mqttTaskCallback === onResultCallback) {
                                        startMqttManager()
                                    }
                                }
                            } else {
                                // ProfileInfoList request failed, call callback directly
                                LogUtil.i("RTEUICCManager", "initMqtt getProfileInfoList failed, calling mqttTaskCallback immediately")
                                // The failure branches report to whatever callback is current, not
                                // to the captured onResultCallback, so a late failure from an
                                // older cycle can reach a newer caller.
                                this@RTEUICCManager.mqttTaskCallback?.onResultCallback(code, null, msg)
                            }
                        }
                    })
                } else {
                    // EID request failed, call callback directly
                    LogUtil.i("RTEUICCManager", "initMqtt getEid failed, calling mqttTaskCallback immediately")
                    this@RTEUICCManager.mqttTaskCallback?.onResultCallback(code, null, msg)
                }
            }
        })
    }

    /**
     * Start MQTT Manager
     * Uses coroutine to avoid blocking, supports cancellation
     */
    private fun startMqttManager() {
        // Any job already scheduled is cancelled first, so back-to-back calls leave at most one
        // pending start.
        synchronized(mqttLock) {
            // Cancel previous ongoing initialization
            initMqttJob?.cancel()

            // Start new initialization coroutine
            initMqttJob = scope().launch {
                // delay is cancellable, so a cancel during the wait ends the coroutine here; the
                // isActive check covers cancellation after it resumes.
                delay(3000)
                // Check if cancelled
                if (!isActive) {
                    LogUtil.i("RTEUICCManager", "startMqttManager cancelled before start, skip")
                    return@launch
                }

                // Ensure we always use the current valid instance
                val manager: MqttManager
                // The lock is taken again because the coroutine runs after the outer synchronized
                // block has exited; this keeps creation of the single shared manager exclusive.
                synchronized(mqttLock) {
                    manager = mqttManager ?: MqttManager(appContext).also {
                        LogUtil.i("RTEUICCManager", "Creating new MqttManager instance")
                        mqttManager = it
                    }
                }

                LogUtil.i("RTEUICCManager", "Starting MqttManager")
                // start runs outside the lock, so a concurrent disconnect can proceed while it
                // executes.
                manager.start()
            }
        }
    }

    /**
     * Cancels any pending start and clears the callback under the lock before disconnecting, so a
     * late profile-list result can no longer pass the identity check.
     */
    fun disconnectMqtt() {
        LogUtil.i("RTEUICCManager", "disconnectMqtt called")
        synchronized(mqttLock) {
            // Cancel ongoing initialization coroutine
            initMqttJob?.cancel()
            initMqttJob = null

            // Clear callback reference
            mqttTaskCallback = null
        }
        LogUtil.i("RTEUICCManager", "mqttTaskCallback cleared")
        
        // Mark callback as completed
        setMqttCallbackCompletedGlobal()

        // Disconnect MQTT
        mqttManager?.let {
            // Disconnect exceptions are logged and swallowed, so destroy still continues to
            // release resources.
            try {
                it.disconnect()
                LogUtil.i("RTEUICCManager", "MQTT disconnected successfully")
            } catch (e: Exception) {
                LogUtil.e("RTEUICCManager", "Failed to disconnect MQTT: ${e.message}")
            }
        } ?: run {
            LogUtil.d("RTEUICCManager", "MQTT manager not initialized, nothing to disconnect")
        }
    }

    /**
     * Receives every notifyDownloadState event; null means events are only logged.
     */
    var downloadStateCallback: DownloadStateCallback? = null
        private set

    var downloadProcessCallback: DownloadProcessCallback? = null
        private set

    fun registerOnDownloadProcessChange(callback: DownloadProcessCallback) {
        this.downloadProcessCallback = callback
    }

    /**
     * These overrides narrow the return type to RTEUICCManager so chained calls keep the subclass
     * type.
     */
    override fun getEid(onResultCallback: OnResultCallback<String>): RTEUICCManager {
        return super.getEid(onResultCallback) as RTEUICCManager
    }

    override fun getProfileInfoList(onResultCallback: OnResultCallback<List<ProfileInfo>>): RTEUICCManager {
        return super.getProfileInfoList(onResultCallback) as RTEUICCManager
    }


    /**
     * Accepts null, which unregisters the current listener.
     */
    fun registerDownloadStateCallback(downloadStateCallback: DownloadStateCallback?) {
        this.downloadStateCallback = downloadStateCallback
        LogUtil.i("RTEUICCManager", "DownloadStateCallback registered: ${downloadStateCallback != null}")
    }

    /**
     * Notifies the download state change to registered callbacks
     */
    internal fun notifyDownloadState(
        state: DownloadState,
        progress: Int = 0,
        total: Int = 0,
        iccid: String? = null,
        errorCode: Int = 0,
        errorMsg: String? = null
    ) {
        LogUtil.i("RTEUICCManager", "notifyDownloadState: state=${state.name}, progress=$progress/$total, iccid=$iccid, errorCode=$errorCode")
        // Delivered on the calling thread of notifyDownloadState; progress and total default to 0
        // when not supplied.
        downloadStateCallback?.onDownloadStateChanged(state, progress, total, iccid, errorCode, errorMsg)
    }

    override fun resetMemory(callback: OnResultCallback<Unit>?) {
        LogUtil.i("RTEUICCManager", "resetMemory called")
        super.resetMemory(callback)
    }


    override fun deleteProfile(iccid: String?, callback: OnResultCallback<String>?) {
        LogUtil.i("RTEUICCManager", "deleteProfile called, iccid: $iccid")
        super.deleteProfile(iccid, callback)
    }

    /**
     * Runs disconnectMqtt first so the pending job is cancelled and the callback cleared before
     * the manager reference is dropped. After this, a new startMqttManager creates a fresh
     * MqttManager, while getInstance still returns this same object.
     */
    override fun destroy() {
        LogUtil.i("RTEUICCManager", "destroy called, disconnecting MQTT and cleaning up")
        
        // Disconnect MQTT first
        disconnectMqtt()
        
        // Release MQTT manager reference
        synchronized(mqttLock) {
            mqttManager = null
        }
        LogUtil.i("RTEUICCManager", "mqttManager destroyed")

        super.destroy()
    }
}
