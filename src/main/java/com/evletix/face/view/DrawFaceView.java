/*
 * Overlays the 68 face landmark points as green polylines on the camera preview. draw_68Points
 * stores the points and the scale from bitmap size to surface view size, then invalidates. onDraw
 * joins consecutive points within eight fixed index ranges, so nothing is drawn before the first
 * call.
 */
package com.evletix.face.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import com.evletix.tpaiface.v1907.face.tpaiface.DlibFace68Points;

import org.jetbrains.annotations.Contract;

public class DrawFaceView extends View {
    private Point svPoint;
    private Point screenPoint;
    private int statusBarSize;
    private double ratioY;
    private double ratioX;
    private DlibFace68Points points;
    private int marginTop;

    public DrawFaceView(Context context, Point svPoint, Point screenPoint, int statusBarSize) {
        super(context);
        this.svPoint = svPoint;
        this.screenPoint = screenPoint;
        this.statusBarSize = statusBarSize;
        // Half of the vertical gap between screen and surface view; for example, 1920 and 1440
        // give 240.
        marginTop = (screenPoint.y - svPoint.y) / 2;
    }

    public void draw_68Points(int bWidth, int bHeight, DlibFace68Points points) {
        this.points = points;
        // Example: a surface view width of 1080 and a bitmap width of 480 give ratioX 2.25.
        ratioX = svPoint.x / (double) bWidth;
        ratioY = svPoint.y / (double) bHeight;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points != null) {
            // Each range is an open polyline. Separate ranges are never joined, and the last point
            // of a range is not joined back to its first.
            draw_68pionts(canvas, points, 0, 16);
            draw_68pionts(canvas, points, 17, 21);
            draw_68pionts(canvas, points, 22, 26);
            draw_68pionts(canvas, points, 27, 30);
            draw_68pionts(canvas, points, 31, 35);
            draw_68pionts(canvas, points, 36, 41);
            draw_68pionts(canvas, points, 42, 47);
            draw_68pionts(canvas, points, 48, 67);
        }
    }

    private void draw_68pionts(Canvas canvas, DlibFace68Points points, int start, int end) {
        Paint p = new Paint();
        p.setColor(Color.GREEN);
        p.setStrokeWidth(2);
        p.setTextSize(3);

        // j stops before end because each step also reads point j+1, so end is the last point
        // included.
        for (int j = start; j < end; j++) {
            int p1x = getX(points.x(j));
            int p1y = getY(points.y(j));
            int p2x = getX(points.x(j + 1));
            int p2y = getY(points.y(j + 1));

            canvas.drawLine(p1x, p1y, p2x, p2y, p);
        }
    }


    @Contract(pure = true)
    private int getX(int x) {
        // Mirrors horizontally by measuring from the right screen edge; for example, screen width
        // 1080, x 100 and ratio 2.25 give 855.
        return (int) (screenPoint.x - x * ratioX);
    }

    @Contract(pure = true)
    private int getY(int y) {
        // Scales y to the surface view, then shifts it down past the top margin and the status
        // bar.
        return (int) (y * ratioY + marginTop + statusBarSize);
    }
}
