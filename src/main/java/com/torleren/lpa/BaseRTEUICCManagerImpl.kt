/*
 * Implements RTManager by binding to RTEuiccService and forwarding each request to the RTBinder it
 * receives. init sets up logging and Koin and then asks for the bind. The binder only becomes
 * usable once onServiceConnected fires later, and until then requests get SERVICE_NOT_READY
 * through their callback. Every forwarding method that takes a callback does nothing when the
 * callback is null. destroy unbinds and clears the connection state.
 */
package com.torleren.lpa

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Environment
import android.os.IBinder
import android.util.Log
import com.torleren.lpa.api.OnResultCallback
import com.torleren.lpa.api.RTManager
import com.torleren.lpa.cardmanager.model.ProfileInfo
import com.torleren.lpa.model.ChannelType
import com.torleren.lpa.model.RTResultCode
import com.torleren.monitor.util.LogUtil
import com.torleren.monitor.util.log.LogLevel
import com.torleren.agent.KoinModules
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import org.koin.mp.KoinPlatformTools

class BaseRTEUICCManagerImpl(private val applicationContext: Context) : RTManager {
    companion object {
        const val TAG = "RTEUICCManager"
    }

    /**
     * isBound and rtEuiccService are always set and cleared together, so the binder is null
     * whenever isBound is false.
     */
    private var rtEuiccService: RTEuiccService.RTBinder? = null
    private var isBound = false
    /**
     * Set once bindService has been called, and cleared only by stopService. It decides whether
     * unbindService runs.
     */
    private var bindRequested = false
    private val connection = object : ServiceConnection {
        // The cast throws ClassCastException if the binder is not an RTBinder. The binder's own
        // init runs once per connection, including after a reconnect.
        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            LogUtil.i("RTEuiccService", "onServiceConnected")
            rtEuiccService = service as RTEuiccService.RTBinder
            isBound = true
            rtEuiccService?.init()
        }

        // bindRequested is left set, so a later destroy still unbinds the connection that Android
        // keeps after the service process dies.
        override fun onServiceDisconnected(className: ComponentName?) {
            LogUtil.i("RTEuiccService", "onServiceDisconnected")
            rtEuiccService = null
            isBound = false
        }
    }

    override fun getProfileInfoList(callback: OnResultCallback<List<ProfileInfo>>?) {
        // callback?.let yields the binder or null. The trailing ?. then skips the call both when
        // no callback was given and when the service is not connected.
        callback?.let { getRTService(it) }?.getProfileInfoList(callback)
    }


    override fun getEid(callback: OnResultCallback<String>?) {
        callback?.let { getRTService(it) }?.getEid(callback)
    }

    override fun destroy() {
        stopService()
    }

    /**
     * The log directory is the app-specific external Documents folder plus "/log/". If that folder
     * is unavailable, a "log" folder next to filesDir is used instead. 10 * 1024 * 1024 = 10485760
     * is the size value passed to LogConfig.
     */
    private fun initLog() {
        val logPath =
            applicationContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)?.let { it.absolutePath + "/log/" }
                ?: (applicationContext.filesDir.parent + "/log/")
        LogUtil.init(applicationContext, LogUtil.LogConfig(applicationContext, LogLevel.LOG_ALL.code(), Log.VERBOSE, logPath, 10 * 1024 * 1024L))
        LogUtil.i(TAG, "init Log")
        // startKoin throws if a Koin application is already running, so any existing global
        // context is stopped first. This lets init run more than once.
        if (KoinPlatformTools.defaultContext().getOrNull() != null) KoinPlatformTools.defaultContext().stopKoin()
        startKoin {
            androidLogger(level = Level.INFO)
            androidContext(applicationContext)
            modules(listOf(KoinModules.appModule))
        }
    }

    private fun startService() {
        val intent = Intent(applicationContext, RTEuiccService::class.java)
        // bindService returns at once. With BIND_AUTO_CREATE the service is created if needed, and
        // the connection callbacks arrive later on the main thread.
        applicationContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        bindRequested = true
        LogUtil.i(TAG, "startService")
    }

    private fun stopService() {
        // The bindRequested guard keeps unbindService from running on a connection that is not bound,
        // since Android throws in that case.
        if (bindRequested) {
            LogUtil.i(TAG, "stopService")
            applicationContext.unbindService(connection)
            bindRequested = false
            rtEuiccService = null
            isBound = false
        }
    }

    override fun deleteProfile(iccid: String?, callback: OnResultCallback<String>?) {
        callback?.let { getRTService(it) }?.deleteProfile(iccid, callback)
    }

    override fun enableProfile(iccid: String?, callback: OnResultCallback<String>?) {
        callback?.let { getRTService(it) }?.enableProfile(iccid, callback)
    }

    override fun disableProfile(iccid: String?, callback: OnResultCallback<String>?) {
        callback?.let { getRTService(it) }?.disableProfile(iccid, callback)
    }

    override fun downloadProfile(ac: String?, cc: String?, callback: OnResultCallback<List<String>>?) {
        callback?.let {
            getRTService(it)
        }?.downloadProfile(ac, cc, callback)

    }

    override fun resetMemory(callback: OnResultCallback<Unit>?) {
        callback?.let { getRTService(it) }?.resetMemory(callback)
    }

    /**
     * Reads the binder directly and reports no SERVICE_NOT_READY, so it returns null before the
     * service connects or after it disconnects.
     */
    override fun getDataChannel(): ChannelType? {
        return rtEuiccService?.dataChannel
    }

    override fun setDataChannel(channelType: ChannelType?, callback: OnResultCallback<Unit>?) {
        callback?.let { getRTService(it) }?.setDataChannel(channelType, callback)
    }

    override fun disconnectDevice(callback: OnResultCallback<Unit>?) {
        callback?.let { getRTService(it) }?.disconnectDevice(callback)
    }

    /**
     * When the service is not bound, the callback gets SERVICE_NOT_READY and the binder returned
     * is null. Callers then skip the forward, so the callback gets exactly one result.
     */
    private fun <T> getRTService(callback: OnResultCallback<T>): RTEuiccService.RTBinder? {
        if (!isBound) {
            callback.onResultCallback(RTResultCode.SERVICE_NOT_READY.code, null, RTResultCode.SERVICE_NOT_READY.msg)
        }
        return rtEuiccService

    }

    override fun stopScanDevice(callback: OnResultCallback<Boolean>?) {
        callback?.let { getRTService(it) }?.stopScanDevice(callback)
    }

    /**
     * Logging is set up before the bind, so the startService log line and the connection logs are
     * written with the new config.
     */
    override fun init() {
        initLog()
        startService()
    }

    override fun getImsi(callback: OnResultCallback<String>?) {
        callback?.let { getRTService(it) }?.getImsi(callback)
    }

    override fun setApn(apn: String, callback: OnResultCallback<String>?) {
        callback?.let { getRTService(it) }?.setApn(apn, callback)
    }

    override fun getImei(callback: OnResultCallback<String>?) {
        callback?.let { getRTService(it) }?.getImei(callback)
    }

    override fun getApn(callback: OnResultCallback<String>?) {
        callback?.let { getRTService(it) }?.getApn(callback)
    }

    override fun cFUnOpen(callback: OnResultCallback<String>?) {
        callback?.let { getRTService(it) }?.cFUnOpen(callback)
    }

    override fun cFunClose(callback: OnResultCallback<String>?) {
        callback?.let { getRTService(it) }?.cFunClose(callback)
    }
}
