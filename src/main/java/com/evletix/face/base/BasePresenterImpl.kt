/*
 * Stores the view given to attach; reading it before attach throws.
 */
package com.evletix.face.base

open class BasePresenterImpl<V : BaseView> : BasePresenter<V> {

    lateinit var view: V
        protected set

    override fun attach(view: V) {
        this.view = view
    }

    override fun detach() {

    }
}
