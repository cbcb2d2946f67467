/*
 * Base for detection tasks tied to a LifecycleOwner: construction registers the task as an
 * observer, and the owner's ON_DESTROY cancels job, so coroutines run under it end with the owner.
 * Subclasses supply start and stop and report progress and results through CallBack, which must be
 * passed to callBack() before a subclass reads it.
 */
package com.evletix.life.tpsl_sdk.record.task

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent

import com.evletix.life.tpsl_sdk.record.model.PreviewResult

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

/**
 * @desc 所有指标检测基类
 */
abstract class AITask(private val owner: LifecycleOwner) : LifecycleObserver {
    init {
        owner.lifecycle.addObserver(this)
    }

    /**
     * Once cancelled this job stays cancelled, so work launched under it after destruction is
     * cancelled at once.
     */
    protected var job: CompletableJob = Job()

    protected lateinit var callBack: CallBack

    fun callBack(callBack: AITask.CallBack) {
        this.callBack = callBack
    }

    abstract fun start()

    abstract fun stop()

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        job.cancel()
    }


    /**
     * 回调接口
     */
    interface CallBack {
        /**
         * 任务开始
         */
        fun onTaskStart()

        /**
         * 任务结束
         */
        fun onTaskFinished()

        /**
         * 识别成功
         */
        fun onRecognitionSucc()

        /**
         * 倒计时
         */
        fun onCountDown()

        /**
         * 识别结果回调
         * @param result 识别结果
         */
        fun onRecognitionResult(result: PreviewResult)

        /**
         * 人脸识别结果回调
         * @param success 是否成功
         * @param desc 描述
         */
        fun onFaceRecognitionResult(success: Boolean, desc: String)
    }

}
