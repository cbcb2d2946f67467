/*
 * Pairs an integer type code with a SpeechRecogContent payload in one value.
 */
package com.evletix.life.tpsl_sdk.service.model

data class SpeechRecogData(val type: Int, val content: SpeechRecogContent)
