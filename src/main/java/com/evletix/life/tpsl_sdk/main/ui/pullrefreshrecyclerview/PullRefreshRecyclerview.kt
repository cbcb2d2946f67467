/*
 * A RecyclerView that adds pull-to-refresh by tracking vertical finger movement and handing it to
 * a header view. setAdapter creates the header and gives it to the PullRefreshAdapter, so it must
 * be called before any touch reaches onTouchEvent. Down events record the start Y, move events
 * feed halved deltas to the header while the list is at its top, and an up event asks the header
 * whether the pull was far enough. If so, isRefreshing is set and the listener is called.
 * Refreshing stays on until refreshComplete is called.
 */
package com.evletix.life.tpsl_sdk.main.ui.pullrefreshrecyclerview

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent

class PullRefreshRecyclerview : RecyclerView {

    /**
     * Raw Y of the previous event, used to compute each move's delta; -1 after a finger is lifted.
     */
    private var lastY = -1f

    private lateinit var refreshHeader: IPullRefreshHeader

    private lateinit var onRefreshListener: OnRefreshListener

    private var isRefreshing = false

    constructor(context: Context) : this(context, null)

    constructor(
        context: Context,
        attributeSet: AttributeSet?
    ) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    )

    /**
     * Overload of RecyclerView.setAdapter; a plain RecyclerView.Adapter passed to the inherited
     * method gets no header.
     */
    fun setAdapter(adapter: PullRefreshAdapter) {
        refreshHeader = PullRefreshHeaderHeaderView(context)
        adapter.setRefreshHeader(refreshHeader)
        super.setAdapter(adapter)
    }

    /**
     * Running total of halved deltas since the last down event. For example, moves of 40 px and 30
     * px give 20 + 15 = 35.
     */
    private var sumOffset = 0f

    /**
     * The down position is also recorded here, because onTouchEvent may not see ACTION_DOWN if a
     * child consumes it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.let {
            if (it.action == MotionEvent.ACTION_DOWN) {
                lastY = it.rawY
                Log.d("pullrefresh_rv", "lastY = $lastY")

                sumOffset = 0f
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onTouchEvent(e: MotionEvent?): Boolean {
        when (e?.action) {
            MotionEvent.ACTION_MOVE -> {
                e?.apply {
                    // Only half of the finger movement is applied, giving the pull some resistance
                    val diffY = (rawY - lastY) / 2
                    Log.d("pullrefresh_rv", "rawY = $rawY, lastY = $lastY")
                    lastY = rawY

                    sumOffset += diffY
                    // Upward moves (diffY <= 0) and moves during a refresh are not passed to the
                    // header.
                    if (isOnTop() && !isRefreshing && diffY > 0) {
                        refreshHeader.onMove(diffY, sumOffset)
                        if (refreshHeader.getVisibleHeight() > 0) {
                        }
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                lastY = -1f
                Log.d("pullrefresh_rv", "action_up")
                // onRefreshListener must have been set before a release can start a refresh.
                if (isOnTop() && !isRefreshing) {
                    if (refreshHeader.onRelease()) {
                        isRefreshing = true
                        onRefreshListener.onRefresh()
                    }
                }
            }
            MotionEvent.ACTION_DOWN -> {
                e?.let {
                    lastY = it.rawY
                    Log.d("pullrefresh_rv", "action_down")
                    sumOffset = 0f
                }
            }
        }
        return super.onTouchEvent(e)
    }

    // The list is at its top when the header view is attached
    private fun isOnTop(): Boolean {
        return refreshHeader.getHeaderView().parent != null
    }

    /**
     * Does nothing unless a refresh is running, so repeated calls are harmless.
     */
    fun refreshComplete() {
        if (isRefreshing) {
            isRefreshing = false
            refreshHeader.refreshComplete()
        }
    }

    fun setOnRefreshListener(listener: OnRefreshListener) {
        onRefreshListener = listener
    }

    interface OnRefreshListener {
        fun onRefresh()
    }

}
