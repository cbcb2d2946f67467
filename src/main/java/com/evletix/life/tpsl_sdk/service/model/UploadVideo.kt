/*
 * Holds one video's upload fields, all required, non-null and read-only after construction.
 */
package com.evletix.life.tpsl_sdk.service.model

data class UploadVideo(
    val videoNo: String,
    val beginTime: String,
    val timeLength: Int,
    val videoName: String,
    val videoType: String,
    val storageType: String,
    val url: String
)
