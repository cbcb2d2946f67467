/*
 * View callbacks the detail presenter drives: one receives the loaded policy items, the other a
 * user-facing failure message.
 */
package com.evletix.life.tpsl_sdk.detail.contract

import com.evletix.life.tpsl_sdk.base.BaseView
import com.evletix.life.tpsl_sdk.service.model.PolicyDetailItem

import java.util.ArrayList

interface IPolicyDetailView : BaseView {
    /**
     * 拉取保单列详情成功
     */
    fun loadSucc(list: ArrayList<PolicyDetailItem>)

    /**
     * 加载保单详情失败
     */
    fun loadFail(message: String)

}
