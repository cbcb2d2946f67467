/*
 * Inflates a recognition layout into this RelativeLayout and sizes its rectangle child to a
 * quarter of the screen height tall and six times that wide, the same ratio TitleMaskView uses but
 * taken from screen pixels rather than view size; setHint writes into the hint text view.
 */
package com.evletix.life.tpsl_sdk.record.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView

import com.evletix.life.tpsl_sdk.R

class TitleRecognitionView : RelativeLayout{
    constructor(context: Context) : super(context){
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet){
        init()
    }

    /**
     *  init : 初始化View
     */
    private fun init(){

        LayoutInflater.from(context)
            .inflate(R.layout.layout_title_recognition_tpsl,this, true)
        //获取屏幕高度
        val height = resources.displayMetrics.heightPixels
        val width = resources.displayMetrics.widthPixels
        val rectangle: RelativeLayout = findViewById(R.id.iv_id_rectangle_tpsl)
        val targetParams = rectangle.layoutParams
        // For example, heightPixels 1080 gives 270 by 1620 pixels; the division truncates before
        // the multiply.
        targetParams.height = height/4
        targetParams.width = (height/4)*6
        rectangle.layoutParams = targetParams
    }
    fun setHint(hint : String){
        val hintView: TextView = findViewById(R.id.tv_id_hint_tpsl)
        hintView.text = hint
    }

}
