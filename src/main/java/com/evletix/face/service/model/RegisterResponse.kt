/*
 * Holds a result code with a message that may be null.
 */
package com.evletix.face.service.model

data class RegisterResponse(
    val resCode: String,
    val resMsg: String?,
)
