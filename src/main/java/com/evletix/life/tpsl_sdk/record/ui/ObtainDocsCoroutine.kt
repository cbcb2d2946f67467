/*
 * Fetches the document list for the current doc category and policy, keeps it in docItems, then
 * either downloads the selected PDF directly or, when needSign is true, goes on to obtainQRCode.
 * An empty reply or any thrown error hides the loading dialog and calls handleException(0).
 */
package com.evletix.life.tpsl_sdk.record.ui

import android.widget.LinearLayout
import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.extensions.showVisibility
import com.evletix.life.tpsl_sdk.login.TPSL
import com.evletix.life.tpsl_sdk.utils.StringUtils
import com.evletix.life.tpsl_sdk.utils.withContextCommonPool

internal suspend fun ElectronicSignView.obtainDocsCoroutine(){
    try {
        // blockingFirst waits for the first emission of the returned stream, so a stream error or
        // an empty stream becomes a throwable caught below.
        val response = withContextCommonPool {
            service.obtainDocument(docShow.docCategory,
                    StringUtils.policyNum2Str(docShow.docNums,"|"),
                    TPSL.agentInfo.orgCode, electronicSignInfo.policyNum)
            .blockingFirst()
        }
        // All four checks must pass: a success flag with null or empty dataItems still takes the
        // failure branch.
        if (response.isSuccess && response.data != null &&
            response.data.dataItems != null && response.data.dataItems.isNotEmpty()){
            handleException()
                docItems = response.data.dataItems
                if (!needSign){
                    // docIndex selects the entry in the list just stored, so it must fall within
                    // docItems' bounds.
                    download(docItems[docIndex].pdfUrl, createPdfFilePath())
                }else{
                    obtainQRCode()
                }
            } else{
                val loadingDialog = this@obtainDocsCoroutine.findViewById<LinearLayout>(R.id
                    .ll_loading_dialog_tpsl)
                loadingDialog.showVisibility(false)
                handleException(0)
            }
        } catch (e: Throwable) {
            val loadingDialog = this@obtainDocsCoroutine.findViewById<LinearLayout>(R.id
                .ll_loading_dialog_tpsl)
            loadingDialog.showVisibility(false)
            handleException(0)
        }
}
