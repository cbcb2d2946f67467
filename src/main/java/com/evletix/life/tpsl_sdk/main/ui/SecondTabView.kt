/*
 * Inflates a tab layout of an icon and a number text into this LinearLayout, and restyles them
 * when the selected state changes. The view's tag picks the style set. "W", "K" and "L" each have
 * their own selected icon, number colour and background, and unselected tabs revert to grey text.
 * The number is set from outside through setText, and getSelected reports the last selected state.
 */
package com.evletix.life.tpsl_sdk.main.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.evletix.life.tpsl_sdk.R

class SecondTabView : LinearLayout {

    /**
     * Mirror of the selected flag, kept by setSelected and read by getSelected.
     */
    private var select = false

    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr:Int = 0)
            : super(context, attributeSet, defStyleAttr){
        init()
    }

    private fun init(){
        // Attached to this view, so findViewById on this view finds the inflated children.
        LayoutInflater.from(context).inflate(R.layout.layout_second_tab_tpsl,this, true)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        select = selected
        // The tag must be set to a String before selection changes. For any value other than W, K
        // or L, only the base selected state changes and the children are left alone.
        when(tag as String){
            "W" -> {
                if(select){
                    findViewById<ImageView>(R.id.iv_icon_tpsl).setImageResource(R.drawable.icon_pending_selected_tpsl)
                    findViewById<TextView>(R.id.tv_num_tpsl).setTextColor(Color.parseColor("#1FC3F9"))
                    findViewById<LinearLayout>(R.id.ll_root_tpsl)
                            .setBackgroundResource(R.drawable.bg_pending_selected_tpsl)
                }else{
                    findViewById<ImageView>(R.id.iv_icon_tpsl).setImageResource(R.drawable.icon_pending_unselected_tpsl)
                    findViewById<TextView>(R.id.tv_num_tpsl).setTextColor(Color.parseColor("#666666"))
                    findViewById<LinearLayout>(R.id.ll_root_tpsl)
                            .setBackgroundResource(R.drawable.bg_pending_unselected_tpsl)
                }
            }

            "K" -> {
                if(select){
                    findViewById<ImageView>(R.id.iv_icon_tpsl).setImageResource(R.drawable.icon_upload_selected_tpsl)
                    findViewById<TextView>(R.id.tv_num_tpsl).setTextColor(Color.parseColor("#FF29CB"))
                    findViewById<LinearLayout>(R.id.ll_root_tpsl)
                            .setBackgroundResource(R.drawable.bg_upload_selected_tpsl)
                }else{
                    findViewById<ImageView>(R.id.iv_icon_tpsl).setImageResource(R.drawable.icon_upload_unselected_tpsl)
                    findViewById<TextView>(R.id.tv_num_tpsl).setTextColor(Color.parseColor("#666666"))
                    findViewById<LinearLayout>(R.id.ll_root_tpsl)
                            .setBackgroundResource(R.drawable.bg_pending_unselected_tpsl)
                }
            }

            "L" -> {
                if(select){
                    findViewById<ImageView>(R.id.iv_icon_tpsl).setImageResource(R.drawable.icon_rectification_selected_tpsl)
                    findViewById<TextView>(R.id.tv_num_tpsl).setTextColor(Color.parseColor("#FF7614"))
                    findViewById<LinearLayout>(R.id.ll_root_tpsl)
                            .setBackgroundResource(R.drawable.bg_rectification_selected_tpsl)
                }else{
                    findViewById<ImageView>(R.id.iv_icon_tpsl).setImageResource(R.drawable.icon_rectification_unselected_tpsl)
                    findViewById<TextView>(R.id.tv_num_tpsl).setTextColor(Color.parseColor("#666666"))
                    findViewById<LinearLayout>(R.id.ll_root_tpsl)
                            .setBackgroundResource(R.drawable.bg_pending_unselected_tpsl)
                }
            }
        }
    }

    fun getSelected() : Boolean{
        return select
    }

    /**
     * Writes the given text into the number label; it is not formatted.
     */
    fun setText(text : String){
        findViewById<TextView>(R.id.tv_num_tpsl).text = text
    }

}
