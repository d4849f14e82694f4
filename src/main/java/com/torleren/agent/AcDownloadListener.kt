package com.torleren.agent

/**
 * An OnAcDownloadCallback that hands the batch's results on as InstallResultModels.
 */
interface AcDownloadListener : OnAcDownloadCallback {
    fun onSuccess(models: List<InstallResultModel>)
    fun onFailed(errorCode: String, message: String?)

    override fun onDownloadComplete(licenses: List<ApiResult<String>>) {
        onSuccess(licenses.map { InstallResultModel(it.code, it.data?.ifEmpty { null }) })
    }
}
