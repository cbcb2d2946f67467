/*
 * View callbacks for a policy detail load: loadSucc gets the item list, loadFail reports failure.
 */
package com.evletix.life.tpsl_sdk.upload.fragment.contract

import com.evletix.life.tpsl_sdk.base.BaseView
import com.evletix.life.tpsl_sdk.service.model.PolicyDetailItem

import java.util.ArrayList

interface IUploadPolicyDetailView : BaseView {
    fun loadSucc(list: ArrayList<PolicyDetailItem>)
    fun loadFail()
}
