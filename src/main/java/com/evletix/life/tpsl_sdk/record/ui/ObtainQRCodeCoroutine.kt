/*
 * Requests a signing QR code inside withContextCommonPool, then switches to withContextUI to store
 * docSignId and qrcodeId, render the QR bitmap and start the PDF download for docItems[docIndex].
 * It relies on docItems already being filled, as obtainDocsCoroutine does before taking the sign
 * path. Failure replies, thrown errors and a null bitmap all end in handleException(0); the first
 * two also hide the loading dialog.
 */
package com.evletix.life.tpsl_sdk.record.ui

import android.widget.LinearLayout
import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.extensions.showToast
import com.evletix.life.tpsl_sdk.extensions.showVisibility
import com.evletix.life.tpsl_sdk.utils.BitmapUtils
import com.evletix.life.tpsl_sdk.utils.DisplayUtils
import com.evletix.life.tpsl_sdk.utils.withContextCommonPool
import com.evletix.life.tpsl_sdk.utils.withContextUI

internal suspend fun ElectronicSignView.obtainQRCodeCoroutine(){
    withContextCommonPool {
        try {
            val response = service.obtainQRCode(createQRCodeRequest()).blockingFirst()
            // View fields and the loading dialog are touched only after switching with
            // withContextUI.
            withContextUI {
                if (response.isSuccess && response.data != null){
                    handleException()
                    docSignId = response.data.docsignId
                    qrcodeId = response.data.qrcode.qrcodeId
                    // The bitmap is 192dp square, converted to pixels for this context.
                    qrcodeImage = BitmapUtils.generateQRImage(
                        response.data
                        .qrcode.qrcodeContent, DisplayUtils.dip2px(context, 192f), DisplayUtils
                        .dip2px(context, 192f)
                        )
                        // A null bitmap shows a toast but leaves the loading dialog as it is,
                        // unlike the other failure paths.
                        if (qrcodeImage ==null){
                            showToast(context, "二维码生成失败")
                            handleException(0)
                        } else{
                            download(docItems[docIndex].pdfUrl, createPdfFilePath())
                        }
                    }else{
                        val loadingDialog = this@obtainQRCodeCoroutine.findViewById<LinearLayout>(R
                            .id
                            .ll_loading_dialog_tpsl)
                        loadingDialog.showVisibility(false)
                        handleException(0)
                    }
            }
        } catch (e: Throwable) {
            // Errors thrown inside the UI block, such as from download, also end up here.
            withContextUI {
                val loadingDialog = this@obtainQRCodeCoroutine.findViewById<LinearLayout>(R.id
                    .ll_loading_dialog_tpsl)
                loadingDialog.showVisibility(false)
                handleException(0)
            }
        }
    }
}
