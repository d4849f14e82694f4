package com.torleren.monitor.http.service.model

/**
 * Status carried by results and uploaded events: 0 success, -1 failure (same values as
 * RTResultCode's RT_SUCCESS and RT_ERROR).
 */
enum class RtResult(val status: Int) {
    RT_SUCCESS(0),
    RT_ERROR(-1)
}
