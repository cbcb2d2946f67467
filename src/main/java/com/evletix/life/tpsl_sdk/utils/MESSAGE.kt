/*
 * Integer codes grouped by speech, video and download. All seven values are distinct, so one
 * handler can switch on any of them.
 */
package com.evletix.life.tpsl_sdk.utils

object MESSAGE {

    const val SPEECH_FINISHED = 256
    const val SPEECH_ERROR = 259

    const val VIDEO_EXCEPTION = 257
    const val VIDEO_PREPARED = 258

    const val DOWNLOAD_START = 512
    const val DOWNLOAD_FINISH = 513
    const val DOWNLOAD_FAIL = 514
}
