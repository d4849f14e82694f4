/*
 * Installs a process-wide uncaught-exception handler that appends a crash report to a log file and
 * then ends the process. The companion builds a single instance from a Context; its constructor
 * records whatever default handler was set before, and init stores the LogConfig and installs this
 * instance. On a crash, uncaughtException writes a header and stack trace through saveCrashLog,
 * and hands over to the earlier handler only when that write fails.
 */
package com.torleren.monitor.util.log

import android.content.Context
import android.util.Log
import com.torleren.monitor.util.LogUtil
import com.torleren.agent.DateFormatHolder
import com.torleren.agent.MessageBuilder
import com.torleren.agent.SingletonFactory
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.PrintWriter
import java.text.DateFormat
import java.util.Date
import kotlin.system.exitProcess

/**
 * Catch the last words of your app, get ready to say hello.
 */
internal class CrashHandler private constructor(context: Context) : Thread.UncaughtExceptionHandler {

    var context: Context = context
    private val defaultHandler: Thread.UncaughtExceptionHandler?

    companion object : SingletonFactory<CrashHandler, Context>(::CrashHandler) {
        private const val TAG = "CrashHandler"
    }

    /**
     * Set only by init; a crash before init makes saveCrashLog throw on this lateinit, which
     * handleException catches and turns into false.
     */
    private lateinit var config: LogUtil.LogConfig

    private fun createLogHeader(t: Thread): String {
        val builder = MessageBuilder.begin("========== Crash: ")
                .append(context.packageName).append(" ==========\n")
                .append("Date: ")
        val format: DateFormat? = DateFormatHolder.dateFormat.get()
        val date = if (format != null) {
            val now = synchronized(DateFormatHolder) { System.currentTimeMillis() }
            format.format(Date(now))
        } else {
            null
        }
        return builder
                .append(date ?: "")
                .append("\nProcess: ").append(android.os.Process.myPid())
                .append("\nThread: ").append(t)
                .toString()
    }

    /**
     * Returns true only when the entry was written; any Exception from writing is logged to logcat
     * and reported as false.
     */
    private fun handleException(t: Thread, ex: Throwable): Boolean {
        return try {
            saveCrashLog(t, ex)
            ex.printStackTrace()
            true
        } catch (e: Exception) {
            Log.e(TAG, "handleException fail:", e)
            false
        }
    }

    @Throws(IOException::class)
    private fun saveCrashLog(t: Thread, ex: Throwable): Unit {
        val logFile = File(config.localPath, config.crashFile)

        if (!logFile.exists()) {
            val logDir = File(config.localPath)
            if (!logDir.exists() && !logDir.mkdirs() && !logFile.createNewFile()) {
                throw IOException("Make \"crash.log\" failed.")
            }
        }

        // FileWriter opens in append mode, so each crash adds an entry after earlier ones; the
        // three blank lines below separate the entries.
        val fileWriter = FileWriter(logFile, true)
        val printWriter = PrintWriter(fileWriter, true)

        printWriter.println(createLogHeader(t))
        ex.printStackTrace(printWriter)
        printWriter.println()
        printWriter.println()
        printWriter.println()
        printWriter.close()
    }

    /**
     * Delegates only when writing failed and an earlier handler exists; in every other case, a
     * successful write included, the process kills itself and exits with status 1.
     */
    override fun uncaughtException(t: Thread, ex: Throwable) {
        if (!handleException(t, ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(t, ex)
        } else {
            android.os.Process.killProcess(android.os.Process.myPid())
            exitProcess(1)
        }
    }

    fun init(config: LogUtil.LogConfig) {
        this.config = config
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    init {
        // Captured at construction, before init replaces the default, so this holds the handler
        // that was active earlier.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
    }
}
