package com.torleren.lpa.api

/**
 * Result of one SDK call: code is an RTResultCode code (0 is success) or a card result code,
 * result the value on success, msg a readable description.
 */
interface OnResultCallback<T> {
    fun onResultCallback(code: Int, result: T?, msg: String)
}
