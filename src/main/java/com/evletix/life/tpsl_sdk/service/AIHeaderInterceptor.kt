/*
 * Runs on every request through the OkHttp chain and re-encodes the credentials each time, without
 * line breaks.
 */
package com.evletix.life.tpsl_sdk.service

import com.evletix.life.tpsl_sdk.utils.StringUtils
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * AI接口的Basic认证: Authorization: Basic base64(clientId:clientSecret)
 */
class AIHeaderInterceptor(private val clientId: String,
                          private val clientSecret: String) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val auth = StringUtils.encode2Base64("$clientId:$clientSecret".toByteArray())
        // addHeader appends, so an Authorization header already on the request stays alongside
        // this one.
        return chain.proceed(chain.request().newBuilder().addHeader("Authorization", "Basic $auth").build())
    }
}
