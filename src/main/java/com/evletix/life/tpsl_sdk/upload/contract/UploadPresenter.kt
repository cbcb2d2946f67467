/*
 * Drives an upload flow and reports its outcome to an IUploadView. uploadNotify zips the source
 * path into the zip path, asks for upload info, and only if that succeeds sends the upload
 * notification. reRecordNotify sends a single re-record notification. Both methods show a loading
 * message, run their blocking service calls inside withContextCommonPool within a coroutine tied
 * to job, and hide the loading in a finally block. Failed returns map to one of three string
 * resources, and thrown errors pass through handleException.
 */
package com.evletix.life.tpsl_sdk.upload.contract

import android.content.Context

import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.base.BasePresenterImpl
import com.evletix.life.tpsl_sdk.exception.handleException
import com.evletix.life.tpsl_sdk.service.RecordService
import com.evletix.life.tpsl_sdk.service.ServiceManager
import com.evletix.life.tpsl_sdk.service.model.UploadInfoRequest
import com.evletix.life.tpsl_sdk.service.model.UploadNotifyRequest
import com.evletix.life.tpsl_sdk.utils.FileUtils
import com.evletix.life.tpsl_sdk.utils.RequestUtils
import com.evletix.life.tpsl_sdk.utils.launchUI
import com.evletix.life.tpsl_sdk.utils.withContextCommonPool

/**
 * The context is used only to read the failure message string resources.
 */
class UploadPresenter(private val context: Context) : BasePresenterImpl<IUploadView>(),
    IUploadPresenter {


    /**
     * One service instance is created per presenter and shared by both methods.
     */
    private val service = ServiceManager.instance.createService(RecordService::class.java)

    override fun uploadNotify(
        request: UploadNotifyRequest,
        infoRequest: UploadInfoRequest,
        srcFilePath: String,
        zipFilePath: String
    ) {
        // The loading message is shown before the coroutine starts, and the finally block below
        // pairs it with hideLoading.
        view.showLoading("初始化中...")
        launchUI(job) {
            try {
                // The inner try turns any Throwable into uploadNotifyFail, including a zip failure
                // or an error raised by blockingFirst. The outer finally still hides the loading
                // if a view callback itself throws.
                try {
                    val uploadInfoRequest = RequestUtils.createRequest(infoRequest)
                    // the files are zipped on the worker pool before the upload info is requested
                    val infoReturn = withContextCommonPool {
                        // If zipping throws, getUploadInfo is never called and the catch reports
                        // the error.
                        FileUtils.zipFiles(srcFilePath, zipFilePath)
                        service.getUploadInfo(uploadInfoRequest).blockingFirst()
                    }

                    val info = infoReturn.data
                    // Success needs both the success flag and non-null data. A return marked
                    // successful with null data falls into the when below and is reported as data
                    // abnormal unless busy or overdue is set.
                    if (infoReturn.isSuccess && info != null) {
                        // The notify request is built only after the info call has succeeded.
                        val notifyRequest = RequestUtils.createRequest(request)
                        val notifyReturn = withContextCommonPool {
                            service.uploadNotify(notifyRequest).blockingFirst()
                        }
                        val notifyInfo = notifyReturn.data
                        if (notifyReturn.isSuccess && notifyInfo != null) {
                            // The view gets info from the first call. notifyInfo only decides
                            // whether the notification counts as a success.
                            view.uploadNotifySucc(info)
                        } else {
                            // Busy is checked before token overdue, so a return with both flags
                            // set shows the server busy message.
                            when {
                                notifyReturn.isServerBusy -> {
                                    view.uploadNotifyFail(context.resources.getString(R.string.server_busy_tpsl))
                                }
                                notifyReturn.isTokenOverDue -> {
                                    view.uploadNotifyFail(context.resources.getString(R.string.re_login_tpsl))
                                }
                                else -> {
                                    view.uploadNotifyFail(context.resources.getString(R.string.data_abnormal_tpsl))
                                }
                            }
                        }
                    } else {
                        when {
                            infoReturn.isServerBusy -> {
                                view.uploadNotifyFail(context.resources.getString(R.string.server_busy_tpsl))
                            }
                            infoReturn.isTokenOverDue -> {
                                view.uploadNotifyFail(context.resources.getString(R.string.re_login_tpsl))
                            }
                            else -> {
                                view.uploadNotifyFail(context.resources.getString(R.string.data_abnormal_tpsl))
                            }
                        }
                    }

                } catch (e: Throwable) {
                    // The view receives whatever message handleException produces for the error.
                    view.uploadNotifyFail(e.handleException().message)
                }
            } finally {
                view.hideLoading()
            }
        }
    }

    /**
     * Follows the same pattern as uploadNotify but makes a single service call, with no zipping
     * and no info request.
     */
    override fun reRecordNotify(request: UploadNotifyRequest) {
        view.showLoading("处理中...")
        launchUI(job) {
            try {
                try {
                    val notifyRequest = RequestUtils.createRequest(request)
                    val notifyReturn = withContextCommonPool {
                        service.reRecordNotify(notifyRequest).blockingFirst()
                    }

                    val notifyInfo = notifyReturn.data
                    if (notifyReturn.isSuccess && notifyInfo != null) {
                        // The success callback carries no data, and notifyInfo is used only as a
                        // non-null check.
                        view.reRecordNotifySucc()
                    } else {
                        when {
                            notifyReturn.isServerBusy -> {
                                view.reRecordNotifyFail(context.resources.getString(R.string.server_busy_tpsl))
                            }
                            notifyReturn.isTokenOverDue -> {
                                view.reRecordNotifyFail(context.resources.getString(R.string.re_login_tpsl))
                            }
                            else -> {
                                view.reRecordNotifyFail(context.resources.getString(R.string.data_abnormal_tpsl))
                            }
                        }
                    }
                } catch (e: Throwable) {
                    view.reRecordNotifyFail(e.handleException().message)
                }
            } finally {
                // Runs after either callback, so the loading indicator is hidden on success, on a
                // failed return and on an exception.
                view.hideLoading()
            }
        }
    }

}
