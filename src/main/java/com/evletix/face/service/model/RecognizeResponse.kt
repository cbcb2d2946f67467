/*
 * Result of the query call; resultFs, resultFx and distance may be null, the rest are non-null.
 */
package com.evletix.face.service.model

data class RecognizeResponse(
    val resCode: String,
    val resMsg: String,
    val resultFs: String?,
    val resultFx: String?,
    val distance: String?,
    val sequenceNo: String,
    val pic_url: String
)
