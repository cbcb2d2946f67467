/*
 * Declares two POSTs that take caller-built bodies and both decode into a Response-wrapped
 * ArrayList of PolicyListItem. One calls getProcessList and the other getExercizeInsureList.
 */
package com.evletix.life.tpsl_sdk.service

import com.evletix.life.tpsl_sdk.service.model.PolicyListItem
import com.evletix.life.tpsl_sdk.service.response.Response
import io.reactivex.Observable
import java.util.ArrayList
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface PolicyListService {

    @POST("api/interface/QueryProcessController/getProcessList")
    fun getPolicyList(@Body requestBody: RequestBody): Observable<Response<ArrayList<PolicyListItem>>>

    @POST("api/interface/AppRecordController/getExercizeInsureList")
    fun getTrialPolicyList(@Body requestBody: RequestBody): Observable<Response<ArrayList<PolicyListItem>>>
}
