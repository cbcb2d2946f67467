/*
 * Wraps a service reply as a code, a message and optional data; code 0 marks success.
 */
package com.evletix.life.tpsl_sdk.service.response

data class Response<out T>(
        val code: Int,
        val message: String = "",
        val data: T? = null
) {
    val isSuccess: Boolean
        get() = code == 0

    val isTokenOverDue: Boolean
        get() = code == 10006

    val isServerBusy: Boolean
        get() = code == 11
}
