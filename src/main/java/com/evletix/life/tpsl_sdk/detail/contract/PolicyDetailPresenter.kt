/*
 * Fetches policy details and reports the outcome to the attached view. loadPolicyDetail shows a
 * loading indicator and builds the request. In a coroutine tied to job, it runs the service call
 * inside withContextCommonPool and turns the response into either loadSucc or a localized failure
 * message. The finally block hides the indicator whether the call succeeds, fails or throws.
 */
package com.evletix.life.tpsl_sdk.detail.contract

import android.content.Context

import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.base.BasePresenterImpl
import com.evletix.life.tpsl_sdk.exception.handleException
import com.evletix.life.tpsl_sdk.service.PolicyDetailService
import com.evletix.life.tpsl_sdk.service.ServiceManager
import com.evletix.life.tpsl_sdk.utils.RequestUtils
import com.evletix.life.tpsl_sdk.utils.launchUI
import com.evletix.life.tpsl_sdk.utils.withContextCommonPool

import java.util.ArrayList

class PolicyDetailPresenter(private val context: Context) :
        BasePresenterImpl<IPolicyDetailView>(), IPolicyDetailPresenter {

    /**
     * 保单相关服务
     */
    private val service: PolicyDetailService = ServiceManager.instance.createService(PolicyDetailService::class.java)

    /**
     * 拉取保单详情
     */
    override fun loadPolicyDetail(nums: ArrayList<String>, trial: Boolean) {
        view.showLoading("加载中...")
        val request = RequestUtils.createPolicyDetailRequest(nums,trial)
        launchUI(job) {
            try {
                // blockingFirst waits for the first emitted response; an error or an empty stream
                // throws and ends up in the catch below.
                val response = withContextCommonPool { service.getPolicyDetail(request).blockingFirst() }
                // A success flag with null data does not count as success and falls through to the
                // token, busy and generic failure checks.
                if (response.isSuccess && response.data != null) {
                    view.loadSucc(response.data)
                } else if (response.isTokenOverDue) {
                    view.loadFail(context.resources.getString(R.string.re_login_tpsl))
                } else if (response.isServerBusy) {
                    view.loadFail(context.resources.getString(R.string.server_busy_tpsl))
                } else {
                    view.loadFail(context.resources.getString(R.string.data_abnormal_tpsl))
                }
            } catch (t: Throwable) {
                view.loadFail(t.handleException().message)
            } finally {
                view.hideLoading()
            }
        }
    }
}
