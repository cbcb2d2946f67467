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
        val deviceInfo = "osVersion: ${this.deviceInfo.osVersion} && vendor: ${this.deviceInfo.vendor} && model: ${this.deviceInfo.model} && imei: ${this.deviceInfo.imei}"
        builder.apply {
            accessToken?.also {
                addHeader("sino-token", it)
            }
            addHeader("deviceInfor", deviceInfo)
            addHeader("osType", "1")
            addHeader("osVersion", this@HeaderInterceptor.deviceInfo.osVersion)
        }
        return chain.proceed(builder.build())
    }

}
