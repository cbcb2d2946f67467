/*
 * Loads policy detail items for a nums string and reports the result to the attached view. The
 * request is built first. The blocking service call then runs inside withContextCommonPool, and
 * the launchUI block judges the result.
 */
package com.evletix.life.tpsl_sdk.upload.fragment.contract

import com.evletix.life.tpsl_sdk.base.BasePresenterImpl
import com.evletix.life.tpsl_sdk.service.PolicyDetailService
import com.evletix.life.tpsl_sdk.service.ServiceManager
import com.evletix.life.tpsl_sdk.utils.launchUI
import com.evletix.life.tpsl_sdk.utils.withContextCommonPool
import com.evletix.life.tpsl_sdk.utils.RequestUtils

class UploadPolicyDetailPresenter : IUploadPolicyDetailPresenter, BasePresenterImpl<IUploadPolicyDetailView>() {
    val service = ServiceManager
            .instance
            .createService(PolicyDetailService::class.java)

    override fun loadPolicyDetail(nums: String) {
        val request = RequestUtils.createPolicyDetailRequest(nums)
        // Runs under job, so cancelling that job stops this load.
        launchUI(job) {
            try {
                val requestResult = withContextCommonPool {
                    // blockingFirst waits for the first response; an error or an empty stream
                    // throws into the catch below, which calls loadFail.
                    return@withContextCommonPool service.getPolicyDetail(request).blockingFirst()
                }

                // A success flag with null data still reports loadFail.
                if (requestResult.isSuccess && requestResult.data != null) {
                    view.loadSucc(requestResult.data)
                } else {
                    view.loadFail()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                view.loadFail()
            }
        }
    }
}
