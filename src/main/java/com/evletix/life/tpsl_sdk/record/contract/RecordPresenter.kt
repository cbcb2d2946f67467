/*
 * Drives a recording screen's network calls and reports each outcome to an IRecordView. init
 * fetches record steps, then config params, then server time, one after another on a background
 * pool, and stops at the first failed response. Only when all three succeed does it call initSucc.
 * recordFinishNotify and trialFinishNotify each post one completion request and turn the response
 * into a success or fail callback. uploadLogFile sends a multipart log upload through a second
 * service instance and tells the view nothing about the result.
 */
package com.evletix.life.tpsl_sdk.record.contract

import android.content.Context
import android.util.Log
import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.base.BasePresenterImpl
import com.evletix.life.tpsl_sdk.exception.handleException
import com.evletix.life.tpsl_sdk.service.AIServiceManager
import com.evletix.life.tpsl_sdk.service.RecordService
import com.evletix.life.tpsl_sdk.service.ServiceManager
import com.evletix.life.tpsl_sdk.service.model.RecordConfigParams
import com.evletix.life.tpsl_sdk.service.model.RecordNotifyRequest
import com.evletix.life.tpsl_sdk.service.model.TrialNotifyRequest
import com.evletix.life.tpsl_sdk.utils.RequestUtils
import com.evletix.life.tpsl_sdk.utils.StringUtils
import com.evletix.life.tpsl_sdk.utils.launchUI
import com.evletix.life.tpsl_sdk.utils.withContextCommonPool
import com.google.gson.Gson

@Suppress("UNCHECKED_CAST")
class RecordPresenter(private val context: Context) : BasePresenterImpl<IRecordView>(), IRecordPresenter {

    /**
     * Built from ServiceManager; every call except the log upload goes through this instance.
     */
    private val service = ServiceManager.instance.createService(RecordService::class.java)

    /**
     * Same RecordService interface but built by AIServiceManager; only uploadLogFile uses it.
     */
    private val aiService = AIServiceManager.instance.createService(RecordService::class.java)

    override fun init(nums: ArrayList<String>) {

        // Runs under the shared job, like the two notify methods; uploadLogFile does not pass it.
        launchUI(job) {

            try {
                //获取录制关键点
                val stepsResponse = withContextCommonPool {
                    // blockingFirst blocks the pool thread until the first emission; a network
                    // error thrown here skips the later requests and lands in the catch at the
                    // end.
                    service.getRecordSteps(RequestUtils.createRecordStepsRequest(nums)).blockingFirst()
                }

                // A success flag with null data is treated like a failure. Server-busy is tested
                // before token-overdue, so if both flags are set the busy message is shown;
                // anything else gets the generic abnormal-data message.
                if (!stepsResponse.isSuccess || stepsResponse.data == null) {

                    when {
                        stepsResponse.isServerBusy -> {

                            view.initFail(context.resources.getString(R.string.server_busy_tpsl))
                            return@launchUI
                        }
                        stepsResponse.isTokenOverDue -> {

                            view.initFail(context.resources.getString(R.string.re_login_tpsl))
                            return@launchUI
                        }
                        else -> {
                            view.initFail(context.resources.getString(R.string.data_abnormal_tpsl))
                            return@launchUI
                        }
                    }
                }

                // Kept until the time request succeeds; the check above guarantees it is non-null,
                // so the !! in the initSucc call cannot throw.
                val steps = stepsResponse.data

                //获取配置参数
                val configResponse = withContextCommonPool {
                    service.getConfigParams(RequestUtils.createEmptyRequest()).blockingFirst()
                }

                if (!configResponse.isSuccess || configResponse.data == null) {

                    when {
                        configResponse.isServerBusy -> {

                            view.initFail(context.resources.getString(R.string.server_busy_tpsl))
                            return@launchUI
                        }
                        configResponse.isTokenOverDue -> {

                            view.initFail(context.resources.getString(R.string.re_login_tpsl))
                            return@launchUI
                        }
                        else -> {
                            view.initFail(context.resources.getString(R.string.data_abnormal_tpsl))
                            return@launchUI
                        }
                    }
                }

                // The setting field is a JSON string parsed into RecordConfigParams; malformed
                // JSON throws and is reported through the catch as an init failure.
                val params = Gson().fromJson(configResponse.data.setting, RecordConfigParams::class.java)

                //获取当前服务器时间
                val timeResponse = withContextCommonPool {
                    service.getServerTime().blockingFirst()
                }

                // Unlike the two earlier steps, success is handled first and returns, so
                // everything after this block is the failure path.
                if (timeResponse.isSuccess && timeResponse.data != null) {

                    view.initSucc(steps!!, params, timeResponse.data.time)
                    return@launchUI
                }

                when {
                    timeResponse.isServerBusy -> {

                        view.initFail(context.resources.getString(R.string.server_busy_tpsl))
                        return@launchUI
                    }
                    timeResponse.isTokenOverDue -> {

                        view.initFail(context.resources.getString(R.string.re_login_tpsl))
                        return@launchUI
                    }
                    else -> {
                        view.initFail(context.resources.getString(R.string.data_abnormal_tpsl))
                        return@launchUI
                    }
                }


            } catch (t: Throwable) {
                // handleException turns the throwable into an object whose message goes straight
                // to initFail.
                val info = t.handleException()
                view.initFail(info.message)
            }
        }
    }

    override fun recordFinishNotify(request: RecordNotifyRequest) {

        // Loading is shown before the coroutine starts, and every exit below, including the catch,
        // hides it before calling a result method.
        view.showLoading("处理中...")

        launchUI(job) {
            try {
                val response = withContextCommonPool {
                    service.recordFinishNotify(RequestUtils.createRequest(request)).blockingFirst()
                }

                if (response.isSuccess && response.data != null) {

                    view.hideLoading()
                    // Only the contract number from the response data is passed to the view.
                    view.recordFinishNotifySucc(response.data!!.contNo)
                    return@launchUI
                }

                when {
                    response.isServerBusy -> {
                        view.hideLoading()
                        view.recordFinishNotifyFail(context.resources.getString(R.string.server_busy_tpsl))
                        return@launchUI
                    }
                    response.isTokenOverDue -> {
                        view.hideLoading()
                        view.recordFinishNotifyFail(context.resources.getString(R.string.re_login_tpsl))
                        return@launchUI
                    }
                    else -> {
                        view.hideLoading()
                        view.recordFinishNotifyFail(context.resources.getString(R.string.data_abnormal_tpsl))
                        return@launchUI
                    }
                }

            } catch (t: Throwable) {
                view.hideLoading()
                view.recordFinishNotifyFail(t.handleException().message)
            }
        }
    }

    override fun trialFinishNotify(request: TrialNotifyRequest) {

        launchUI(job) {
            try {
                val response = withContextCommonPool {
                    service.trialFinishNotify(RequestUtils.createRequest(request)).blockingFirst()
                }

                // Only the success flag is checked here; unlike recordFinishNotify, null data
                // still counts as success.
                if (response.isSuccess) {

                    view.trialFinishNotifySucc()
                    return@launchUI
                }

                when {
                    // Token-overdue is tested before server-busy here, the reverse of the other
                    // methods, so a response with both flags shows the re-login message.
                    response.isTokenOverDue -> {
                        view.trialFinishNotifyFail(context.resources.getString(R.string.re_login_tpsl))
                        return@launchUI
                    }
                    response.isServerBusy -> {
                        view.trialFinishNotifyFail(context.resources.getString(R.string.server_busy_tpsl))
                        return@launchUI
                    }
                    else -> {
                        view.trialFinishNotifyFail(context.resources.getString(R.string.data_abnormal_tpsl))
                        return@launchUI
                    }
                }


            } catch (t: Throwable) {
                view.trialFinishNotifyFail(t.handleException().message)
            }
        }
    }

    override fun uploadLogFile(filePath: String, policyList: ArrayList<String>) {

        // Not tied to job, so the base presenter's job does not cover this upload.
        launchUI {
            try {
                // Policy numbers are joined into one string with "|" as the separator and sent as
                // the applyCodes form field.
                val applyCodes = StringUtils.policyNum2Str(policyList, "|")

                val params = mapOf<String, String>("appType" to "android", "applyCodes" to applyCodes)

                // Maps the multipart part name to the local file path; RequestUtils builds the
                // file part from this path.
                val files = mapOf<String, String>("logFile" to filePath)

                val body = RequestUtils.createFileMultipartRequest(params, files)

                // The response is thrown away; only an exception is noticed, and then it is just
                // logged.
                withContextCommonPool {
                    aiService.uploadLogFile(body).blockingFirst()
                }

            } catch (t: Throwable) {
                // The failure is printed and logged only; the view is not told and no retry is
                // made.
                t.printStackTrace()
                Log.d("record_presenter", "response exception")
            }
        }
    }
}
