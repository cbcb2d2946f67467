/*
 * Holds a type code and success flag, plus a nullable description and result.
 */
package com.evletix.life.tpsl_sdk.service.model

data class SpeechRecogResponse(val type: Int, val success: Boolean, val desc: String?, val result: SpeechRecogResult?)
