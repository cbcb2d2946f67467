/*
 * Result of deletebyid; isDeleted is a String, not a Boolean.
 */
package com.evletix.face.service.model

data class DeleteResponse(
    val resCode: String,
    val resMsg: String?,
    val isDeleted: String
)
