/*
 * Carries a voice data string and a last flag as one immutable value.
 */
package com.evletix.life.tpsl_sdk.service.model

data class SpeechRecogContent(val voiceData: String, val last: Boolean)
