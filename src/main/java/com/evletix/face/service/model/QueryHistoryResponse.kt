/*
 * Result of querylog; queryLog is nullable, so callers must handle a missing list.
 */
package com.evletix.face.service.model

data class QueryHistoryResponse(
    val resCode: String,
    val resMsg: String?,
    val queryLog: List<QueryLog>?
)
