package com.evletix.life.tpsl_sdk.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.evletix.life.tpsl_sdk.R

/**
 * Content and initView come in onCreate, after the subclass constructor has set its fields.
 */
abstract class BaseDialog(context: Context) : Dialog(context, R.style.dialog_tpsl) {

    abstract fun getLayoutResId(): Int

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        initView()
    }

    /**
     * -1 为 MATCH_PARENT
     */
    fun setWidth(width: Int) {
        window?.let { it.attributes = it.attributes.apply { this.width = width } }
    }

    fun setHeight(height: Int) {
        window?.let { it.attributes = it.attributes.apply { this.height = height } }
    }

    fun setGravity(gravity: Int) {
        window?.setGravity(gravity)
    }

    fun setAnim(style: Int) {
        window?.setWindowAnimations(style)
    }

    fun setY(y: Int) {
        window?.let { it.attributes = it.attributes.apply { this.y = y } }
    }
}
