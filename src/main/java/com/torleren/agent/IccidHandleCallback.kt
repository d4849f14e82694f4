package com.torleren.agent

/**
 * Carries the ICCID of one queued profile operation and gets its result; mode is the
 * ProfileState2 value of the operation (0 before any result).
 */
abstract class IccidHandleCallback(var mode: Int) : EnableProfileCallback {
    var iccid: String = ""
        private set

    override fun onEnableStart(iccid: String) {
        this.iccid = iccid
    }

    fun currentIccid(): String = iccid

    fun onResult(mode: Int, result: Int) {
        this.mode = mode
        onEnableResult(mode, result)
    }
}
