/*
 * Immutable value holder for four string fields and one integer, compared field by field.
 */
package com.evletix.life.tpsl_sdk.service.model

data class ElectronicSignInfo(
    val stepIndex: String,
    val policyNum: String,
    val scanDateTime: String,
    val appntName: String,
    val appntGender: Int
)
