/*
 * One history entry: user id and name, time, result and picture URL.
 */
package com.evletix.face.service.model

data class QueryLog(
    val uid: String,
    val uname: String,
    val datetime: String,
    val result: String,
    val pic_url:String
)
