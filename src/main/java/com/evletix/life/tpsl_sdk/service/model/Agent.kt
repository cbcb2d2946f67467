/*
 * Holds an agent's profile fields; only phoneNo may be null.
 */
package com.evletix.life.tpsl_sdk.service.model

data class Agent(
    val birthday: String,
    val agentCode: String,
    val orgCode: String,
    val sex: String,
    val channel: String,
    val name: String,
    val phoneNo: String?
)
