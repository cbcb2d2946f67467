/*
 * Inflates a recognition layout into this RelativeLayout and sizes its rectangle image from the
 * screen height. The height is half of heightPixels and the width is 0.8 of it, the same 1.6 ratio
 * the mask window uses, so a 1080-pixel-high display gives 864 by 540. setHint replaces the text
 * of the hint view in that layout.
 */
package com.evletix.life.tpsl_sdk.record.ui

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.evletix.life.tpsl_sdk.R

class IDRecognitionView : RelativeLayout {
    private var rect: Rect? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_id_recognition_tpsl, this, true)
        val metrics = resources.displayMetrics

        val heightPixels = metrics.heightPixels
        val layoutParams = findViewById<ImageView>(R.id.iv_id_rectangle_tpsl).layoutParams
        layoutParams.height = heightPixels / 2
        layoutParams.width = (heightPixels * 0.8).toInt()
        // Reassigning the params makes the image request a new layout with the changed size.
        findViewById<ImageView>(R.id.iv_id_rectangle_tpsl).layoutParams = layoutParams

        Log.d("idRecognitionView", "width = ${layoutParams.width}, height = ${layoutParams.height}")
    }

    fun setHint(hint: String) {
        findViewById<TextView>(R.id.tv_id_hint_tpsl).text = hint
    }
}
