package com.torleren.agent

/**
 * Runtime switches of the SDK: debug mode lets LogUtil.d lines through; stateUpdating is set
 * while a state broadcast is being handled.
 */
object SdkConfig {
    @Volatile
    private var debugMode = false

    @Volatile
    var stateUpdating = false
        private set

    fun setDebugMode(debug: Boolean) {
        debugMode = debug
    }

    fun isDebugMode(): Boolean = debugMode

    fun update(updating: Boolean) {
        stateUpdating = updating
    }
}
