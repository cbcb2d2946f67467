package com.evletix.life.tpsl_sdk.service.model

/**
 * 影像识别请求参数
 */
data class IdRecog(
    var side: Int,
    val person: Participants
)
