package com.torleren.agent

/**
 * Outcome of one card operation: code 0 is success, data its value (an ICCID, the EID, ...).
 */
data class ApiResult<T>(val code: Int, val data: T?)
