/*
 * Acts as the pull-to-refresh header: an inflated child whose layout height is the visible height,
 * starting at 0 so the header is hidden. onMove resizes it during a drag, onRelease decides from
 * that height whether a refresh starts, and refreshComplete collapses it. Every change goes
 * through setHeight, and smoothScrollTo animates it.
 */
package com.evletix.life.tpsl_sdk.main.ui.pullrefreshrecyclerview

import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.evletix.life.tpsl_sdk.R

class PullRefreshHeaderHeaderView : LinearLayout, IPullRefreshHeader {
    /**
     * Measured at construction; it is both the pull distance needed to start a refresh and the
     * height held while refreshing.
     */
    private var measureHeight: Int = 0
    private lateinit var itemView: View

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        init()
    }

    private fun init() {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setPadding(0, 0, 0, 0)
        itemView = LayoutInflater.from(context).inflate(R.layout.layout_header_view_tpsl, this, false)
        addView(itemView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0))
        val content = "查询中，展示<font color='#FF4100'>最近3个月</font>的双录单"
        this.findViewById<TextView>(R.id.tv_content_tpsl).text = Html.fromHtml(content)
        measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        measureHeight = measuredHeight
    }

    override fun onMove(offset: Float, sumOffset: Float) {
        // The header moves only when it is already shown or the drag goes down, and it never goes
        // below 0: at 40 px, an offset of -60 gives 0.
        if (getVisibleHeight() > 0 || offset > 0) {
            setHeight((getVisibleHeight() + offset).toInt().coerceAtLeast(0))
        }
    }

    override fun onRelease(): Boolean {
        var isOnRefresh = false
        // With measureHeight 100, a release at 130 settles at 100 and returns true, and a release
        // at 80 collapses and returns false.
        if (getVisibleHeight() > measureHeight) {
            isOnRefresh = true
            smoothScrollTo(measureHeight)
        } else {
            smoothScrollTo(0)
        }
        return isOnRefresh
    }

    override fun refreshComplete() {
        // Handler() binds to the calling thread's Looper, so this needs a thread that has one; the
        // collapse starts 200 ms later.
        Handler().postDelayed({
            smoothScrollTo(0)
        }, 200)
    }

    override fun getHeaderView(): View {
        return this
    }

    override fun getVisibleHeight(): Int {
        return itemView.layoutParams.height
    }

    private fun setHeight(height: Int) {
        val lp = itemView.layoutParams
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = height
        itemView.layoutParams = lp
    }

    private fun smoothScrollTo(height: Int) {
        val anim = ValueAnimator.ofInt(getVisibleHeight(), height)
        anim.duration = 300L
        anim.repeatCount = 0
        anim.addUpdateListener {
            setHeight(it.animatedValue as Int)
        }
        anim.start()
    }
}
