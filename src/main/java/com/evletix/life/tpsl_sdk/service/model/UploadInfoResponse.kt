/*
 * Immutable upload-info response whose nine fields are all required and non-null, none defaulted.
 */
package com.evletix.life.tpsl_sdk.service.model

data class UploadInfoResponse(
    val fileName: String,
    val contNo: String,
    val sign: String,
    val dir: String,
    val serialNum: String,
    val region: String,
    val isMove: Boolean,
    val bucket: String,
    val path: String
)
