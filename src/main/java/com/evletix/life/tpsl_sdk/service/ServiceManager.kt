package com.evletix.life.tpsl_sdk.service

import android.content.Context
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

class ServiceManager private constructor(){
    private object Holder{
        val holder = ServiceManager()
    }
    companion object{
        val instance = Holder.holder
    }
    var okHttpClient: OkHttpClient? = null
        private set

    private lateinit var retrofit: Retrofit

    fun init(baseUrl: String, deviceInfo: DeviceInfo,context: Context,accessToken:String? = null) {
        if (okHttpClient == null) {
            okHttpClient = OkHttpClient.Builder()
                .addInterceptor(getHttpLoggingInterceptor())
                .addInterceptor(getNetCheckInterceptor(context))
                .addInterceptor(HeaderInterceptor(deviceInfo))
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .sslSocketFactory(Https.createSSLSocketFactory(), Https.trustManager)
                .hostnameVerifier(Https.createHostnameVerifier())
                .build()
        }else{
            // Rebuild the existing client with fresh interceptors, keeping its other settings
            okHttpClient = okHttpClient!!.newBuilder().apply {
                interceptors().clear()
            }
                .addInterceptor(getHttpLoggingInterceptor())
                .addInterceptor(getNetCheckInterceptor(context))
                .addInterceptor(HeaderInterceptor(deviceInfo,accessToken))
                .build()
        }
        retrofit = Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okHttpClient)
            .build()
    }

    fun <T> createService(service: Class<T>): T {
        return retrofit.create(service)
    }

    private fun getHttpLoggingInterceptor() = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
        Log.d(
            "okhttp",
            message
        )
    }).apply {
        level = HttpLoggingInterceptor.Level.BODY
    }

    private fun getNetCheckInterceptor(context: Context) = Interceptor { chain ->
        if (!SystemUtils.isNetworkAvailable(context))
            throw NoNetworkException()
        chain.proceed(chain.request())
    }
}
