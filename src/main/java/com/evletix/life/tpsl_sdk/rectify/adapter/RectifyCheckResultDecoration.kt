/*
 * Adds a 40dp bottom offset under the last row of the check-result list. The last position comes
 * from the adapter's item count, which includes the header row.
 */
package com.evletix.life.tpsl_sdk.rectify.adapter

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import com.evletix.life.tpsl_sdk.utils.DisplayUtils

class RectifyCheckResultDecoration(private val context: Context, private val adapter: RectifyCheckResultAdapter) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect?, itemPosition: Int, parent: RecyclerView?) {
        super.getItemOffsets(outRect, itemPosition, parent)
        // With 3 check points the count is 4, so only position 3 gets the offset.
        if (itemPosition == adapter.itemCount - 1 && outRect != null) {
            //最后一个加个margin bottom
            outRect.bottom = DisplayUtils.dip2px(context, 40f)
        }
    }

}
