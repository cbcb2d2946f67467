/*
 * Fetches the policy list on a background pool, sending a request built from "2", and waits for
 * the first response. It then calls back the view. Success with data goes to loadSucc. Other
 * outcomes go to loadFail with a code: 0 for an expired token, 1 for a busy server, 2 for anything
 * else and 3 for a thrown exception. The view's loading indicator is hidden on every path.
 */
package com.evletix.life.tpsl_sdk.main.finished.contract

import android.content.Context
import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.base.BasePresenterImpl
import com.evletix.life.tpsl_sdk.exception.handleException
import com.evletix.life.tpsl_sdk.service.PolicyListService
import com.evletix.life.tpsl_sdk.service.ServiceManager
import com.evletix.life.tpsl_sdk.utils.RequestUtils
import com.evletix.life.tpsl_sdk.utils.launchUI
import com.evletix.life.tpsl_sdk.utils.withContextCommonPool

class FinishedPresenter(private val context: Context) : BasePresenterImpl<IFinishedView>(), IFinishedPresenter {

    private val service = ServiceManager.instance.createService(PolicyListService::class.java)

    override fun loadPolicyList() {
        launchUI(job) {
            try {
                val response = withContextCommonPool {
                    // blockingFirst waits for the first emitted response, which is why the call
                    // runs inside withContextCommonPool rather than on the UI coroutine.
                    service.getPolicyList(RequestUtils.createPolicyListRequest("2")).blockingFirst()
                }

                // A success response with null data is not treated as success; it falls through to
                // the checks below and, unless flagged otherwise, reports code 2.
                if (response.isSuccess && response.data != null) {
                    view.loadSucc(response.data!!)
                } else if (response.isTokenOverDue) {
                    view.loadFail(
                        0,
                        context.resources.getString(R.string.re_login_tpsl)
                    )
                } else if (response.isServerBusy) {
                    view.loadFail(
                        1,
                        context.resources.getString(R.string.server_busy_tpsl)
                    )
                } else {
                    view.loadFail(
                        2,
                        context.resources.getString(R.string.data_abnormal_list_tpsl)
                    )
                }
            } catch (ex: Throwable) {
                // Network or parsing errors thrown by the blocking call land here as code 3.
                view.loadFail(3, ex.handleException().message)
            } finally {
                // The finally block runs after success, failure or exception, so the loading
                // dialog shown by the fragment is always dismissed.
                view.hideLoading()
            }
        }
    }

}
