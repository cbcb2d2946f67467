/*
 * A full-screen overlay that dims everything outside a centred capture frame with a 1.6:1 aspect
 * ratio. It also draws white corner brackets on the frame, a close icon at the top-left, a shutter
 * icon to the right of the frame, and a tip line below it. onSizeChanged builds the frame and
 * shutter rectangles, which both onDraw and onTouchEvent read, so neither may run before the first
 * layout. A press is tested against the close area first, then the shutter area, and fires the
 * matching listener; both listeners are lateinit and must be set before such a press arrives.
 */
package com.evletix.life.tpsl_sdk.photograph

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.utils.DisplayUtils

class IDPhotographyView : View {

    private val lineWidth = DisplayUtils.dip2px(context, 4.0f).toFloat() //显示线宽度
    private val lineLengthHorizontal = DisplayUtils.dip2px(context, 40.0f).toFloat() //显示线长度-横
    private val lineLengthVertical = DisplayUtils.dip2px(context, 20.0f).toFloat() //显示线长度-竖
    private lateinit var rect: Rect
    private lateinit var takePicRect: Rect
    /**
     * Fixed 48dp square at the view's top-left origin; unlike the other areas, it is not
     * recomputed on resize.
     */
    private val closeRect = Rect(
        0, 0,
        DisplayUtils.dip2px(context, 48f),
        DisplayUtils.dip2px(context, 48f)
    )
    private lateinit var paint: Paint
    private lateinit var textPaint: TextPaint
    private lateinit var linePaint: Paint
    private lateinit var tips: String
    private var textWidth: Float = 0f
    private lateinit var onCloseClickListener: () -> Unit
    private lateinit var onTakePicClickListener: () -> Unit

    constructor(context: Context, tips: String) : super(context) {
        this.tips = tips
        init()
    }

    constructor(context: Context, tips: String, attributeSet: AttributeSet) : super(context, attributeSet) {
        this.tips = tips
        init()
    }

    private fun init() {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.FILL

        textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        textPaint.style = Paint.Style.FILL
        textPaint.color = Color.parseColor("#FFFFFF")
        textPaint.textSize = DisplayUtils.dip2px(context, 18f).toFloat()
        textPaint.typeface = Typeface.DEFAULT_BOLD

        linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        linePaint.style = Paint.Style.FILL_AND_STROKE
        linePaint.color = Color.parseColor("#FFFFFF")
        linePaint.strokeWidth = lineWidth

        // Measured once here, which works only because tips cannot change after construction.
        textWidth = textPaint.measureText(tips)

    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Frame height is 60% of the view height and width is 1.6 times that; for example, w=1920,
        // h=1080 gives 648 by 1036, x=442, y=216, so rect=(442,216,1478,864).
        val frameHeight = (0.6 * h).toInt()
        val frameWidth = (1.6 * frameHeight).toInt()
        val x = (w - frameWidth) / 2
        val y = (h - frameHeight) / 2
        // Right and bottom mirror the left and top margins, which keeps the frame centred.
        rect = Rect(x, y, w - x, h - y)

        //拍照按钮区域，位于取景框右侧并垂直居中
        val left = rect.right + DisplayUtils.dip2px(context, 15f)
        // Shutter area is 75dp wide, starts 15dp right of the frame, and is 80dp tall, centred on
        // the view's vertical middle.
        val top = h / 2 - DisplayUtils.dip2px(context, 40f)
        val right = rect.right + DisplayUtils.dip2px(context, 90f)
        val bottom = h / 2 + DisplayUtils.dip2px(context, 40f)

        takePicRect = Rect(left, top, right, bottom)
    }


    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.save()
        // Covers the whole view with translucent black before the frame area is cut out.
        canvas.drawColor(Color.parseColor("#cc000000"))

        // CLEAR erases the dim fill inside the frame rectangle.
        paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.CLEAR))
        canvas.drawRect(rect, paint)
        // Resets the mode so the later bitmap draws that reuse this paint are not erased too.
        paint.setXfermode(null)

        canvas.restore()


        // 画关闭图标
        val bitmapClose = BitmapFactory.decodeResource(context.resources, R.drawable.icon_photo_close_tpsl)
        canvas.drawBitmap(bitmapClose, null, closeRect, this.paint)

        // 画取景框边框
        val frameLeft: Float = rect.left.toFloat()
        val frameTop: Float = rect.top.toFloat()
        val frameRight: Float = rect.right.toFloat()
        val frameBottom: Float = rect.bottom.toFloat()

        // 左上角
        canvas.drawLine(frameLeft, (frameTop + lineWidth / 2), frameLeft + lineLengthHorizontal, frameTop + lineWidth / 2, linePaint)
        canvas.drawLine((frameLeft + lineWidth / 2), frameTop, frameLeft + lineWidth / 2, frameTop + lineLengthVertical, linePaint)
        // 左下角
        canvas.drawLine(frameLeft, frameBottom - lineWidth / 2, frameLeft + lineLengthHorizontal, frameBottom - lineWidth / 2, linePaint)
        canvas.drawLine(frameLeft + lineWidth / 2, frameBottom - lineLengthVertical, frameLeft + lineWidth / 2, frameBottom, linePaint)
        // 右上角
        canvas.drawLine(frameRight - lineLengthHorizontal, (frameTop + lineWidth / 2), frameRight, frameTop + lineWidth / 2, linePaint)
        canvas.drawLine(frameRight - lineWidth / 2, frameTop, frameRight - lineWidth / 2, frameTop + lineLengthVertical, linePaint)
        // 右下角
        canvas.drawLine(frameRight - lineLengthHorizontal, frameBottom - lineWidth / 2, frameRight, frameBottom - lineWidth / 2, linePaint)
        canvas.drawLine(frameRight - lineWidth / 2, frameBottom - lineLengthVertical, frameRight - lineWidth / 2, frameBottom, linePaint)

        //拍照按钮图标
        val bitmapCameraIcon = BitmapFactory.decodeResource(context.resources, R.drawable.icon_take_photo_tpsl)
        canvas.drawBitmap(bitmapCameraIcon, null, takePicRect, this.paint)

        //画提示语
        val tipsX = (width / 2 - textWidth / 2)
        // Baseline sits 25dp below the frame's bottom edge.
        val tipsY = (rect.bottom + DisplayUtils.dip2px(context, 25f)).toFloat()
        canvas.drawText(tips, tipsX, tipsY, textPaint)
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x.toInt()
        val y = event.y.toInt()
        when (event.action) {
            // Only ACTION_DOWN is acted on; close is tested first, so it wins if the two areas
            // overlap.
            MotionEvent.ACTION_DOWN -> if (withInArea(x, y, closeRect)) {
                onCloseClickListener()
            } else if (withInArea(x, y, takePicRect)) {
                onTakePicClickListener()
            }
        }
        // For a non-clickable view, super returns false, so later events of the same gesture are
        // not delivered here.
        return super.onTouchEvent(event)
    }

    /**
     * 判断一个点(x,y)是否在矩形范围内
     */
    private fun withInArea(x: Int, y: Int, rect: Rect): Boolean {
        // Edges count as inside.
        if (x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom) {
            return true
        }
        return false
    }

    /**
     * 设置监听
     */
    fun setOnCloseListener(listener: () -> Unit) {
        onCloseClickListener = listener
    }

    fun setOnTakePicListener(listener: () -> Unit) {
        onTakePicClickListener = listener
    }
}
