/*
 * Returns a bitmap for a detection result: a mutable copy of the source. That copy is replaced by
 * a bitmap built from the result's own pixel array when there are 68 points and at least one full
 * row of pixels.
 */
package com.evletix.tpaiface.v1907.face.tpaiface;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.nio.IntBuffer;

public class OpencvUtils {

    public static Bitmap rotate(Bitmap src, DlibFace68Points points) {
        Bitmap ret = src.copy(src.getConfig(), true);

        if (points.point_count() == 68) {
            int width = src.getWidth();
            int height = src.getHeight();

            //  两眼外角 36,45
            Point point36 = points.point(36);
            Point point45 = points.point(45);
            double x = point36.x - point45.x;
            double y = point36.y - point45.y;
            if (x != 0) {
                double atan = Math.atan(y / x);

            }

            Point point30 = points.point(30);

            //  用检测结果中的图像数据生成位图
            int rgb_height = points.image_rgb.length / points.image_width;
            // rgb_height comes from integer division: 307200 pixels at width 640 give 480 rows,
            // and fewer pixels than one row give 0, which keeps the copy.
            if (rgb_height > 0) {
                ret = Bitmap.createBitmap(points.image_width, rgb_height, Bitmap.Config.ARGB_8888);
                ret.copyPixelsFromBuffer(IntBuffer.wrap(points.image_rgb));
            }


        }
        return ret;
    }

}
