/*
 * Forwards Baidu TTS synthesizer events to an Android Handler: the end of speech sends message 256
 * and an error sends 259, while every other callback only logs under the tag tts_listener. The
 * code that owns the Handler gives these codes their meaning, so its message handling must use the
 * same two values.
 */
package com.evletix.life.tpsl_sdk.record.init

import android.os.Handler
import android.util.Log

import com.baidu.tts.client.SpeechError
import com.baidu.tts.client.SpeechSynthesizerListener

class TtsListener(private val handler: Handler) : SpeechSynthesizerListener {

    override fun onSynthesizeStart(utteranceId: String?) {
        Log.d("tts_listener", "onSynthesizeStart")
    }

    override fun onSpeechFinish(utteranceId: String?) {
        Log.d("tts_listener", "onSpeechFinish")
        handler.sendEmptyMessage(256)
    }

    override fun onSpeechProgressChanged(utteranceId: String?, progress: Int) {
        Log.d("tts_listener", "onSpeechProgressChanged")
    }

    override fun onSynthesizeFinish(utteranceId: String?) {
        Log.d("tts_listener", "onSynthesizeFinish")
    }

    override fun onSpeechStart(utteranceId: String?) {
        Log.d("tts_listener", "onSpeechStart")
    }

    override fun onSynthesizeDataArrived(utteranceId: String?, data: ByteArray?, progress: Int) {
        Log.d("tts_listener", "onSynthesizeDataArrived")
    }

    override fun onError(utteranceId: String?, error: SpeechError?) {
        // Only the bare code reaches the handler; the utterance ID and the SpeechError details are
        // not passed on.
        handler.sendEmptyMessage(259)
        Log.d("tts_listener", "onError")
    }
}
