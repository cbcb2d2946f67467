package com.evletix.face.base

/**
 * The defaults let callers write showLoading() with no tip and a no-op callback.
 */
interface BaseView {
    /**
     * 需要显示 Loading 的地方，如网络请求等
     *
     * @param tip 提示文字
     * @param cancelable 是否可取消
     * @param onDismiss 关闭时回调
     */
    fun showLoading(tip: String = "", cancelable: Boolean = true, onDismiss : () -> Unit = {})

    /**
     * 需要隐藏 Loading 的地方
     */
    fun hideLoading()
}
