/*
 * Declares one Retrofit POST that sends a caller-built body and emits the server's CheckResult
 * wrapped in Response, on a path relative to the base URL.
 */
package com.evletix.life.tpsl_sdk.service

import com.evletix.life.tpsl_sdk.service.model.CheckResult
import com.evletix.life.tpsl_sdk.service.response.Response
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface CheckResultService {

    @POST("api/interface/AppRecordController/getCheckResult")
    fun loadCheckResult(@Body requestBody: RequestBody): Observable<Response<CheckResult>>
}
