package com.torleren.agent

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

/** TLS for the broker connection, trusting the system's certificate authorities. */
class SslProvider private constructor() {
    fun getSocketFactory(): SSLSocketFactory? =
        try {
            SSLContext.getInstance("TLS").apply { init(null, null, null) }.socketFactory
        } catch (e: Exception) {
            null
        }

    companion object {
        val instance: SslProvider by lazy { SslProvider() }
    }
}
