/*
 * Draws a rounded horizontal bar whose horizontal centre is held in offset, for use as a tab
 * indicator. Width, thickness and colour come from XML attributes. The bar moves either by
 * setOffset, which jumps at once, or by setAnimation, which sweeps it between two positions.
 */
package com.evletix.life.tpsl_sdk.main.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import com.evletix.life.tpsl_sdk.R

class IndicatorView : View {

    /**
     * Fallback size in raw pixels, replaced in init. XML values read by getDimension also arrive
     * in pixels.
     */
    private var indicatorWidth = 120.0F
    private var indicatorHeight = 18.0F
    private var indicatorColor = Color.parseColor("#1FC3F9")

    /**
     * X coordinate of the bar's centre. It stays 0 until a caller sets it, so the bar starts half
     * off the left edge.
     */
    private var offset : Float = 0.0F
    private lateinit var paint : Paint

    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0):
            super(context, attributeSet, defStyleAttr){
        init(context, attributeSet)
    }

    private fun init(context: Context, attributeSet: AttributeSet?){
        val ta = context.obtainStyledAttributes(attributeSet, R.styleable.IndicatorView)
        indicatorWidth = ta.getDimension(R.styleable.IndicatorView_width, 120.0F)
        indicatorHeight = ta.getDimension(R.styleable.IndicatorView_height, 18.0F)
        indicatorColor = ta.getColor(R.styleable.IndicatorView_color, Color.parseColor("#1FC3F9"))
        ta.recycle()

        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.color = indicatorColor
        // The stroke width is the bar's thickness, and the round caps add half of it beyond each
        // end.
        paint.strokeWidth = indicatorHeight
        paint.strokeCap = Paint.Cap.ROUND
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Drawn at mid-height from offset minus half the width to offset plus half the width; with
        // width 120 and offset 60 the line runs from x=0 to x=120.
        canvas?.drawLine(offset - indicatorWidth / 2, height / 2.0F, offset + indicatorWidth / 2, height / 2.0F, paint)
    }

    fun setOffset(offset: Float){
        this.offset = offset
        invalidate()
    }

    /**
     * Moves offset from startOffset to endOffset over 300 ms with easing. Each frame calls
     * setOffset, which redraws the view. A new animator is built on every call.
     */
    fun setAnimation(startOffset : Float, endOffset : Float){
        val animator = ValueAnimator.ofFloat(startOffset, endOffset)
        animator.duration = 300
        animator.repeatCount = 0
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addUpdateListener {
            this.setOffset(it.animatedValue as Float)
        }
        animator.start()
    }
}
