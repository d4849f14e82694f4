/*
 * Turns each public request into a Message on a Handler that runs on the looper from
 * HandlerThreadFactory, so calls into the RTManager happen one at a time, in send order, off the
 * caller's thread. The public methods put their arguments in Message.obj, either as a single
 * callback or as a positional list. handleMessage unpacks them with casts and passes them to the
 * BaseRTEUICCManagerImpl that init creates. init must be called before any other request, because
 * getRtManager throws IllegalStateException when the handler dequeues a request and no impl exists
 * yet.
 */
package com.torleren.lpa

import android.content.Context
import android.os.Handler
import android.os.Message
import com.torleren.lpa.api.OnResultCallback
import com.torleren.lpa.api.RTManager
import com.torleren.lpa.ble.model.BleDevice
import com.torleren.lpa.cardmanager.model.ProfileInfo
import com.torleren.lpa.model.ChannelType
import com.torleren.monitor.util.LogUtil
import com.torleren.agent.HandlerThreadFactory
import java.util.concurrent.CompletableFuture

abstract class BaseRTEUICCManager(context: Context) {

    private val applicationContext = context
    private var baseRTEUICCManagerImpl: BaseRTEUICCManagerImpl? = null
    private val looperUtil = HandlerThreadFactory()
    /**
     * Dispatches on message.what. Each list index must match the order the sender used in listOf.
     * When a safe cast of obj gives null, the request is dropped and its callback is never called.
     */
    private val mHandler: Handler = object : Handler(looperUtil.looper) {
        @Suppress("UNCHECKED_CAST")
        override fun handleMessage(message: Message) {
            when (message.what) {
                WHAT_INIT -> getRtManager().init()
                WHAT_DESTROY -> {
                    getRtManager().destroy()
                    // Clears every message still queued behind the destroy request, so requests
                    // sent just before or after destroy can be discarded without any callback.
                    this.removeCallbacksAndMessages(null)
                }
                // Index 0 holds the ChannelType and index 1 holds the callback.
                WHAT_SET_DATA_CHANNEL -> (message.obj as? List<Any?>)?.let { list ->
                    getRtManager().setDataChannel(list[0] as? ChannelType, list[1] as? OnResultCallback<Unit>)
                }
                WHAT_GET_DATA_CHANNEL -> {
                    val dataChannel = getRtManager().getDataChannel()
                    channelTypeFuture.complete(dataChannel)
                    channelTypeFuture.cancel(true)
                }
                19 -> {
                    // accepted without any action
                }
                WHAT_CONNECT_DEVICE -> if (message.obj !is OnResultCallback<*>) {
                    // the message is ignored
                }
                WHAT_DISCONNECT_DEVICE -> (message.obj as? OnResultCallback<Unit>)?.let { getRtManager().disconnectDevice(it) }
                WHAT_START_SCAN_DEVICE -> if (message.obj !is List<*>) {
                    // the message is ignored
                }
                WHAT_STOP_SCAN_DEVICE -> (message.obj as? OnResultCallback<Boolean>)?.let { getRtManager().stopScanDevice(it) }
                // Indexes 0, 1 and 2 match the ac, cc and callback order that downloadProfile
                // builds.
                WHAT_DOWNLOAD_PROFILE -> (message.obj as List<Any>).let { list ->
                    getRtManager().downloadProfile(list[0] as? String, list[1] as? String, list[2] as? OnResultCallback<List<String>>)
                }
                WHAT_ENABLE_PROFILE -> (message.obj as? List<Any?>)?.let { list ->
                    getRtManager().enableProfile(list[0] as? String, list[1] as? OnResultCallback<String>)
                }
                WHAT_DISABLE_PROFILE -> (message.obj as? List<Any?>)?.let { list ->
                    getRtManager().disableProfile(list[0] as? String, list[1] as? OnResultCallback<String>)
                }
                WHAT_DELETE_PROFILE -> (message.obj as? List<Any?>)?.let { list ->
                    getRtManager().deleteProfile(list[0] as? String, list[1] as? OnResultCallback<String>)
                }
                WHAT_GET_PROFILE_INFO_LIST -> (message.obj as? OnResultCallback<List<ProfileInfo>>)?.let { getRtManager().getProfileInfoList(it) }
                WHAT_GET_EID -> (message.obj as? OnResultCallback<String>)?.let { getRtManager().getEid(it) }
                // Unlike the callback-only branches above, this passes the callback on even when
                // it is null.
                WHAT_RESET_MEMORY -> getRtManager().resetMemory(message.obj as? OnResultCallback<Unit>)
                WHAT_CFUN_CLOSE -> (message.obj as? OnResultCallback<String>)?.let { getRtManager().cFunClose(it) }
                WHAT_CFUN_OPEN -> (message.obj as? OnResultCallback<String>)?.let { getRtManager().cFUnOpen(it) }
                else -> LogUtil.w(TAG, "unknown message")
            }
        }
    }

    private lateinit var bleDeviceFuture: CompletableFuture<BleDevice>
    private lateinit var channelTypeFuture: CompletableFuture<ChannelType?>

    /**
     * Each pair is (what, obj). Messages are queued in array order, so a batch is handled in that
     * order on the looper.
     */
    private fun sendMessages(messages: Array<out Pair<Int, Any?>>) {
        messages.forEach { message ->
            mHandler.obtainMessage(message.first, message.second).let { mHandler.sendMessage(it) }
        }
    }

    /**
     * The methods that return this.also return the manager for chaining. Their actual result
     * arrives only through the callback.
     */
    open fun getProfileInfoList(f: OnResultCallback<List<ProfileInfo>>) = this.also {
        sendMessages(arrayOf(WHAT_GET_PROFILE_INFO_LIST to f))
    }

    open fun destroy() {
        sendMessages(arrayOf(WHAT_DESTROY to null))
    }

    open fun deleteProfile(iccid: String?, f: OnResultCallback<String>?) {
        sendMessages(arrayOf(WHAT_DELETE_PROFILE to listOf(iccid, f)))
    }

    open fun enableProfile(iccid: String?, f: OnResultCallback<String>?) {
        sendMessages(arrayOf(WHAT_ENABLE_PROFILE to listOf(iccid, f)))
    }

    open fun disableProfile(iccid: String?, f: OnResultCallback<String>?) {
        sendMessages(arrayOf(WHAT_DISABLE_PROFILE to listOf(iccid, f)))
    }


    open fun downloadProfile(ac: String?, cc: String?, f: OnResultCallback<List<String>>?) {
        sendMessages(arrayOf(WHAT_DOWNLOAD_PROFILE to listOf(ac, cc, f)))
    }

    open fun getEid(f: OnResultCallback<String>) = this.also {
        sendMessages(arrayOf(WHAT_GET_EID to f))
    }

    open fun resetMemory(f: OnResultCallback<Unit>?) {
        sendMessages(arrayOf(WHAT_RESET_MEMORY to f))
    }

    /**
     * baseRTEUICCManagerImpl stays null until init assigns it.
     */
    private fun getRtManager(): RTManager = baseRTEUICCManagerImpl
        ?: throw IllegalStateException("please init first, 'RTEUICCManager.getInstance(applicationContext).init()'")

    open fun cFunClose(f: OnResultCallback<String>) = this.also {
        sendMessages(arrayOf(WHAT_CFUN_CLOSE to f))
    }

    open fun cFunOpen(f: OnResultCallback<String>) = this.also {
        sendMessages(arrayOf(WHAT_CFUN_OPEN to f))
    }

    /**
     * The handler tells requests apart only by these what codes, so each code must be unique. A
     * code with no branch is only logged as unknown.
     */
    companion object {
        const val TAG = "RTEUICCManager"

        private const val WHAT_INIT = 37
        private const val WHAT_SET_DATA_CHANNEL = 21
        private const val WHAT_GET_DATA_CHANNEL = 18
        private const val WHAT_CONNECT_DEVICE = 22
        private const val WHAT_DISCONNECT_DEVICE = 25
        private const val WHAT_START_SCAN_DEVICE = 24
        private const val WHAT_STOP_SCAN_DEVICE = 23
        private const val WHAT_DOWNLOAD_PROFILE = 32
        private const val WHAT_ENABLE_PROFILE = 33
        private const val WHAT_DISABLE_PROFILE = 34
        private const val WHAT_DELETE_PROFILE = 35
        private const val WHAT_DESTROY = 36
        private const val WHAT_GET_PROFILE_INFO_LIST = 20
        private const val WHAT_GET_EID = 17
        private const val WHAT_RESET_MEMORY = 50
        private const val WHAT_CFUN_CLOSE = 38
        private const val WHAT_CFUN_OPEN = 39
    }

    /**
     * The impl is assigned on the caller's thread before WHAT_INIT is queued. Any message already
     * queued or queued later therefore finds it when dequeued. Calling init again replaces it with
     * a new instance.
     */
    open fun init() {
        baseRTEUICCManagerImpl = BaseRTEUICCManagerImpl(applicationContext)
        sendMessages(arrayOf(WHAT_INIT to null))
    }
}
