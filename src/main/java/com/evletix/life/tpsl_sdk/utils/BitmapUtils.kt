/*
 * Turns image bytes into Bitmaps, optionally mirrored left to right, writes Bitmaps to JPEG files
 * and draws text as a black-and-white QR code Bitmap. NV21 camera frames are first compressed to
 * an in-memory JPEG at quality 50 and then decoded by BitmapFactory, so they pass through a lossy
 * step. Mirroring redraws the decoded bitmap through a Matrix scaled by -1 on x. Both save methods
 * make the target directory first, then write a JPEG at quality 50 and return the file's absolute
 * path.
 */
package com.evletix.life.tpsl_sdk.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Hashtable

object BitmapUtils {
    // Decode data to bitmap
    fun decode2Bitmap(data: ByteArray): Bitmap {
        // Decodes the whole array, so the bytes must hold a complete compressed image such as JPEG
        // or PNG.
        return BitmapFactory.decodeByteArray(data, 0, data.size)
    }

    // Decode data to bitmap and mirror output
    fun decode2BitmapWithMirror(data: ByteArray): Bitmap {
        return with(BitmapFactory.decodeByteArray(data, 0, data.size)) {
            val w = this.width
            val h = this.height

            // postScale(-1, 1) flips horizontally; createBitmap applies it to a new w by h bitmap
            // with filtering, e.g. a pixel at x=0 in a 640-wide image lands at x=639.
            Matrix()
                .apply { this.postScale(-1f, 1f) }
                .let { m ->
                    Bitmap.createBitmap(this, 0, 0, w, h, m, true)
                }
        }
    }

    // Decode NV21 data to bitmap
    fun decode2Bitmap(data: ByteArray, width: Int, height: Int): Bitmap {
        // NV21 data holds width*height Y bytes followed by interleaved V/U at quarter resolution,
        // so it must be width*height*3/2 bytes long; null strides let YuvImage use default row
        // strides.
        YuvImage(data, ImageFormat.NV21, width, height, null)
            .apply yuv@{
                val jpeg = ByteArrayOutputStream().apply {
                    // The labelled this@yuv is needed because the plain this inside this apply is
                    // the output stream.
                    this@yuv.compressToJpeg(Rect(0, 0, width, height), 50, this)
                }.toByteArray()

                // This return leaves decode2Bitmap itself from inside the apply lambda, which is
                // why nothing follows the chain.
                return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
            }
    }

    // Decode NV21 data to bitmap and mirror output
    fun decode2BitmapWithMirror(data: ByteArray, width: Int, height: Int): Bitmap {
        YuvImage(data, ImageFormat.NV21, width, height, null)
            .apply yuv@{
                val jpeg = ByteArrayOutputStream().apply {
                    this@yuv.compressToJpeg(Rect(0, 0, width, height), 50, this)
                }.toByteArray()

                // Same horizontal flip as the single-argument mirror method, applied to the JPEG
                // decoded from the frame.
                return with(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)) {
                    val w = this.width
                    val h = this.height

                    Matrix()
                        .apply { this.postScale(-1f, 1f) }
                        .let { m ->
                            Bitmap.createBitmap(this, 0, 0, w, h, m, true)
                        }
                }
            }
    }

    // Save bitmap to file
    // Create a file automatically
    // Create the directory if not exist
    fun save2File(path: String, bitmap: Bitmap): String {
        // mkdirs also creates any missing parent directories.
        File(path).apply {
            if(!this.exists()) {
                this.mkdirs()
            }
        }

        // The name is the current time in milliseconds, e.g. 1234 ms gives 1234.jpg; two calls in
        // the same millisecond share a name and the later write replaces the earlier.
        val f = File("$path/${System.currentTimeMillis()}.jpg")

        try {
            val out = FileOutputStream(f).let { stream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream)
                stream.flush()
                stream
            }

            out.close()
        } catch (e: Exception) {
        }

        // Returns the absolute form of path/<millis>.jpg.
        return f.absolutePath
    }

    fun save2File(path: String, name: String, bitmap: Bitmap): String {
        val dir = File(path).apply {
            if(!this.exists()) {
                this.mkdirs()
            }
        }

        // Any file in dir already named name.jpg is deleted before the new stream is opened.
        val f = File("$path/${name}.jpg").apply {
            // Delete the earlier file of the same name
            dir.listFiles()?.firstOrNull { it.name == "${name}.jpg" }?.delete()
        }

        try {
            val out = FileOutputStream(f).let { stream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream)
                stream.flush()
                stream
            }

            out.close()
        } catch (e: Exception) {
        }

        return f.absolutePath
    }

    fun generateQRImage(url: String, width: Int, height: Int): Bitmap? {
        return try {
            // An empty url gives null before any encoding; this return leaves the function, not
            // just the try.
            if(url == "") return null

            // The UTF-8 character set hint lets text outside ASCII be encoded.
            val hints = Hashtable<EncodeHintType, String>().apply {
                this[EncodeHintType.CHARACTER_SET] = "utf-8"
            }

            // The matrix is scaled to width by height; any encoding error is caught below and
            // gives null.
            val bitMatrix = QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, width, height, hints)

            // Row-major pixel buffer: pixel (x, y) is at y*width + x, e.g. in a 200-wide image (3,
            // 2) is index 403.
            val pix = IntArray(width * height)

            (0 until height).forEach { y ->
                (0 until width).forEach { x ->
                    if(bitMatrix.get(x, y)) {
                        // Set modules become opaque black and the rest opaque white; toInt keeps
                        // the bit pattern of the Long literal.
                        pix[y * width + x] = 0xff000000.toInt()
                    } else {
                        pix[y * width + x] = 0xffffffff.toInt()
                    }
                }
            }

            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
                // Copies the buffer into the bitmap with a row stride of width.
                this.setPixels(pix, 0, width, 0, 0, width, height)
            }
        } catch (e: Exception) {
            null
        }
    }
}
