/*
 * Sends a command string through a blocking call and passes the reply to a callback. sendApdu
 * creates a fresh CompletableDeferred, then blocks on sendOnIo. sendOnIo arms a five-second job
 * that completes the deferred with an empty string, and then awaits the deferred. Both are shared
 * fields, so sendApdu must run before sendOnIo.
 */
package com.torleren.agent

import android.socmanager.SocListener
import com.torleren.monitor.util.LogUtil
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class UartManager {
    private lateinit var completableDeferred: CompletableDeferred<String>
    private var job: Job? = null
    private val listener = object : SocListener(){

    }

    fun sendApdu(commandApdu: String, callback: (String)->Unit) {
        completableDeferred = CompletableDeferred()
        var delivered = false
        try {
            // Blocks the calling thread until sendOnIo returns.
            val response = runBlocking { sendOnIo(commandApdu) }
            delivered = true
            callback.invoke(response)
        } catch (e: Throwable) {
            // The flag stops the callback from firing a second time when the callback itself
            // throws.
            if (!delivered) callback.invoke("")
            LogUtil.e("UartManager", "uart sendApdu fail:" + e)
            e.printStackTrace()
        }
        // Cancelling here makes any later completion of this deferred have no effect.
        completableDeferred.cancel()
    }


    suspend fun sendOnIo(apdu: String) = withContext<String>(Dispatchers.IO) {
        job?.cancel()
        job = launch {
            delay(5 * 1000)
            LogUtil.w("UartManager", "sendApdu timeout")
            completableDeferred.complete("")
        }
        LogUtil.i("UartManager", "socManager sendApdu:" + apdu)
        LogUtil.i("UartManager", "socManager updateESIM:" + null)
        completableDeferred.await().also { job?.cancel() }
    }

}
