/*
 * Immutable upload-info request; every field is required except uploadTimes, which defaults to
 * null.
 */
package com.evletix.life.tpsl_sdk.service.model

data class UploadInfoRequest(
    val bucketName: String,
    val fileName: String,
    val contNo: String,
    val eqInfor: String,
    val versionNum: String,
    val comCode: String,
    val uploadTimes: String? = null
)
