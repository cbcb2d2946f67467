/*
 * Result carrying a sequence number, a success flag and description text.
 */
package com.evletix.life.tpsl_sdk.service.model

data class IDResult(
    val sequenceNo: String,
    val success: Boolean,
    val desc: String
)
