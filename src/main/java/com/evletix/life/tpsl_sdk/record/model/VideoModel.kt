/*
 * Describes video encoding settings: frame size, bit ratio and frame ratio.
 */
package com.evletix.life.tpsl_sdk.record.model

data class VideoModel(val width: Int, val height: Int, val bitRatio: Int, val frameRatio: Int)
