package com.evletix.life.tpsl_sdk.service.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Applicant(
    val name: String,             //投保人姓名 必填
    val idType: Int,              //投保人证件类型 必填
    val idNo: String,             //投保人证件号码 必填
    val sex: String,              //投保人性别 必填
    val birthday: String,         //投保人生日 必填
    val address: String? = null   //投保人地址 选填
) : Parcelable
