/*
 * Draws a camera-style framing overlay. The whole view is dimmed with translucent black, and a
 * centred rectangle is cleared to leave a see-through window. White corner brackets mark the
 * window's four corners, and a bold white hint is laid out beneath it. onSizeChanged computes the
 * window rectangle from the view's size and onDraw reads it, so the view must be sized before it
 * draws, which the normal layout pass ensures. Both constructors call init, which builds the three
 * paints once, and dp sizes are converted to pixels through DisplayUtils.dip2px.
 */
package com.evletix.life.tpsl_sdk.record.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

import com.evletix.life.tpsl_sdk.utils.DisplayUtils

class IDMaskView : View {
    /**
     * Stroke width of the corner brackets. Each bracket line is inset by half of it so the
     * stroke's outer edge sits on the window's edge.
     */
    private val lineWidth = DisplayUtils.dip2px(context, 4f).toFloat()
    private lateinit var tips: String
    private val lineLengthHorizontal = DisplayUtils.dip2px(context, 40f).toFloat()
    private val lineLengthVertical = DisplayUtils.dip2px(context, 20f).toFloat()

    private lateinit var paint: Paint
    private lateinit var textPaint: TextPaint
    private lateinit var linePaint: Paint
    private lateinit var rect: Rect

    constructor(context: Context, tips: String) : super(context) {
        this.tips = tips
        init()
    }

    constructor(context: Context, tips: String, attributeSet: AttributeSet) : super(context, attributeSet) {
        this.tips = tips
        init()
    }

    private fun init() {
        paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
        }
        textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = Color.parseColor("#FFFFFF")
            textSize = DisplayUtils.dip2px(context, 16f).toFloat()
            typeface = Typeface.DEFAULT_BOLD
        }
        linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL_AND_STROKE
            color = Color.parseColor("#FFFFFF")
            strokeWidth = lineWidth
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val workH = h / 2
        // The window is half the view's height tall, with a 1.6 width-to-height ratio, centred
        // both ways. For example, w=1920 and h=1080 give workH=540, workW=864 and a rect of (528,
        // 270, 1392, 810).
        val workW = (workH * 1.6).toInt()
        rect = Rect((w - workW) / 2, (h - workH) / 2, w - (w - workW) / 2, h - (h - workH) / 2)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A software layer gives the view its own bitmap, so the CLEAR draw below makes the
        // window's pixels transparent within that layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        canvas.apply {
            save()
            drawColor(Color.parseColor("#cc000000"))
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            drawRect(rect, paint)
            // Reset so the fill paint carries no transfer mode into the next frame.
            paint.xfermode = null
            restore()
        }
        val left = rect.left.toFloat()
        val top = rect.top.toFloat()
        val right = rect.right.toFloat()
        val bottom = rect.bottom.toFloat()
        // 左上
        canvas.drawLine(left, top + lineWidth / 2, left + lineLengthHorizontal, top + lineWidth / 2, linePaint)
        canvas.drawLine(left + lineWidth / 2, top, left + lineWidth / 2, top + lineLengthVertical, linePaint)
        // 左下
        canvas.drawLine(left, bottom - lineWidth / 2, left + lineLengthHorizontal, bottom - lineWidth / 2, linePaint)
        canvas.drawLine(
                left + lineWidth / 2,
                bottom - lineLengthVertical,
                left + lineWidth / 2,
                bottom,
                linePaint
        )
        // 右上
        canvas.drawLine(right - lineLengthHorizontal, top + lineWidth / 2, right, top + lineWidth / 2, linePaint)
        canvas.drawLine(right - lineWidth / 2, top, right - lineWidth / 2, top + lineLengthVertical, linePaint)
        // 右下
        canvas.drawLine(
                right - lineLengthHorizontal,
                bottom - lineWidth / 2,
                right,
                bottom - lineWidth / 2,
                linePaint
        )
        canvas.drawLine(
                right - lineWidth / 2,
                bottom - lineLengthVertical,
                right - lineWidth / 2,
                bottom,
                linePaint
        )
        // 绘制文字
        canvas.translate(left, (rect.bottom + DisplayUtils.dip2px(context, 5f)).toFloat())
        // The text starts 5dp below the window at its left edge, as set by the translate above.
        // Its wrap width is the window width plus 100dp, so lines may run past the window's right
        // side.
        val staticLayout = StaticLayout(
                tips,
                textPaint,
                (rect.right - rect.left) + DisplayUtils.dip2px(context, 100f),
                Layout.Alignment.ALIGN_NORMAL,
                1.0f,
                0.0f,
                false
        )
        staticLayout.draw(canvas)
    }
}
