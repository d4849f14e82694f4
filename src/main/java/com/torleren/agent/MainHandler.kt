/*
 * Posts runnables to the main thread through one Handler, created lazily and bound to the main
 * Looper.
 */
package com.torleren.agent

import android.os.Handler
import android.os.Looper

class MainHandler {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    fun post(runnable: Runnable) {
        handler.post(runnable)
    }

    companion object {
        val instance: MainHandler by lazy { MainHandler() }
    }
}
