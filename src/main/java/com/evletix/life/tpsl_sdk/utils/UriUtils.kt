/*
 * Turns an image Uri into a file path: file or scheme-less Uris give their path, others are looked
 * up in the media data column.
 */
package com.evletix.life.tpsl_sdk.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object UriUtils {

    /**
     * 相册uri转文件路径, 解析不到时返回null
     */
    fun uri2FilePath(context: Context, uri: Uri): String? {
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
            // An empty or null cursor falls through to null; use still closes the cursor on the
            // early return.
            if (it.moveToFirst()) return it.getString(it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
        }
        return null
    }
}
