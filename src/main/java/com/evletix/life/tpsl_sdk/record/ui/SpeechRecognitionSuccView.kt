package com.evletix.life.tpsl_sdk.record.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import com.evletix.life.tpsl_sdk.R

/**
 * Full-screen overlay shown after a passed speech or ID check; RecordActivity removes it.
 */
class SpeechRecognitionSuccView : RelativeLayout {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_speech_recognition_succ_tpsl, this, true)
    }
}
