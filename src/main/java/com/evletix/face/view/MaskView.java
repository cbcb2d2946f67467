/*
 * Dims the screen with translucent black and erases a circular hole through it. setParam must be
 * called before the first draw, because onDraw reads the points without checking them. The
 * circle's diameter is widthRate times the surface view width. It is centred horizontally within
 * that width and vertically within the screen height, plus centerOffset.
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
import android.graphics.RectF;
import android.view.View;

public class MaskView extends View {
    private Paint roundPaint;

    private Point pointScreen;

    private Point pointSv;

    private float centerOffset;

    private float widthRate;

    private Paint rectPaint;

    private float alpha;

    public MaskView(Context context) {
        super(context);
    }

    public void setParam(Point pointScreen, Point pointSv, float centerOffset, float widthRate, float alpha) {
        this.pointScreen = pointScreen;
        this.pointSv = pointSv;
        this.centerOffset = centerOffset;
        this.widthRate = widthRate;
        this.alpha = alpha;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rectPaint = new Paint();
        rectPaint.setColor(Color.BLACK);
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setAlpha((int) (255 * alpha));//设置Alpha的时候，不能传入小数，所以乘以255之后取整变成0~255之间的整数
        Rect rectS = new Rect(0, 0, pointScreen.x, pointScreen.y);
        canvas.drawRect(rectS, rectPaint);

        roundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        roundPaint.setStyle(Paint.Style.FILL);
        roundPaint.setXfermode(porterDuffXfermode);
        roundPaint.setAntiAlias(true);

        // Example: a width of 1080 and a widthRate of 0.7 give a diameter of 756, with left 162
        // and right 918.
        int circleD = (int) (pointSv.x * widthRate);
        int circleL = (pointSv.x - circleD) / 2;
        int circleR = circleL + circleD;
        int circleT = (int) ((pointScreen.y - circleD) / 2 + centerOffset);//圆心位置是图层中心位置，加上offset位移
        int circleB = circleT + circleD;
        RectF rectF = new RectF(circleL, circleT, circleR, circleB);
        // A 360-degree sweep with useCenter fills a full disc, and the CLEAR mode turns that fill
        // into an erased hole.
        canvas.drawArc(rectF, 0, 360, true, roundPaint);
    }
}
