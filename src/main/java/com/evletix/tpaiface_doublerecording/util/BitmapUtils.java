/*
 * Bitmap helpers: shrinking a frame to a bounded size for detection, and writing a bitmap to disk
 * as JPEG.
 */
package com.evletix.tpaiface_doublerecording.util;

import android.graphics.Bitmap;

import com.evletix.tpaiface_doublerecording.ScaleBitmap;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {
    private static final int MAX_SIDE = 640;    //检测图像长边上限

    /**
     * Shrinks the frame so its longer side is at most MAX_SIDE; a smaller frame is kept as is
     * with scale 1.
     */
    public static ScaleBitmap scaleBitmap(Bitmap bitmap) {
        ScaleBitmap ret = new ScaleBitmap();
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= MAX_SIDE) {
            ret.bitmap = bitmap;
            ret.scale = 1.0f;
            return ret;
        }
        // A 1280x720 frame gives scale 0.5 and a 640x360 copy, while a 640x480 frame is returned
        // unchanged with scale 1.
        ret.scale = MAX_SIDE * 1.0f / side;
        ret.bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ret.scale),
                Math.round(bitmap.getHeight() * ret.scale), true);
        return ret;
    }

    public static void saveBitmap(Bitmap bitmap, String dir, String fileName) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(dir, fileName));
        try {
            // Quality 90 JPEG; the stream is closed in finally even when compress or flush throws,
            // and an existing file of that name is overwritten.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
