/*
 * A request listing the expected titles, each wrapped in a PolicyTitle.
 */
package com.evletix.life.tpsl_sdk.service.model

/**
 * 标题识别请求参数
 */
data class TitleRecog(val policyTitles: ArrayList<PolicyTitle>)

data class PolicyTitle(val expectedTitle: String)
