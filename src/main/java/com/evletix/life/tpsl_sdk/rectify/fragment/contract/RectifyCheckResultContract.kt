/*
 * Pairs a presenter that loads a CheckResult for a contNo with a view that receives either the
 * result or a failure message.
 */
package com.evletix.life.tpsl_sdk.rectify.fragment.contract

import com.evletix.life.tpsl_sdk.base.BasePresenter
import com.evletix.life.tpsl_sdk.base.BaseView
import com.evletix.life.tpsl_sdk.service.model.CheckResult

interface RectifyCheckResultContract {

    interface IRectifyCheckResultView : BaseView {
        fun loadCheckResultSucc(checkResult: CheckResult)
        fun loadCheckResultFail(message: String)
    }

    interface IRectifyCheckResultPresenter : BasePresenter<IRectifyCheckResultView> {
        fun loadCheckResult(contNo: String)
    }
}
