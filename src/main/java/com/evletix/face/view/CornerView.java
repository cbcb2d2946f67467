/*
 * Draws a translucent black overlay over the whole screen, erases a square hole in it, and marks
 * the hole's four corners with white L-shaped brackets. All geometry comes from the constructor
 * arguments: the screen size, the surface view size, the square's side as a fraction of the
 * surface view width, and a vertical offset. The square is centred horizontally within the surface
 * view width and vertically within the screen height, then shifted by the offset.
 */
package com.evletix.face.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;

public class CornerView extends View {
    private Point pointScreen;
    private Point pointSv;
    private Paint screenPaint;
    private Paint rectPaint;
    private Paint cornerPaint;
    private float alpha;
    private float widthRate;
    private float recordCenterOffset;
    private Rect frame;
    /**
     * Bracket thickness is in raw pixels and is not scaled by density, unlike cornerLength.
     */
    private final static int CORNER_WIDTH = 10;
    /**
     * Static, so each new instance overwrites it with its own context's density.
     */
    private static float density;
    private int cornerLength;

    public CornerView(Context context, Point pointScreen, Point pointSv, float alpha, float widthRate, float recordCenterOffset) {
        super(context);
        cornerPaint = new Paint();
        screenPaint = new Paint();
        rectPaint = new Paint();
        this.pointScreen = pointScreen;
        this.pointSv = pointSv;
        this.alpha = alpha;
        this.widthRate = widthRate;
        this.recordCenterOffset = recordCenterOffset;
        density = context.getResources().getDisplayMetrics().density;
        // Bracket arm length is 30 dp in pixels; for example, a density of 3 gives 90 px.
        this.cornerLength = (int) (30f * density); //角标的长度
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        screenPaint.setColor(Color.BLACK);
        screenPaint.setStyle(Paint.Style.FILL);
        // alpha is expected in 0..1; for example, 0.5 gives 127.
        screenPaint.setAlpha((int) (255 * alpha));//设置Alpha的时候，不能传入小数，所以乘以255之后取整变成0~255之间的整数
        Rect rectS = new Rect(0, 0, pointScreen.x, pointScreen.y);
        canvas.drawRect(rectS, screenPaint);

        // CLEAR makes the filled frame erase the overlay pixels beneath it instead of painting
        // over them.
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setXfermode(porterDuffXfermode);
        rectPaint.setAntiAlias(true);

        // Example: pointSv.x 1080 and widthRate 0.6 give a side of 648, so rectL is 216 and rectR
        // is 864.
        int side = (int) (pointSv.x * widthRate);

        int rectL = (pointSv.x - side) / 2;
        int rectR = rectL + side;
        // The integer division runs before the float offset is added; with pointScreen.y 1920 and
        // side 648, the top is 636 plus the offset.
        int rectT = (int) ((pointScreen.y - side) / 2 + recordCenterOffset);//中心位置是图层中心位置，加上offset位移
        int rectB = rectT + side;
        frame = new Rect(rectL, rectT, rectR, rectB);

        canvas.drawRect(frame, rectPaint);

        // Each corner below is two overlapping filled bars, one horizontal and one vertical, each
        // cornerLength long and CORNER_WIDTH thick, lying inside the frame.
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStrokeWidth(1f);

        //左上角
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + CORNER_WIDTH, cornerPaint);
        canvas.drawRect(frame.left, frame.top, frame.left + CORNER_WIDTH, frame.top + cornerLength, cornerPaint);
        //右上角
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + CORNER_WIDTH, cornerPaint);
        canvas.drawRect(frame.right - CORNER_WIDTH, frame.top, frame.right, frame.top + cornerLength, cornerPaint);
        //左下角
        canvas.drawRect(frame.left, frame.bottom - CORNER_WIDTH, frame.left + cornerLength, frame.bottom, cornerPaint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + CORNER_WIDTH, frame.bottom, cornerPaint);
        //右下角
        canvas.drawRect(frame.right - cornerLength, frame.bottom - CORNER_WIDTH, frame.right, frame.bottom, cornerPaint);
        canvas.drawRect(frame.right - CORNER_WIDTH, frame.bottom - cornerLength, frame.right, frame.bottom, cornerPaint);
    }
}
