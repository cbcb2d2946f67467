/*
 * Groups an Answerer, expected answer text, voice format string and integer voice rate.
 */
package com.evletix.life.tpsl_sdk.service.model

data class SpeechRecogInitContent(val answerer: Answerer, val expectedAnswer: String, val voiceFormat: String, val voiceRate: Int)
