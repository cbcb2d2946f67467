/*
 * Groups four required integer video settings, read-only once built.
 */
package com.evletix.life.tpsl_sdk.service.model

data class VideoParams(
    val vResolutionWidth: Int,
    val vResolutionHeight: Int,
    val vFrameNum: Int,
    val vBitrate: Int
)
