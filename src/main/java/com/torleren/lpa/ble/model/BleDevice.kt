package com.torleren.lpa.ble.model

/**
 * A BLE card reader.
 */
class BleDevice(val name: String?, val address: String)
