/*
 * Loads policy details for a nums string and reports to the view through one of two callbacks. The
 * request runs through withContextCommonPool with a blocking read of the first emitted response.
 * Any failure goes to loadFail, which takes no message.
 */
package com.evletix.life.tpsl_sdk.rectify.fragment.contract

import com.evletix.life.tpsl_sdk.base.BasePresenterImpl
import com.evletix.life.tpsl_sdk.service.PolicyDetailService
import com.evletix.life.tpsl_sdk.service.ServiceManager
import com.evletix.life.tpsl_sdk.utils.launchUI
import com.evletix.life.tpsl_sdk.utils.RequestUtils
import com.evletix.life.tpsl_sdk.utils.withContextCommonPool

class RectifyPolicyDetailPresenter: BasePresenterImpl<RectifyPolicyDetailContract.IRectifyPolicyDetailView>(),
        RectifyPolicyDetailContract.IRectifyPolicyDetailPresenter{

    private val service:PolicyDetailService = ServiceManager.instance.createService(PolicyDetailService::class.java)

    override fun loadPolicyDetail(nums: String) {
        // The request is built outside launchUI and the try, so an exception from
        // createPolicyDetailRequest reaches the caller instead of loadFail.
        val request =  RequestUtils.createPolicyDetailRequest(nums)
        launchUI(job){
            try{
                val response = withContextCommonPool {
                    service.getPolicyDetail(request).blockingFirst()
                }
                // A successful response with null data still counts as a failure.
                if(response.isSuccess && response.data!=null){
                    view.loadSucc(response.data!!)
                }else{
                    view.loadFail()
                }
            }catch (e:Exception){
                e.printStackTrace()
                view.loadFail()
            }
        }
    }
}
