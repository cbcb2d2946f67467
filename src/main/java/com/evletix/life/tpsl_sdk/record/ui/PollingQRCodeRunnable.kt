/*
 * Polls the QR-code status once per second while an ElectronicSignView has a qrcodeId, reading and
 * changing that view's state through apply. Each run starts a request in a UI coroutine tied to
 * polling4QRCodeJob, then reposts itself on mainHandler. State 2 cancels QR polling, advances the
 * view and, when an image exists, hands off to sign polling. State 3 cancels and reports the
 * expiry.
 */
package com.evletix.life.tpsl_sdk.record.ui

import android.util.Log

import com.evletix.life.tpsl_sdk.extensions.showToast
import com.evletix.life.tpsl_sdk.utils.launchUI
import com.evletix.life.tpsl_sdk.utils.withContextCommonPool

class PollingQRCodeRunnable(private val view: ElectronicSignView) : Runnable {
    override fun run() {
        view.apply {
            // A null qrcodeId skips both the request and the repost, so the loop ends there.
            qrcodeId?.let {
                Log.d("electronic_view", "polling4QRCode")

                launchUI(polling4QRCodeJob) {
                    try {
                        val response = withContextCommonPool { service.checkQRCodeStatus(qrcodeId!!).blockingFirst() }
                        if (response.isSuccess && response.data != null) {
                            response.data!!.qrcodeState.let { state ->
                                when (state) {
                                    2 -> {
                                        // 扫码成功
                                        cancelPolling4QRCode()
                                        handleNextStep(false)
                                        qrcodeImage?.let { qrcodeImage ->
                                            listener.onQRCodeScanned(qrcodeImage)
                                            // Sign polling starts only when qrcodeImage is
                                            // non-null, right after the listener gets that image.
                                            polling4Sign()
                                        }

                                    }
                                    3 -> {
                                        // 二维码过期
                                        cancelPolling4QRCode()
                                        showToast(context, "二维码已过期, 请重试")
                                        handleException(0)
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

                // The repost is made right after launching, not after the response arrives, so the
                // 1000 ms spacing does not wait for the request. Failed requests and unhandled
                // states keep polling.
                mainHandler.postDelayed(this@PollingQRCodeRunnable, 1000L)
            }
        }
    }
}
