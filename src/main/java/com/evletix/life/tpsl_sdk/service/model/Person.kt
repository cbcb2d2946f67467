/*
 * Same fields as Participants, except gender is an Int instead of text.
 */
package com.evletix.life.tpsl_sdk.service.model

data class Person(
    val role: Int,
    val name: String,
    val gender: Int,
    val birthday: String,
    val idType: Int,
    val idNo: String
)
