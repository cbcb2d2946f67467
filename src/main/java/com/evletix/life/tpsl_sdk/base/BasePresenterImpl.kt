/*
 * Default presenter that keeps the attached view and a coroutine Job for its work. detach cancels
 * that Job but leaves the view set.
 */
package com.evletix.life.tpsl_sdk.base

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

open class BasePresenterImpl<V : BaseView> : BasePresenter<V> {

    override fun attach(view: V) {
        this.view = view
    }

    override fun detach() {
        job.cancel()
    }

    /**
     * Once cancelled by detach, this Job stays cancelled.
     */
    protected val job: CompletableJob = Job()

    /**
     * 持有view接口的引用
     */
    lateinit var view: V
        protected set
}
