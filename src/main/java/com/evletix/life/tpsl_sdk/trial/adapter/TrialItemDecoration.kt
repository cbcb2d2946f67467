/*
 * Adds 15dp margins on both sides of every row, and a 15dp gap above each row except the first.
 */
package com.evletix.life.tpsl_sdk.trial.adapter

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import com.evletix.life.tpsl_sdk.utils.DisplayUtils

class TrialItemDecoration(private val context: Context) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect?, itemPosition: Int, parent: RecyclerView?) {
        super.getItemOffsets(outRect, itemPosition, parent)
        outRect?.left = DisplayUtils.dip2px(context, 15f)
        outRect?.right = DisplayUtils.dip2px(context, 15f)
        // Position 0 sits flush with the top of the list; each later row is spaced 15dp below the
        // one above it.
        if (itemPosition == 0) {
            outRect?.top = 0
        } else {
            outRect?.top = DisplayUtils.dip2px(context, 15f)
        }
    }
}
