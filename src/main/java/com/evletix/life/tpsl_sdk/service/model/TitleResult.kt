/*
 * Wraps a non-null TitleRecogResult with sequence number, success flag and description.
 */
package com.evletix.life.tpsl_sdk.service.model

data class TitleResult(
    val sequenceNo: String,
    val success: Boolean,
    val desc: String,
    val result: TitleRecogResult
)
