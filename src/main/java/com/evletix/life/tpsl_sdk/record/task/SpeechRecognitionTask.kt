/*
 * Runs one speech-recognition step of a recording. start notifies the callback and starts the
 * shared WSManager instance. The step then ends in one of two ways: recognizeSucc reports a
 * passing PreviewResult, or stop reports a failing one. Both results use this step's ID, name and
 * the given times. Each path destroys WSManager after reporting.
 */
package com.evletix.life.tpsl_sdk.record.task

import android.arch.lifecycle.LifecycleOwner
import com.evletix.life.tpsl_sdk.record.model.PreviewResult
import com.evletix.life.tpsl_sdk.service.WSManager
import com.evletix.life.tpsl_sdk.service.model.StepItem

class SpeechRecognitionTask(
    private val owner: LifecycleOwner,
    private val stepItem: StepItem,
    private val stepStartTime: Int,
    private val speechFinishTime: Int
) : AITask(owner) {
    /**
     * 开始录制的实现
     */
    override fun start() {
        callBack.onTaskStart()
        WSManager.instance.start()
    }

    /**
     * 停止录制识别的实现
     */
    override fun stop() {
        // Reaching stop without success counts as a failure, with the reason that the
        // policyholder's affirmative answer was not heard.
        val previewResult = PreviewResult(
            stepItem.stepID, stepItem.stepName,
            stepStartTime,
            speechFinishTime,
            isAICheck = true,
            isPass = false,
            failReason = "未听到投保人肯定回答"
        )
        callBack.onRecognitionResult(previewResult)
        // WSManager is destroyed only after the result has been delivered, and the finish callback
        // fires last.
        WSManager.instance.destroy()
        callBack.onTaskFinished()
    }

    fun recognizeSucc() {
        val previewResult = PreviewResult(
            stepItem.stepID,
            stepItem.stepName,
            stepStartTime,
            speechFinishTime,
            isAICheck = true,
            isPass = true
        )
        callBack.onRecognitionResult(previewResult)
        WSManager.instance.destroy()
        // The success path ends with onRecognitionSucc instead of onTaskFinished.
        callBack.onRecognitionSucc()
    }
}
