/*
 * Fetches the policy list for request argument "0" on the common pool and turns the response into
 * view callbacks. Success passes the data through, and failures pass codes 0 to 3 with a message.
 * The loading indicator is hidden at the end of every path.
 */
package com.evletix.life.tpsl_sdk.main.pending.contract

import android.content.Context
import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.base.BasePresenterImpl
import com.evletix.life.tpsl_sdk.exception.handleException
import com.evletix.life.tpsl_sdk.service.PolicyListService
import com.evletix.life.tpsl_sdk.service.ServiceManager
import com.evletix.life.tpsl_sdk.utils.RequestUtils
import com.evletix.life.tpsl_sdk.utils.launchUI
import com.evletix.life.tpsl_sdk.utils.withContextCommonPool

class PendingPresenter(private val context: Context) : BasePresenterImpl<IPendingView>(), IPendingPresenter {

    /**
     * Built from ServiceManager once and shared by all loads from this presenter.
     */
    private val service: PolicyListService = ServiceManager.instance.createService(PolicyListService::class.java)

    override fun loadPolicyList() {

        launchUI(job) {
            try {
                // The request runs on the common pool; the result is handled on the UI side
                val response = withContextCommonPool {
                    // An error signalled by the stream, or an empty stream, makes blockingFirst
                    // throw, which reports code 3.
                    service.getPolicyList(RequestUtils.createPolicyListRequest("0")).blockingFirst()
                }
                // Success alone is not enough: null data goes on to the failure checks.
                if (response.isSuccess && response.data != null) {
                    view.loadSucc(response.data)
                } else if (response.isTokenOverDue) {
                    view.loadFail(0, context.resources.getString(R.string.re_login_tpsl))
                } else if (response.isServerBusy) {
                    view.loadFail(1, context.resources
                            .getString(R.string.server_busy_tpsl))
                } else {
                    view.loadFail(2, context.resources.getString(R.string.data_abnormal_list_tpsl))
                }
            } catch (throwable: Throwable) {
                view.loadFail(3, throwable.handleException().message)
            } finally {
                // Runs after success, failure or exception.
                view.hideLoading()
            }
        }
    }
}
