/*
 * View half of the upload contract: one success and one failure callback per notify request, with
 * each failure carrying a message string.
 */
package com.evletix.life.tpsl_sdk.upload.contract

import com.evletix.life.tpsl_sdk.base.BaseView
import com.evletix.life.tpsl_sdk.service.model.UploadInfoResponse

interface IUploadView : BaseView {

    fun reRecordNotifySucc()

    fun reRecordNotifyFail(message: String)

    fun uploadNotifySucc(uploadInfo: UploadInfoResponse)

    fun uploadNotifyFail(message: String)
}
