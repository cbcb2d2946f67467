/*
 * Adds vertical spacing between RecyclerView items by asking the adapter for each position's view
 * type. The footer gets 15dp above and below, and every other item gets 10dp above only, with no
 * bottom offset.
 */
package com.evletix.life.tpsl_sdk.record.ui

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView

import com.evletix.life.tpsl_sdk.record.adapter.PreviewResultAdapter
import com.evletix.life.tpsl_sdk.utils.DisplayUtils

class PreviewResultItemDecoration(private val context: Context, private val adapter: PreviewResultAdapter) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect?, itemPosition: Int, parent: RecyclerView?) {
        super.getItemOffsets(outRect, itemPosition, parent)
        if (adapter.getItemViewType(itemPosition) == PreviewResultAdapter.TYPE_FOOTER) {
            // outRect is nullable in this signature, so each write is guarded.
            outRect?.top = DisplayUtils.dip2px(context, 15f)
            outRect?.bottom = DisplayUtils.dip2px(context, 15f)
        } else {
            outRect?.top = DisplayUtils.dip2px(context, 10f)
        }
    }
}
