package com.torleren.lpa.open

/**
 * 下载状态回调
 */
interface DownloadStateCallback {
    /**
     * @param state 当前新状态
     * @param progress 进度
     * @param total 总数
     * @param iccid    ICCID
     * @param errorCode 错误码
     * @param errorMsg 错误描述
     */
    fun onDownloadStateChanged(
        state: DownloadState,
        progress: Int = 0,
        total: Int = 0,
        iccid: String? = null,
        errorCode: Int = 0,
        errorMsg: String? = null
    )
}
