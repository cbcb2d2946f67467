/*
 * Holds fixed string constants for the SDK; each is a compile-time const, so callers inline its
 * value.
 */
package com.evletix.life.tpsl_sdk.utils

object Constants {

    const val VERSION_NUM: String = "1.1.14"
    const val COM_CODE: String = "24002"
    const val SYSTEM: String = "Android"
    const val PDF_FILES: String = "pdfFiles"
    const val LOG_FILES: String = "logFiles"
    const val TEMP_PICS: String = "tmpPicture"
}
