/*
 * Builds the one shared OkHttp client and Retrofit instance that the SDK's service interfaces are
 * created from. init sets up a client whose interceptors log, reject calls when offline, and add
 * device, token and client-credential headers. It then binds Retrofit to that client with Gson and
 * RxJava2 adapters. createService reads the Retrofit that init stored, so init must run first.
 */
package com.evletix.life.tpsl_sdk.service

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.Log
import com.evletix.life.tpsl_sdk.exception.NoNetworkException
import com.evletix.life.tpsl_sdk.login.DeviceInfo
import com.evletix.life.tpsl_sdk.utils.SystemUtils
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The private constructor leaves Holder.holder, reached through instance, as the only object.
 */
class AIServiceManager private constructor() {
    private lateinit var okHttpClient: OkHttpClient
    private lateinit var retrofit: Retrofit

    private object Holder {
        val holder = AIServiceManager()
    }

    /**
     * Calling init again replaces both fields, but services created earlier keep the Retrofit they
     * were made from. The token and header values are fixed here until the next call.
     */
    fun init(
        okHttpClient: OkHttpClient?,
        context: Context,
        baseUrl: String,
        clientId: String,
        clientSecret: String,
        deviceInfo: DeviceInfo,
        accessToken: String
    ) {

        // Only a freshly built client gets these timeouts, the SSL socket factory and the hostname
        // verifier.
        if (okHttpClient == null){
            // Interceptors run in the order they are added. The offline check therefore throws
            // before either header interceptor runs.
            this.okHttpClient = OkHttpClient.Builder()
                    .addInterceptor(getHttpLoggingInterceptor(context))
                    .addInterceptor(getNetCheckInterceptor(context))
                    .addInterceptor(HeaderInterceptor(deviceInfo, accessToken))
                    .addInterceptor(AIHeaderInterceptor(clientId, clientSecret))
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .sslSocketFactory(Https.createSSLSocketFactory(), Https.trustManager)
                .hostnameVerifier(Https.createHostnameVerifier())
                    .build()
        }else {
            // A supplied client keeps its own timeouts, TLS settings and network interceptors.
            val builder = okHttpClient.newBuilder()
            // Dropping the caller's application interceptors leaves the four added below as the
            // only ones, in the same order as the other branch.
            builder.interceptors().clear()
            this.okHttpClient = builder
                    .addInterceptor(getHttpLoggingInterceptor(context))
                    .addInterceptor(getNetCheckInterceptor(context))
                    .addInterceptor(HeaderInterceptor(deviceInfo, accessToken))
                    .addInterceptor(AIHeaderInterceptor(clientId, clientSecret))
                    .build()
        }
        // baseUrl must end in "/" or Retrofit throws. create() without a scheduler gives
        // Observables that make the HTTP call synchronously on the subscribing thread, once per
        // subscription.
        val builder: Retrofit.Builder = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        retrofit = builder.client(this.okHttpClient).build()
    }

    /**
     * Throws UninitializedPropertyAccessException if init has not run, because retrofit is
     * lateinit.
     */
    fun <T> createService(service: Class<T>): T {
        return retrofit.create(service)
    }

    /**
     * Kotlin evaluates the infix and before !=, so the level is BODY only when the FLAG_DEBUGGABLE
     * bit is set.
     */
    private fun getHttpLoggingInterceptor(context: Context): HttpLoggingInterceptor {
        val logInterceptor =
            HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
                Log.d("okhttp", message)
            })
        // Headers and bodies carry tokens and ID numbers: logged by debuggable builds only
        return logInterceptor.apply { level = if (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE }
    }

    private fun getNetCheckInterceptor(context: Context): Interceptor {
        return object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val isConnected = SystemUtils.isNetworkAvailable(context)
                // When SystemUtils reports no network, the exception is thrown before proceed, so
                // no request is sent.
                if (!isConnected) {
                    throw NoNetworkException()
                }
                return chain.proceed(chain.request())
            }

        }
    }

    companion object {
        val instance = Holder.holder
    }
}
