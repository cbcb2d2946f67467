/*
 * Draws 68-point face landmarks onto a canvas as green line segments with red dots at their ends.
 * The four-argument method connects consecutive points from start to end. The three-argument one
 * calls it once per facial feature, so each call draws its own open polyline with no line joining
 * one feature to the next.
 */
package com.evletix.tpaiface.v1907.face.tpaiface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class DrawFace68Points {

    public void draw_68pionts(Canvas canvas, Bitmap viewer, DlibFace68Points points, int start, int end) {
        Paint pline = new Paint();
        pline.setColor(Color.GREEN);
        pline.setStrokeWidth(1);
        pline.setTextSize(1);

        //画点
        Paint ppoint = new Paint();
        ppoint.setColor(Color.RED);
        ppoint.setStrokeWidth(1);
        ppoint.setTextSize(2);

        // Each pass reads points i and i+1, so the range covers points start through end
        // inclusive; for 17 to 21 it draws four segments, 17-18 up to 20-21.
        for (int i=start; i<end; i++) {
            int p1x = points.x(i);
            int p1y = points.y(i);
            int p2x = points.x(i+1);
            int p2y = points.y(i+1);
            //  画线: 两个点，连成一条线
            canvas.drawLine(p1x, p1y, p2x, p2y, pline);

            //  画点:
            canvas.drawPoint(p1x, p1y, ppoint);
            canvas.drawPoint(p2x, p2y, ppoint);

        }
    }

    public void draw_68pionts(Canvas canvas, Bitmap viewer, DlibFace68Points points) {

        //画 68 点 图:
        //      按照面部点的顺序依次连线
        // 脸部轮廓
        draw_68pionts(canvas, viewer, points, 0, 16);
        // 左眉毛
        draw_68pionts(canvas, viewer, points, 17, 21);
        // 右眉毛
        draw_68pionts(canvas, viewer, points, 22, 26);
        // 鼻子
        draw_68pionts(canvas, viewer, points, 27, 30);
        draw_68pionts(canvas, viewer, points, 31, 35);
        // 左眼
        draw_68pionts(canvas, viewer, points, 36, 41);
        // 右眼
        draw_68pionts(canvas, viewer, points, 42, 47);
        // 嘴巴
        draw_68pionts(canvas, viewer, points, 48, 67);


    }
}
