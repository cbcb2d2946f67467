/*
 * Wraps a QR code's state as a bare Int with no defined values.
 */
package com.evletix.life.tpsl_sdk.service.model

data class QRCodeStatusResponse(val qrcodeState:Int)
