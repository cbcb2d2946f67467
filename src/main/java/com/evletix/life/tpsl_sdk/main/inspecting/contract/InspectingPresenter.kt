/*
 * Loads the policy list for request argument "1" without blocking the UI, then reports the outcome
 * to the attached view. Results map to loadSucc or to loadFail with a numeric code, and
 * hideLoading follows every outcome.
 */
package com.evletix.life.tpsl_sdk.main.inspecting.contract

import android.content.Context
import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.base.BasePresenterImpl
import com.evletix.life.tpsl_sdk.exception.handleException
import com.evletix.life.tpsl_sdk.service.PolicyListService
import com.evletix.life.tpsl_sdk.service.ServiceManager
import com.evletix.life.tpsl_sdk.utils.RequestUtils
import com.evletix.life.tpsl_sdk.utils.launchUI
import com.evletix.life.tpsl_sdk.utils.withContextCommonPool

class InspectingPresenter(private val context: Context) : BasePresenterImpl<IInspectingView>(), IInspectingPresenter {
    /**
     * Created once per presenter and reused by every loadPolicyList call.
     */
    private val service: PolicyListService = ServiceManager.instance.createService(PolicyListService::class.java)

    override fun loadPolicyList() {
        launchUI(job) {
            try {
                // The request runs on the common pool; the result is handled on the UI side
                val response = withContextCommonPool {
                    // blockingFirst waits for the first emitted response. An error or an empty
                    // stream throws here, which ends in code 3.
                    service.getPolicyList(RequestUtils.createPolicyListRequest("1")).blockingFirst()
                }
                // A success flag with null data falls through and, with no other flag set, reports
                // code 2.
                if (response.isSuccess && response.data != null) {
                    view.loadSucc(response.data)
                } else if (response.isServerBusy) {
                    view.loadFail(1, context.resources
                            .getString(R.string.server_busy_tpsl))
                } else if (response.isTokenOverDue) {
                    view.loadFail(0, context.resources.getString(R.string.re_login_tpsl))
                } else {
                    view.loadFail(2, context.resources.getString(R.string.data_abnormal_list_tpsl))
                }
            } catch (throwable: Throwable) {
                // Throwables raised by the view calls above are caught here too.
                view.loadFail(3, throwable.handleException().message)
            } finally {
                view.hideLoading()
            }
        }
    }
}
