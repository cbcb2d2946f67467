package com.evletix.life.tpsl_sdk.record.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

import com.evletix.life.tpsl_sdk.R

/**
 * Full-screen guide overlay of a trial recording; RecordActivity removes it on the first tap of
 * the done button.
 */
class TrialHintView : RelativeLayout {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_trial_hint_tpsl, this, true)
    }
}
