package com.torleren.lpa.model

/**
 * SDK result codes. Card results of enable, disable and delete (0..127) and download statuses
 * (10..60) are passed on as they come, so the SDK's own failures are negative.
 */
enum class RTResultCode(val code: Int, val msg: String) {
    RT_SUCCESS(0, "success"),
    RT_ERROR(-1, "error"),
    SERVICE_NOT_READY(-2, "service not ready, please init first"),
    RT_ERR_APDU_SEND_FAIL(-3, "apdu send failed"),
    RT_ERR_APDU_STORE_DATA_FAIL(-4, "card refused the command"),
    RT_ERR_INVALID_PARAM(-5, "invalid parameter"),
    RT_ERR_NOT_SUPPORTED(-6, "not supported on this data channel"),
    RT_ERR_DEVICE_NOT_CONNECTED(-7, "no reader device connected")
}
