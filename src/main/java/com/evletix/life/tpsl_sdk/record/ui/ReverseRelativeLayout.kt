package com.evletix.life.tpsl_sdk.record.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * The preview container; isReverse mirrors it horizontally (the front camera's small preview during
 * signing).
 */
class ReverseRelativeLayout : RelativeLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    var isReverse: Boolean = false
        set(value) {
            field = value
            scaleX = if (value) -1f else 1f
        }
}
