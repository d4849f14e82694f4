/*
 * Pushes each relay's list of allowed camera UIDs to that relay device, either right away or after
 * the relay reconnects. Connected relays get the list at once. Other relays are queued in
 * pendingCameraUids and told to reconnect, and their list is sent when an RxBus login callback for
 * them arrives on the main thread. A flow with a LifecycleOwner lives until that owner is
 * destroyed, while a flow without one destroys itself once nothing is pending. The companion entry
 * point builds the relay map from DeviceManagerment.BoxDeviceList and adds a 60-second timer so
 * the flow is always torn down.
 */
package cn.sylato.pay.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import cn.sylato.mv.data.busevent.PlayerEventClientLoginCB
import cn.sylato.mvvm.bus.RxBus

import com.cysatec.Device
import com.cysatec.manager.DeviceManagerment
import com.blankj.utilcode.util.LogUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit

class PayDataPackageInfoFlow(
    private val lifecycleOwner: LifecycleOwner?,
    private val disconnectOnDestroy: Boolean = true
) {

    companion object {
        private const val TAG = "PayDataPackageInfoFlow"
        const val SEND_REASON_PURCHASE_SUCCESS = 1
        const val SEND_REASON_PREVIEW_RECOVERY = 2

        @JvmStatic
        fun notifyPurchasedRelays(purchasedUids: List<String>) {
            // Blank UIDs are dropped and duplicates collapse, so ["r1", "", "r1"] becomes {"r1"}.
            val relayUids = purchasedUids
                .filter { it.isNotBlank() }
                .toSet()
            if (relayUids.isEmpty()) {
                return
            }

            // 根据 purchasedUids 更新本地允许上传的子设备列表，并得到中继与子设备的映射。
            val relayToCameraUids = DeviceManagerment.BoxDeviceList
                .asSequence()
                .filterNotNull()
                .mapNotNull { relayDevice ->
                    val relayUid = relayDevice.uid ?: return@mapNotNull null
                    if (!relayUids.contains(relayUid)) {
                        return@mapNotNull null
                    }
                    // A relay without zjInfo or child_devices is skipped, so it never gets a list
                    // or a send.
                    val zjInfo = relayDevice.zjInfo ?: return@mapNotNull null
                    val cameraUids = zjInfo.child_devices
                        ?.mapNotNull { it.device_uid?.takeIf { id -> id.isNotBlank() } }
                        ?.distinct()
                        ?: return@mapNotNull null
                    // The local allowed list is written before any send, even if the send is later
                    // skipped or never happens.
                    zjInfo.setAllowed_upload_device_ids(cameraUids)
                    relayUid to cameraUids
                }
                .toMap()

            if (relayToCameraUids.isEmpty()) {
                return
            }

            // 仅在有数据时创建流程（60 秒后兜底销毁）。
            val flow = PayDataPackageInfoFlow(
                lifecycleOwner = null,
                disconnectOnDestroy = false
            )
            // The timer is added before onPurchaseConfirmed runs, so a self-destroy inside that
            // call also disposes the timer.
            flow.subscriptions.add(
                Observable.timer(60, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        flow.destroy()
                    }
            )
            // With disconnectOnDestroy set to false, relays reconnected by this flow stay
            // connected after it ends.
            flow.onPurchaseConfirmed(relayToCameraUids)
        }
    }

    private val subscriptions = CompositeDisposable()
    /**
     * Holds only the relays this flow asked to reconnect, so destroy stops no client it did not
     * start.
     */
    private val connectedByFlow = linkedSetOf<String>()
    /**
     * Maps a relay UID to the camera list that waits for its login; a second confirmation for the
     * same relay replaces the earlier list.
     */
    private val pendingCameraUids = linkedMapOf<String, List<String>>()
    private var destroyed = false

    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            destroy()
        }
    }

    init {
        lifecycleOwner?.lifecycle?.addObserver(lifecycleObserver)
        subscriptions.add(
            RxBus.getDefault()
                .toObservable(PlayerEventClientLoginCB::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { callback ->
                    val cameraUids = pendingCameraUids.remove(callback.did) ?: return@subscribe
                    val device = DeviceManagerment.getDevice(callback.did) ?: return@subscribe
                    sendDataPackageInfo(device, callback.did, cameraUids)
                    if (lifecycleOwner == null && pendingCameraUids.isEmpty()) {
                        destroy()
                    }
                }
        )
    }

    fun onPurchaseConfirmed(relayToCameraUids: Map<String, List<String>>) {
        if (destroyed) {
            return
        }
        relayToCameraUids.forEach { (relayUid, rawCameraUids) ->
            val cameraUids = rawCameraUids
                .filter { it.isNotBlank() }
                .distinct()
            // After cleanup, ["a", "a", "b", "", "c", "d", "e"] becomes five UIDs, which is above
            // the limit of 4, so that relay is skipped.
            if (relayUid.isBlank() || cameraUids.isEmpty() || cameraUids.size > 4) {
                LogUtils.eTag(TAG, "skip invalid data-package payload for relay=$relayUid")
                return@forEach
            }

            val device = DeviceManagerment.getDevice(relayUid)
            if (device == null) {
                LogUtils.eTag(TAG, "relay not found: $relayUid")
                return@forEach
            }

            if (device.isConnectSuccess) {
                sendDataPackageInfo(device, relayUid, cameraUids)
            } else {
                pendingCameraUids[relayUid] = cameraUids
                connectedByFlow.add(relayUid)
                device.reConnect(false, false)
            }
        }

        // If every relay was sent to or skipped, an ownerless flow ends here instead of waiting
        // for its timer.
        if (lifecycleOwner == null && pendingCameraUids.isEmpty()) {
            destroy()
        }
    }

    private fun sendDataPackageInfo(device: Device, relayUid: String, allowedUids: List<String>) {
        val ret = device.advancedSettings.sendDataPackageInfo(allowedUids, 1)
        LogUtils.dTag(
            TAG,
            "send data-package info: relay=$relayUid, uidCount=${allowedUids.size}, result=$ret"
        )
    }

    fun destroy() {
        if (destroyed) {
            return
        }
        // The flag is set first, so a repeat call from the lifecycle, the timer or a callback
        // returns early.
        destroyed = true
        lifecycleOwner?.lifecycle?.removeObserver(lifecycleObserver)
        // clear disposes the RxBus subscription and any timer, so no later callback can send.
        subscriptions.clear()
        pendingCameraUids.clear()
        if (disconnectOnDestroy) {
            connectedByFlow.forEach { relayUid ->
                DeviceManagerment.getDevice(relayUid)?.stopClient()
            }
        }
        connectedByFlow.clear()
    }
}
