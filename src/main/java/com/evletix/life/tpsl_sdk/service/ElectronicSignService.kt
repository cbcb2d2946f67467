package com.evletix.life.tpsl_sdk.service

import com.evletix.life.tpsl_sdk.service.model.DocItemResponse
import com.evletix.life.tpsl_sdk.service.model.QRCodeResponse
import com.evletix.life.tpsl_sdk.service.model.QRCodeStatusResponse
import com.evletix.life.tpsl_sdk.service.model.SignedResponse
import com.evletix.life.tpsl_sdk.service.response.Response
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 电子签名 相关接口
 */
interface ElectronicSignService {

    /**
     * 获取待签署文件
     */
    @GET("/tpsl/api/v1/docsign/doc")
    fun obtainDocument(
        @Query("docCategory") docCategory: String,
        @Query("docNum") docNum: String,
        @Query("orgCode") orgCode: String,
        @Query("applyCode") applyCode: String
    ): Observable<Response<DocItemResponse>>

    /**
     * 获取可供签署的二维码
     */
    @POST("/tpsl/api/v1/docsign/doc/sign")
    fun obtainQRCode(@Body requestBody: RequestBody): Observable<Response<QRCodeResponse>>

    /**
     * 查询二维码状态
     */
    @GET("/tpsl/api/v1/qrcode/state")
    fun checkQRCodeStatus(@Query("qrcodeId") qrCodeId: String): Observable<Response<QRCodeStatusResponse>>

    /**
     * 获取签署结果
     */
    @GET("/tpsl/api/v1/docsign/doc/signresult")
    fun obtainSignResult(@Query("docsignId") docSignId: String): Observable<Response<SignedResponse>>

}
