package com.evletix.life.tpsl_sdk.service.model

/**
 * Role, gender and ID type are held as Int; birthday as String.
 */
data class Answerer(
    val role: Int,               //答话人角色
    val name: String,             //答话人姓名
    val gender: Int,              //答话人性别
    val birthday: String,         //答话人出生日期
    val idType: Int,              //答话人证件类型
    val idNo: String              //答话人证件号码
)
