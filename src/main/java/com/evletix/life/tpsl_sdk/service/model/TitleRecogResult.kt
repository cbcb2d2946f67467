/*
 * Pairs a matched index with a policy title string, compared by value.
 */
package com.evletix.life.tpsl_sdk.service.model

data class TitleRecogResult(val matchedIdx: Int, val policyTitle: String)
