/*
 * Immutable upload-notify request; all six String fields are required and non-null, with no
 * defaults.
 */
package com.evletix.life.tpsl_sdk.service.model

data class UploadNotifyRequest(
    val source: String,
    val contNo: String,
    val comCode: String,
    val recordDateTime: String,
    val versionNum: String,
    val deviceId: String
)
