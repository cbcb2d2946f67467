/*
 * Declares the presenter side of the record contract, bound to IRecordView through BasePresenter:
 * it starts from a list of numbers, sends record-finish and trial-finish notifications, and
 * uploads a log file for a policy list.
 */
package com.evletix.life.tpsl_sdk.record.contract

import com.evletix.life.tpsl_sdk.base.BasePresenter
import com.evletix.life.tpsl_sdk.service.model.RecordNotifyRequest
import com.evletix.life.tpsl_sdk.service.model.TrialNotifyRequest

import java.util.ArrayList

interface IRecordPresenter : BasePresenter<IRecordView> {

    fun init(nums:ArrayList<String>)

    /**
     * 通知录制完成
     */
    fun recordFinishNotify(request: RecordNotifyRequest)

    /**
     * 通知试算完成
     */
    fun trialFinishNotify(request: TrialNotifyRequest)

    /**
     * 上传日志
     */
    fun uploadLogFile(filePath: String, policyList: ArrayList<String>)

}
