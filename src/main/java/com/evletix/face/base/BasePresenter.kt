package com.evletix.face.base

/**
 * Presenter contract: attach binds the view before use, detach unbinds it.
 */
interface BasePresenter <V> {
    /**
     * 绑定 View
     *
     * @param view view
     */
    fun attach(view: V)

    /**
     * 解绑 View
     */
    fun detach()
}
