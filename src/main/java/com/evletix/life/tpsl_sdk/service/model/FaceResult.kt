/*
 * Wraps a sequence string, a success flag and a description around a mutable ArrayList of
 * FaceRecogResult entries.
 */
package com.evletix.life.tpsl_sdk.service.model

import java.util.ArrayList

data class FaceResult(
    val sequenceNo: String,
    val success: Boolean,
    val desc: String,
    val result: ArrayList<FaceRecogResult>
)
