/*
 * Shows a picture source chooser anchored to the bottom of the screen: tapping the middle row runs
 * the take-picture callback and tapping the bottom row runs the system-picture callback. initView
 * positions, sizes and animates the window before it wires the two clicks. The Builder gathers the
 * context and both callbacks for build().
 */
package com.evletix.life.tpsl_sdk.dialog

import android.content.Context
import android.view.Gravity
import android.widget.TextView

import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.base.BaseDialog
import com.evletix.life.tpsl_sdk.utils.DisplayUtils

// 选择照片的dialog
class PictureSelectDialog(private val _context: Context,
                          private val onTakePicListener : () -> Unit,
                          private val onSystemPicListener : () -> Unit
) : BaseDialog(_context) {
    override fun getLayoutResId(): Int {
        return R.layout.layout_picture_select_dialog_tpsl
    }

    override fun initView() {
        setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL) //底部居中对齐

        // The width is the screen width in pixels minus dip2px(context, 20f). Because the gravity
        // centers the window horizontally, half of that gap falls on each side, for example 1080
        // px minus 60 px leaves 1020 px with 30 px per side.
        setWidth(context.resources.displayMetrics.widthPixels - DisplayUtils.dip2px(context, 20f))
        setY(DisplayUtils.dip2px(context, 10f))
        setAnim(R.style.anim_bottom_dialog)

        val tvMiddle = findViewById<TextView>(R.id.tv_picture_select_dialog_middle_tpsl)
        tvMiddle.setOnClickListener { onTakePicListener.invoke() }

        val tvBottom = findViewById<TextView>(R.id.tv_picture_select_dialog_bottom_tpsl)
        tvBottom.setOnClickListener { onSystemPicListener.invoke() }
    }

    class Builder() {
        /**
         * All three fields are lateinit with no defaults, so build() throws
         * UninitializedPropertyAccessException unless every setter was called first.
         */
        private lateinit var context : Context
        private lateinit var onTakePicListener : () -> Unit
        private lateinit var onSystemPicListener : () -> Unit

        fun setContext(context: Context): Builder {
            this.context = context
            return this
        }

        fun setOnTakePicListener(listener: () -> Unit): Builder {
            this.onTakePicListener = listener
            return this
        }

        fun setOnSystemPicListener(listener: () -> Unit): Builder {
            this.onSystemPicListener = listener
            return this
        }

        fun build() =
            PictureSelectDialog(context, onTakePicListener, onSystemPicListener)
    }

}
