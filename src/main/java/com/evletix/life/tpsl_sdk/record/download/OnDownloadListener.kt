/*
 * Callbacks DownloadManager invokes from its download coroutine, with progress given as a percent.
 */
package com.evletix.life.tpsl_sdk.record.download

interface OnDownloadListener {

    fun onDownloadStart()

    fun onDownloadProgress(progress: Int)

    fun onDownloadFinish(filePath: String)

    fun onDownloadFail(errorMessage: String)
}
