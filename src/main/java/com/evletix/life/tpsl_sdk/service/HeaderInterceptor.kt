/*
 * Adds device and OS headers to every request, plus a sino-token header when a token was given,
 * then passes the rebuilt request down the chain.
 */
package com.evletix.life.tpsl_sdk.service

import com.evletix.life.tpsl_sdk.login.DeviceInfo
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor(private val deviceInfo: DeviceInfo,
                        private val accessToken: String? = null) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        // Joins the four DeviceInfo fields with " && " separators. OkHttp rejects header values
        // with characters outside printable ASCII, so such fields make the addHeader calls throw.
        val deviceInfoText = "osVersion: ${deviceInfo.osVersion} && vendor: ${deviceInfo.vendor} && model: ${deviceInfo.model} && imei: ${deviceInfo.imei}"
        builder.apply {
            accessToken?.also {
                addHeader("sino-token", it)
            }
            addHeader("deviceInfor", deviceInfoText)
            addHeader("osType", "1")
            addHeader("osVersion", deviceInfo.osVersion)
        }
        return chain.proceed(builder.build())
    }

}
