/*
 * Defines the policy detail screen's contract. The view gets a list of PolicyDetailItem or a
 * failure signal with no reason, and the presenter starts loading from a nums string.
 */
package com.evletix.life.tpsl_sdk.rectify.fragment.contract

import com.evletix.life.tpsl_sdk.base.BasePresenter
import com.evletix.life.tpsl_sdk.base.BaseView
import com.evletix.life.tpsl_sdk.service.model.PolicyDetailItem
import java.util.ArrayList

interface RectifyPolicyDetailContract {

    interface IRectifyPolicyDetailView: BaseView{
        fun loadSucc(list:ArrayList<PolicyDetailItem>)
        fun loadFail()
    }

    interface IRectifyPolicyDetailPresenter: BasePresenter<IRectifyPolicyDetailView>{
        fun loadPolicyDetail(nums:String)
    }
}
