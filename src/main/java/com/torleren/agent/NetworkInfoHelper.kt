/*
 * Reports whether the active network is connected, using the deprecated NetworkInfo API; one
 * instance per process holds the application context's ConnectivityManager.
 */
package com.torleren.agent

import android.content.Context
import android.net.ConnectivityManager

class NetworkInfoHelper private constructor(context: Context) {
    private val connectivityManager =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Suppress("DEPRECATION")
    fun isNetworkConnected(): Boolean = connectivityManager.activeNetworkInfo?.isConnected == true

    companion object : SingletonFactory<NetworkInfoHelper, Context>(::NetworkInfoHelper)
}
