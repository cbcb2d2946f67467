package com.evletix.tpl.tis.app;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * YuvImage.compressToJpeg as the device's codec does it (Robolectric's native graphics leave it
 * unimplemented): the NV21 rectangle to RGB, then Bitmap.compress as JPEG.
 */
@Implements(YuvImage.class)
public class DeviceYuvImage {
    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect r, int quality, OutputStream stream) {
        byte[] yuv = real.getYuvData();
        int w = real.getWidth(), h = real.getHeight();
        int[] px = new int[r.width() * r.height()];
        for (int y = r.top; y < r.bottom; y++) {
            for (int x = r.left; x < r.right; x++) {
                int yy = (yuv[y * w + x] & 0xff) - 16, uv = w * h + (y / 2) * w + (x & ~1);
                int v = (yuv[uv] & 0xff) - 128, u = (yuv[uv + 1] & 0xff) - 128;
                int c = 298 * Math.max(yy, 0);
                px[(y - r.top) * r.width() + x - r.left] = 0xff000000 | clamp((c + 409 * v + 128) >> 8) << 16
                        | clamp((c - 100 * u - 208 * v + 128) >> 8) << 8 | clamp((c + 516 * u + 128) >> 8);
            }
        }
        return Bitmap.createBitmap(px, r.width(), r.height(), Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }
}
