package com.torleren.agent

import com.torleren.monitor.util.LogUtil

/** Logs the card's result of a disable. */
object DisableResultListener : (Int) -> Unit {
    override fun invoke(resultCode: Int) {
        LogUtil.i("CardManager2", "disable result: $resultCode")
    }
}
