/*
 * Declares two POST calls, login and app configuration, that each take a caller-built body and
 * emit a Response-wrapped model. The configuration path is the same one RecordService uses.
 */
package com.evletix.life.tpsl_sdk.service

import com.evletix.life.tpsl_sdk.service.model.ConfigParams
import com.evletix.life.tpsl_sdk.service.model.LoginResponse
import com.evletix.life.tpsl_sdk.service.response.Response
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface LoginService {
    @POST("sys/interface/BbLoginController/login")
    fun getLoginResponse(@Body requestBody: RequestBody): Observable<Response<LoginResponse>>

    @POST("api/interface/AppConfigurationController/getAppConfiguration")
    fun getConfigParams(@Body requestBody: RequestBody): Observable<Response<ConfigParams>>
}
