package com.torleren.agent

/**
 * onEnableStart runs on the caller's thread when the request is queued; onEnableResult gets the
 * card's result (0, or 2 for already enabled, is success).
 */
interface EnableProfileCallback {
    fun onEnableStart(iccid: String)
    fun onEnableResult(mode: Int, result: Int)
}
