package com.torleren.lpa.open

/**
 * Raw download status from the card manager: 1..6 for the stages, 0 when done, 10..60 for a
 * failed stage (see DownloadState.fromJniStatus).
 */
interface DownloadProcessCallback {
    fun onDownloadProcess(process: Int)
}
