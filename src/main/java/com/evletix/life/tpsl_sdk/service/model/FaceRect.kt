/*
 * Four integer edge coordinates held as a value, so rectangles with equal edges are equal.
 */
package com.evletix.life.tpsl_sdk.service.model

data class FaceRect(
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int
)
