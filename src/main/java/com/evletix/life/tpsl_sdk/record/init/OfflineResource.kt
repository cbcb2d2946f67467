package com.evletix.life.tpsl_sdk.record.init

import android.content.Context

import java.io.File

/**
 * Paths of the offline TTS text model and the speech model of one voice, in the app's files
 * directory.
 */
class OfflineResource(context: Context, voice: String) {
    companion object {
        const val VOICE_FEMALE = "F"
    }

    private val dir = File(context.filesDir, "tts")

    val textFilename: String = File(dir, "tts_text.dat").absolutePath

    val modelFilename: String = File(dir, "tts_speech_$voice.dat").absolutePath
}
