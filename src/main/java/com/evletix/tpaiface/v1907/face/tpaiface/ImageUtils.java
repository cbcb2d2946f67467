/*
 * Camera frame helpers: NV21 data decoded through an in-memory JPEG, and bitmap rotation.
 */
package com.evletix.tpaiface.v1907.face.tpaiface;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

public class ImageUtils {

    /** NV21 camera frame to a bitmap */
    public static Bitmap yuv2bitmap(byte[] data, int width, int height) {
        YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // BitmapFactory cannot read NV21, so the whole frame is compressed at quality 100 first;
        // decoding returns null on unreadable bytes.
        image.compressToJpeg(new Rect(0, 0, width, height), 100, out);
        byte[] jpeg = out.toByteArray();
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /** the bitmap turned by angle degrees */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // createBitmap shifts the rotated image back into view, so 90 or 270 degrees swaps width
        // and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
