/*
 * Upload callbacks: progress as complete out of target, then success or failure.
 */
package com.evletix.life.tpsl_sdk.upload.service

interface OnUploadListener {
    fun onProgress(complete: Long, target: Long)

    fun onUploadSuccess()

    fun onUploadFail()
}
