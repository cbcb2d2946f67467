/*
 * Declares one POST whose caller-built body returns a Response wrapping an ArrayList of
 * PolicyDetailItem, decoded by the Gson converter set in AIServiceManager.
 */
package com.evletix.life.tpsl_sdk.service

import com.evletix.life.tpsl_sdk.service.model.PolicyDetailItem
import com.evletix.life.tpsl_sdk.service.response.Response
import io.reactivex.Observable
import java.util.ArrayList
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface PolicyDetailService {

    @POST("api/interface/AccessDetailsController/returnMessage")
    fun getPolicyDetail(@Body requestBody: RequestBody): Observable<Response<ArrayList<PolicyDetailItem>>>
}
