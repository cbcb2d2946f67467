/*
 * Result of the token call; message, duration and token may be null.
 */
package com.evletix.face.service.model

data class LoginResponse(
    val resMsg: String?,
    val resCode: String,
    val duration: Int?,
    val token: String?
)
