/*
 * Pairs a QR code's identifier with its content as two non-null strings.
 */
package com.evletix.life.tpsl_sdk.service.model

data class QRCode(val qrcodeId: String,
                  val qrcodeContent: String)
