package com.evletix.life.tpsl_sdk.service.model

/**
 * 语音识别请求参数
 */
data class SpeechRecog(
    val answerer: Participants,
    val expectedAnswer: String
)
