/*
 * Reads a local video file through MediaMetadataRetriever to get a preview frame or its duration,
 * releasing the retriever in each call.
 */
package com.evletix.life.tpsl_sdk.utils

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever

object VideoUtils {

    fun getVideoThumbnail(filePath: String): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(filePath)
            // 500000 microseconds is half a second; the sync frame nearest that time is returned,
            // or null.
            retriever.getFrameAtTime(500000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
        } finally {
            retriever.release()
        }
    }

    fun getVideoDuration(filePath: String): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(filePath)
            // Duration is in milliseconds; missing metadata or a bad path yields -1.
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toLong()
        } catch (e: Exception) {
            -1
        } finally {
            retriever.release()
        }
    }
}
