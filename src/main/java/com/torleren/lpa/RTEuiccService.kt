/*
 * Puts the SDK's card calls behind a bound Android service and matches the card manager's later
 * answers back to their callers. Each binder call checks readiness and parameters, stores its
 * callback, then starts the card operation. The receiver removes that callback again when the
 * matching broadcast arrives, so a broadcast answers each stored callback at most once.
 * RTBinder.init must run first: it registers the receiver and starts the card manager, and
 * onDestroy undoes both. Calls that do not use the card (data channel, BLE, IMEI, IMSI, APN)
 * answer at once.
 */
package com.torleren.lpa

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.torleren.agent.CardManager
import com.torleren.agent.CardManager2
import com.torleren.agent.DeviceInfo2
import com.torleren.agent.StringTable
import com.torleren.lpa.api.OnResultCallback
import com.torleren.lpa.ble.BleManager
import com.torleren.lpa.cardmanager.model.AcInfoModel
import com.torleren.lpa.cardmanager.model.ProfileInfo
import com.torleren.lpa.model.ChannelType
import com.torleren.lpa.model.RTResultCode
import com.torleren.lpa.open.DownloadState
import com.torleren.lpa.open.RTEUICCManager
import com.torleren.lpa.state.LegacyStateEventManager
import com.torleren.lpa.utils.errorMessage
import com.torleren.lpa.utils.scope
import com.torleren.monitor.util.LogUtil
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Runs the card operations for RTEUICCManager. Each request is queued on the CardManager; its
 * result comes back as a state broadcast (LegacyStateEventManager), which is handed to the
 * callback that asked for it: in request order for EID, profile list and download, by ICCID for
 * enable, disable and delete. Callbacks run on the main thread.
 */
class RTEuiccService : Service() {
    /**
     * Returned for every bind, so all clients share this service's callback tables.
     */
    private val binder = RTBinder()
    private val cardManager: CardManager by lazy { KoinJavaComponent.get(CardManager::class.java) }
    private val bleManager: BleManager by lazy { KoinJavaComponent.get(BleManager::class.java) }

    /**
     * First in, first out: each answer goes to the oldest waiting caller, which pairs correctly
     * only while the card manager answers in the order it was asked.
     */
    private val eidCallbacks = ConcurrentLinkedQueue<OnResultCallback<String>>()
    private val profileCallbacks = ConcurrentLinkedQueue<OnResultCallback<List<ProfileInfo>>>()
    private val downloadCallbacks = ConcurrentLinkedQueue<OnResultCallback<List<String>>>()
    /**
     * Keyed by ICCID, so one caller per ICCID waits at a time; a second request for the same ICCID
     * before its answer replaces the first, which then gets no broadcast reply.
     */
    private val enableCallbacks = ConcurrentHashMap<String, OnResultCallback<String>>()
    private val disableCallbacks = ConcurrentHashMap<String, OnResultCallback<String>>()
    private val deleteCallbacks = ConcurrentHashMap<String, OnResultCallback<String>>()
    /**
     * Set only by init and onDestroy, so the receiver is registered at most once and unregistered
     * only if it was registered.
     */
    private var receiverRegistered = false

    private val receiver = object : LegacyStateEventManager.LegacyStateEventChangeReceiver() {
        override fun onEidChanged(resultCode: Int, eid: String) {
            // An empty EID is passed on as a null result with the same code; a broadcast with no
            // waiting caller is dropped.
            eidCallbacks.poll()?.onResultCallback(resultCode, eid.ifEmpty { null }, resultCode.errorMessage())
        }

        override fun onProfilesChanged(resultCode: Int, profiles: ArrayList<*>?) {
            // Elements that are not ProfileInfo are dropped, and a null list stays null.
            val list = profiles?.filterIsInstance<ProfileInfo>()
            profileCallbacks.poll()?.onResultCallback(resultCode, list, resultCode.errorMessage())
        }

        override fun onIccidStatusResult(resultCode: Int, iccid: String) {
            // Answers only the caller waiting on this ICCID; an answer for an ICCID nobody asked
            // about is ignored.
            enableCallbacks.remove(iccid)?.onResultCallback(resultCode, iccid, resultCode.errorMessage())
        }

        override fun onIccidResult(resultCode: Int, iccid: String) {
            disableCallbacks.remove(iccid)?.onResultCallback(resultCode, iccid, resultCode.errorMessage())
        }

        override fun onProfileCodeResult(resultCode: Int, iccid: String) {
            deleteCallbacks.remove(iccid)?.onResultCallback(resultCode, iccid, resultCode.errorMessage())
        }

        override fun onDownloadStatus(download: Int) {
            val manager = RTEUICCManager.getInstance(this@RTEuiccService)
            // The progress callback gets every raw status, including 0.
            manager.downloadProcessCallback?.onDownloadProcess(download)
            // 0 (done) is reported with the result in onDownloadIccids.
            if (download != 0) DownloadState.fromJniStatus(download)?.let { manager.notifyDownloadState(it) }
        }

        override fun onDownloadIccids(errorCode: Int, iccids: ArrayList<String>?) {
            val manager = RTEUICCManager.getInstance(this@RTEuiccService)
            // Polled before the outcome is decided, so the oldest download caller is used up on
            // success and on failure alike.
            val callback = downloadCallbacks.poll()
            // Only the first ICCID counts; a null or empty list, or an empty first entry, gives
            // null.
            val iccid = iccids?.firstOrNull()?.ifEmpty { null }
            // Success needs both code 0 and an ICCID: code 0 with an empty list still takes the
            // failure branch.
            if (errorCode == RTResultCode.RT_SUCCESS.code && iccid != null) {
                manager.notifyDownloadState(DownloadState.DOWNLOAD_COMPLETED, 1, 1, iccid)
                // The one-element result is string-table entry 8 followed by the ICCID.
                callback?.onResultCallback(errorCode, listOf(StringTable.get(8) + iccid), errorCode.errorMessage())
            } else {
                // Uses the download-state description for this code, falling back to the generic
                // message when fromJniStatus returns null.
                val msg = DownloadState.fromJniStatus(errorCode)?.description ?: errorCode.errorMessage()
                manager.notifyDownloadState(DownloadState.DOWNLOAD_FAILED, 0, 1, null, errorCode, msg)
                callback?.onResultCallback(errorCode, null, msg)
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onDestroy() {
        if (receiverRegistered) {
            LegacyStateEventManager.unregisterStateReceiver(this, receiver)
            receiverRegistered = false
        }
        // Closed only if initialisation happened, so a service that was never started does not
        // call onClose.
        if (cardManager.isInitialized()) cardManager.onClose()
        super.onDestroy()
    }

    /**
     * The binder is handed out before init() has run on the main thread; until the card manager
     * is set up, card calls are answered SERVICE_NOT_READY (true when ready).
     */
    private fun <T> ready(callback: OnResultCallback<T>): Boolean {
        if (cardManager.isInitialized()) return true
        callback.onResultCallback(RTResultCode.SERVICE_NOT_READY.code, null, RTResultCode.SERVICE_NOT_READY.msg)
        return false
    }

    /**
     * In card calls this runs after ready, so an uninitialised service answers SERVICE_NOT_READY
     * even for a blank ICCID; the message names the value, e.g. "iccid missing".
     */
    private fun <T> invalid(callback: OnResultCallback<T>, what: String) {
        LogUtil.w(TAG, "$what missing")
        callback.onResultCallback(RTResultCode.RT_ERR_INVALID_PARAM.code, null, "$what missing")
    }

    inner class RTBinder : Binder() {
        val dataChannel: ChannelType
            get() = CardManager2.channelType

        /**
         * Repeated calls do nothing more. The receiver is registered before the card manager
         * starts, so any broadcast sent during or after startup already finds it.
         */
        fun init() {
            if (!receiverRegistered) {
                LegacyStateEventManager.registerStateReceiver(this@RTEuiccService, receiver)
                receiverRegistered = true
            }
            if (!cardManager.isInitialized()) cardManager.initCardManager2(this@RTEuiccService)
        }

        fun getEid(callback: OnResultCallback<String>) {
            if (!ready(callback)) return
            // Queued before the card call, so an answer that comes straight back finds its caller.
            eidCallbacks.add(callback)
            cardManager.getEid()
        }

        fun getProfileInfoList(callback: OnResultCallback<List<ProfileInfo>>) {
            if (!ready(callback)) return
            profileCallbacks.add(callback)
            cardManager.getProfileInfoList()
        }

        fun enableProfile(iccid: String?, callback: OnResultCallback<String>) {
            if (!ready(callback)) return
            // A null, empty or whitespace-only ICCID is refused with RT_ERR_INVALID_PARAM and
            // never reaches the card.
            if (iccid.isNullOrBlank()) return invalid(callback, "iccid")
            enableCallbacks[iccid] = callback
            cardManager.enableProfile(iccid)
        }

        fun disableProfile(iccid: String?, callback: OnResultCallback<String>) {
            if (!ready(callback)) return
            if (iccid.isNullOrBlank()) return invalid(callback, "iccid")
            disableCallbacks[iccid] = callback
            CardManager.disableProfile(cardManager, iccid)
        }

        fun deleteProfile(iccid: String?, callback: OnResultCallback<String>) {
            if (!ready(callback)) return
            if (iccid.isNullOrBlank()) return invalid(callback, "iccid")
            deleteCallbacks[iccid] = callback
            cardManager.removeProfile(iccid)
        }

        fun downloadProfile(ac: String?, cc: String?, callback: OnResultCallback<List<String>>) {
            if (!ready(callback)) return
            // Only the activation code is required; cc may be null or blank and is passed on as
            // given.
            if (ac.isNullOrBlank()) return invalid(callback, "activation code")
            downloadCallbacks.add(callback)
            // Sent before the card manager is asked to download, so listeners hear
            // DOWNLOAD_STARTED before any stage status.
            RTEUICCManager.getInstance(this@RTEuiccService).notifyDownloadState(DownloadState.DOWNLOAD_STARTED, 0, 1)
            cardManager.downloadProfile(AcInfoModel(ac, cc))
        }

        fun resetMemory(callback: OnResultCallback<Unit>) {
            if (!ready(callback)) return
            // The reset runs on the SDK's IO-backed scope, and the callback is called there with
            // the returned code rather than through a broadcast.
            scope().launch {
                val code = CardManager2.resetMemory()
                callback.onResultCallback(code, null, code.errorMessage())
            }
        }

        fun setDataChannel(channelType: ChannelType?, callback: OnResultCallback<Unit>) {
            // No readiness check: the channel can be chosen before init.
            if (channelType == null) return invalid(callback, "channel type")
            CardManager2.channelType = channelType
            callback.onResultCallback(RTResultCode.RT_SUCCESS.code, null, RTResultCode.RT_SUCCESS.msg)
        }

        fun disconnectDevice(callback: OnResultCallback<Unit>) {
            bleManager.disconnect()
            callback.onResultCallback(RTResultCode.RT_SUCCESS.code, null, RTResultCode.RT_SUCCESS.msg)
        }

        fun stopScanDevice(callback: OnResultCallback<Boolean>) {
            callback.onResultCallback(RTResultCode.RT_SUCCESS.code, bleManager.stopScan(), RTResultCode.RT_SUCCESS.msg)
        }

        /** The IMEI given to startPullTask or initMqtt. */
        fun getImei(callback: OnResultCallback<String>) {
            val imei = try {
                // Reading the IMEI before one is set throws UninitializedPropertyAccessException,
                // which becomes the RT_ERROR answer.
                DeviceInfo2.getImei()
            } catch (e: UninitializedPropertyAccessException) {
                null
            }
            if (imei == null) {
                callback.onResultCallback(RTResultCode.RT_ERROR.code, null, "no IMEI given yet")
            } else {
                callback.onResultCallback(RTResultCode.RT_SUCCESS.code, imei, RTResultCode.RT_SUCCESS.msg)
            }
        }

        // IMSI and APN belong to the modem next to the card, which APDUs to the card do not reach.
        fun getImsi(callback: OnResultCallback<String>) = notSupported(callback)

        fun getApn(callback: OnResultCallback<String>) = notSupported(callback)

        fun setApn(apn: String, callback: OnResultCallback<String>) = notSupported(callback)

        /** Radio on/off goes to a BLE reader's modem; without a reader it is refused. */
        fun cFUnOpen(callback: OnResultCallback<String>) {
            // The command is issued without a readiness check, and the answer depends only on
            // whether a reader is connected.
            cardManager.openCFun()
            reportReader(callback)
        }

        fun cFunClose(callback: OnResultCallback<String>) {
            cardManager.closeCFun()
            reportReader(callback)
        }

        private fun reportReader(callback: OnResultCallback<String>) {
            // Success only if a BLE reader is connected when the answer is given; otherwise
            // RT_ERR_DEVICE_NOT_CONNECTED.
            val code = if (bleManager.connectedDevice != null) RTResultCode.RT_SUCCESS else RTResultCode.RT_ERR_DEVICE_NOT_CONNECTED
            callback.onResultCallback(code.code, null, code.msg)
        }

        private fun notSupported(callback: OnResultCallback<String>) {
            callback.onResultCallback(RTResultCode.RT_ERR_NOT_SUPPORTED.code, null, RTResultCode.RT_ERR_NOT_SUPPORTED.msg)
        }
    }

    companion object {
        private const val TAG = "RTEuiccService"
    }
}
