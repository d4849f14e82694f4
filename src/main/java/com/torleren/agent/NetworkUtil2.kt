/*
 * Two network checks: one asks ConnectivityManager about the active network, the other scans
 * network interfaces by name.
 */
package com.torleren.agent

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.net.NetworkInterface

object NetworkUtil2 {
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities for it, counts as unavailable; having the INTERNET
        // capability does not mean the network was validated.
        val capabilities = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /** True when a wlan interface is up. */
    fun isWifiConnected(): Boolean =
        try {
            NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
                .any { it.name.startsWith("wlan") && it.isUp }
        } catch (e: Exception) {
            false
        }
}
