package com.evletix.life.tpsl_sdk.dialog

import android.content.Context
import android.widget.TextView

import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.base.BaseDialog

/**
 *  描述：加载中dialog, 转圈加提示文字
 */
class LoadingDialog(_context: Context, private val tips: String) : BaseDialog(_context) {
    override fun getLayoutResId(): Int = R.layout.layout_loading_dialog_tpsl

    override fun initView() {
        findViewById<TextView>(R.id.tv_tips_tpsl).text = tips
    }

    class Builder {
        private lateinit var context: Context
        private var tips: String = ""

        fun setContext(context: Context): Builder {
            this.context = context
            return this
        }

        fun setTips(tips: String): Builder {
            this.tips = tips
            return this
        }

        fun build() = LoadingDialog(context, tips)
    }
}
