/*
 * An upload event carrying a type code, a task id and an optional payload.
 */
package com.evletix.life.tpsl_sdk.upload.service

data class UploadMessage(
        val type: Int,
        val id: String,
        val payLoad: Any? = null
)
