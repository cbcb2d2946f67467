package com.evletix.life.tpsl_sdk.record.task

/**
 * The latest NV21 preview frame and its size.
 */
interface IMediaData {
    val imageData: ByteArray
    val imageWidth: Int
    val imageHeight: Int
}
