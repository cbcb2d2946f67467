/*
 * Holds one policy's detail as parsed by Gson, which maps the JSON keys busiNum, scanDateTime,
 * risk and appnt onto renamed properties.
 */
package com.evletix.life.tpsl_sdk.service.model

import com.google.gson.annotations.SerializedName

/**
 * Gson reads the unannotated selfPolicy from a JSON key of the same name.
 */
data class DetailContent(
    // 保单号/暂收号
    @SerializedName("busiNum")
    val policyNum: String,
    // 是否自销
    val selfPolicy: Boolean,

    // 保单签收时间
    @SerializedName("scanDateTime")
    val policyDateTime: String,

    // 产品列表
    @SerializedName("risk")
    val products: ArrayList<Product>,

    // 投保人信息
    @SerializedName("appnt")
    val applicant: Applicant
)
