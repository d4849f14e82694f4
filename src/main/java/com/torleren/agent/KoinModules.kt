package com.torleren.agent

import com.torleren.lpa.ble.BleManager
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * The SDK's shared objects: one CardManager and one BleManager for the process.
 */
object KoinModules {
    val appModule = module {
        single { CardManager() }
        single { BleManager(androidContext()) }
    }
}
