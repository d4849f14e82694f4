/*
 * Sends SDK log lines to logcat and to a size-capped file. The four level functions pass an
 * Android priority for logcat and a LogLevel for the file. log builds the text once, adding a
 * stack trace when one is given, then checks each destination against the config that init set.
 * Before init the config is null, so lines go only to logcat, whatever their level.
 */
package com.torleren.monitor.util

import android.content.Context
import android.util.Log
import com.torleren.agent.DateFormatHolder
import com.torleren.agent.SdkConfig
import com.torleren.monitor.util.log.LogLevel
import java.io.File
import java.io.FileWriter
import java.util.Date

/**
 * SDK log: every line goes to logcat (from logcatLevel up) and, once init has run, to
 * <localPath>/<logFile> when its LogLevel is within the configured level. The file starts over
 * when it passes maxFileSize. Debug lines are written only in debug mode (SdkConfig).
 */
object LogUtil {

    class LogConfig(
        val context: Context,
        val level: Int,
        val logcatLevel: Int,
        val localPath: String,
        val maxFileSize: Long
    ) {
        val logFile = "lpa.log"
        val crashFile = "crash.log"
    }

    @Volatile
    private var config: LogConfig? = null

    fun init(context: Context, config: LogConfig) {
        // The directory is created before config is published, so the first file write finds it.
        File(config.localPath).mkdirs()
        this.config = config
    }

    fun d(tag: String, msg: String) {
        // When debug mode is off, nothing at all is logged, neither to logcat nor to the file.
        if (SdkConfig.isDebugMode()) log(Log.DEBUG, LogLevel.LOG_DBG, tag, msg, null)
    }

    fun i(tag: String, msg: String) = log(Log.INFO, LogLevel.LOG_INFO, tag, msg, null)

    fun w(tag: String, msg: String) = log(Log.WARN, LogLevel.LOG_WARN, tag, msg, null)

    fun e(tag: String, msg: String, tr: Throwable? = null) = log(Log.ERROR, LogLevel.LOG_ERR, tag, msg, tr)

    private fun log(priority: Int, level: LogLevel, tag: String, msg: String, tr: Throwable?) {
        val text = if (tr != null) msg + "\n" + Log.getStackTraceString(tr) else msg
        val config = config
        if (config == null || priority >= config.logcatLevel) {
            Log.println(priority, tag, text)
        }
        // A line is filed when its LogLevel number is at or below config.level.
        if (config != null && level.level <= config.level) {
            // The timestamp is left blank when the formatter is null.
            writeFile(config, "${DateFormatHolder.dateFormat.get()?.format(Date()) ?: ""} ${level.tag}/$tag: $text\n")
        }
    }

    /**
     * Synchronized so the size check and the write happen together per line, and lines from
     * different threads do not interleave.
     */
    @Synchronized
    private fun writeFile(config: LogConfig, line: String) {
        try {
            val file = File(config.localPath, config.logFile)
            val append = file.length() + line.length <= config.maxFileSize
            FileWriter(file, append).use { it.write(line) }
        } catch (e: Exception) {
            // Reported straight to logcat, not through log, so a failing file write cannot
            // recurse.
            Log.w("LogUtil", "log file write failed: $e")
        }
    }
}
