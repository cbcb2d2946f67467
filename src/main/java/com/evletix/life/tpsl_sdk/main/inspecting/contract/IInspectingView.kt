package com.evletix.life.tpsl_sdk.main.inspecting.contract

import com.evletix.life.tpsl_sdk.base.BaseView
import com.evletix.life.tpsl_sdk.service.model.PolicyListItem

interface IInspectingView : BaseView {
    fun loadSucc(list: ArrayList<PolicyListItem>)

    /**
     * exceptionType: 0 token过期, 1 服务器繁忙, 2 数据异常, 3 请求异常
     */
    fun loadFail(exceptionType: Int, errorMessage: String)
}
