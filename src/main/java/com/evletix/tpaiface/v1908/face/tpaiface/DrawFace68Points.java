/*
 * Draws 68-point face landmarks as green polylines on a canvas. The three-argument overload splits
 * the 68 points into runs (jaw, brows, nose, eyes, lips), and the five-argument overload joins
 * consecutive points within one run.
 */
package com.evletix.tpaiface.v1908.face.tpaiface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class DrawFace68Points {
    /**
     * Draws a line from each point i to point i+1 for i from `start` to `end`-1, so `end` is the
     * last point joined, e.g. 36 to 41 connects six eye points.
     */
    public void draw_68pionts(Canvas canvas, Bitmap viewer, DlibFace68Points points, int start, int end) {
        Paint p = new Paint();
        p.setColor(Color.GREEN);
        p.setStrokeWidth(2);
        p.setTextSize(3);

        for (int i = start; i < end; i++) {
            int p1x = points.x(i);
            int p1y = points.y(i);
            int p2x = points.x(i + 1);
            int p2y = points.y(i + 1);

            canvas.drawLine(p1x, p1y, p2x, p2y, p);
        }
    }
    public void draw_68pionts(Canvas canvas, Bitmap viewer,  DlibFace68Points points) {

        draw_68pionts(canvas, viewer,points, 0, 16);//cheek
        draw_68pionts(canvas, viewer,points, 17, 21);//left eyeline
        draw_68pionts(canvas, viewer,points, 22, 26);//right eyeline
        draw_68pionts(canvas, viewer,points, 27, 30);//Nose line
        draw_68pionts(canvas, viewer, points,31, 35);//left nose line
        draw_68pionts(canvas, viewer, points,36, 41);//left eye
        draw_68pionts(canvas, viewer, points,42, 47);//right eye

        draw_68pionts(canvas, viewer, points,48, 67);//Lips
    }
};
