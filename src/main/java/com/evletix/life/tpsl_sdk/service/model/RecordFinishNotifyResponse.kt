/*
 * Response body holding a single contNo string.
 */
package com.evletix.life.tpsl_sdk.service.model

data class RecordFinishNotifyResponse(val contNo: String)
