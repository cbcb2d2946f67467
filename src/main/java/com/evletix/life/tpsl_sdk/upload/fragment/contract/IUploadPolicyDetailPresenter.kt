/*
 * Presenter contract: loadPolicyDetail requests policy details for the given nums.
 */
package com.evletix.life.tpsl_sdk.upload.fragment.contract

import com.evletix.life.tpsl_sdk.base.BasePresenter

interface IUploadPolicyDetailPresenter : BasePresenter<IUploadPolicyDetailView> {
    fun loadPolicyDetail(nums: String)
}
