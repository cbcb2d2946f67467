/*
 * Result of isrecorded; recordTime and imageCount may be null beside the isRecorded string.
 */
package com.evletix.face.service.model

data class RecordResponse(
    val resCode: String,
    val resMsg: String?,
    val isRecorded: String,
    val recordTime: String?,
    val imageCount: Int?
)
