/*
 * Presenter contract typed to ITrialView, with a single load call.
 */
package com.evletix.life.tpsl_sdk.trial.contract

import com.evletix.life.tpsl_sdk.base.BasePresenter

interface ITrialPresenter : BasePresenter<ITrialView> {
    /**
     * 拉取试录保单列表
     */
    fun loadTrialPolicy()
}
