/*
 * A centred dialog on BaseDialog with a title, a description, and cancel and confirm buttons from
 * dialog_recognize_result. initView binds the views, and every public setter goes through
 * setTextViewProperty. Because the fields start null and each call is null-safe, setters called
 * before initView has run change nothing.
 */
package com.evletix.face.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.evletix.face.R
import com.evletix.face.base.BaseDialog
import com.evletix.face.utils.setVisible

class FaceDialog(context: Context) : BaseDialog(context) {
    private var titleTv: TextView? = null
    private var descTv: TextView? = null
    private var cancelTv: TextView? = null
    private var confirmTv: TextView? = null
    private var dividerVerView: View? = null
    
    override fun getContentViewResId(): Int {
        return R.layout.dialog_recognize_result
    }

    override fun initView() {
        super.initView()
        gravity = Gravity.CENTER
        titleTv = findViewById(R.id.tv_title)
        descTv = findViewById(R.id.tv_desc)
        cancelTv = findViewById(R.id.tv_cancel)
        confirmTv = findViewById(R.id.tv_confirm)
        dividerVerView = findViewById(R.id.divider_vertical)
    }
    
    /**
     * Calls setVisible(false) on the cancel button and the vertical divider, for use with a
     * confirm button only.
     */
    fun onlyConfirmBtn() {
        cancelTv?.let {
            it.setVisible(false)
        }
        dividerVerView?.let {
            it.setVisible(false)
        }
    }

    fun setCustomTitle(title: CharSequence, textColor:Int = -1, textSize: Float = -1f, clickListener: View.OnClickListener? = null) {
        setTextViewProperty(titleTv, title, textColor, textSize, clickListener)
    }

    fun setSubTitle(title: CharSequence, textColor:Int = -1, textSize: Float = -1f, clickListener: View.OnClickListener? = null) {
        setTextViewProperty(descTv, title, textColor, textSize, clickListener)
    }

    fun setCancel(title: CharSequence = "取消", textColor:Int = -1, textSize: Float = -1f, clickListener: View.OnClickListener? = null) {
        // 未传入监听时点击取消直接关闭对话框
        setTextViewProperty(cancelTv, title, textColor, textSize, View.OnClickListener {
            // onClick returns Unit, which is never null, so dismiss runs only when no listener was
            // passed. A supplied listener must close the dialog itself.
            clickListener?.onClick(it) ?: dismiss()
        })
    }

    /**
     * Without a listener no click handler is set here, so confirm keeps whatever handler it had
     * before.
     */
    fun setConfirm(title: CharSequence = "确定", textColor:Int = -1, textSize: Float = -1f, clickListener: View.OnClickListener? = null) {
        setTextViewProperty(confirmTv, title, textColor, textSize, clickListener)
    }

    /**
     * A value of -1 leaves the colour or the size unchanged. As an ARGB int, -1 is opaque white,
     * so white cannot be applied through this path. The size goes to TextView.setTextSize(float),
     * which reads scaled pixels.
     */
    private fun setTextViewProperty(view: TextView?, text: CharSequence, textColor:Int = -1, textSize: Float = -1f, clickListener: View.OnClickListener? = null) {
        view?.text = text
        if (textColor != -1) {
            view?.setTextColor(textColor)
        }
        if (textSize != -1f) {
            view?.setTextSize(textSize)
        }
        if (clickListener != null) {
            view?.setOnClickListener {
                clickListener?.onClick(view)
            }
        }
    }
}
