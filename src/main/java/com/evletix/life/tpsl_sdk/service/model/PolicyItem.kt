/*
 * Immutable record of string codes, dates and names, plus an integer appntGender field.
 */
package com.evletix.life.tpsl_sdk.service.model

data class PolicyItem(
    val applyCode: String,
    val applyDate: String,
    val agentCode: String,
    val agentName: String,
    val agentOrgCode: String,
    val appntName: String,
    val appntGender: Int
)
