/*
 * Holds one step's check outcome plus optional document-signing status and a selection flag, both
 * mutable after construction.
 */
package com.evletix.life.tpsl_sdk.record.model

import com.evletix.life.tpsl_sdk.service.model.SignedDocs

import java.util.ArrayList

data class PreviewResult(val stepID: String,
                         val stepName: String,
                         val timeStamp: Int,
                         val speechFinishTime: Int?,
                         val isAICheck: Boolean,
                         val isPass: Boolean,
                         val failReason: String? = null,
                         var docSignResult: Boolean? = null,
                         var docSignNeed: Boolean? = null,
                         var docSignFailReason: String? = null,
                         var docSignedList: ArrayList<SignedDocs>? = null,
                         var isSelect: Boolean = false
) {
    /**
     * Only stepID is compared, so results for one step count as equal, and hashCode matches, even
     * when other fields differ.
     */
    override fun equals(other: Any?) =
            stepID == (other as PreviewResult).stepID

    override fun hashCode() = stepID.hashCode()

}
