/*
 * Fetches the check result for a contract number and passes the view either the data or a
 * localized error message. The request runs through withContextCommonPool, and RxJava's
 * blockingFirst waits for the service stream's first item. The branch on the response then runs
 * back inside the launchUI block. Both failure paths send a message to the same
 * loadCheckResultFail callback.
 */
package com.evletix.life.tpsl_sdk.rectify.fragment.contract

import android.content.Context
import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.base.BasePresenterImpl
import com.evletix.life.tpsl_sdk.exception.handleException
import com.evletix.life.tpsl_sdk.service.CheckResultService
import com.evletix.life.tpsl_sdk.service.ServiceManager
import com.evletix.life.tpsl_sdk.utils.launchUI
import com.evletix.life.tpsl_sdk.utils.RequestUtils
import com.evletix.life.tpsl_sdk.utils.withContextCommonPool

class RectifyCheckResultPresenter(val context: Context) : BasePresenterImpl<RectifyCheckResultContract.IRectifyCheckResultView>(),
        RectifyCheckResultContract.IRectifyCheckResultPresenter{

    private val service:CheckResultService = ServiceManager.instance.createService(CheckResultService::class.java)

    override fun loadCheckResult(contNo: String){
        launchUI(job) {
            try {
                val response = withContextCommonPool {
                    service.loadCheckResult(RequestUtils.createCheckResultRequest(contNo)).blockingFirst()
                }
                try {
                    // Success with null data is not treated as success: it falls to the else
                    // branch and gets the data-abnormal message.
                    if (response.isSuccess && response.data!=null) {
                        view.loadCheckResultSucc(response.data!!)
                    } else {
                        // Server busy is checked before token expiry, so a response flagged both
                        // ways shows only the busy message.
                        if (response.isServerBusy) {
                            view.loadCheckResultFail(context.resources.getString(R.string.server_busy_tpsl))
                        } else if(response.isTokenOverDue){
                            view.loadCheckResultFail(context.resources.getString(R.string.re_login_tpsl))
                        }else {
                            view.loadCheckResultFail(context.resources.getString(R.string.data_abnormal_tpsl))
                        }
                    }
                }catch (e:Throwable){
                    //解析数据异常
                    view.loadCheckResultFail(e.handleException().message)
                }
            } catch (e: Throwable) {
                // Catches failures from the request itself, including blockingFirst throwing when
                // the stream ends without an item. The inner catch covers only the branching and
                // view calls.
                view.loadCheckResultFail(e.handleException().message)
            }
        }
    }
}
