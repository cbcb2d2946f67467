/*
 * Gives the adapter's rows 15 dp side insets, 15 dp above each row from position 2 on and 15 dp
 * under the last row, and leaves the empty row without insets.
 */
package com.evletix.life.tpsl_sdk.main.ui.pullrefreshrecyclerview

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView

import com.evletix.life.tpsl_sdk.utils.DisplayUtils

class PullRefreshItemDecoration(
        private val context: Context,
        private val adapter: PullRefreshAdapter) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect?, itemPosition: Int, parent: RecyclerView?) {
        super.getItemOffsets(outRect, itemPosition, parent)
        // Only TYPE_EMPTY is skipped, so an error row still gets insets.
        if (adapter.getItemViewType(itemPosition) != PullRefreshAdapter.TYPE_EMPTY) {
            outRect?.left = DisplayUtils.dip2px(context, 15f)
            outRect?.right = DisplayUtils.dip2px(context, 15f)

            // Positions 0 and 1 are the header and the first row below it, which sit flush.
            if (itemPosition == 0 || itemPosition == 1) {
                outRect?.top = 0
            } else {
                outRect?.top = DisplayUtils.dip2px(context, 15f)
            }

            if (itemPosition == adapter.itemCount - 1) {
                outRect?.bottom = DisplayUtils.dip2px(context, 15f)
            }
        }
    }
}
