/*
 * Adds 20 dp of space below the footer row of a PreviewResultAdapter list and finds the footer by
 * asking the adapter for the view type at each position. Every other row keeps the default
 * offsets.
 */
package com.evletix.life.tpsl_sdk.upload.adapter

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView

import com.evletix.life.tpsl_sdk.utils.DisplayUtils

class PreviewResultDecoration(private val context: Context, private val adapter: PreviewResultAdapter) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect?, itemPosition: Int, parent: RecyclerView?) {
        super.getItemOffsets(outRect, itemPosition, parent)
        when (adapter.getItemViewType(itemPosition)) {
            PreviewResultAdapter.TYPE_FOOTER -> {
                outRect?.bottom = DisplayUtils.dip2px(context, 20F)
            }
        }
    }
}
