/*
 * Tracks horizontal finger movement on a SurfaceView and reports it to an optional listener, but
 * only while scrolling is allowed. A down event records the start and clears sumX. Each move
 * reports the step since the previous event and adds it to sumX. Lifting the finger reports the
 * gesture's total horizontal distance.
 */
package com.evletix.life.tpsl_sdk.record.ui

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.SurfaceView

/**
 * 支持左右滚动
 */
class ScrollSurfaceView : SurfaceView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    private var allowScroll = true
    private var lastX = 0f
    private var lastY = 0f
    private var sumX = 0f
    private var onScrollListener: OnScrollListener? = null

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (allowScroll) {
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastX = event.rawX
                    lastY = event.rawY
                    sumX = 0f
                    Log.d("scroll_surfaceview", "lastX = $lastX, lastY = $lastY")
                }
                MotionEvent.ACTION_MOVE -> {
                    // Example: down at rawX 100, then moves to 130 and 120, report +30 and -10,
                    // and release reports 20.
                    val offset = event.rawX - lastX
                    sumX += offset
                    lastX = event.rawX
                    lastY = event.rawY
                    Log.d("scroll_surfaceview", "sumX = $sumX")
                    onScrollListener?.onMove(offset)
                }
                MotionEvent.ACTION_UP -> {
                    lastX = 0f
                    lastY = 0f
                    onScrollListener?.onRelease(sumX)
                }
            }
        }
        // The return value always comes from the superclass, so the tracking here never decides
        // whether the event is consumed.
        return super.onTouchEvent(event)
    }

    fun setAllowScroll(allowScroll: Boolean) {
        this.allowScroll = allowScroll
    }

    fun setOnScrollListener(listener: OnScrollListener) {
        onScrollListener = listener
    }

    interface OnScrollListener {
        /**
         * 手指移动偏移量
         */
        fun onMove(offset: Float)

        /**
         * 手指抬起时的偏移量
         */
        fun onRelease(offset: Float)
    }
}
