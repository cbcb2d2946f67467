/*
 * Draws a scanning mask: a translucent dark layer covers the whole view except a centered clear
 * rectangle, white corner brackets frame that rectangle, and the tips text sits below it.
 * onSizeChanged must run before onDraw, since it builds the rectangle that onDraw erases, frames
 * and places text against.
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

class TitleMaskView : View {
    private lateinit var tips: String
    private lateinit var paint: Paint
    private lateinit var textPaint: TextPaint
    private lateinit var linePaint: Paint
    private lateinit var rect: Rect
    /**
     * These initializers run after the View super constructor, so context is already available for
     * the dp conversion.
     */
    private val lineWidth = DisplayUtils.dip2px(context, 4f).toFloat()
    private val lineLengthHorizontal = DisplayUtils.dip2px(context, 40f)
    private val lineLengthVertical = DisplayUtils.dip2px(context, 20f)


    constructor(context: Context, tips: String) : super(context) {
        this.tips = tips
        init()
    }

    constructor(context: Context, tips: String, attributeSet: AttributeSet) : super(
        context,
        attributeSet
    ) {
        this.tips = tips
        init()
    }

    /**
     * Called from both constructors after tips is set, so the paints are built once and reused on
     * every draw.
     */
    private fun init() {

        //遮罩画笔
        paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
        }

        //提示文字画笔
        textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = Color.parseColor("#FFFFFF")
            textSize = DisplayUtils.dip2px(context, 18f).toFloat()
            typeface = Typeface.DEFAULT_BOLD
        }

        //角标画笔
        linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL_AND_STROKE
            color = Color.parseColor("#FFFFFF")
            strokeWidth = lineWidth
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The clear area is a quarter of the view height tall and six times that wide, centered;
        // e.g. w=1920, h=1080 gives 270 by 1620 and Rect(150, 405, 1770, 675), while a width above
        // w makes left negative.
        val height = h / 4
        val width = height * 6
        rect = Rect(
            (w - width) / 2,
            (h - height) / 2,
            w - (w - width) / 2,
            h - (h - height) / 2
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //绘制半透明背景
        canvas.save()
        canvas.drawColor(Color.parseColor("#cc000000"))
        // CLEAR turns the overlay pixels under rect back to transparent, and the mode is removed
        // right after.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        canvas.drawRect(rect, paint)
        paint.xfermode = null
        canvas.restore()
        //绘制识别区角标
        //左上角
        val l = rect.left.toFloat()
        val t = rect.top.toFloat()
        val r = rect.right.toFloat()
        val b = rect.bottom.toFloat()
        // Each line is moved inward by half the stroke width because the stroke is centered on the
        // line and would otherwise hang half outside the clear area.
        canvas.drawLine(l, (t + lineWidth / 2), (l + lineLengthHorizontal), (t + lineWidth / 2), linePaint)
        canvas.drawLine((l + lineWidth / 2), t, (l + lineWidth / 2), (t + lineLengthVertical), linePaint)
        //左下角
        canvas.drawLine(l, (b - lineWidth / 2), (l + lineLengthHorizontal), (b - lineWidth / 2), linePaint)
        canvas.drawLine((l + lineWidth / 2), (b - lineLengthVertical), (l + lineWidth / 2), b, linePaint)
        //右上角
        canvas.drawLine((r - lineLengthHorizontal), (t + lineWidth / 2), (r), (t + lineWidth / 2), linePaint)
        canvas.drawLine((r - lineWidth / 2), t, (r - lineWidth / 2), (t + lineLengthVertical), linePaint)
        //右下角
        canvas.drawLine((r - lineLengthHorizontal), (b - lineWidth / 2), (r), (b - lineWidth / 2), linePaint)
        canvas.drawLine((r - lineWidth / 2), (b - lineLengthVertical), (r - lineWidth / 2), b, linePaint)

        //绘制提示文本
        canvas.translate(rect.left.toFloat(), (rect.bottom + DisplayUtils.dip2px(context, 20f)).toFloat())
        // Rebuilt on every draw, wrapping at the full canvas width and drawn from the translated
        // origin at rect.left, 20dp below rect.bottom.
        StaticLayout(tips, textPaint, (canvas.width), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false).draw(
            canvas
        )
    }
}
