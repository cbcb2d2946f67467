/*
 * Interpolates a LayoutProperty between two sizes for property animations by linearly blending
 * width and height with the animation fraction.
 */
package com.evletix.life.tpsl_sdk.record.anim

import android.animation.TypeEvaluator

class LayoutPropertyEvaluator : TypeEvaluator<LayoutProperty> {
    override fun evaluate(fraction: Float, startValue: LayoutProperty, endValue: LayoutProperty):
            LayoutProperty {

        val startWidth = startValue.width
        val startHeight = startValue.height
        val endWidth = endValue.width
        val endHeight = endValue.height

        val widthValue = startWidth + (endWidth - startWidth) * fraction
        val heightValue = startHeight + (endHeight - startHeight) * fraction
        // Blended values are truncated toward zero, so 100 to 201 at fraction 0.5 gives 150, not
        // 151.
        return LayoutProperty(widthValue.toInt(), heightValue.toInt())
    }

}
