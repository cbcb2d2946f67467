/*
 * Turns NV21 camera preview frames and existing bitmaps into JPEG files or into rotated and
 * mirrored bitmaps. A frame goes through byte2Bitmap, which encodes it to an in-memory JPEG,
 * decodes it with down-sampling toward the requested output size and then hands it to
 * rotateBitmap. save2File writes that result to a timestamped file, creating the directory if
 * needed. rotateBitmap recycles its input whenever it returns a new bitmap, so a bitmap passed to
 * it must not be used afterwards. Most failures come back as an empty string, null or a solid
 * green placeholder bitmap rather than as thrown exceptions.
 */
package com.evletix.face.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage

import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class BitmapUtils {
    companion object {

        fun save2File(
                bytes: ByteArray,
                dir: String,
                previewW: Int, previewH: Int,
                outW: Int, outH: Int,
                rotate: Float
        ): String? {
            return try {
                val dirFile = File(dir)
                if (!dirFile.exists()) {
                    dirFile.mkdirs()
                }
                // The name comes from the current time in milliseconds, so two saves in the same
                // millisecond write the same file and the later one overwrites it.
                val file = File(dirFile.toString() + "/" + "face" + System.currentTimeMillis() +
                        ".jpg")
                val bos = BufferedOutputStream(FileOutputStream(file))

                val bitmap = byte2Bitmap(
                        bytes, previewW, previewH, outW, outH, rotate
                )

                // When byte2Bitmap returns null nothing is written here, but the file has already
                // been created and its path is still returned.
                bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                bos.flush()
                bos.close()
                file.absolutePath
            } catch (e: Exception) {
                // Any failure gives an empty string here, whereas the bitmap overload below gives
                // null.
                return ""
            }
        }


        /**
         * Writes the bitmap as a quality-100 JPEG and returns its absolute path, or null when the
         * file can't be opened or written; other exceptions are not caught.
         */
        fun save2File(bitmap: Bitmap, dir: String): String? {
            try {
                val dirs = File(dir)
                if (!dirs.exists())
                    dirs.mkdirs()
                val f = File(dir + "/face" + System.currentTimeMillis() + ".jpg")
                val out = FileOutputStream(f)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
                out.close()

                return f.absolutePath
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return null
        }


        /**水平颠倒图片*/
        fun converBitmap(srcBitmap: Bitmap): Bitmap {
            // Mirrors the image left to right and keeps its width and height.
            try {
                val width = srcBitmap.width
                val height = srcBitmap.height
                val newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(newBitmap)
                val matrix = Matrix()
                // A scale of -1 on x mirrors the image, and createBitmap shifts the result back
                // into positive coordinates.
                matrix.postScale(-1f, 1f)
                val bitmap = Bitmap.createBitmap(srcBitmap, 0, 0, width, height, matrix, true)
                val flippedWidth = bitmap.width
                val flippedHeight = bitmap.height
                canvas.drawBitmap(
                        bitmap, Rect(0, 0, flippedWidth, flippedHeight), Rect(0, 0, width, height), null)
                return bitmap
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // On any failure this returns a 240x320 solid green bitmap instead of null, so callers
            // always receive a bitmap.
            return create_test_bitmap()
        }

        private fun create_test_bitmap(): Bitmap {
            val bitmap = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.parseColor("#00FF00"))
            return bitmap
        }

        /**
         * Decodes a previewW x previewH NV21 frame, then rotates it by -rotate; returns null on
         * any failure.
         */
        fun byte2Bitmap(
                src: ByteArray,
                previewW: Int, previewH: Int,
                outW: Int, outH: Int,
                rotate: Float
        ): Bitmap? {
            var bitmap: Bitmap? = null

            try {
                val yuvImage = YuvImage(
                        src,
                        ImageFormat.NV21,
                        previewW,
                        previewH,
                        null
                )
                val baos = ByteArrayOutputStream()

                yuvImage.compressToJpeg(
                        Rect(0, 0, previewW, previewH),
                        100,
                        baos
                )
                val option = BitmapFactory.Options()
                // inSampleSize is the larger shrink ratio, truncated, and the decoder rounds it
                // down to a power of two: a 1280x720 frame with a 640x480 output gives 2.0 and
                // 1.5, so 2, and decodes at 640x360.
                val scalW = previewW * 1.0 / outW
                val scalH = previewH * 1.0 / outH
                option.inSampleSize = Math.max(scalW, scalH).toInt()
                val bmpOrg = BitmapFactory.decodeByteArray(
                        baos.toByteArray(),
                        0, baos.size(),
                        option
                )
                // Throwing here sends a failed decode into the catch below, so the method returns
                // null.
                if (null == bmpOrg)
                    throw NullPointerException()

                // bmpOrg is recycled inside rotateBitmap unless rotate is zero.
                bitmap = rotateBitmap(bmpOrg, -rotate)
                if (null == bitmap) {
                    throw NullPointerException()
                }
                baos.close()
            } catch (ex: Exception) {
                ex.printStackTrace()
                bitmap = null
            }
            return bitmap

        }

        /**
         * 旋转bitmap
         * @param bmp 原bitmap
         * @param degree 旋转角度
         * @return 旋转后bitmap
         */
        fun rotateBitmap(bmp: Bitmap, degree: Float): Bitmap? {

            // The new bitmap takes the rotated bounding box, so 90 degrees on a 640x360 image
            // gives 360x640.
            val matrix = Matrix()
            matrix.postRotate(degree)

            val rstBmp = Bitmap.createBitmap(
                            bmp, 0, 0,
                            bmp.width, bmp.height, matrix, true
                    )
            // A zero angle gives back bmp itself, which must stay usable.
            if (rstBmp !== bmp) bmp.recycle()
            return rstBmp
        }

        /**
         * Returns null when the file is missing; the decoder also returns null for content it
         * cannot decode.
         */
        fun readBitmap(path: String): Bitmap? {
            try {
                val fis = FileInputStream(path)
                return BitmapFactory.decodeStream(fis)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()

            }
            return null
        }
    }
}
