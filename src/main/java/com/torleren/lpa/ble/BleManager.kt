package com.torleren.lpa.ble

import android.content.Context
import com.torleren.lpa.ble.model.BleDevice
import com.torleren.monitor.util.LogUtil

/**
 * Link to a BLE card reader. The app reaches its card through the camera (ChannelType.CALLBACK),
 * so no reader is connected unless one is set here; commands for the reader's modem (AT+CFUN)
 * then have nowhere to go and are only logged.
 */
class BleManager(private val context: Context) {
    @Volatile
    var connectedDevice: BleDevice? = null
        private set

    fun cFunOpen() {
        sendAt("AT+CFUN=1")
    }

    fun cFunClose() {
        sendAt("AT+CFUN=0")
    }

    /** This link never scans, so there is nothing to stop. */
    fun stopScan(): Boolean = true

    fun disconnect() {
        connectedDevice?.let { LogUtil.i(TAG, "disconnect ${it.address}") }
        connectedDevice = null
    }

    private fun sendAt(command: String) {
        if (connectedDevice == null) {
            LogUtil.w(TAG, "$command not sent: no BLE reader connected")
        }
    }

    companion object {
        private const val TAG = "BleManager"
    }
}
