/*
 * Pairs an integer type code with SpeechRecogInitContent settings in one value.
 */
package com.evletix.life.tpsl_sdk.service.model

data class SpeechRecogInit(val type: Int, val content: SpeechRecogInitContent)
