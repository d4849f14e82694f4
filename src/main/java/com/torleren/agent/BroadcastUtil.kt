/*
 * Each method forwards to the matching Context call; registration picks its overload by API level,
 * and sending first pins the intent to this package.
 */
package com.torleren.agent

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

/**
 * App-internal broadcasts: receivers are not exported and every intent is limited to this
 * package.
 */
object BroadcastUtil {
    fun registerReceiver(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
        // RECEIVER_NOT_EXPORTED and this overload exist only from API 33; older versions use the
        // two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
    }

    fun unregisterReceiver(context: Context, receiver: BroadcastReceiver) {
        context.unregisterReceiver(receiver)
    }

    fun sendBroadcast(context: Context, intent: Intent) {
        // This changes the caller's Intent object itself, so it stays limited to this package
        // afterwards.
        intent.setPackage(context.packageName)
        context.sendBroadcast(intent)
    }
}
