package com.evletix.life.tpsl_sdk.main.ui.pullrefreshrecyclerview

import android.view.View

interface IPullRefreshHeader {
    fun onMove(offset: Float, sumOffset: Float)

    /**
     * @return true when released far enough to refresh
     */
    fun onRelease(): Boolean

    fun refreshComplete()

    fun getHeaderView(): View

    fun getVisibleHeight(): Int
}
