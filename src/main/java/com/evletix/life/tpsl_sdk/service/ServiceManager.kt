/*
 * Builds one shared OkHttp client and the Retrofit instance that createService uses to make API
 * proxies. init must run before createService, because retrofit is lateinit and is unset until
 * then. Each request passes through the logging, network-check and header interceptors in that
 * order. A later init keeps the client's timeouts and TLS settings, replaces its interceptors and
 * rebuilds Retrofit.
 */
package com.evletix.life.tpsl_sdk.service

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log

import com.evletix.life.tpsl_sdk.exception.NoNetworkException
import com.evletix.life.tpsl_sdk.login.DeviceInfo
import com.evletix.life.tpsl_sdk.utils.SystemUtils

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The private constructor and the Holder object make instance the single ServiceManager, created
 * when instance is first read.
 */
class ServiceManager private constructor(){
    private object Holder{
        val holder = ServiceManager()
    }
    companion object{
        val instance = Holder.holder
    }
    /**
     * Null until the first init; other code can read it but cannot replace it.
     */
    var okHttpClient: OkHttpClient? = null
        private set

    private lateinit var retrofit: Retrofit

    fun init(baseUrl: String, deviceInfo: DeviceInfo,context: Context,accessToken:String? = null) {
        if (okHttpClient == null) {
            okHttpClient = OkHttpClient.Builder()
                .addInterceptor(getHttpLoggingInterceptor(context))
                .addInterceptor(getNetCheckInterceptor(context))
                .addInterceptor(HeaderInterceptor(deviceInfo,accessToken))
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .sslSocketFactory(Https.createSSLSocketFactory(), Https.trustManager)
                .hostnameVerifier(Https.createHostnameVerifier())
                .build()
        }else{
            // Rebuild the existing client with fresh interceptors, keeping its other settings
            okHttpClient = okHttpClient!!.newBuilder().apply {
                // newBuilder copies the old interceptor list, so without this clear each repeat
                // init would add another copy of all three interceptors.
                interceptors().clear()
            }
                .addInterceptor(getHttpLoggingInterceptor(context))
                .addInterceptor(getNetCheckInterceptor(context))
                .addInterceptor(HeaderInterceptor(deviceInfo,accessToken))
                .build()
        }
        // Rebuilt on every init so that a new base URL or client takes effect; proxies made
        // earlier by createService stay bound to the previous instance.
        retrofit = Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okHttpClient)
            .build()
    }

    fun <T> createService(service: Class<T>): T {
        return retrofit.create(service)
    }

    private fun getHttpLoggingInterceptor(context: Context) = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
        Log.d(
            "okhttp",
            message
        )
    }).apply {
        // Headers and bodies carry tokens and ID numbers: logged by debuggable builds only
        level = if (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
    }

    private fun getNetCheckInterceptor(context: Context) = Interceptor { chain ->
        if (!SystemUtils.isNetworkAvailable(context))
            // The logging interceptor runs before this one, so a request stopped here still shows
            // in the log of debuggable builds.
            throw NoNetworkException()
        chain.proceed(chain.request())
    }
}
