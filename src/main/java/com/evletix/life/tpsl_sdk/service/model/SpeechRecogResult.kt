/*
 * Holds a voice text string and a last flag as one immutable value.
 */
package com.evletix.life.tpsl_sdk.service.model

data class SpeechRecogResult(val voiceText: String, val last: Boolean)
