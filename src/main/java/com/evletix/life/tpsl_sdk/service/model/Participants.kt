/*
 * Participant record holding role, name, sex as text, birthday and ID details.
 */
package com.evletix.life.tpsl_sdk.service.model

data class Participants(
    val role: Int,
    val name: String,
    val sex: String,
    val birthday: String,
    val idType: Int,
    val idNo: String
)
