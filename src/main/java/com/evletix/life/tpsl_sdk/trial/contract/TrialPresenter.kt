/*
 * Fetches the trial policy list and passes either the data or a failure message to the view. The
 * request is launched with the presenter's job and run on a background context through
 * withContextCommonPool, while view callbacks run in the launchUI block. Loading is shown before
 * the launch and hidden in finally.
 */
package com.evletix.life.tpsl_sdk.trial.contract

import android.content.Context
import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.base.BasePresenterImpl
import com.evletix.life.tpsl_sdk.exception.handleException
import com.evletix.life.tpsl_sdk.service.PolicyListService
import com.evletix.life.tpsl_sdk.service.ServiceManager
import com.evletix.life.tpsl_sdk.utils.RequestUtils
import com.evletix.life.tpsl_sdk.utils.launchUI
import com.evletix.life.tpsl_sdk.utils.withContextCommonPool

class TrialPresenter(private val context: Context) : BasePresenterImpl<ITrialView>(), ITrialPresenter {

    private val service = ServiceManager.instance.createService(PolicyListService::class.java)

    override fun loadTrialPolicy() {
        view.showLoading("加载中...")
        launchUI(job) {
            try {
                val request = RequestUtils.createEmptyRequest()
                val response = withContextCommonPool { // 协程的执行contex
                    // blockingFirst waits for the first emitted response; an error from the stream
                    // is thrown into the catch below.
                    service.getTrialPolicyList(request).blockingFirst()
                }
                when {
                    // A success with null data falls through, ending in the data-abnormal message
                    // unless a busy or token flag is set.
                    response.isSuccess && response.data != null -> view.loadTrialPolicySucc(response.data)
                    response.isServerBusy -> view.loadTrialPolicyFail(context.resources.getString(R.string.server_busy_tpsl))
                    response.isTokenOverDue -> view.loadTrialPolicyFail(context.resources.getString(R.string.re_login_tpsl))
                    else -> view.loadTrialPolicyFail(context.resources.getString(R.string.data_abnormal_tpsl))
                }
            } catch (t: Throwable) {
                view.loadTrialPolicyFail(t.handleException().message)
            } finally {
                // Runs on every path, so loading is hidden even after an exception.
                view.hideLoading()
            }
        }
    }

}
