/*
 * Receives the loaded PolicyListItem list on success, or a message string when loading fails.
 */
package com.evletix.life.tpsl_sdk.trial.contract

import com.evletix.life.tpsl_sdk.base.BaseView
import com.evletix.life.tpsl_sdk.service.model.PolicyListItem

interface ITrialView : BaseView {
    fun loadTrialPolicySucc(list: ArrayList<PolicyListItem>)

    fun loadTrialPolicyFail(message: String)
}
