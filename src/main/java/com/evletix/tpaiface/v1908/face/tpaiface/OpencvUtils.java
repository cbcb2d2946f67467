/*
 * Returns a bitmap rebuilt from the detector's stored pixels when 68 landmarks are present, and
 * otherwise a mutable copy of the source.
 */
package com.evletix.tpaiface.v1908.face.tpaiface;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.nio.IntBuffer;

public class OpencvUtils {

    public static Bitmap rotate(Bitmap src, DlibFace68Points points)
    {

        // This mutable copy is returned when the landmark count is not 68 or the stored image has
        // no rows.
        Bitmap ret =src.copy( src.getConfig(),true);

        if(points.point_count()==68)
        {
            int cx=src.getWidth()/2;
            int cy=src.getHeight()/2;
            final Point p36 = points.point(36);
            final Point p45 = points.point(45);
            double dx = p36.x-p45.x;
            double dy = p36.y-p45.y;

            double angle = 0;
            if (dx != 0) {
                angle = Math.atan(dy/dx);
            }
            Point p30 = points.point(30);


            // The height comes from pixel count divided by width, so 307200 pixels at width 640
            // give 480 rows; zero rows keeps the copy.
            int h=points.image_rgb.length/points.image_width;
            if (h>0) {
                ret = Bitmap.createBitmap(points.image_width, h,Bitmap.Config.ARGB_8888);
                // image_rgb holds one int per pixel, copied into the new ARGB_8888 bitmap in
                // buffer order.
                ret.copyPixelsFromBuffer(IntBuffer.wrap(points.image_rgb) );
            }
        }
        return ret;
    }

}
