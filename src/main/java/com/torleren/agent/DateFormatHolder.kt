package com.torleren.agent

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * One date format per thread (SimpleDateFormat is not thread-safe) and the current time.
 */
object DateFormatHolder {
    val dateFormat: ThreadLocal<DateFormat> = ThreadLocal.withInitial {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
    }

    fun now(): Long = System.currentTimeMillis()
}
