/*
 * Describes one picture in an upload-finish notification's picture list; only busiType must be
 * non-null, every other field may be null.
 */
package com.evletix.life.tpsl_sdk.service.model

/**
 * As a data class, its equals, hashCode and copy cover all eleven properties.
 */
data class UploadFinishNotifyPicture(
    val picName: String?,
    val stepName: String?,
    val picType: String?,
    val pointId: String?,
    val busiType: String,
    val timeNode: Int?,
    val pointAiCheck: String?,
    val pointAiCheckDesc: String?,
    val pointStartTime: Int?,
    val pointEndTime: Int?,
    val pointAiCheckTime: Int?,
)
