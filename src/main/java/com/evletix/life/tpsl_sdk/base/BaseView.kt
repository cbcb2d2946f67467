/*
 * Loading-indicator contract; the defaults let callers omit every argument.
 */
package com.evletix.life.tpsl_sdk.base

interface BaseView {
    fun showLoading(tip: String = "", cancelable: Boolean = false, onDismiss: () -> Unit = {});
    fun hideLoading()
}
