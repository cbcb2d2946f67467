/*
 * Carries five non-null strings; busiNums and trialDateTime stay unparsed text.
 */
package com.evletix.life.tpsl_sdk.service.model

data class TrialNotifyRequest(
    val orgCode: String,
    val agentCode: String,
    val agentName: String,
    val busiNums: String,
    val trialDateTime: String
)
