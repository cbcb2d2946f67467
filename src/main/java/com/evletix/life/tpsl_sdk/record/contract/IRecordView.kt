/*
 * Declares the callbacks a record view receives: a success and a failure method for
 * initialization, for the record-finish notification and for the trial-finish notification, with
 * each failure carrying a message string and record success carrying a contract number.
 */
package com.evletix.life.tpsl_sdk.record.contract

import com.evletix.life.tpsl_sdk.base.BaseView
import com.evletix.life.tpsl_sdk.service.model.RecordConfigParams
import com.evletix.life.tpsl_sdk.service.model.RecordSteps

interface IRecordView : BaseView {

    /**
     * 初始化失败
     */
    fun initFail(message: String)

    /**
     * 初始化成功
     */
    fun initSucc(recordSteps: RecordSteps, params: RecordConfigParams, serverTime: String)

    /**
     * 通知录制完成失败
     */
    fun recordFinishNotifyFail(message: String)

    /**
     * 通知录制完成成功
     */
    fun recordFinishNotifySucc(contNo: String)

    /**
     * 通知试算完成失败
     */
    fun trialFinishNotifyFail(message: String)

    /**
     * 通知试算完成成功
     */
    fun trialFinishNotifySucc()

}
