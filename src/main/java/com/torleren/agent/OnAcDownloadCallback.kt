package com.torleren.agent

import com.torleren.monitor.cardmanager.model.PushAcPayload

/**
 * The activation codes of one queued batch, and where its results go (one per code, in order).
 */
interface OnAcDownloadCallback {
    fun getAcInfos(): List<PushAcPayload.AcInfoModel>
    fun onDownloadComplete(licenses: List<ApiResult<String>>)
}
