/*
 * Presenter half of the upload contract, typed to IUploadView through BasePresenter; its two
 * notify requests pair with that view's success and failure callbacks.
 */
package com.evletix.life.tpsl_sdk.upload.contract

import com.evletix.life.tpsl_sdk.base.BasePresenter
import com.evletix.life.tpsl_sdk.service.model.UploadInfoRequest
import com.evletix.life.tpsl_sdk.service.model.UploadNotifyRequest

interface IUploadPresenter : BasePresenter<IUploadView> {

    fun reRecordNotify(request: UploadNotifyRequest)

    fun uploadNotify(request: UploadNotifyRequest, infoRequest: UploadInfoRequest,
                     srcFilePath: String, zipFilePath: String)
}
