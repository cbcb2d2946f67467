/*
 * Holds one picture's upload fields; only busiType must be non-null, and the three docSign fields
 * default to null and are var, so callers may omit them at construction and set them later.
 */
package com.evletix.life.tpsl_sdk.service.model

data class UploadPicture(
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
    var docSignResult: Boolean? = null,
    var docSignNeed: Boolean? = null,
    var docSignFailReason: String? = null
)
