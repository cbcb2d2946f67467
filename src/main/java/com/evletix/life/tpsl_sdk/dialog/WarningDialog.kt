/*
 * Shows a two-button confirmation dialog with a warning line and a question line, and calls either
 * the confirm or the cancel callback on tap. A single flag decides which button starts selected.
 * initView gives the selected button the default background text color and the other button the
 * blue one. The Builder stores the texts, callbacks and flag and passes them to the constructor in
 * that order.
 */
package com.evletix.life.tpsl_sdk.dialog

import android.content.Context
import android.widget.TextView

import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.base.BaseDialog

/**
 *  描述：带警告文字、提问文字以及确认/取消两个按钮的警告dialog，默认选中确认
 */
class WarningDialog(private val _context: Context,
                    private val warningText : String,
                    private val questionText : String,
                    private val onConfirmListener : () -> Unit,
                    private val onCancelListener : () -> Unit,
                    private val isConfirmSelected : Boolean) : BaseDialog(_context) {
    override fun getLayoutResId(): Int {
        return R.layout.layout_warning_dialog_tpsl
    }

    override fun initView() {
        // 警告文字
        val tvWarning = findViewById<TextView>(R.id.tv_warning_tpsl)

        tvWarning.text = warningText

        // 提问文字
        val tvQuestion = findViewById<TextView>(R.id.tv_question_tpsl)

        tvQuestion.text = questionText

        // 点击确认
        val tvConfirm = findViewById<TextView>(R.id.tv_confirm_tpsl)
        // Confirm and cancel always take opposite selected states and colors. With the default of
        // true, confirm is selected; setIsConfirmSelected(false) selects cancel and turns the
        // confirm text blue.
        tvConfirm.isSelected = isConfirmSelected
        tvConfirm.setTextColor(
            if (isConfirmSelected) tvConfirm.context.resources.getColor(R.color.default_background_tpsl)
            else tvConfirm.context.resources.getColor(R.color.default_blue_color_tpsl))
        // Each click only invokes its callback; nothing in this class dismisses the dialog.
        tvConfirm.setOnClickListener { onConfirmListener.invoke() }

        // 点击取消
        val tvCancel = findViewById<TextView>(R.id.tv_cancel_tpsl)
        tvCancel.isSelected = !isConfirmSelected
        tvCancel.setTextColor(
            if (!isConfirmSelected) tvCancel.context.resources.getColor(R.color.default_background_tpsl)
            else tvCancel.context.resources.getColor(R.color.default_blue_color_tpsl))
        tvCancel.setOnClickListener { onCancelListener.invoke() }

    }

    class Builder() {
        /**
         * Every field except isConfirmSelected is lateinit, so build() fails with
         * UninitializedPropertyAccessException if any text or listener setter was skipped.
         */
        private lateinit var context : Context
        private lateinit var warningText : String
        private lateinit var questionText : String
        private lateinit var onConfirmListener : () -> Unit
        private lateinit var onCancelListener : () -> Unit
        private var isConfirmSelected : Boolean = true

        fun setContext(context: Context): Builder {
            this.context = context
            return this
        }

        fun setWarningText(warningText: String) : Builder {
            this.warningText = warningText
            return this
        }

        fun setQuestionText(questionText: String) : Builder {
            this.questionText = questionText
            return this
        }

        fun setOnConfirmListener(listener: () -> Unit): Builder {
            this.onConfirmListener = listener
            return this
        }

        fun setOnCancelListener(listener: () -> Unit): Builder {
            this.onCancelListener = listener
            return this
        }

        fun setIsConfirmSelected(isConfirmSelected : Boolean) : Builder {
            this.isConfirmSelected = isConfirmSelected
            return this
        }

        /**
         * The argument order must match the constructor. The two Strings and the two listeners
         * share types, so swapping either pair still compiles.
         */
        fun build() =
            WarningDialog(context, warningText, questionText, onConfirmListener, onCancelListener, isConfirmSelected)
    }

}
