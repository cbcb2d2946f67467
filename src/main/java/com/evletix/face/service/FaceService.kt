/*
 * Declares the face service's HTTP endpoints for Retrofit to implement. Each call returns a cold
 * RxJava Observable that sends the request only when subscribed and emits the decoded response
 * model. Paths are relative to the Retrofit base URL.
 */
package com.evletix.face.service

import com.evletix.face.service.model.DeleteResponse
import com.evletix.face.service.model.LoginResponse
import com.evletix.face.service.model.QueryHistoryResponse
import com.evletix.face.service.model.RecognizeResponse
import com.evletix.face.service.model.RecordResponse
import com.evletix.face.service.model.RegisterResponse
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface FaceService {

    @GET("token")
    fun login(): Observable<LoginResponse>

    /**
     * The caller builds the multipart body and its form parts; Retrofit sends it unchanged.
     */
    @POST("insert")
    fun register(@Body body: @JvmSuppressWildcards MultipartBody): Observable<RegisterResponse>

    @POST("query")
    fun recognize(@Body recognizeInput: @JvmSuppressWildcards MultipartBody): Observable<RecognizeResponse>

    @POST("isrecorded")
    fun getRecord(@Body body: @JvmSuppressWildcards RequestBody): Observable<RecordResponse>

    @POST("deletebyid")
    fun delete(@Body body: @JvmSuppressWildcards RequestBody): Observable<DeleteResponse>

    @POST("querylog")
    fun queryHistory(@Body body: @JvmSuppressWildcards RequestBody): Observable<QueryHistoryResponse>

    /**
     * The response is decoded as a bare list of strings, without the resCode wrapper the other
     * calls use.
     */
    @POST("getimglist")
    fun queryPic(@Body body: @JvmSuppressWildcards RequestBody): Observable<List<String>>

}
