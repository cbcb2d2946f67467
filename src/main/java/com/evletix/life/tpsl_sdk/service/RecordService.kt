/*
 * Declares the Retrofit calls for configuration and talk steps, server time, policy title, ID card
 * and face checks, upload signing, status notifications and log upload. Every path lacks a leading
 * slash, so the api/, tpslai/ and tpsllog/ prefixes are resolved under the base URL given to
 * AIServiceManager.init.
 */
package com.evletix.life.tpsl_sdk.service

import com.evletix.life.tpsl_sdk.service.model.ConfigParams
import com.evletix.life.tpsl_sdk.service.model.FaceResult
import com.evletix.life.tpsl_sdk.service.model.IDResult
import com.evletix.life.tpsl_sdk.service.model.RecordFinishNotifyResponse
import com.evletix.life.tpsl_sdk.service.model.RecordSteps
import com.evletix.life.tpsl_sdk.service.model.ServerTime
import com.evletix.life.tpsl_sdk.service.model.TitleResult
import com.evletix.life.tpsl_sdk.service.model.UploadInfoResponse
import com.evletix.life.tpsl_sdk.service.response.Response
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface RecordService {
    /**
     * Same path, body and response type as LoginService.getConfigParams.
     */
    @POST("api/interface/AppConfigurationController/getAppConfiguration")
    fun getConfigParams(@Body requestBody: RequestBody): Observable<Response<ConfigParams>>

    @POST("api/interface/AppTalkController/showTalkContent")
    fun getRecordSteps(@Body requestBody: RequestBody): Observable<Response<RecordSteps>>

    @POST("tpslai/api/v1/check/policytitle")
    fun getTitleRecogResult(@Body requestBody: RequestBody): Observable<Response<TitleResult>>

    /**
     * Retrofit appends focusRect, person and idSideType as URL-encoded query parameters, with the
     * Int written as decimal text. requestBody is sent as the POST body.
     */
    @POST("tpslai/api/v1/check/idcard")
    fun getIDRecogResult(
        @Query("focusRect") focusRect: String,
        @Query("person") person: String,
        @Query("idSideType") side: Int,
        @Body requestBody: RequestBody
    ): Observable<Response<IDResult>>

    /**
     * This is the only GET here, and it takes no parameters or body.
     */
    @GET("api/interface/BbTimeController/time")
    fun getServerTime(): Observable<Response<ServerTime>>

    @POST("tpslai/api/v1/check/face")
    fun getFaceRecogResult(@Body requestBody: RequestBody): Observable<Response<FaceResult>>

    @POST("api/interface/QcloudController/newSign")
    fun getUploadInfo(@Body requestBody: RequestBody): Observable<Response<UploadInfoResponse>>

    /**
     * uploadNotify, recordFinishNotify, uploadFinishNotify and reRecordNotify all decode
     * RecordFinishNotifyResponse but call four different endpoints.
     */
    @POST("api/interface/AppRecordController/setRecordStatusUploading")
    fun uploadNotify(@Body requestBody: RequestBody): Observable<Response<RecordFinishNotifyResponse>>

    @POST("api/interface/AppRecordController/recordCompletion")
    fun recordFinishNotify(@Body requestBody: RequestBody): Observable<Response<RecordFinishNotifyResponse>>

    @POST("api/interface/AppRecordController/uploadVideoInfo")
    fun uploadFinishNotify(@Body requestBody: RequestBody): Observable<Response<RecordFinishNotifyResponse>>

    /**
     * The payload is decoded as a String rather than a model type.
     */
    @POST("api/interface/AppRecordController/trialRunInfo")
    fun trialFinishNotify(@Body requestBody: RequestBody): Observable<Response<String>>

    @POST("api/interface/AppRecordController/rerecord")
    fun reRecordNotify(@Body requestBody: RequestBody): Observable<Response<RecordFinishNotifyResponse>>

    /**
     * Typed Response<Any>, so no specific model is decoded for the reply.
     */
    @POST("tpsllog/api/v1/applogs")
    fun uploadLogFile(@Body requestBody: RequestBody): Observable<Response<Any>>
}
