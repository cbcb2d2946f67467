/*
 * Carries a QR code together with its docsignId and the signers' responses.
 */
package com.evletix.life.tpsl_sdk.service.model

import java.util.ArrayList

data class QRCodeResponse(
    val docsignId: String,
    val qrcode: QRCode,
    val signers: ArrayList<SignerResponse>
)
