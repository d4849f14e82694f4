package com.torleren.monitor.observe

import android.net.ConnectivityManager

/**
 * Watches the default network (RTEUICCManager only declares one).
 */
abstract class NetworkObserver : ConnectivityManager.NetworkCallback()
