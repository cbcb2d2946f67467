/*
 * Custom RelativeLayout that inflates layout_face_recognition_tpsl into itself when constructed
 * and lets callers replace the text of its hint TextView.
 */
package com.evletix.life.tpsl_sdk.record.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView

import com.evletix.life.tpsl_sdk.R

class FaceRecognitionView : RelativeLayout {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init()
    }

    private fun init() {
        // Passing true for attachToRoot adds the inflated views as children of this layout, which
        // setHintText needs for its findViewById lookup.
        LayoutInflater.from(context).inflate(R.layout.layout_face_recognition_tpsl, this, true)
    }

    fun setHintText(hint: String) {
        findViewById<TextView>(R.id.tv_face_recognition_hint_tpsl).text = hint
    }
}
