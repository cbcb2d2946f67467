/*
 * Presenter contract that loads policy details for a list of numbers, optionally as a trial
 * request.
 */
package com.evletix.life.tpsl_sdk.detail.contract

import com.evletix.life.tpsl_sdk.base.BasePresenter

import java.util.ArrayList

interface IPolicyDetailPresenter : BasePresenter<IPolicyDetailView> {
    /**
     * 拉取保单详情
     */
    fun loadPolicyDetail(nums: ArrayList<String>, trial: Boolean = false)
}
