/*
 * Immutable record of one agent; as a data class, equality compares all five String fields.
 */
package com.evletix.life.tpsl_sdk.service.model

data class AgentInfo(
    val agentCode: String,         //代理人代码
    val name: String,              //姓名
    val orgCode: String,           //机构代码
    val channel: String,           //渠道代码
    val idNo: String               //证件号码

)
