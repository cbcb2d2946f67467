/*
 * Polls the sign result every three seconds while the ElectronicSignView has a docSignId, using
 * the view's service, job and handler through apply. Only status 5 with a non-null signedDocs list
 * acts on the view: it stops sign polling, advances the view, sets signStatus to 2, notifies the
 * listener and downloads the first signed PDF.
 */
package com.evletix.life.tpsl_sdk.record.ui

import android.util.Log

import com.evletix.life.tpsl_sdk.utils.launchUI
import com.evletix.life.tpsl_sdk.utils.withContextCommonPool

/**
 * 轮询签署结果
 */

class PollingSignRunnable(private val view: ElectronicSignView) : Runnable {
    override fun run() {
        view.apply {
            docSignId?.let {
                Log.d("electronic_view", "polling4Sign")
                launchUI(polling4SignJob) {
                    try {
                        val response = withContextCommonPool { service.obtainSignResult(docSignId!!).blockingFirst() }
                        if (response.isSuccess && response.data != null) {
                            response.data!!.status.let { status ->
                                when (status) {
                                    5 -> {
                                        // 签署成功
                                        if (response.data!!.signedDocs != null) {
                                            cancelPolling4Sign()
                                            handleNextStep(false)
                                            signStatus = 2
                                            listener.onSigned()
                                            // docIndex and signedDocs are set before download
                                            // because the call reads signedDocs[docIndex]. For
                                            // example, with two documents the first download uses
                                            // index 0. An empty list makes that lookup throw, and
                                            // the catch below prints the exception.
                                            docIndex = 0
                                            signedDocs = response.data!!.signedDocs
                                            download(signedDocs!![docIndex].pdfUrl, createPdfFilePath())
                                        }
                                    }
                                    else -> {
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // This repost happens whether or not the request succeeded, so a status 5 reply
                // without documents is simply retried 3 s later.
                mainHandler.postDelayed(this@PollingSignRunnable, 3000L)
            }
        }
    }
}
