/*
 * Pairs a page number with a URL string, compared by value.
 */
package com.evletix.life.tpsl_sdk.service.model

data class Tiff(
    val pageNum: Int,
    val tiffUrl: String
)
