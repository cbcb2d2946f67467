/*
 * Sets item spacing for the policy detail list. The header at position 0 has no insets, and every
 * other row gets 15dp left and right. Rows after position 1 get 15dp above, and the last row also
 * gets 15dp below.
 */
package com.evletix.life.tpsl_sdk.detail.adapter

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView

import com.evletix.life.tpsl_sdk.utils.DisplayUtils

class PolicyDetailItemDecoration(private val adapter: PolicyDetailAdapter, private val context: Context) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect?, itemPosition: Int, parent: RecyclerView?) {
        super.getItemOffsets(outRect, itemPosition, parent)
        if (itemPosition == 0) {
            outRect?.left = 0
            outRect?.right = 0
            outRect?.top = 0
            outRect?.bottom = 0
        } else if (itemPosition == 1){
            // The negative top pulls the first row up by 70dp over the header. If this row is also
            // the last one, it gets no bottom inset, because this branch is checked first.
            outRect?.top = DisplayUtils.dip2px(context, -70f)
        } else if (itemPosition == (adapter.itemCount - 1)) {
            outRect?.top = DisplayUtils.dip2px(context, 15f)
            outRect?.bottom = DisplayUtils.dip2px(context, 15f)
        } else {
            outRect?.top = DisplayUtils.dip2px(context, 15f)
        }

        if (itemPosition != 0) {
            outRect?.left = DisplayUtils.dip2px(context, 15f)
            outRect?.right = DisplayUtils.dip2px(context, 15f)
        }
    }
}
