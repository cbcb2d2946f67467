package com.evletix.life.tpsl_sdk.base

interface BasePresenter<V> {
    /**
     * 绑定 View
     */
    fun attach(view: V)

    /**
     * 解绑 View
     */
    fun detach()
}
