/*
 * Converts any Throwable raised around a network request into a TpslException with a category ID
 * and a user-facing message, printing the stack trace first. Branches are tried in order: Retrofit
 * HTTP errors by status code, Gson parse errors, RuntimeExceptions by their direct cause, then
 * everything else. The optional message argument is used only in the last branch.
 */
@file:JvmName("TpslExceptionKt")

package com.evletix.life.tpsl_sdk.exception

import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException

import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException

import retrofit2.HttpException

/**
 *  @描述: 异常处理
 **/
fun Throwable.handleException(message: String? = null): TpslException {
    // The original is only logged here; the returned TpslException is built without it as its
    // cause.
    printStackTrace()
    return when {
        this is HttpException -> {
            when {
                code() == 404 -> TpslException(TpslException.NOT_FOUND_EXCEPTION, "服务器找不到请求的内容,请稍后再试")
                code() == 500 -> TpslException(TpslException.SERVER_EXCEPTION, "服务器连接错误,请稍后再试")
                code() == 502 -> TpslException(TpslException.SERVER_EXCEPTION, "服务器连接错误,请稍后再试")
                code() == 503 -> TpslException(TpslException.SERVER_EXCEPTION, "服务器连接错误,请稍后再试")
                // A 504 maps to a network timeout, not a server error, and any other status such
                // as 401 gets the generic request-error text with NET_EXCEPTION.
                code() == 504 -> TpslException(TpslException.NET_EXCEPTION, "网络超时,请检查你的网络设置后重试")
                else -> TpslException(TpslException.NET_EXCEPTION, "请求错误,请稍后再试")
            }

        }

        this is JsonParseException || this is MalformedJsonException -> {
            TpslException(TpslException.JSON_PARSE_EXCEPTION, "数据解析错误,请稍后再试")
        }

        // HttpException and Gson's JsonParseException are both RuntimeExceptions, so their
        // branches must come first. Only the direct cause is checked, so a RuntimeException
        // wrapping an IOException maps to UNKNOWN_EXCEPTION and ignores the message argument.
        this is RuntimeException -> {
            val cause = this.cause
            when {
                (cause is SocketException || cause is UnknownHostException || cause is UnknownServiceException
                        || cause is ConnectException) -> TpslException(TpslException.NET_EXCEPTION, "网络异常,请稍后再试")
                cause is SocketTimeoutException -> TpslException(TpslException.SOCKET_TIMEOUT_EXCEPTION, "网络超时,请稍后再试")

                cause is NoNetworkException -> TpslException(
                    TpslException.NO_NETWORK_EXCEPTION,
                    "网络不可用,请检查你的网络设置"
                )
                else -> TpslException(TpslException.UNKNOWN_EXCEPTION, "双录查询出错,请稍后再试")
            }
        }

        else -> {
            if (message != null) {
                TpslException(TpslException.UNKNOWN_EXCEPTION, message)
            } else {
                TpslException(TpslException.UNKNOWN_EXCEPTION, "双录查询出错,请稍后再试")
            }
        }
    }

}
