/*
 * Initializes the Baidu speech synthesizer for RecordActivity. It reuses the existing engine or
 * obtains the singleton, then sets the context, a listener bound to handler, and the app
 * credentials. Online authorization runs only in MIX mode. It then sets the speed, the mix mode
 * and the offline model files, calls initTts, and passes the result to updateStartButton on the UI
 * thread. If any exception occurs, showTtsAbnormal runs on the UI thread instead.
 */
package com.evletix.life.tpsl_sdk.record

import com.baidu.tts.client.SpeechSynthesizer
import com.baidu.tts.client.TtsMode
import com.evletix.life.tpsl_sdk.login.TPSL
import com.evletix.life.tpsl_sdk.record.init.OfflineResource
import com.evletix.life.tpsl_sdk.record.init.TtsListener
import com.evletix.life.tpsl_sdk.utils.withContextUI

/**
 * 百度TTS初始化
 */
internal suspend fun RecordActivity.runInitTts() {
    try {
        if (speechSynthesizer == null) {
            speechSynthesizer = SpeechSynthesizer.getInstance()
        }

        val offlineResource = OfflineResource(this@runInitTts, OfflineResource.VOICE_FEMALE)

        speechSynthesizer?.apply {
            setContext(this@runInitTts)
            setSpeechSynthesizerListener(TtsListener(handler))
            setAppId(TPSL.speechAppid)
            setApiKey(TPSL.speechApiKey, TPSL.speechSecretKey)
        }

        if (ttsMode === TtsMode.MIX) {
            val authInfo = speechSynthesizer?.auth(ttsMode)
            // A failed authorization only shows an error. Initialization still continues after it,
            // and a null authInfo counts as no failure.
            if (authInfo?.isSuccess == false) {
                withContextUI { showTtsError(authInfo) }
            }
        }

        speechSynthesizer?.apply {
            setParam(SpeechSynthesizer.PARAM_SPEED, speechSpeed)
            setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT)
            setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, offlineResource.textFilename)
            setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, offlineResource.modelFilename)
        }
        val result = speechSynthesizer?.initTts(ttsMode)
        // result may be null if the synthesizer is null.
        withContextUI { updateStartButton(result) }
    } catch (e: Exception) {
        withContextUI { showTtsAbnormal() }
    }
}
