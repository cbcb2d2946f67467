/*
 * Shows a warning dialog with one confirm button: the message and button label are written into
 * the layout's warning and confirm views, and a tap runs the supplied callback. The nested Builder
 * collects the context, message, an optional label and the callback. Its build() only constructs
 * the dialog and does not show it.
 */
package com.evletix.life.tpsl_sdk.dialog

import android.content.Context
import android.widget.TextView

import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.base.BaseDialog

/**
 *  描述：点击回首页的警告dialog，只有一个确认按钮
 */
class BackHomeWarningDialog(private val _context: Context,
                            private val message : String,
                            private val confirmText : String,
                            private val onConfirmListener : () -> Unit) : BaseDialog(_context) {
    override fun getLayoutResId(): Int {
        return R.layout.layout_warning_back_record_tpsl
    }

    override fun initView() {
        // 点击回首页的警告
        val tvWarning = findViewById<TextView>(R.id.tv_warning_tpsl)

        tvWarning.text = message

        // 点击重新录制
        val tvConfirm = findViewById<TextView>(R.id.tv_confirm_tpsl)
        // The single button is always drawn selected, with the default background color for its
        // text, the same look WarningDialog gives its selected button.
        tvConfirm.isSelected = true
        tvConfirm.text = confirmText
        tvConfirm.setTextColor(tvConfirm.context.resources.getColor(R.color.default_background_tpsl))
        tvConfirm.setOnClickListener { onConfirmListener.invoke() }
    }

    class Builder() {
        private lateinit var context : Context
        private lateinit var message : String
        private var confirmText : String = "重新录制"
        /**
         * Context, message and listener are lateinit, so calling build() before setContext,
         * setMessage and setOnConfirmListener throws UninitializedPropertyAccessException. Only
         * confirmText has a default, the 重新录制 label.
         */
        private lateinit var onConfirmListener : () -> Unit

        fun setContext(context: Context): Builder {
            this.context = context
            return this
        }

        fun setMessage(message: String) : Builder {
            this.message = message
            return this
        }

        fun setOnConfirmListener(listener: () -> Unit): Builder {
            this.onConfirmListener = listener
            return this
        }

        fun setConfirmText(confirmText: String): Builder {
            this.confirmText = confirmText
            return this
        }

        fun build() =
            BackHomeWarningDialog(context, message, confirmText, onConfirmListener)
    }
}
