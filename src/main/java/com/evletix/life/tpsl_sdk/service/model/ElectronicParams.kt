package com.evletix.life.tpsl_sdk.service.model

/**
 * 是否支持电子保单
 */
data class ElectronicParams(
    val on:Boolean,
    val exceptOrgCodes: ArrayList<String>
)
