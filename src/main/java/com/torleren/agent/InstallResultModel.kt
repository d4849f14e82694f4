package com.torleren.agent

/**
 * Result of one pushed download: status 0 with the new ICCID in data, else the failed status.
 */
class InstallResultModel(val status: Int, val data: String?) {
    var packageName: String? = null
}
