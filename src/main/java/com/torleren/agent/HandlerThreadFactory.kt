package com.torleren.agent

import android.os.HandlerThread
import android.os.Looper

/**
 * Starts a HandlerThread of the given name and hands out its looper.
 */
class HandlerThreadFactory(name: String = "RTEUICCManager_Thread") {
    private val thread = HandlerThread(name).apply { start() }

    val looper: Looper
        get() = thread.looper

    fun looper(): Looper = thread.looper
}
