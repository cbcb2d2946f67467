/*
 * Shows the detail message of the TTS error held in the given auth info.
 */
package com.evletix.life.tpsl_sdk.record

import com.baidu.tts.auth.AuthInfo

/**
 * Description:Tts初始化错误展示
 */

fun RecordActivity.showTtsError(authInfo: AuthInfo) {
    authInfo.ttsError.also {
        showMessage(it.detailMessage)
    }
}
